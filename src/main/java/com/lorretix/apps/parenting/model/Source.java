/*
 * Lists four sources: SINA, RENREN, WEIXIN and TX.
 */
package com.lorretix.apps.parenting.model;

public enum Source {
	SINA, RENREN, WEIXIN, TX
}
