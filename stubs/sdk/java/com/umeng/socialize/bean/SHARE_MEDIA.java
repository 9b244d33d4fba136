/*
 * Stand-in for UMeng's social share SDK (com.umeng.socialize.bean.SHARE_MEDIA), which is not served
 * by Maven Central: the share platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    TENCENT, SINA
}
