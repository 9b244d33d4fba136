/*
 * Stand-in for UMeng's social share SDK (com.umeng.socialize.bean.SocializeConfig), which is not
 * served by Maven Central: holds the chosen platforms (Android's share sheet, which the stand-in
 * service opens, offers whatever apps are installed).
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

    private SHARE_MEDIA[] platforms;

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
