package com.lorretix.apps.parenting.ui.widget.wheelview;

/**
 * 监听器可以捕捉到从滚轮的滚动 <p> OnWheelScrollListener 接口方法调用 
 * 'onScrollingStarted'当开始滚动事件时， 和 'onScrollingFinished'
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
