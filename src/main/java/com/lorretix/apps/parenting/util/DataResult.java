/*
 * Plain holder for a result's status, message, error, total size, payload and timestamp.
 */
package com.lorretix.apps.parenting.util;

public class DataResult
{
	public int status = -1;
	public String message = "";
	public String error = "";
	public int totalSize = 0;
	public Object data = null;
	public long lastTimestamp = 0;
	
}
