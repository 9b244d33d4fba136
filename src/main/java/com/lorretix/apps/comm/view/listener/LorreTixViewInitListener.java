/*
 * A single no-argument callback; implementers decide what init does.
 */
package com.lorretix.apps.comm.view.listener;

/**
 * 视图在数据设置好后进行初始化
 */
public interface LorreTixViewInitListener {
	void init();
}
