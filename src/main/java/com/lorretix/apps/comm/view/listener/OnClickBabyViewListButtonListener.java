/*
 * Callback taking an int item index and that row's base-typed LorreTixEntity.
 */
package com.lorretix.apps.comm.view.listener;

import com.lorretix.apps.comm.view.entity.LorreTixEntity;

/**
 * 列表条目点击: 位置和该条目
 */
public interface OnClickBabyViewListButtonListener {
	void onClickListener(int item, LorreTixEntity entity);
}
