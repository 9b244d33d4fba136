/*
 * Stand-in for UMeng's feedback SDK (com.umeng.fb.UMFeedbackService), which is not served by Maven
 * Central. The feedback service is not rebuilt: opening it only logs.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

    public static void openUmengFeedbackSDK(Context context) {
        Log.d("UMFeedbackService", "openUmengFeedbackSDK from " + context.getClass().getName());
    }
}
