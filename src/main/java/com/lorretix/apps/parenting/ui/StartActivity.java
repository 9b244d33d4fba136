/*
 * Lets the user enter a pregnancy date on linked year, month and day wheels, either as the due
 * date itself or as the first day of the last period plus a cycle length, and shows the resulting
 * due date as the wheels move. Every wheel listener and the radio group call calculateBirthday,
 * which reads the wheels and checks the date against a window around now. It then either stores
 * the due date or moves the wheels back inside that window. The month and year listeners swap the
 * day wheel's adapter so it offers only days that exist in the chosen month. The done button saves
 * the result and opens the main screen.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ui.widget.wheelview.NumericWheelAdapter;
import com.lorretix.apps.parenting.ui.widget.wheelview.OnWheelChangedListener;
import com.lorretix.apps.parenting.ui.widget.wheelview.WheelView;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 起始界面Activity
 * 
 */
public class StartActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private RadioGroup mRgType;
	private TextView mTxtMesage;
	/**
	 * 生日的时间戳
	 */
	private long mBirthdayTimestamp;
	
	/**
	 * Copied from the due date only in the in-range branches and the too-early period branch, and
	 * saved under a separate key from mBirthdayTimestamp.
	 */
	private long mSavedTimestamp;
	
	private WheelView mWvYear;
	private WheelView mWvMonth;
	private WheelView mWvDay;

	private Button back, done;
	/**
	 * Mode passed to every calculateBirthday call: rb_left means the wheels hold the due date,
	 * rb_right means they hold the last period date.
	 */
	private int mCheckedId;
	/**
	 * Gives text such as 2024年3月5日, with no zero padding.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年M月d日");

	/**
	 * 月经周期天数,与周期滚轮的初始位置(28天)一致
	 */
	private int cycleDay = 28;

	/**
	 * A year wheel index maps to a year by adding START_YEAR, so index 34 is 2024.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * Days from the last period to the due date before the cycle-length correction.
	 */
	private static int PREGNANCY_INTERVAL_DAY = 280;
	
	/**
	 * The cycle wheel row and its label are shown only in last-period mode.
	 */
	private LinearLayout cycleLL;
	private TextView yTxt;
	private WheelView mWheelView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		// Must be set before the calculateBirthday call at the end of onCreate reads it.
		mCheckedId = R.id.rb_left;
		// Wheels get their starting positions before their listeners are attached, so nothing is
		// computed here; calculateBirthday needs cycleLL and yTxt, which are looked up only below.
		showDateTimePicker();
		mRgType = (RadioGroup) findViewById(R.id.rg_type);
		mRgType.setOnCheckedChangeListener(this);
		mTxtMesage = (TextView) findViewById(R.id.txt_message);
		back = (Button) findViewById(R.id.start_activity_back);
		done = (Button) findViewById(R.id.start_activity_done);
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		cycleLL = (LinearLayout) findViewById(R.id.start_activity_cycle_ll);
		yTxt = (TextView) findViewById(R.id.start_activity_yuejing);
		mWheelView = (WheelView) findViewById(R.id.start_activity_cycle_whv);
		showCycleDaysPicker();
		// 按滚轮初始日期给出结果
		calculateBirthday(mCheckedId);
	}

	/**
	 * 选择月经周期天数
	 */
	private void showCycleDaysPicker() {
		mWheelView.setCyclic(true);
		mWheelView.setLabel("天");
		// The adapter covers 20–45 days. Index 8 shows 28, which matches the initial cycleDay.
		mWheelView.setAdapter(new NumericWheelAdapter(20, 45));
		mWheelView.setCurrentItem(8);

		OnWheelChangedListener cycleListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The adapter starts at 20, so item index + 20 gives the cycle length in days.
				cycleDay = mWheelView.getCurrentItem() + 20;
				// Refreshes the result so it follows the new cycle length; due-date mode ignores
				// the cycle.
				calculateBirthday(mCheckedId);
			}
		};
		mWheelView.addChangingListener(cycleListener);
	}

	/**
	 * 弹出日期时间选择器
	 */
	private void showDateTimePicker() {
		// Starting wheel positions come from today's date on the device clock.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		// Month numbers are kept as strings to match the text of month + 1; February is in neither
		// list.
		String[] months_big = new String[] { "1", "3", "5", "7", "8", "10",
				"12" };
		String[] months_little = new String[] { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		mWvYear = (WheelView) findViewById(R.id.wv_year);
		mWvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		mWvYear.setCyclic(true);
		mWvYear.setLabel("年");
		// For example, 2024 gives index 34.
		mWvYear.setCurrentItem(year - START_YEAR);

		mWvMonth = (WheelView) findViewById(R.id.wv_month);
		mWvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		mWvMonth.setCyclic(true);
		mWvMonth.setLabel("月");
		// Calendar.MONTH is zero-based and the adapter starts at 1, so index 0 shows 1 and the
		// value can be used directly.
		mWvMonth.setCurrentItem(month);

		mWvDay = (WheelView) findViewById(R.id.wv_day);
		mWvDay.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		
		if (list_big.contains(String.valueOf(month + 1))) {
			mWvDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			mWvDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				mWvDay.setAdapter(new NumericWheelAdapter(1, 29));
			else
				mWvDay.setAdapter(new NumericWheelAdapter(1, 28));
		}
		mWvDay.setLabel("日");
		// Day index is the day minus one, so the 15th is index 14.
		mWvDay.setCurrentItem(day - 1);
 
		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the new year index.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(mWvMonth.getCurrentItem() + 1))) {
					mWvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(mWvMonth
						.getCurrentItem() + 1))) {
					// The index is pulled into range before the narrower adapter is set: index 30
					// (the 31st) becomes 29 (the 30th).
					if (mWvDay.getCurrentItem() == 30) {
						mWvDay.setCurrentItem(29);
					}
					mWvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						// In a leap February, the 30th or 31st (index 29 or 30) becomes the 29th
						// (index 28).
						if (mWvDay.getCurrentItem() == 30
								|| mWvDay.getCurrentItem() == 29) {
							mWvDay.setCurrentItem(28);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 29));
					} else{
						// In a common February, the 29th to 31st become the 28th. For example,
						// February 29 2024 moved to 2023 lands on February 28.
						if (mWvDay.getCurrentItem() == 30
								|| mWvDay.getCurrentItem() == 29
								|| mWvDay.getCurrentItem() == 28) {
							mWvDay.setCurrentItem(27);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				// Runs after the day adapter is replaced, so the date it reads back exists.
				calculateBirthday(mCheckedId);
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Uses the same rules as the year listener, keyed on the new month with the year
				// read from the year wheel. For example, January 31 moved to April turns index 30
				// into 29, giving April 30.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					mWvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					if (mWvDay.getCurrentItem() == 30) {
						mWvDay.setCurrentItem(29);
					}
					mWvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((mWvYear.getCurrentItem() + START_YEAR) % 4 == 0 && (mWvYear
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (mWvYear.getCurrentItem() + START_YEAR) % 400 == 0) {
						if (mWvDay.getCurrentItem() == 30
								|| mWvDay.getCurrentItem() == 29) {
							mWvDay.setCurrentItem(28);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 29));
					} else { 
						if (mWvDay.getCurrentItem() == 30
								|| mWvDay.getCurrentItem() == 29
								|| mWvDay.getCurrentItem() == 28) {
							mWvDay.setCurrentItem(27);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				calculateBirthday(mCheckedId);
			}
		};
		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A day change never alters month length, so only the result is refreshed.
				calculateBirthday(mCheckedId);
			}
		};
		// 添加"年"监听
		mWvYear.addChangingListener(wheelListener_year);
		// 添加"月"监听
		mWvMonth.addChangingListener(wheelListener_month);
		// 添加"日"监听
		mWvDay.addChangingListener(wheelListener_day);

		// Converts 20 density-independent units to pixels, so density 3.0 gives 60.
		int textSize = (int) (20 * getResources().getDisplayMetrics().density);

		mWvDay.TEXT_SIZE = textSize;
		mWvMonth.TEXT_SIZE = textSize;
		mWvYear.TEXT_SIZE = textSize;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's session start and end to the analytics agent, paired across
		// onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Remembered so later wheel changes compute in the newly chosen mode.
		mCheckedId = checkedId;
		calculateBirthday(mCheckedId);
	}

	/**
	 * 给出结果
	 */
	private void calculateBirthday(int checkedId) {
		// Reads the adapters' display text rather than the indexes, so these are the real year,
		// month and day.
		String year = mWvYear.getAdapter().getItem(mWvYear.getCurrentItem());
		String month = mWvMonth.getAdapter().getItem(mWvMonth.getCurrentItem());
		String day = mWvDay.getAdapter().getItem(mWvDay.getCurrentItem());
		// Starts from the current instant, so the chosen date keeps today's time of day and
		// choosing today gives diff near zero.
		Calendar c = Calendar.getInstance();
		/* 按滚轮所选日期设置时间 */
		c.set(Calendar.YEAR, Integer.parseInt(year));
		// Wheel months run 1–12, while Calendar months are zero-based.
		c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		long mensesBeginTime = c.getTimeInMillis();

		/** 获取现在的时间 */
		long now = Calendar.getInstance().getTimeInMillis();
		// Positive for future dates; for example, 300 days ahead gives 25920000000 ms.
		long diff = mensesBeginTime - now;
		
		if (checkedId == R.id.rb_left) {
			cycleLL.setVisibility(View.GONE);
			yTxt.setVisibility(View.GONE);
			/**
			 * 所选日期即为预产期,允许范围为360天前到300天后;
			 * 超出范围时把滚轮调回到边界附近
			 */
			if (diff > -31104000000L && diff <= 25920000000L) {
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
				// The window is diff above minus 360 days and up to 300 days; inside it, the
				// chosen date is the due date unchanged.
				mBirthdayTimestamp = c.getTimeInMillis();
				mTxtMesage.setText("您的预产期："+mDateFormat.format(new Date(mBirthdayTimestamp))+"。");	
				mSavedTimestamp = mBirthdayTimestamp;
			} else if (diff >= 24192000000L) {
				/** 太晚,调回到279天后 */
				Calendar c1 = Calendar.getInstance();
				// Reached only when diff exceeds 300 days, because smaller values matched above;
				// the target is now plus 279 days (24105600000 ms).
				c1.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
						+ 24105600000L);
				// Wheel indexes: the year minus START_YEAR, the zero-based month, and the day
				// minus one.
				mWvYear.setCurrentItem(c1.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c1.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);
				// The due date comes from the clamped instant; mSavedTimestamp is not updated in
				// this branch.
				mBirthdayTimestamp = c1.getTimeInMillis();
				mTxtMesage.setText("您的预产期："+mDateFormat.format(new Date(mBirthdayTimestamp)));
			} else if (diff < -31104000000L) {
				/** 太早,调回到360天前 */
				Calendar c1 = Calendar.getInstance();
				c1.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
						- 31104000000L);
				mWvYear.setCurrentItem(c1.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c1.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);
				mBirthdayTimestamp = c1.getTimeInMillis();
				mTxtMesage.setText("您的预产期："+mDateFormat.format(new Date(mBirthdayTimestamp)));
			}
			
		} else if (checkedId == R.id.rb_right) {
			// Period mode shows the cycle wheel and its label.
			cycleLL.setVisibility(View.VISIBLE);
			yTxt.setVisibility(View.VISIBLE);
			/**
			 * 所选日期为最后一次月经日期,允许范围为640天前到20天后,
			 * 预产期为月经日期+280天,再按周期天数修正;
			 * 超出范围时把滚轮调回到边界
			 */
			if (diff > -55296000000L && diff <= 1728000000L) {
				// Calendar is lenient by default, so a day past the month's end rolls forward. For
				// example, March 10 plus 280 is day 290 of March, which resolves to December 15 of
				// the same year.
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day)
						+ PREGNANCY_INTERVAL_DAY);
				// Moves one day per day away from 28: a 30-day cycle adds two days and a 20-day
				// cycle subtracts eight, in long arithmetic.
				mBirthdayTimestamp = c.getTimeInMillis() + (cycleDay-28)*24L*60L*60L*1000L;
				mTxtMesage.setText("根据您的最后一次月经日期推算,您的预产期应该在"
						+ mDateFormat.format(new Date(mBirthdayTimestamp)) + "。");
	
				mSavedTimestamp = mBirthdayTimestamp;
			} else if (diff > 1728000000L) {
				/** 太晚,调回到20天后 */
				Calendar c1 = Calendar.getInstance();
				// Now plus 20 days is the latest accepted period date; only the wheels move here.
				c1.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
						+ 1728000000L);
				mWvYear.setCurrentItem(c1.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c1.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);
				// 滚轮监听已按调回的月经日期算出预产期
			} else if (diff < -55296000000L) {
				/** 太早,调回到640天前 */
				Calendar c1 = Calendar.getInstance();
				c1.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
						- 55296000000L);
				mWvYear.setCurrentItem(c1.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(c1.get(Calendar.MONTH));
				mWvDay.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);
				// 调回的日期比640天前早几毫秒,滚轮监听不算它:预产期在此按它推算
				c1.add(Calendar.DAY_OF_MONTH, PREGNANCY_INTERVAL_DAY);
				// Applies the same cycle correction as the in-range branch.
				mBirthdayTimestamp = c1.getTimeInMillis() + (cycleDay-28)*24L*60L*60L*1000L;
				mTxtMesage.setText("根据您的最后一次月经日期推算,您的预产期应该在"
						+ mDateFormat.format(new Date(mBirthdayTimestamp)) + "。");
				mSavedTimestamp = mBirthdayTimestamp;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.start_activity_back:
			// Opens the calculator with the first flag; this screen is not finished, so it stays
			// beneath.
			Intent intent = new Intent(this, PregnancyCalculatorActivity.class);
			intent.putExtra("first", true);
			startActivity(intent);
			break;
		// 完成按钮
		case R.id.start_activity_done:
			Calendar birthdayCalendar = Calendar.getInstance();
			birthdayCalendar.setTimeInMillis(mBirthdayTimestamp);
			// Calendar months are zero-based, hence the plus one.
			int month = birthdayCalendar.get(Calendar.MONTH) + 1;
			String birthday = birthdayCalendar.get(Calendar.YEAR) +""+ month;
			// Zero-pads the month so the value reads yyyyMM for four-digit years; March 2024 gives
			// 202403.
			if(month < 10 ){
				birthday = birthdayCalendar.get(Calendar.YEAR) +"0"+ month;
			}else{
				birthday = birthdayCalendar.get(Calendar.YEAR) +""+ month;
			}
			
			// The due date is stored under pregnancy_timestamp and mSavedTimestamp under
			// birthday_timestamp; they differ only when a clamp branch set the due date without
			// updating mSavedTimestamp.
			SharedPreferencesUtil.setValue(this, "birthday", birthday);
			SharedPreferencesUtil.setValue(this, "pregnancy_timestamp", mBirthdayTimestamp);
			SharedPreferencesUtil.setValue(this, "birthday_timestamp", mSavedTimestamp);
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Removes this screen so pressing back from the main screen does not return to it.
			finish();
			break;
		default:
			break;
		}

	}

}
