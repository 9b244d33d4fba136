/*
 * Robolectric tests for the due-date screens: the start screen's date and cycle wheels, the method
 * chooser, the date-entry screen and the result screen. Each test builds a fresh activity, turns
 * wheels or clicks views, then checks the message text, the values saved through
 * SharedPreferencesUtil and the next activity started. The default time zone is pinned before each
 * test and restored after it, and the isNeedable flag is set back to true, because one test turns
 * it off. Dates are compared as day-level strings, so the few milliseconds between the test's
 * clock read and the activity's never matter.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretix.apps.parenting.config.InterfaceConstants;
import com.lorretix.apps.parenting.ui.DateSelectActivity;
import com.lorretix.apps.parenting.ui.DateSelectMethodActivity;
import com.lorretix.apps.parenting.ui.DateSelectResultActivity;
import com.lorretix.apps.parenting.ui.MainActivity;
import com.lorretix.apps.parenting.ui.PregnancyCalculatorActivity;
import com.lorretix.apps.parenting.ui.StartActivity;
import com.lorretix.apps.parenting.ui.widget.wheelview.WheelView;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DueDateFlowTest {

    /**
     * Milliseconds in a day; adding N * DAY lands exactly N calendar days later only because the
     * pinned zone has no clock shifts.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private TimeZone zone;

    @Before
    public void fixZone() {
        // The zone in force before the test is kept so that reset can put it back and later tests
        // in the same JVM see the usual default.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // no daylight saving
    }

    @After
    public void reset() {
        TimeZone.setDefault(zone);
        // One test turns isNeedable off to take the settings path of the result screen; restoring
        // it keeps every other test on the first-run path, which opens the main screen.
        InterfaceConstants.isNeedable = true;
    }

    private static String fmt(long time) {
        // Year, month and day with no padding and no time, so two instants on the same day give
        // the same string.
        return new SimpleDateFormat("yyyy年M月d日").format(new Date(time));
    }

    /**
     * Today plus days, on a day of month every month holds. A date ahead stays in this year (days
     * back instead), so that picking it never moves the year wheel.
     */
    private static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.add(Calendar.DATE, days);
        // A forward date that crosses into next year is mirrored back instead; for example, from a
        // date in late December, +100 overshoots, and subtracting 200 from there gives 100 days
        // before today.
        if (days > 0 && c.get(Calendar.YEAR) != year) c.add(Calendar.DATE, -2 * days);
        // Days 29 to 31 move back three days, so the 30th becomes the 27th and the day exists in
        // every month.
        if (c.get(Calendar.DATE) > 28) c.add(Calendar.DATE, -3);
        return c;
    }

    private static WheelView wheel(View root, int id) {
        return (WheelView) root.findViewById(id);
    }

    /** Turns the date wheels to t; each step stays inside the screen's range. */
    private static void pick(View root, Calendar t) {
        WheelView y = wheel(root, R.id.wv_year), m = wheel(root, R.id.wv_month), d = wheel(root, R.id.wv_day);
        // The year wheel's index 0 is 1990, so the index is the year minus 1990.
        y.setCurrentItem(t.get(Calendar.YEAR) - 1990); // only a last period may be in last year: a year back is in range
        // Calendar.MONTH is 0 for January, which matches the month wheel's index directly.
        m.setCurrentItem(t.get(Calendar.MONTH));
        // The day wheel's index 0 is the 1st.
        d.setCurrentItem(t.get(Calendar.DATE) - 1);
    }

    /** The date the wheels show. */
    private static String shown(View root) {
        // Joins the wheel labels with the same characters as fmt, so the result can be compared
        // with fmt output.
        return item(root, R.id.wv_year) + "年" + item(root, R.id.wv_month) + "月" + item(root, R.id.wv_day) + "日";
    }

    private static String item(View root, int id) {
        // Reads the adapter label at the current index rather than the index, so the check sees
        // what the screen shows.
        return wheel(root, id).getAdapter().getItem(wheel(root, id).getCurrentItem());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The start screen opens in due-date mode: the picked date is the due date itself, and the
     * message follows the wheels with no button press.
     */
    @Test
    public void startDueDateModeShowsThePickedDateAndDoneSavesIt() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        Calendar due = day(100);
        pick(a.getWindow().getDecorView(), due);
        assertEquals("您的预产期：" + fmt(due.getTimeInMillis()) + "。", text(a, R.id.txt_message));

        // Done stores the year-month under "birthday" and the picked date under both timestamp
        // keys, starts the main screen and finishes.
        a.findViewById(R.id.start_activity_done).performClick();
        assertEquals(new SimpleDateFormat("yyyyMM").format(due.getTime()), SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals(fmt(due.getTimeInMillis()), fmt(SharedPreferencesUtil.getLongValue(a, "pregnancy_timestamp")));
        assertEquals(fmt(due.getTimeInMillis()), fmt(SharedPreferencesUtil.getLongValue(a, "birthday_timestamp")));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startDoneAtOnceSavesTodayAsTheDueDate() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No wheel is turned, so the wheels still stand on today and today becomes the due date.
        long today = System.currentTimeMillis();
        assertEquals("您的预产期：" + fmt(today) + "。", text(a, R.id.txt_message));
        a.findViewById(R.id.start_activity_done).performClick();
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date(today)), SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals(fmt(today), fmt(SharedPreferencesUtil.getLongValue(a, "birthday_timestamp")));
        assertEquals(fmt(today), fmt(SharedPreferencesUtil.getLongValue(a, "pregnancy_timestamp")));
    }

    @Test
    public void startBackOpensTheFirstRunCalculatorThatLeadsOnToMain() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back opens the calculator instead of saving a date.
        a.findViewById(R.id.start_activity_back).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PregnancyCalculatorActivity.class.getName(), next.getComponent().getClassName());
        // The calculator is built from the intent the start screen sent, so its extras reach it;
        // with them the ok button is visible, while the calculator test shows it hidden without
        // them.
        PregnancyCalculatorActivity calculator = Robolectric.buildActivity(PregnancyCalculatorActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.ok_btn).getVisibility());
        calculator.findViewById(R.id.ok_btn).performClick();
        next = shadowOf(calculator).getNextStartedActivity();
        // The result screen takes the calculator's intent, and its start button leads on to the
        // main screen.
        DateSelectResultActivity result = Robolectric.buildActivity(DateSelectResultActivity.class, next).setup().get();
        result.findViewById(R.id.date_selector_result_startuse).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startLastPeriodModeShiftsTheDueDateByTheCycle() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        a.findViewById(R.id.rb_right).performClick(); // last period today, cycle 28
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_activity_cycle_ll).getVisibility());
        String prefix = "根据您的最后一次月经日期推算,您的预产期应该在";
        // With the default 28-day cycle, the due date is 280 days after the period, and the period
        // wheel starts on today.
        assertEquals(prefix + fmt(System.currentTimeMillis() + 280 * DAY) + "。", text(a, R.id.txt_message));

        wheel(a.getWindow().getDecorView(), R.id.start_activity_cycle_whv).setCurrentItem(10); // 30 days
        // Each cycle day above 28 moves the due date one day later, so 30 days gives 280 + 2 =
        // 282.
        assertEquals(prefix + fmt(System.currentTimeMillis() + 282 * DAY) + "。", text(a, R.id.txt_message));
    }

    @Test
    public void dragOnTheCycleWheelMovesItAndFiresItsListener() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        a.findViewById(R.id.rb_right).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lay out the shown cycle wheel
        WheelView cycle = wheel(a.getWindow().getDecorView(), R.id.start_activity_cycle_whv);
        // A height of zero would mean the wheel was never laid out, and the drag below could not
        // move it.
        assertTrue(cycle.getHeight() > 0);
        // The touch stays in the middle column; one row is taken as 1.5 times the wheel's text
        // size, which is what the drag distances are based on.
        float x = cycle.getWidth() / 2f, y = cycle.getHeight() / 2f, row = WheelView.TEXT_SIZE * 3 / 2;
        // One timestamp serves as both the down time and the event time of every event in the
        // gesture.
        long t = SystemClock.uptimeMillis();
        // finger down by two rows and a bit: the two earlier items come up, 28 -> 26 days
        for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y + row },
                { MotionEvent.ACTION_MOVE, y + 2 * row + 1 }, { MotionEvent.ACTION_UP, y + 2 * row + 1 } }) {
            // Arguments are down time, event time, action, x, y and meta state; e[0] carries the
            // action as a float and is cast back.
            MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0);
            cycle.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Index 6 is 26 days, since index 10 is 30; the default 28 sits at index 8, and two rows
        // down lower it by two.
        assertEquals(6, cycle.getCurrentItem());
        // A 26-day cycle is two days short of 28, so the due date is 280 - 2 = 278 days after
        // today's period.
        assertEquals("根据您的最后一次月经日期推算,您的预产期应该在" + fmt(System.currentTimeMillis() + 278 * DAY) + "。",
                text(a, R.id.txt_message));
    }

    @Test
    public void startPullsDatesOutsideTheRangeBackToItsBounds() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        WheelView year = wheel(root, R.id.wv_year);
        // The year wheel's index for this year, with the same 1990 offset that pick uses.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR) - 1990;

        year.setCurrentItem(thisYear + 2); // due date too late: 279 days ahead
        // The clamp moves the wheels themselves to the bound, not just the message.
        assertEquals(fmt(System.currentTimeMillis() + 279 * DAY), shown(root));
        // The clamped message is compared without the closing full stop that the unclamped
        // messages carry.
        assertEquals("您的预产期：" + fmt(System.currentTimeMillis() + 279 * DAY), text(a, R.id.txt_message));
        year.setCurrentItem(thisYear - 2); // too early: 360 days ago
        // The lower bound in due-date mode is 360 days back, so the range runs from 360 days ago
        // to 279 days ahead.
        assertEquals(fmt(System.currentTimeMillis() - 360 * DAY), shown(root));
        assertEquals("您的预产期：" + fmt(System.currentTimeMillis() - 360 * DAY), text(a, R.id.txt_message));

        a.findViewById(R.id.rb_right).performClick(); // last period 360 days ago is in its range
        wheel(root, R.id.start_activity_cycle_whv).setCurrentItem(10); // 30 days: due 282 days after the period
        String prefix = "根据您的最后一次月经日期推算,您的预产期应该在";
        year.setCurrentItem(thisYear + 2); // last period too late: 20 days ahead
        assertEquals(fmt(System.currentTimeMillis() + 20 * DAY), shown(root));
        // The message adds the 30-day offset of 282 to the clamped period: 20 + 282 = 302 days
        // ahead.
        assertEquals(prefix + fmt(System.currentTimeMillis() + 302 * DAY) + "。", text(a, R.id.txt_message));
        year.setCurrentItem(thisYear - 3); // too early: 640 days ago
        // In last-period mode, the range runs from 640 days back to 20 days ahead.
        assertEquals(fmt(System.currentTimeMillis() - 640 * DAY), shown(root));
        // The due date is the clamped period plus 282 days: -640 + 282 = -358.
        long due = System.currentTimeMillis() - 358 * DAY;
        assertEquals(prefix + fmt(due) + "。", text(a, R.id.txt_message));
        // Done saves the due date derived from the clamped period, not the raw year that was
        // picked.
        a.findViewById(R.id.start_activity_done).performClick();
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date(due)), SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals(fmt(due), fmt(SharedPreferencesUtil.getLongValue(a, "birthday_timestamp")));
    }

    @Test
    public void methodScreenOpensTheDateScreenInEachMode() {
        DateSelectMethodActivity a = Robolectric.buildActivity(DateSelectMethodActivity.class).setup().get();
        // The help icon swaps itself for the info panel.
        a.findViewById(R.id.img_help).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_help).getVisibility());
        int[] ids = { R.id.first_method, R.id.second_method };
        // Method 1 uses the first button and method 2 the second; each click passes the number as
        // the methodId extra and also stores it under "method".
        for (int method = 1; method <= 2; method++) {
            a.findViewById(ids[method - 1]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only the intent from its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(DateSelectActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(method, next.getIntExtra("methodId", 0));
            assertEquals(method, SharedPreferencesUtil.getIntValue(a, "method"));
        }
    }

    @Test
    public void dateScreenByDueDateSavesThePickedDate() {
        DateSelectActivity a = Robolectric.buildActivity(DateSelectActivity.class,
                new Intent().putExtra("methodId", 1)).setup().get();
        // Before any confirmation, the date row shows today.
        assertEquals(fmt(System.currentTimeMillis()), text(a, R.id.date_selector_date));
        Calendar due = day(100);
        pick(a.getWindow().getDecorView(), due);
        // The confirm button turns the wheel pick into the shown date and makes the date row
        // visible.
        a.findViewById(R.id.date_activity_edt_ok).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.date_selector_linearlayout).getVisibility());
        assertEquals(fmt(due.getTimeInMillis()), text(a, R.id.date_selector_date));

        // Done saves all three values as on the start screen, but opens the result screen instead
        // of the main screen.
        a.findViewById(R.id.date_selector_done).performClick();
        assertEquals(new SimpleDateFormat("yyyyMM").format(due.getTime()), SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals(fmt(due.getTimeInMillis()), fmt(SharedPreferencesUtil.getLongValue(a, "birthday_timestamp")));
        assertEquals(fmt(due.getTimeInMillis()), fmt(SharedPreferencesUtil.getLongValue(a, "pregnancy_timestamp")));
        assertEquals(DateSelectResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dateScreenByLastPeriodNeedsTheCycle() {
        DateSelectActivity a = Robolectric.buildActivity(DateSelectActivity.class,
                new Intent().putExtra("methodId", 2)).setup().get();
        a.findViewById(R.id.date_activity_edt_ok).performClick();
        // Confirming with no cycle typed only shows a toast.
        assertEquals("请输入周期天数!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.date_selector_done).performClick();
        assertEquals("请输入月经周期天数并选择您的末次月经日期！", ShadowToast.getTextOfLatestToast());
        // Done without a cycle and a date starts nothing and saves nothing; an absent key reads
        // back as null.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(SharedPreferencesUtil.getStringValue(a, "birthday"));

        ((EditText) a.findViewById(R.id.start_activity_cycle_edt)).setText("30");
        // A period in the past, 100 days back, adjusted to a day every month holds.
        Calendar period = day(-100);
        pick(a.getWindow().getDecorView(), period);
        a.findViewById(R.id.date_activity_edt_ok).performClick();
        // The typed 30-day cycle adds two days to the usual 280.
        long due = period.getTimeInMillis() + 282 * DAY;
        assertEquals(fmt(due), text(a, R.id.date_selector_date));
        // Done saves the derived due date and opens the result screen.
        a.findViewById(R.id.date_selector_done).performClick();
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date(due)), SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals(fmt(due), fmt(SharedPreferencesUtil.getLongValue(a, "birthday_timestamp")));
        assertEquals(DateSelectResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultShowsTheDueDateAndStartsOrGoesBack() {
        // The hour and minute are cleared but not the seconds, so the due date is less than ten
        // full days away, yet the screen still counts 10: it counts calendar days.
        Calendar midnight = Calendar.getInstance(); // 10 calendar days ahead, less than 10 x 24 hours
        midnight.add(Calendar.DATE, 10);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        long due = midnight.getTimeInMillis();
        // The due date goes into preferences first, because the result screen is built with no
        // intent and reads it from there.
        DateSelectResultActivity a = resultScreen(due);
        assertEquals(fmt(due), text(a, R.id.date_selector_result_date));
        assertEquals("距离宝宝出生还有10天", text(a, R.id.date_selector_result_daysnumber));
        a.findViewById(R.id.date_selector_result_startuse).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // opened from the settings: back to the screen that opened the due-date flow
        InterfaceConstants.isNeedable = false;
        // The method screen is built first so that the result screen has it open to finish along
        // with itself.
        DateSelectMethodActivity method = Robolectric.buildActivity(DateSelectMethodActivity.class).setup().get();
        a = resultScreen(System.currentTimeMillis() - DAY);
        // A due date already past shows 0 days, not a negative count.
        assertEquals("距离宝宝出生还有0天", text(a, R.id.date_selector_result_daysnumber));
        a.findViewById(R.id.date_selector_result_startuse).performClick();
        // On this path, the start button starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        // The method screen finishes as well, so the whole due-date flow closes.
        assertTrue(method.isFinishing());
    }

    private static DateSelectResultActivity resultScreen(long due) {
        // Stores under the same key that done writes, so the screen sees what the date flow would
        // have left.
        SharedPreferencesUtil.setValue(org.robolectric.RuntimeEnvironment.getApplication(), "birthday_timestamp", due);
        return Robolectric.buildActivity(DateSelectResultActivity.class).setup().get();
    }
}
