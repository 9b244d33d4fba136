package com.lorretix.apps.parenting.ui.widget.wheelview;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * 获取滚轮的条目数
	 * @return 滚轮元素计数器 >= 0
	 */
	int getItemsCount();

	/**
	 * 返回指定位置的条目
	 * @param index 期望项目的索引
	 * @return 项目标签或null
	 */
	String getItem(int index);
	
	/**
	 * 得到项目最大长度
	 * @return 元素下总是> =0
	 */
	int getMaximumLength();
	
}
