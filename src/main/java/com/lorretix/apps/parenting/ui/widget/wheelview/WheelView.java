/*
 * Draws a vertical picker with a tinted band behind the current row, neighbouring rows drawn from
 * the adapter above and below, and drag gestures that move the current index one row at a time.
 * setCurrentItem is the only place that assigns currentItem. It clamps or wraps the index and
 * notifies listeners, and both setAdapter and onTouchEvent go through it. onTouchEvent and onDraw
 * share dragOffset, which shifts every row during a drag and goes back to 0 on release. Row height
 * comes from the static TEXT_SIZE, so a change to it reaches every wheel at its next measure and
 * draw.
 */
package com.lorretix.apps.parenting.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 中间一行是当前条目(带标签), 上下各显示两行相邻条目;
 * 竖直拖动按整行移动当前条目. 当前条目每次改变都通知 OnWheelChangedListener.
 */
public class WheelView extends View {

	/** 条目文字大小(像素), 各页面在创建滚轮后写入 */
	public static int TEXT_SIZE = 24;

	/** 可见行数, 当前条目居中 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label = null;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint centerPaint;

	/** 拖动中的位移(像素), 超过半行即换到相邻条目 */
	private float dragOffset = 0;
	/**
	 * Y of the previous touch event, so each MOVE adds only the distance moved since that event to
	 * dragOffset.
	 */
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF222222);
		valuePaint.setFakeBoldText(true);
		centerPaint = new Paint();
		centerPaint.setColor(0x3326A6C8);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Pulls a stale index into a shorter list: currentItem 30 with a 12-item adapter becomes
		// 11, and listeners get (30, 11). An empty adapter asks for -1, which setCurrentItem
		// ignores because the count is 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		// The width measured in onMeasure depends on the adapter's maximum length, so a layout
		// pass is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目: 循环滚轮越界时回绕, 否则限定在 [0, count-1];
	 * 与当前值相同时什么都不做, 否则通知监听器(旧值, 新值).
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// The double modulo keeps negative indexes in range: -1 with count 12 gives ((-1 % 12)
			// + 12) % 12 = 11, and 12 gives 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// An unchanged index returns before notifying, so clamping at an edge or setting the same
		// item again fires no onChanged.
		if (index == currentItem) {
			return;
		}
		int oldValue = currentItem;
		currentItem = index;
		invalidate();
		// The loop runs over a copy, so a listener that registers another listener inside
		// onChanged does not disturb the iteration.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getRowHeight() {
		// A row is 1.5 times the text size: with TEXT_SIZE 24 a row is 36 px, and the five rows
		// need 180 px plus padding.
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		// Width allows one "0" width per character of the widest item (2 without an adapter, at
		// least 1), then the label, then TEXT_SIZE as margin.
		int maxLength = adapter != null ? adapter.getMaximumLength() : 2;
		float width = itemPaint.measureText("0") * Math.max(maxLength, 1);
		if (label != null) {
			width += itemPaint.measureText(" " + label);
		}
		int desiredWidth = (int) width + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int desiredHeight = getRowHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	/** 索引 index 处的条目文字; 非循环滚轮越界时为 null */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		// A neighbour past either end is left blank on a plain wheel and wrapped to the other end
		// on a cyclic one.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rowHeight = getRowHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, centerPaint);
		if (adapter == null) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		float labelWidth = label != null ? valuePaint.measureText(" " + label) : 0;
		// 数值与标签合起来居中, 相邻行的数值与当前值对齐
		float valueCenterX = getWidth() / 2f - labelWidth / 2f;
		// This shift moves the baseline so the glyphs sit centred on the row's middle line. ascent
		// is negative, so ascent -22 and descent 6 give -(-22 + 6) / 2 = 8.
		float baseline = -(itemPaint.ascent() + itemPaint.descent()) / 2f;

		// half is 3, one more than the two rows shown on each side, so during a drag the row
		// sliding in is already drawn. i runs from -3 to 3.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * rowHeight + dragOffset + baseline;
			if (i == 0) {
				float textWidth = valuePaint.measureText(text);
				// Alignment is set again on every draw because drawing the label leaves the shared
				// valuePaint set to LEFT.
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, valueCenterX, y, valuePaint);
				if (label != null) {
					valuePaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(" " + label, valueCenterX + textWidth / 2f, y, valuePaint);
				}
			} else {
				canvas.drawText(text, valueCenterX, y, itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag as its own scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			int rowHeight = getRowHeight();
			// 手指下移露出前面的条目, 当前条目减一; 上移则加一
			while (dragOffset > rowHeight / 2f) {
				// At an end of a plain wheel the offset is dropped rather than carried, so the
				// rows cannot slide past the first item.
				if (!isCyclic && currentItem == 0) {
					dragOffset = 0;
					break;
				}
				// Only one whole row is subtracted, so the rest carries over. With rows of 36 px
				// the threshold is 18: an offset of 50 steps once and leaves 14, and 60 steps
				// twice and leaves -12.
				dragOffset -= rowHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset < -rowHeight / 2f) {
				if (!isCyclic && currentItem == adapter.getItemsCount() - 1) {
					dragOffset = 0;
					break;
				}
				dragOffset += rowHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the rows snap back to the current item without animation.
			dragOffset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the later MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
