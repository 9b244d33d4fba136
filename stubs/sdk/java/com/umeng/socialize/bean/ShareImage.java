/*
 * Stand-in for UMeng's social share SDK (com.umeng.socialize.bean.ShareImage), which is not served
 * by Maven Central: the image to share.
 */
package com.umeng.socialize.bean;

import android.content.Context;
import android.graphics.Bitmap;

public class ShareImage {

    private final Bitmap bitmap;

    public ShareImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
