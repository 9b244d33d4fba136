/*
 * Wraps android.util.Log so every message goes out under the one shared tag, and only while a
 * static switch is on. The switch starts off, so nothing is logged until enable(true) is called;
 * each d, e, i and v overload checks it, with or without a Throwable.
 */
package com.lorretix.apps.comm.tools;

import android.util.Log;

import com.lorretix.apps.comm.config.CommConstants;

public final class LorretixLog {
	private static boolean show = false;
	
	private LorretixLog(){
		
	}
	
	/**
	 * Can be called again at any time; passing false silences every later call.
	 */
	public static void enable(boolean isLog){
		show = isLog;
	}
	
	public static void d(String msg){
		if(show){
			Log.d(CommConstants.COMM_TAG, msg);	
		}
	}
	
	public static void e(String msg){
		if(show){
			Log.e(CommConstants.COMM_TAG, msg);	
		}
	}
	
	public static void i(String msg){
		if(show){
			Log.i(CommConstants.COMM_TAG, msg);	
		}
	}
	
	public static void v(String msg){
		if(show){
			Log.v(CommConstants.COMM_TAG, msg);	
		}
	}
	
	
	
	public static void d(String msg,Throwable tr){
		if(show){
			Log.d(CommConstants.COMM_TAG, msg,tr);	
		}
	}
	
	public static void e(String msg,Throwable tr){
		if(show){
			Log.e(CommConstants.COMM_TAG, msg,tr);	
		}
	}
	
	public static void i(String msg,Throwable tr){
		if(show){
			Log.i(CommConstants.COMM_TAG, msg,tr);	
		}
	}
	
	public static void v(String msg,Throwable tr){
		if(show){
			Log.v(CommConstants.COMM_TAG, msg,tr);	
		}
	}
	
	
}
