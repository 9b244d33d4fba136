package com.lorretix.apps.parenting.ctr;

import com.lorretix.apps.comm.config.CommConstants;

/**
 * Common base of the server controllers: the log tag their Log calls use.
 */
public class BaseController {

    protected static final String TAG = CommConstants.COMM_TAG;
}
