/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.BMapManager), which is not served by Maven
 * Central. No map is shown by the app; init only logs.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {

    public BMapManager(Context context) {
    }

    /**
     * The SDK's listener type is not needed: the app passes null.
     */
    public boolean init(String key, Object listener) {
        Log.d("BMapManager", "init");
        return true;
    }
}
