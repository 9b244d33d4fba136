/*
 * Builds a vertical layout with a title bar on top, inflated from baby_title_view, and an empty
 * RelativeLayout below it that callers fill through getRelativeLayout. Taps on the left button
 * reach onClick here and are passed on to the listener set by setLeftButtonListener.
 */
package com.lorretix.apps.comm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretix.apps.comm.view.listener.OnClickBabyViewLeftButtonListener;
import com.lorretix.apps.parenting.R;

/**
 * 带标题栏的视图: 上方为标题栏(返回按钮, 标题文字), 下方为放内容的 RelativeLayout
 */
public class LorreTixTitleView extends LinearLayout implements View.OnClickListener {

	private TextView textView;
	private RelativeLayout relativeLayout;
	private OnClickBabyViewLeftButtonListener leftButtonListener;

	public LorreTixTitleView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Inflating with attachToRoot true adds the title bar as a child first, so it sits above
		// the content area added next.
		LayoutInflater.from(context).inflate(R.layout.baby_title_view, this, true);
		textView = (TextView) findViewById(R.id.baby_title_view_text);
		findViewById(R.id.baby_title_view_button_left).setOnClickListener(this);
		relativeLayout = new RelativeLayout(context);
		// A height of 0 with weight 1 lets the content area take all the height the title bar
		// leaves.
		addView(relativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	public TextView getTextView() {
		return textView;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setLeftButtonListener(OnClickBabyViewLeftButtonListener listener) {
		this.leftButtonListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.baby_title_view_button_left && leftButtonListener != null) {
			leftButtonListener.onClick();
		}
	}
}
