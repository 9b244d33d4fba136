package com.lorretix.apps.parenting.ui.widget.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The currentitem is changed when wheel is scrolled or selected.
 * <p>Wheel view calls this listener 'onChanged' function with following parameters:
 * <ul>
 *  <li>oldValue - the old value of current item</li>
 *  <li>newValue - the new value of current item</li>
 * </ul>
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
