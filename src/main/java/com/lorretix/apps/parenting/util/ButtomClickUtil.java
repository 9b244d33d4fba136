package com.lorretix.apps.parenting.util;

/**
 * Guards buttons against a double tap.
 */
public class ButtomClickUtil {

    private static final long INTERVAL = 800;

    /**
     * Shared by all buttons. Every call restarts the window, including a call that is reported as
     * fast.
     */
    private static long lastClickTime;

    /**
     * True when the previous call came less than INTERVAL ms ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long since = now - lastClickTime;
        lastClickTime = now;
        // A clock set back gives a negative gap, and that counts as not fast.
        return since >= 0 && since < INTERVAL;
    }
}
