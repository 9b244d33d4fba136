/*
 * Records named events in shared preferences as comma-separated records and hands them out as an
 * upload batch. DATA collects new records, PREVIOUS_DATA holds the last event name so each record
 * also names the one before it, and UPLOAD_DATA holds the batch last handed out. Callers take a
 * batch with getUploadData and call clearUploadData once it is sent. If the batch is not cleared,
 * the next getUploadData returns it again with newer records appended.
 */
package com.lorretix.apps.parenting.util;

import android.content.Context;

/**
 * 统计信息, 投放点
 * 
 */
public class BBStatisticsUtil {

	private static final String DATA = "BBStatisticsUtil_data";
	private static final String PREVIOUS_DATA = "BBStatisticsUtil_previousData";
	private static final String UPLOAD_DATA = "BBStatisticsUtil_uplaodData";

	/**
	 * 读取所有的event 单位B 2M = 2 * 1024 * 1024
	 */
	private static final int MAX_DATA_SIZE = 2 * 1024 * 1024;

	/**
	 * 获取要上传的数据
	 * 
	 * @param context
	 */
	public static String getUploadData(Context context) {
		// Records are moved out of DATA as they join the batch, so each record sits under only one
		// of the two keys.
		String result = null;
		String uploadData = SharedPreferencesUtil.getStringValue(context, UPLOAD_DATA, null);
		if (uploadData == null) {
			String data = SharedPreferencesUtil.getStringValue(context, DATA, null);
			if (data != null) {
				SharedPreferencesUtil.setValue(context, UPLOAD_DATA, data);
				SharedPreferencesUtil.setValue(context, DATA, null);
				result = data;
			}
		} else {
			String data = SharedPreferencesUtil.getStringValue(context, DATA, null);
			if (data == null) {
				result = uploadData;
			} else {
				// With a pending batch ";a;1" and new data "a;b;2", the batch becomes
				// ";a;1,a;b;2".
				uploadData += "," + data;
				SharedPreferencesUtil.setValue(context, UPLOAD_DATA, uploadData);
				SharedPreferencesUtil.setValue(context, DATA, null);
				result = uploadData;
			}
		}
		return result;
	}

	/**
	 * 清楚 上次没有上传成功的数据
	 */
	public static void clearUploadData(Context context) {
		// Only the pending batch is cleared; DATA and PREVIOUS_DATA keep events recorded since the
		// batch was taken.
		SharedPreferencesUtil.setValue(context, UPLOAD_DATA, null);

	}

	/**
	 * 添加投放点
	 * 
	 * @param context
	 * @param event
	 */
	public static void setEvent(Context context, String event) {
		// Each record is "previous;event;seconds", with the previous field empty for the first
		// event. Events A then B give ";A;t1,A;B;t2".
		String data = SharedPreferencesUtil.getStringValue(context, DATA, null);
		if (data == null) {
			String previousData = SharedPreferencesUtil.getStringValue(context, PREVIOUS_DATA, null);
			if (previousData == null) {
				SharedPreferencesUtil.setValue(context, PREVIOUS_DATA, event);
				// Timestamps are whole seconds since the epoch.
				long time = System.currentTimeMillis() / 1000;
				String postData = ";" + event + ";" + time;
				SharedPreferencesUtil.setValue(context, DATA, postData);
			} else {
				long time = System.currentTimeMillis() / 1000;
				String postData = previousData + ";" + event + ";" + time;
				SharedPreferencesUtil.setValue(context, DATA, postData);
				SharedPreferencesUtil.setValue(context, PREVIOUS_DATA, event);
			}
		} else if (data.length() <= MAX_DATA_SIZE) {// 超过最大值后不再记录
			String previousData = SharedPreferencesUtil.getStringValue(context, PREVIOUS_DATA, null);
			if (previousData == null) {
				SharedPreferencesUtil.setValue(context, PREVIOUS_DATA, event);
				long time = System.currentTimeMillis() / 1000;
				// The leading comma joins this record to the existing ones, and its previous field
				// is left empty.
				String postData = data + ",;" + event + ";" + time;
				SharedPreferencesUtil.setValue(context, DATA, postData);
			} else {
				long time = System.currentTimeMillis() / 1000;
				String postData = data + "," + previousData + ";" + event + ";" + time;
				SharedPreferencesUtil.setValue(context, DATA, postData);
				SharedPreferencesUtil.setValue(context, PREVIOUS_DATA, event);
			}
		}
	}
}
