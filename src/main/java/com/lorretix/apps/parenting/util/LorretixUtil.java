package com.lorretix.apps.parenting.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;

import com.lorretix.apps.comm.config.CommConstants;
import com.lorretix.apps.parenting.R;

import java.util.Calendar;

public class LorretixUtil {

    private static final String TAG = CommConstants.COMM_TAG;

    /**
     * True when a network connection is up.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which gives false.
        return info != null && info.isConnected();
    }

    /**
     * The manifest's versionName, or "" if the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            Log.e(TAG, e.toString(), e);
            // On this path callers get an empty string, never null.
            return "";
        }
    }

    /**
     * Removes the WebViews' cookies (the signed-in session of the web pages).
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // No callback is passed. flush then writes the cookie store to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Opens Android's share sheet with a text recommending the app.
     */
    public static void shareApp(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款孕期育儿好帮手：" + appName + "，查预产期、找月嫂、看食谱、和准妈妈们交流，快来试试吧！");
        // The chooser lets the user pick the target app on every share.
        context.startActivity(Intent.createChooser(intent, "分享" + appName));
    }

    /**
     * The bitmap scaled to width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // true turns on filtering for a smoother result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Whole calendar days from today to the day of the given time; negative once that day is past.
     */
    public static int daysUntil(long time) {
        // Both ends are moved to midnight, so the time of day does not matter: today 10:00 to
        // tomorrow 01:00 is 1. A 23-hour day gives 0.96, which rounds to 1.
        Calendar today = startOfDay(Calendar.getInstance());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        // Rounded, so a daylight-saving hour does not cost a day.
        return (int) Math.round((startOfDay(day).getTimeInMillis() - today.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }

    /**
     * Changes and returns the given calendar, in that calendar's time zone.
     */
    private static Calendar startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
