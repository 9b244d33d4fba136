package com.lorretix.apps.parenting.util;

import android.content.Context;
import android.os.Environment;

import com.lorretix.apps.parenting.config.LorretixConstants;

import java.io.File;

public class FolderOper {

    /**
     * True when external storage is mounted writable.
     */
    public static boolean isExistSdcard(Context context) {
        // A read-only mount counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the folder (with its parents) at that path under STORAGE_PATH.
     */
    public static void createSDCardDir(String dir) {
        // dir is appended as it is, so it must begin with a separator.
        File folder = new File(LorretixConstants.STORAGE_PATH + dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
