/*
 * Lets the user set a pregnancy due date, either by picking it directly (method 1) or by picking
 * the last menstrual period date and entering a cycle length (method 2). Three WheelViews pick
 * year, month and day. Each wheel change runs calculateBirthday, which stores the picked date in
 * mBirthdayTimestamp, or snaps the wheels back into the range the method allows. The OK button
 * turns mBirthdayTimestamp into the displayed due date, selectedTime. Done saves both values to
 * SharedPreferences and opens DateSelectResultActivity.
 */
package com.lorretix.apps.parenting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class DateSelectActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTxtMethod;
	private TextView mTxtMessage;

	private Button done;
	private Button back;
	private LinearLayout llView;
	private Button okBtn;
	/**
	 * Picks the mode from the "methodId" extra, default 1; any other value leaves the wheels
	 * running with no text, background or range rules.
	 */
	private int method;
	private EditText cycleEdt;
	
	/**
	 * Cycle length in days from cycleEdt; method 2 offsets the due date by its difference from 28.
	 */
	int cycleDay = 0;
	
	private LinearLayout cycleLL;
	String cycleText = "";
	
	private TextView yTxt;
	private TextView yuTxt;
	
	private WheelView mWvYear;
	private WheelView mWvMonth;
	private WheelView mWvDay;
	
	/**
	 * Last date accepted from the wheels, 0 until set; method 2 resets it to 0 on every wheel
	 * change before checking the range.
	 */
	private long mBirthdayTimestamp;

	/**
	 * Year wheel index is year minus START_YEAR, so 2024 sits at index 34.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	
	/**
	 * Formats dates as, for example, 2024年3月5日.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年M月d日");
	/**
	 * Due date shown in mTxtMessage and saved on done.
	 */
	private long selectedTime;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_selector);
		
		llView = (LinearLayout) findViewById(R.id.date_selector_linearlayout);
		
		// The wheel listeners read the method field when they fire, so assigning it later in
		// onCreate still takes effect for them.
		showDateTimePicker();
		
		mTxtMethod = (TextView) findViewById(R.id.date_selector_method);
		mTxtMessage = (TextView) findViewById(R.id.date_selector_date);
		
		done = (Button) findViewById(R.id.date_selector_done);
		back = (Button) findViewById(R.id.date_selector_back);
		done.setOnClickListener(this);
		back.setOnClickListener(this);
		
		cycleLL = (LinearLayout)findViewById(R.id.dateselector_activity_cycle_ll);
		cycleEdt = (EditText) findViewById(R.id.start_activity_cycle_edt);
		yTxt = (TextView)findViewById(R.id.start_activity_yuejing);
		yuTxt = (TextView)findViewById(R.id.start_activity_yuchanqi);
		
		okBtn = (Button)findViewById(R.id.date_activity_edt_ok);
		okBtn.setOnClickListener(this);
		
		method = getIntent().getIntExtra("methodId", 1);
		
		
		if(method == 1){
			yuTxt.setVisibility(View.VISIBLE);
			yTxt.setVisibility(View.GONE);
			cycleLL.setVisibility(View.GONE);
			llView.setBackgroundResource(R.drawable.pregnancy_bkg);
			mTxtMethod.setText("预产期");
			// Method 1 starts with today as the shown due date.
			long time = Calendar.getInstance().getTimeInMillis() + 0;
			mTxtMessage.setText(mDateFormat.format(new Date(time)));
			selectedTime = time;
		}else if(method == 2){
			cycleLL.setVisibility(View.VISIBLE);
			yTxt.setVisibility(View.VISIBLE);
			yuTxt.setVisibility(View.GONE);
			llView.setBackgroundResource(R.drawable.pregnancy_type_bkg);
			mTxtMethod.setText("预产期计算结果");
			// Method 2 starts with today plus 280 days (40 weeks) as the shown due date.
			long time = Calendar.getInstance().getTimeInMillis() + 280l * 1000 * 60 * 60 * 24;
			mTxtMessage.setText(mDateFormat.format(new Date(time)));
			selectedTime = time;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Sets the wheels to today and sizes the day wheel for the current month. Each listener
	 * resizes the day wheel when year or month changes, then recalculates.
	 */
	private void showDateTimePicker() {
		Calendar calendar = Calendar.getInstance();
		
		int year  = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day   = calendar.get(Calendar.DATE);
		
		// These hold 1-based month numbers as strings, so they are matched against
		// String.valueOf(month + 1).
		final String[] months_big = new String[] { "1", "3", "5", "7", "8", "10", "12"};
		final String[] months_little = new String[] { "4", "6", "9", "11" };
		
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		// 年
		mWvYear = (WheelView) findViewById(R.id.wv_year);
		mWvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		mWvYear.setCyclic(true);
		mWvYear.setLabel("年");
		mWvYear.setCurrentItem(year - START_YEAR);
		
		// 月
		mWvMonth = (WheelView) findViewById(R.id.wv_month);
		mWvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		mWvMonth.setCyclic(true);
		mWvMonth.setLabel("月");
		// Calendar.MONTH is 0-based, which matches the wheel index for months 1 to 12.
		mWvMonth.setCurrentItem(month);
		
		// 日
		mWvDay = (WheelView) findViewById(R.id.wv_day);
		mWvDay.setCyclic(true);
		if (list_big.contains(String.valueOf(month + 1))) {
			mWvDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			mWvDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Gregorian leap rule: 2024 and 2000 get 29 days, 1900 gets 28.
			if ((year) % 4 == 0 && (year) % 100 != 0 || (year) % 400 == 0) {
				mWvDay.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				mWvDay.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		mWvDay.setLabel("日");
		// A day index is the day minus 1, so the 5th is index 4.
		mWvDay.setCurrentItem(day - 1);
		
		final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(mWvMonth.getCurrentItem() + 1))) {
					mWvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(mWvMonth.getCurrentItem() + 1))) {
					// Lowers the index before the smaller adapter is set, so a selected 31st
					// (index 30) becomes the 30th and stays in range.
					if (mWvDay.getCurrentItem() == 30) {
						mWvDay.setCurrentItem(29);
					}
					mWvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num) % 4 == 0 && (year_num) % 100 != 0
							|| (year_num) % 400 == 0) {
						// Indexes 29 and 30 (the 30th and 31st) do not exist in a leap February,
						// so they drop to index 28 (the 29th).
						if (mWvDay.getCurrentItem() == 30 || mWvDay.getCurrentItem() == 29) {
							mWvDay.setCurrentItem(28);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						if (mWvDay.getCurrentItem() == 30 || mWvDay.getCurrentItem() == 29
								|| mWvDay.getCurrentItem() == 28) {
							mWvDay.setCurrentItem(27);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				// Each wheel change re-checks the new date against the allowed range.
				calculateBirthday(method);
			}
		};
		
		final OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
					// Same leap test as the year listener, with the year taken from the year
					// wheel's index.
					if (((mWvYear.getCurrentItem()) + START_YEAR) % 4 == 0
							&& ((mWvYear.getCurrentItem()) + START_YEAR) % 100 != 0
							|| ((mWvYear.getCurrentItem()) + START_YEAR) % 400 == 0) {
						if (mWvDay.getCurrentItem() == 30 || mWvDay.getCurrentItem() == 29) {
							mWvDay.setCurrentItem(28);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						if (mWvDay.getCurrentItem() == 30 || mWvDay.getCurrentItem() == 29
								|| mWvDay.getCurrentItem() == 28) {
							mWvDay.setCurrentItem(27);
						}
						mWvDay.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				calculateBirthday(method);
			}
		};
		
		final OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				calculateBirthday(method);
			}
		};
		
		mWvYear.addChangingListener(wheelListener_year);
		mWvMonth.addChangingListener(wheelListener_month);
		mWvDay.addChangingListener(wheelListener_day);
		
		float density = this.getResources().getDisplayMetrics().density;
		
		// Text size in pixels scaled by density, e.g. density 2.0 gives 40.
		int textSize = (int)(density * 20f);
		mWvDay.TEXT_SIZE = textSize;
		mWvMonth.TEXT_SIZE = textSize;
		mWvYear.TEXT_SIZE = textSize;
		
	}
	
	/**
	 * Builds a date from the wheel labels and measures its offset from now. If the offset is
	 * inside the method's window, it keeps the date. If not, it moves all three wheels to the
	 * window edge and keeps that edge.
	 */
	private void calculateBirthday(int methodId) {
		String year = mWvYear.getAdapter().getItem(mWvYear.getCurrentItem());
		String month = mWvMonth.getAdapter().getItem(mWvMonth.getCurrentItem());
		String day = mWvDay.getAdapter().getItem(mWvDay.getCurrentItem());
		
		// Only the date fields are set, so c keeps the current time of day and between is measured
		// in whole days plus a fraction.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(year));
		c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		c.set(Calendar.DATE, Integer.parseInt(day));
		
		long birthday = c.getTimeInMillis();
		long now = Calendar.getInstance().getTimeInMillis();
		long between = birthday - now;
		
		if (methodId == 1) {
			// Method 1 accepts from 360 days in the past (30*12) up to 300 days ahead.
			if (between > -1000l * 60 * 60 * 24 * 30 * 12 && between <= 1000l * 60 * 60 * 24 * 300) {
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
				mBirthdayTimestamp = c.getTimeInMillis();
			} else if (between < -1000l * 60 * 60 * 24 * 30 * 12) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - 1000l * 60 * 60 * 24 * 30 * 12);
				
				mWvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
				mWvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
				
				mBirthdayTimestamp = calendar.getTimeInMillis();
				
			} else if (between >= 1000l * 60 * 60 * 24 * 280) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + 1000l * 60 * 60 * 24 * 279);
				
				mWvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
				mWvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
				
				mBirthdayTimestamp = calendar.getTimeInMillis();
				
			}
		} else if (methodId == 2){
			mBirthdayTimestamp = 0;
			// Method 2 accepts a period date from 640 days in the past up to 20 days ahead;
			// outside that, the wheels snap to the nearer edge.
			if (between > -1000l * 60 * 60 * 24 * 640 && between <= 1000l * 60 * 60 * 24 * 20) {
				cycleText = cycleEdt.getText().toString().trim();
				// Updates cycleDay only when the field is non-empty, otherwise the previous value
				// stays.
				if(cycleText != null && !"".equals(cycleText))
					cycleDay = Integer.parseInt(cycleText);
				
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
				mBirthdayTimestamp = c.getTimeInMillis();
				System.out.print(mDateFormat.format(new Date(mBirthdayTimestamp)));
			} else if (between < -1000l * 60 * 60 * 24 * 640) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - 1000l * 60 * 60 * 24 * 640);
				
				mWvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
				mWvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
				
				mBirthdayTimestamp = calendar.getTimeInMillis();
				
			} else if (between > 1000l * 60 * 60 * 24 * 20) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + 1000l * 60 * 60 * 24 * 20);
				
				mWvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
				mWvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
				mWvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
				
				mBirthdayTimestamp = calendar.getTimeInMillis();
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_selector_back:
			finish();
			break;
		case R.id.date_selector_done:
			if(method == 1){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(selectedTime);
				
				// Saves "birthday" as year plus a two-digit month, e.g. March 2024 gives "202403".
				int m = calendar.get(Calendar.MONTH) + 1;
				String dueDate = calendar.get(Calendar.YEAR) + "" + (m);
				if(m < 10){
					dueDate = calendar.get(Calendar.YEAR) + "0" + (m);
				}
				SharedPreferencesUtil.setValue(this, "birthday", dueDate);
				// Stores the wheel date under "pregnancy_timestamp" and the computed due date
				// under "birthday_timestamp".
				SharedPreferencesUtil.setValue(this, "pregnancy_timestamp", mBirthdayTimestamp);
				SharedPreferencesUtil.setValue(this, "birthday_timestamp", selectedTime);
				
				startActivity(new Intent(this, DateSelectResultActivity.class));
			} else if(method == 2){
				cycleText = cycleEdt.getText().toString().trim();
				// Saving needs a cycle length; otherwise a toast asks for it and the period date.
				if(cycleText != null && !"".equals(cycleText)){
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(selectedTime);
					
					int m = calendar.get(Calendar.MONTH) + 1;
					String dueDate = calendar.get(Calendar.YEAR) + "" + (m);
					if(m < 10){
						dueDate = calendar.get(Calendar.YEAR) + "0" + (m);
					}
					SharedPreferencesUtil.setValue(this, "birthday", dueDate);
					SharedPreferencesUtil.setValue(this, "pregnancy_timestamp", mBirthdayTimestamp);
					SharedPreferencesUtil.setValue(this, "birthday_timestamp", selectedTime);
					
					startActivity(new Intent(this, DateSelectResultActivity.class));
				}else
					Toast.makeText(this, "请输入月经周期天数并选择您的末次月经日期！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.date_activity_edt_ok:
			if(method == 1){
				llView.setVisibility(View.VISIBLE);
				// If the wheels have not produced a date yet, the OK button uses the current
				// moment.
				if (mBirthdayTimestamp == 0) {
					mBirthdayTimestamp = System.currentTimeMillis();
				} 
				mTxtMessage.setText(mDateFormat.format(new Date(mBirthdayTimestamp)));
				selectedTime = mBirthdayTimestamp;
			}else if(method ==2){
				cycleText = cycleEdt.getText().toString().trim();
				if(cycleText != null && !"".equals(cycleText)){
					llView.setVisibility(View.VISIBLE);
					cycleDay = Integer.parseInt(cycleText);
					if (mBirthdayTimestamp == 0) {
						mBirthdayTimestamp = System.currentTimeMillis();
					} 
					
					System.out.print(mDateFormat.format(new Date(mBirthdayTimestamp)));
					// Due date is the period date plus 280 days, shifted by cycle length minus 28;
					// a 30-day cycle gives 282 days, a 25-day cycle 277.
					mTxtMessage.setText(mDateFormat.format(new Date(mBirthdayTimestamp + (cycleDay - 28 + 280) * 24l * 60l * 60l * 1000l)));
					selectedTime = mBirthdayTimestamp + (cycleDay - 28 + 280) * 24l * 60l * 60l * 1000l;
				}else
					Toast.makeText(this, "请输入周期天数!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Whole days from now until date, rounded down: 36 hours ahead returns 1. A past date or now
	 * returns 0.
	 */
	public int getBetweenDays(long date) {
		Calendar currentCalendar = Calendar.getInstance();
		long currentTimestamp = currentCalendar.getTimeInMillis();
		long diff = date - currentTimestamp;
		if (diff > 0) {
			return (int) (diff / (1000 * 60 * 60 * 24));
		}
		return 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics SDK can track the time spent on this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
