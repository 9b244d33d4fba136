package com.lorretix.apps.comm.config;

/**
 * 通用常量
 */

public class CommConstants {
    /**
     * 调用讯飞应用的ID
     */
    public static final String XUNFEI_APPID = "YOUR_XUNFEI_APPID";

    /**
     * Single log tag shared by every LorretixLog call, so filtering on it captures all output
     * routed through that class.
     */
    public static final String COMM_TAG = "LorretixTag";
}
