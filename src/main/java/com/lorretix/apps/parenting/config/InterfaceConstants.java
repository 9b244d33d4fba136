package com.lorretix.apps.parenting.config;

/**
 * The flag is static and not persisted, so it is true again after the process restarts.
 */
public class InterfaceConstants {

    /**
     * True during the first-run flow; SettingActivity sets it false before reopening the due-date
     * screens, so their result screen goes back instead of on to MainActivity.
     */
    public static boolean isNeedable = true;
}
