/*
 * Works out a due date in one of two modes and saves it to shared preferences. In the TYPE_YUE
 * mode, a year/month/day wheel popup picks a date. calculateBirthday clamps that date into a
 * window and adds 280 days plus the cycle length's difference from 28. In the TYPE_INPUT mode, the
 * picked date is clamped to within 280 days of now and is itself the due date. A separate cycle
 * popup changes cycleDay and shifts an already saved due date by the change. The mode, cycle and
 * timestamp fields are shared by the click handlers, the popup OK buttons and the wheel listeners,
 * so the wheels must set them before an OK button saves them.
 */
package com.lorretix.apps.parenting.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ui.widget.wheelview.NumericWheelAdapter;
import com.lorretix.apps.parenting.ui.widget.wheelview.OnWheelChangedListener;
import com.lorretix.apps.parenting.ui.widget.wheelview.WheelView;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PregnancyCalculatorActivity extends BaseActivity implements OnClickListener {
	private Button backBtn,calculaterBtn, inputBtn,mOkBtn ;
	private TextView yueTxt, cycleTxt, pregnancyTxt, resultTxt;
	LinearLayout yueLayout, pregnancyLayout;
	/**
	 * Date picked or computed by calculateBirthday; it is 0 until a wheel moves, and the OK
	 * handlers save it under "pregnancy_timestamp".
	 */
	private long mBirthdayTimestamp;
	/**
	 * Due date saved under "birthday_timestamp"; 0 means not picked yet, and the OK handlers then
	 * substitute a default from the current time.
	 */
	private long dueTimestamp;
	/**
	 * Range of the year wheel; a wheel index is year minus START_YEAR, so 2024 sits at index 34.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	/**
	 * Days added to a TYPE_YUE date to reach the due date; 280 days is 24192000000 ms, the bound
	 * used in calculateBirthday.
	 */
	private static int PREGNANCY_INTERVAL_DAY = 280;
	private static int TYPE_YUE = 1;
	private static int TYPE_INPUT = 2;
	/**
	 * Chooses how calculateBirthday reads the wheels and which defaults the OK handlers use; tab
	 * clicks switch it.
	 */
	private int mType = TYPE_YUE;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年M月d日");
	/**
	 * Cycle length in days, 20 to 45 from the cycle wheel; each day above or below 28 moves the
	 * TYPE_YUE result by one day.
	 */
	private int cycleDay = 28;
	/**
	 * Cycle the saved due date was computed with, so that a new cycle shifts it only by the
	 * difference.
	 */
	private int preCycleDay = 28;

	/**
	 * Set from the "first" intent extra; it decides which header button shows and whether the ok
	 * button saves before moving on.
	 */
	private boolean isFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pregnancy_calculator_activity);
		// A missing extra counts as false, which shows the back button and makes ok_btn only open
		// the result screen.
		isFirst = getIntent().getBooleanExtra("first", false);
		backBtn = (Button) findViewById(R.id.btn_back);
		calculaterBtn = (Button) findViewById(R.id.pregnancy_calculater);
		inputBtn = (Button) findViewById(R.id.pregnancy_in);
		mOkBtn=(Button)findViewById(R.id.ok_btn);
		yueTxt = (TextView) findViewById(R.id.pregnancy_yue_txt);
		cycleTxt = (TextView) findViewById(R.id.pregnancy_cycle_txt);
		pregnancyTxt = (TextView) findViewById(R.id.pregnancy_pregnancy_txt);
		yueLayout = (LinearLayout) findViewById(R.id.pregnancy_yue_ll);
		pregnancyLayout = (LinearLayout) findViewById(R.id.pregnancy_pregnancy_ll);
		resultTxt = (TextView) findViewById(R.id.pregnancy_result);
		backBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		yueTxt.setOnClickListener(this);
		cycleTxt.setOnClickListener(this);
		pregnancyTxt.setOnClickListener(this);
		calculaterBtn.setOnClickListener(this);
		inputBtn.setOnClickListener(this);
		// The cycle label starts at 28 even though nothing has been picked yet.
		cycleTxt.setText(String.valueOf(cycleDay));
		if (isFirst) {
			backBtn.setVisibility(View.GONE);
			mOkBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
			mOkBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.pregnancy_calculater:
			// Clearing dueTimestamp makes the next OK fall back to a default unless a wheel sets
			// it first; the picker then opens at once.
			resultTxt.setText("");
			mType = TYPE_YUE;
			dueTimestamp = 0;
			yueLayout.setVisibility(View.VISIBLE);
			pregnancyLayout.setVisibility(View.GONE);
			calculaterBtn.setBackgroundResource(R.drawable.pregnancy_left_selected);
			inputBtn.setBackgroundResource(R.drawable.pregnancy_right_normal);
			calculaterBtn.setTextColor(Color.WHITE);
			inputBtn.setTextColor(Color.BLACK);
			showPopWindowForYue(v, TYPE_YUE);
			break;
		case R.id.pregnancy_in:
			resultTxt.setText("");
			dueTimestamp = 0;
			mType = TYPE_INPUT;
			yueLayout.setVisibility(View.GONE);
			pregnancyLayout.setVisibility(View.VISIBLE);
			calculaterBtn.setBackgroundResource(R.drawable.pregnancy_left_normal);
			inputBtn.setBackgroundResource(R.drawable.pregnancy_right_selected);
			calculaterBtn.setTextColor(Color.BLACK);
			inputBtn.setTextColor(Color.WHITE);
			showPopWindowForYue(v, TYPE_INPUT);
			break;
		case R.id.pregnancy_yue_txt:
			showPopWindowForYue(v, TYPE_YUE);
			break;
		case R.id.pregnancy_cycle_txt:
			showPopWindowForCycle(v);
			break;
		case R.id.pregnancy_pregnancy_txt:
			showPopWindowForYue(v, TYPE_INPUT);
			break;
		case R.id.ok_btn:
			// On a first launch, defaults fill any value the wheels never set, so something is
			// always saved before the result screen opens.
			if(isFirst){
				if (dueTimestamp == 0) {
					if (mType == TYPE_YUE) {
						MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_computeDuedate");
						BBStatisticsUtil.setEvent(this, "personal_computeDuedate");
						// With no pick in TYPE_YUE mode, the default due date is now plus 280
						// days; in TYPE_INPUT mode it is today.
						dueTimestamp = System.currentTimeMillis() + PREGNANCY_INTERVAL_DAY * 24L * 60 * 60 * 1000;
					} else if (mType == TYPE_INPUT) {
						MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_setDuedate");
						BBStatisticsUtil.setEvent(this, "personal_setDuedate");
						dueTimestamp = System.currentTimeMillis();
					}
				}
				if (mBirthdayTimestamp == 0) {// 用户没有查询，点击预产期使用默认数据
					if (mType == TYPE_YUE) {
						BBStatisticsUtil.setEvent(this, "personal_computeDuedate");
						MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_computeDuedate");
						mBirthdayTimestamp = System.currentTimeMillis() + PREGNANCY_INTERVAL_DAY * 24L * 60 * 60 * 1000;
					} else if (mType == TYPE_INPUT) {
						MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_setDuedate");
						BBStatisticsUtil.setEvent(this, "personal_setDuedate");
						mBirthdayTimestamp = System.currentTimeMillis();
					}
				}
				// Stores the month as year plus a two-digit month, e.g. March 2025 gives "202503";
				// the zero pad keeps the strings the same length.
				Calendar mBirthdayCalendar = Calendar.getInstance();
				mBirthdayCalendar.setTimeInMillis(mBirthdayTimestamp);
				int tmpMonth = mBirthdayCalendar.get(Calendar.MONTH) + 1;
				String mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "" + tmpMonth;
				if (tmpMonth < 10) {
					mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "0" + tmpMonth;
				}
				SharedPreferencesUtil.setValue(this, "birthday", mBirthdayMonth);
				SharedPreferencesUtil.setValue(this, "pregnancy_timestamp", mBirthdayTimestamp);
				SharedPreferencesUtil.setValue(this, "birthday_timestamp", dueTimestamp);
			}
			// Reached on every ok press, whether or not isFirst saved anything.
			startActivity(new Intent(PregnancyCalculatorActivity.this, DateSelectResultActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a bottom popup with a 20 to 45 day wheel that starts at index 8 (28 days) and writes
	 * cycleDay on every scroll and on OK.
	 */
	private void showPopWindowForCycle(View v) {
		View view = getLayoutInflater().inflate(R.layout.pregnancy_calculator_pop_for_cycle, null);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		final WheelView cycleWV = (WheelView) view.findViewById(R.id.start_activity_cycle_whv);
		cycleWV.setCyclic(true);
		cycleWV.setLabel("天");
		cycleWV.setAdapter(new NumericWheelAdapter(20, 45));
		cycleWV.setCurrentItem(8);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int textSize = (int) (20 * dm.density);
		cycleWV.TEXT_SIZE = textSize;

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is an offset from 20, so index 8 gives 28.
				cycleDay = cycleWV.getCurrentItem() + 20;
				cycleTxt.setText(String.valueOf(cycleDay));
			}
		};
		cycleWV.addChangingListener(wheelListener);

		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Read again at OK so that the saved value matches the wheel's final position even
				// without a scroll event.
				cycleDay = cycleWV.getCurrentItem() + 20;
				cycleTxt.setText(String.valueOf(cycleDay));
				long tmp = SharedPreferencesUtil.getLongValue(PregnancyCalculatorActivity.this,
						"birthday_timestamp");
				// With no due date saved yet there is nothing to shift: the next date picked is
				// computed with this cycle.
				if (tmp <= 0) {
					preCycleDay = cycleDay;
					return;
				}
				// This shifts the stored due date by the change from the cycle it was computed with.
				dueTimestamp = tmp + (cycleDay - preCycleDay) * 24L * 60 * 60 * 1000;
				preCycleDay = cycleDay;
				Calendar mBirthdayCalendar = Calendar.getInstance();
				mBirthdayCalendar.setTimeInMillis(dueTimestamp);
				int tmpMonth = mBirthdayCalendar.get(Calendar.MONTH) + 1;
				String mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "" + tmpMonth;
				if (tmpMonth < 10) {
					mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "0" + tmpMonth;
				}
				SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "birthday", mBirthdayMonth);
				// The pregnancy timestamp is rebuilt as the shifted due date minus 280 days, so
				// that both stay 280 days apart.
				SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "pregnancy_timestamp", dueTimestamp - PREGNANCY_INTERVAL_DAY
						* 24L * 60 * 60 * 1000);
				SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "birthday_timestamp", dueTimestamp);
				// The on-screen result is refreshed only on this path; with no saved due date it
				// keeps its old text.
				resultTxt.setText("您的预产期为：" + mDateFormat.format(new Date(dueTimestamp)));
			}
		});
		pop.setFocusable(true);
		pop.update();
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Opens a bottom date-wheel popup; type fixes how calculateBirthday reads the wheels, while
	 * its OK handler looks at mType instead.
	 */
	private void showPopWindowForYue(View v, final int type) {
		View view = getLayoutInflater().inflate(R.layout.pregnancy_calculator_pop_for_yue, null);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		Button okBtn = (Button) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Without a wheel move, TYPE_YUE defaults to (now − 13 days) + 280 days, which is
				// the latest start the TYPE_YUE window accepts, and TYPE_INPUT defaults to now.
				if (dueTimestamp == 0) {
					if (mType == TYPE_YUE) {
						MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_computeDuedate");
						BBStatisticsUtil.setEvent(PregnancyCalculatorActivity.this, "personal_computeDuedate");
						dueTimestamp = System.currentTimeMillis() + PREGNANCY_INTERVAL_DAY * 24L * 60 * 60 * 1000 - 13
								* 24L * 60 * 60 * 1000;
					} else if (mType == TYPE_INPUT) {
						MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_setDuedate");
						BBStatisticsUtil.setEvent(PregnancyCalculatorActivity.this, "personal_setDuedate");
						dueTimestamp = System.currentTimeMillis();
					}
				}
				// On a first launch, a missing mBirthdayTimestamp also gets a default, and the
				// month string comes from mBirthdayTimestamp.
				if(isFirst){
					if (mBirthdayTimestamp == 0) {// 用户没有查询，点击预产期使用默认数据
						if (mType == TYPE_YUE) {
							BBStatisticsUtil.setEvent(PregnancyCalculatorActivity.this, "personal_computeDuedate");
							MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_computeDuedate");
							mBirthdayTimestamp = System.currentTimeMillis() + PREGNANCY_INTERVAL_DAY * 24L * 60 * 60 * 1000
									- 13 * 24L * 60 * 60 * 1000;
						} else if (mType == TYPE_INPUT) {
							MobclickAgent.onEvent(getBaseContext(), "月嫂", "personal_setDuedate");
							BBStatisticsUtil.setEvent(PregnancyCalculatorActivity.this, "personal_setDuedate");
							mBirthdayTimestamp = System.currentTimeMillis();
						}
					}
					Calendar mBirthdayCalendar = Calendar.getInstance();
					mBirthdayCalendar.setTimeInMillis(mBirthdayTimestamp);
					int tmpMonth = mBirthdayCalendar.get(Calendar.MONTH) + 1;
					String mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "" + tmpMonth;
					if (tmpMonth < 10) {
						mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "0" + tmpMonth;
					}
					SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "birthday", mBirthdayMonth);
					SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "pregnancy_timestamp", mBirthdayTimestamp);
					SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "birthday_timestamp", dueTimestamp);
					resultTxt.setText("您的预产期为：" + mDateFormat.format(new Date(dueTimestamp)));
				}else{
					// Here the month string comes from dueTimestamp, and mBirthdayTimestamp is
					// saved as it stands, which may be 0.
					Calendar mBirthdayCalendar = Calendar.getInstance();
					mBirthdayCalendar.setTimeInMillis(dueTimestamp);
					int tmpMonth = mBirthdayCalendar.get(Calendar.MONTH) + 1;
					String mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "" + tmpMonth;
					if (tmpMonth < 10) {
						mBirthdayMonth = mBirthdayCalendar.get(Calendar.YEAR) + "0" + tmpMonth;
					}
					SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "birthday", mBirthdayMonth);
					SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "pregnancy_timestamp", mBirthdayTimestamp);
					SharedPreferencesUtil.setValue(PregnancyCalculatorActivity.this, "birthday_timestamp", dueTimestamp);
					resultTxt.setText("您的预产期为：" + mDateFormat.format(new Date(dueTimestamp)));
				}
			}
		});
		final WheelView yearWV = (WheelView) view.findViewById(R.id.wv_year);
		final WheelView monthWV = (WheelView) view.findViewById(R.id.wv_month);
		final WheelView dayWV = (WheelView) view.findViewById(R.id.wv_day);

		Calendar calendar = Calendar.getInstance();
		// The wheels open at the last selection calculateBirthday saved; a value of -1 is treated
		// as none, leaving the calendar at now.
		long mTimestamp = SharedPreferencesUtil.getLongValue(PregnancyCalculatorActivity.this, "pregnancy_date_selected");
		if (mTimestamp != -1l) {
			calendar.setTimeInMillis(mTimestamp);
		}
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Months with 31 and 30 days, held as strings because the lookup compares the text of a
		// 1-based month number.
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		yearWV.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		yearWV.setCyclic(true);
		yearWV.setLabel("年");
		// Example: the year 2024 is index 34, and Calendar.MONTH is already 0-based, so it is used
		// as the month index directly.
		yearWV.setCurrentItem(currentYear - START_YEAR);
		monthWV.setAdapter(new NumericWheelAdapter(1, 12));
		monthWV.setCyclic(true);
		monthWV.setLabel("月");
		monthWV.setCurrentItem(currentMonth);
		dayWV.setCyclic(true);
		// The day wheel's length follows the month; February gets 29 days in Gregorian leap years
		// (divisible by 4 but not 100, or by 400) and 28 otherwise.
		if (list_big.contains(String.valueOf(currentMonth + 1))) {
			dayWV.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(currentMonth + 1))) {
			dayWV.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if ((currentYear % 4 == 0 && currentYear % 100 != 0) || currentYear % 400 == 0) {
				dayWV.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				dayWV.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		dayWV.setLabel("日");
		// The day index is 0-based, so the 15th is index 14.
		dayWV.setCurrentItem(currentDay - 1);

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only February depends on the year; a year change rebuilds the day adapter so
				// that February's length matches the new year.
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String.valueOf(monthWV.getCurrentItem() + 1))) {
					dayWV.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(monthWV.getCurrentItem() + 1))) {
					// The day index is pulled inside the new range before the shorter adapter is
					// set: index 30 (the 31st) becomes 29 (the 30th).
					if (dayWV.getCurrentItem() == 30) {
						dayWV.setCurrentItem(29);
					}
					dayWV.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
						// In a leap February, indices for the 30th and 31st drop to 28, the 29th.
						if (dayWV.getCurrentItem() == 30 || dayWV.getCurrentItem() == 29) {
							dayWV.setCurrentItem(28);
						}
						dayWV.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						// In a non-leap February, any day past the 28th drops to index 27.
						if (dayWV.getCurrentItem() == 30 || dayWV.getCurrentItem() == 29 || dayWV.getCurrentItem() == 28) {
							dayWV.setCurrentItem(27);
						}
						dayWV.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				// Every wheel change recomputes and displays the result, so the fields are current
				// by the time OK is pressed.
				calculateBirthday(type, yearWV, monthWV, dayWV);
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the 0-based month index, so it is turned into 1 to 12 before the
				// lookup.
				int month_num = newValue + 1;
				if (list_big.contains(String.valueOf(month_num))) {
					dayWV.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					if (dayWV.getCurrentItem() == 30) {
						dayWV.setCurrentItem(29);
					}
					dayWV.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// The year comes from the year wheel's current index; the leap rule is the
					// same as in the year listener.
					if (((yearWV.getCurrentItem() + START_YEAR) % 4 == 0 && (yearWV.getCurrentItem() + START_YEAR)
							% 100 != 0)
							|| (yearWV.getCurrentItem() + START_YEAR) % 400 == 0) {
						if (dayWV.getCurrentItem() == 30 || dayWV.getCurrentItem() == 29) {
							dayWV.setCurrentItem(28);
						}
						dayWV.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						if (dayWV.getCurrentItem() == 30 || dayWV.getCurrentItem() == 29 || dayWV.getCurrentItem() == 28) {
							dayWV.setCurrentItem(27);
						}
						dayWV.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				calculateBirthday(type, yearWV, monthWV, dayWV);
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				calculateBirthday(type, yearWV, monthWV, dayWV);
			}
		};
		yearWV.addChangingListener(wheelListener_year);
		monthWV.addChangingListener(wheelListener_month);
		dayWV.addChangingListener(wheelListener_day);
		// The text size is scaled by screen density, so 20 becomes 40 px at a density of 2.0.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int textSize = (int) (20 * dm.density);
		dayWV.TEXT_SIZE = textSize;
		monthWV.TEXT_SIZE = textSize;
		yearWV.TEXT_SIZE = textSize;

		pop.setFocusable(true);
		pop.update();
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reads the three wheels' displayed text, builds that date at the current time of day and
	 * compares it with now. In-range dates become the result; out-of-range dates move the wheels
	 * to the nearest limit. Both paths update the label for the mode.
	 */
	private void calculateBirthday(int type, WheelView mWvYear, WheelView mWvMonth, WheelView mWvDay) {
		String year = mWvYear.getAdapter().getItem(mWvYear.getCurrentItem());
		String month = mWvMonth.getAdapter().getItem(mWvMonth.getCurrentItem());
		String day = mWvDay.getAdapter().getItem(mWvDay.getCurrentItem());

		// Only year, month and day are set, so select keeps the current hour and minute and the
		// diff ranges compare whole days.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		long select = calendar.getTimeInMillis();
		long now = 0;
		if (type == TYPE_INPUT) {
			now = Calendar.getInstance().getTimeInMillis();
		} else if (type == TYPE_YUE) {
			// 周期偏离28天时按差值平移当前时间
			now = Calendar.getInstance().getTimeInMillis() + (cycleDay - 28) * 24L * 60 * 60 * 1000;
		}
		// Negative diff means the picked date lies before now, or before the cycle-shifted now in
		// TYPE_YUE mode.
		long diff = select - now;
		if (type == TYPE_INPUT) {
			// In this window, the picked date itself is the due date.
			if (diff > -24192000000l && diff <= 24192000000l) {// -280-280
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
				mBirthdayTimestamp = calendar.getTimeInMillis();
				pregnancyTxt.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
				dueTimestamp = mBirthdayTimestamp;
			} else if (diff >= 24192000000l) {// >280
				// Too far ahead: the wheels jump to now plus 280 days and the label shows that
				// date, but dueTimestamp keeps its earlier value.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + 24192000000l);
				mWvYear.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
				mBirthdayTimestamp = c.getTimeInMillis();
				pregnancyTxt.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
			} else if (diff < -24192000000l) {// <-280
				// Too far back: the same clamp, to now minus 280 days.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - 24192000000l);
				mWvYear.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
				mBirthdayTimestamp = c.getTimeInMillis();
				pregnancyTxt.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
			}
		} else if (type == TYPE_YUE) {
			// The picked date must lie 13 to 645 days before the shifted now; Calendar's lenient
			// day field rolls day + 280 into later months.
			if (diff > -55728000000l && diff <= -1123200000l) {// 645-13
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day) + PREGNANCY_INTERVAL_DAY);
				// Example: with a 30-day cycle, the due date is the picked date plus 280 days,
				// then plus 2 more days.
				mBirthdayTimestamp = calendar.getTimeInMillis()+ (cycleDay - 28) * 24L * 60 * 60 * 1000;
				yueTxt.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
				dueTimestamp = mBirthdayTimestamp;
			} else if (diff > -1123200000l) {// > -13
				// Later than 13 days before the shifted now: the wheels are pulled back to that
				// limit.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(now - 1123200000l);
				mWvYear.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
				// The due date follows the pulled-back period, as in the window above.
				c.add(Calendar.DAY_OF_MONTH, PREGNANCY_INTERVAL_DAY);
				mBirthdayTimestamp = c.getTimeInMillis() + (cycleDay - 28) * 24L * 60 * 60 * 1000;
				yueTxt.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
				dueTimestamp = mBirthdayTimestamp;
			} else if (diff < -55728000000l) {// < -645
				// Earlier than 645 days before the shifted now: the wheels are pulled forward to
				// that limit.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(now - 55728000000l);
				mWvYear.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
				// The due date follows the pulled-back period, as in the window above.
				c.add(Calendar.DAY_OF_MONTH, PREGNANCY_INTERVAL_DAY);
				mBirthdayTimestamp = c.getTimeInMillis() + (cycleDay - 28) * 24L * 60 * 60 * 1000;
				yueTxt.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
				dueTimestamp = mBirthdayTimestamp;
			}
		}
		// The raw wheel date is saved, not the clamped one, and the next popup opens on it.
		SharedPreferencesUtil.setValue(this, "pregnancy_date_selected", select);
	}
}
