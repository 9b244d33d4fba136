/*
 * Holds a shared int request code; the private constructor blocks instantiation.
 */
package com.lorretix.apps.comm.tools;

public class LorreTixCodeConstants {
	//未登录时跳转登录的请求码
	public static final int UNLOGIN_REQUEST_CODE = 1001;
	
	private LorreTixCodeConstants() {
		
	}
}
