/*
 * Stand-in for UMeng's social share SDK (com.umeng.socialize.controller.UMServiceFactory), which is
 * not served by Maven Central: hands out the share service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService();
    }
}
