/*
 * Signals a server-side failure as a SocketException subtype, so handlers for SocketException or
 * IOException also catch it.
 */
package com.lorretix.apps.parenting.exception;

import java.net.SocketException;

public class ServerException extends SocketException  {

	private static final long serialVersionUID = 919423109629093892L;

	public ServerException() {
		super();
	}
	
	public ServerException(String msg) {
		super(msg);
	}
}
