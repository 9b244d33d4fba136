/*
 * Stand-in for UMeng's social share SDK (com.umeng.socialize.controller.UMSocialService), which is
 * not served by Maven Central. It keeps the share content and image, and openShare hands them on
 * to Android's own share sheet (an ACTION_SEND chooser) instead of UMeng's platform panel.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMSocialService {

    private SocializeConfig config;

    private String shareContent;

    private ShareImage shareImage;

    UMSocialService() {
    }

    public void setGlobalConfig(SocializeConfig config) {
        this.config = config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setShareImage(ShareImage image) {
        this.shareImage = image;
    }

    /**
     * Android's share sheet with the content as text and, when an image is set, the image as a
     * PNG file in the activity's external cache.
     */
    public void openShare(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (shareContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        }
        if (shareImage != null && shareImage.getBitmap() != null && activity.getExternalCacheDir() != null) {
            File file = new File(activity.getExternalCacheDir(), "share.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                shareImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } catch (IOException e) {
                Log.e("UMSocialService", e.toString(), e);
            }
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
