package com.lorretix.apps.parenting.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.LorretixUtil;

/**
 * Run by the statistics alarm: uploads what BBStatisticsUtil recorded and clears it once the
 * server answers status 0; a failed upload stays for the next run.
 */
public class ActivityService extends Service {
	private static final String TAG = "ActivityService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// onStartCommand runs on the main thread, so the network work goes to its own thread.
		new Thread() {
			public void run() {
				try {
					if (LorretixUtil.hasNetwork(ActivityService.this)) {
						String data = BBStatisticsUtil.getUploadData(ActivityService.this);
						if (data != null) {
							DataResult ret = LorretixController.uploadStatistics(data);
							// Only status 0 clears. Any other status, or an exception, keeps the
							// data for the next run.
							if (ret.status == 0) {
								BBStatisticsUtil.clearUploadData(ActivityService.this);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}
				// Stops the service only if no newer start has arrived, so an overlapping run
				// isn't cut short.
				stopSelf(startId);
			}
		}.start();
		// Not restarted if killed; the next alarm starts it again.
		return START_NOT_STICKY;
	}
}
