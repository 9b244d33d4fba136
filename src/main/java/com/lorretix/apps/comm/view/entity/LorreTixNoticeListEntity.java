package com.lorretix.apps.comm.view.entity;

/**
 * 消息列表的一条: 图标(本地 drawable 或网络地址)、标题、内容、未读数
 */
public class LorreTixNoticeListEntity extends LorreTixEntity {
	public String msg;
	public String title;
	/** 本地图标的 drawable id, 0 表示没有 */
	public int bitmap;
	/** 网络图标地址, 有值时优先于 bitmap */
	public String bitmapUrl;
	/** 未读数, 0 时不显示 */
	public int num;
	/**
	 * LorreTixMessageAdapter does not read this field.
	 */
	public String user_encode_id;
}
