package com.lorretix.apps.parenting.ui.adapter;

import com.lorretix.apps.parenting.model.SessionMessageListBean;

// 响应对话列表中图片和文字的点击事件
public interface SesseonMessageListener {
	/** 点击聊天图片事件*/
	public abstract void onClickImageView (String imageViewTag);
	/** 点击聊天文字事件*/
	public abstract void onClickTextView (SessionMessageListBean bean);
}
