/*
 * On a background thread, sums a signed-in user's unread messages, broadcasts the total and
 * notifies when it is above zero, then stops itself. It needs both a saved login_string and a
 * network; without either, nothing is sent. The server reply arrives as a DataResult whose data is
 * cast to a list of message beans.
 */
package com.lorretix.apps.parenting.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.model.UserMessageListBean;
import com.lorretix.apps.parenting.ui.NoticeActivity;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Run by the message alarm: for a signed-in user, counts the unread messages, tells MineActivity's
 * badge through the "com.lorretix.apps.pregnancy" broadcast, and notifies when any are unread.
 */
public class MessageService extends Service {
	private static final String TAG = "MessageService";
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					String loginString = SharedPreferencesUtil.getStringValue(MessageService.this, "login_string");
					// No saved login_string means no one is signed in, so the whole check is
					// skipped.
					if (loginString != null && LorretixUtil.hasNetwork(MessageService.this)) {
						DataResult ret = LorretixController.toNotice(loginString, "0", "100");
						// A non-zero status sends no broadcast, so the receiver keeps its previous
						// count.
						if (ret.status == 0) {
							int unreadCount = 0;
							ArrayList<UserMessageListBean> list = (ArrayList<UserMessageListBean>)ret.data;
							if (list != null) {
								for (UserMessageListBean bean : list) {
									// Only the entries returned by this one call are summed; for
									// example, beans with 2, 0 and 1 unread give 3.
									unreadCount += bean.unread_count;
								}
							}
							// The broadcast goes out even when the sum is 0, so a receiver can
							// clear its count.
							Intent broadcast = new Intent("com.lorretix.apps.pregnancy");
							broadcast.putExtra("unread_count", unreadCount);
							sendBroadcast(broadcast);
							if (unreadCount > 0) {
								showNotification(unreadCount);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void showNotification(int unreadCount) {
		// Posted under id 1, separate from LocalService's id 2; a tap opens NoticeActivity.
		LocalService.showNotification(this, NOTIFY_ID, NoticeActivity.class, "您有" + unreadCount + "条未读消息");
	}
}
