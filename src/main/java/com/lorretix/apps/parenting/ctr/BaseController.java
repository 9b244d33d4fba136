package com.lorretix.apps.parenting.ctr;

/**
 * Common base of the server controllers: the log tag their Log calls use.
 */
public class BaseController {

    protected static final String TAG = "LorretixTag";
}
