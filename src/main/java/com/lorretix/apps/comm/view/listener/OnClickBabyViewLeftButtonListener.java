/*
 * LorreTixTitleView calls onClick only when its left button is tapped.
 */
package com.lorretix.apps.comm.view.listener;

/**
 * 标题栏左侧(返回)按钮点击
 */
public interface OnClickBabyViewLeftButtonListener {
	void onClick();
}
