/*
 * Stand-in for UMeng's social share SDK (com.umeng.socialize.controller.RequestType), which is not
 * served by Maven Central: the kind of service asked of UMServiceFactory.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
