/*
 * Serves the integers from minValue to maxValue as decimal strings, with index 0 being minValue,
 * and gives null for any index outside that range.
 */
package com.lorretix.apps.parenting.ui.widget.wheelview;

/**
 * 数字滚轮适配器: 条目为 minValue..maxValue 的整数, 索引 0 即 minValue
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because of negatives: for -10..5, "-10" has 3 characters and "5"
		// has 1.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
