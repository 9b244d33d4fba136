package com.lorretix.apps.parenting.config;

import android.os.Environment;

/**
 * The path is read once, when the class loads, and a later storage change is not picked up.
 */
public class LorretixConstants {

    /**
     * Root of the external storage; the app's folders (e.g. the image cache) lie beneath it.
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
