/*
 * Robolectric tests for the pregnancy calculator screen, where tapping a field opens a popup with
 * date or cycle wheels. Turning a wheel updates the field text at once, and the popup's ok button
 * closes it; the saved values are checked after ok. popup() taps a view and returns the content of
 * the latest popup, pick() turns its date wheels, and saved() reads a stored timestamp. The
 * default zone is pinned for each test so that DAY arithmetic matches calendar days.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.apps.parenting.ui.DateSelectResultActivity;
import com.lorretix.apps.parenting.ui.PregnancyCalculatorActivity;
import com.lorretix.apps.parenting.ui.widget.wheelview.WheelView;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PregnancyCalculatorTest {

    /**
     * One day in milliseconds, exact in the pinned zone, which has no clock shifts.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private TimeZone zone;

    @Before
    public void fixZone() {
        // Kept so that restoreZone can put back the default in force before the test.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // no daylight saving
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Day-level text with no time part, so instants on the same day compare equal.
     */
    private static String fmt(long time) {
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
        // A forward date crossing into next year is mirrored back; for example, +50 from late
        // December becomes 50 days before today.
        if (days > 0 && c.get(Calendar.YEAR) != year) c.add(Calendar.DATE, -2 * days);
        // Days 29 to 31 drop by three, so the 31st becomes the 28th, a day every month holds.
        if (c.get(Calendar.DATE) > 28) c.add(Calendar.DATE, -3);
        return c;
    }

    /** Taps the view and returns the content of the popup it opens. */
    private static View popup(Activity a, int id) {
        a.findViewById(id).performClick();
        // The latest popup window the application shadow has recorded; it must be showing, or the
        // tap opened nothing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(true, pop.isShowing());
        return pop.getContentView();
    }

    /** Turns the popup's date wheels to t; each step stays inside the popup's range. */
    private static void pick(View root, Calendar t) {
        WheelView y = (WheelView) root.findViewById(R.id.wv_year), m = (WheelView) root.findViewById(R.id.wv_month),
                d = (WheelView) root.findViewById(R.id.wv_day);
        // The year wheel's index 0 is 1990.
        y.setCurrentItem(t.get(Calendar.YEAR) - 1990); // only a last period may be in last year: a year back is in range
        m.setCurrentItem(t.get(Calendar.MONTH));
        d.setCurrentItem(t.get(Calendar.DATE) - 1);
    }

    private static void ok(View popup) {
        popup.findViewById(R.id.btn_ok).performClick();
        // Ok must close the popup; the save checks that follow rely on it.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long saved(String key) {
        // An absent key reads as -1.
        return SharedPreferencesUtil.getLongValue(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void periodAndCyclePopupsSetTheDueDate() {
        PregnancyCalculatorActivity a = Robolectric.buildActivity(PregnancyCalculatorActivity.class).setup().get();
        // Without the "first" extra, the ok button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ok_btn).getVisibility());

        View pop = popup(a, R.id.pregnancy_yue_txt);
        Calendar period = day(-100);
        pick(pop, period);
        // At the default 28-day cycle, the due date is the period plus 280 days.
        long due = period.getTimeInMillis() + 280 * DAY;
        // While the wheels turn, the period field shows the due date worked out from them, not the
        // period.
        assertEquals(fmt(due), text(a, R.id.pregnancy_yue_txt));
        ok(pop);
        // After ok, the due date and its year-month are saved.
        assertEquals(fmt(due), fmt(saved("birthday_timestamp")));
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date(due)),
                SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals("您的预产期为：" + fmt(due), text(a, R.id.pregnancy_result));

        pop = popup(a, R.id.pregnancy_cycle_txt);
        ((WheelView) pop.findViewById(R.id.start_activity_cycle_whv)).setCurrentItem(10);
        // The cycle wheel's index 10 is 30 days, so index i stands for 20 + i days.
        assertEquals("30", text(a, R.id.pregnancy_cycle_txt));
        ok(pop);
        // After a cycle change, the two saved stamps stay exactly 280 days apart.
        assertEquals(280 * DAY, saved("birthday_timestamp") - saved("pregnancy_timestamp"));
        assertEquals("您的预产期为：" + fmt(saved("birthday_timestamp")), text(a, R.id.pregnancy_result));

        // the period popup opens on the last picked date; a 30-day cycle puts the due date 2 days later
        pop = popup(a, R.id.pregnancy_yue_txt);
        // The day wheel reopens on the day picked before.
        assertEquals(period.get(Calendar.DATE) - 1, ((WheelView) pop.findViewById(R.id.wv_day)).getCurrentItem());
        period = day(-90);
        pick(pop, period);
        // With the 30-day cycle now set, the period plus 282 days.
        due = period.getTimeInMillis() + 282 * DAY;
        assertEquals(fmt(due), text(a, R.id.pregnancy_yue_txt));
        ok(pop);
        assertEquals(fmt(due), fmt(saved("birthday_timestamp")));

        // a period too recent is pulled back to 13 days before the cycle-shifted today (11 days
        // ago with 30 days), and the due date follows it
        pop = popup(a, R.id.pregnancy_yue_txt);
        // Today is too recent a period, so the screen pulls it back.
        pick(pop, day(0));
        // The clamped period is 11 days ago, and -11 + 282 = 271 days ahead.
        assertEquals(fmt(System.currentTimeMillis() + 271 * DAY), text(a, R.id.pregnancy_yue_txt));
        ok(pop);
        assertEquals(fmt(System.currentTimeMillis() + 271 * DAY), fmt(saved("birthday_timestamp")));
    }

    @Test
    public void cyclePopupShiftsTheDueDateByTheChangeOfCycle() {
        // A due date stored before the screen opens, for the cycle popup to shift.
        long due = System.currentTimeMillis() + 100 * DAY;
        SharedPreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "birthday_timestamp", due);
        PregnancyCalculatorActivity a = Robolectric.buildActivity(PregnancyCalculatorActivity.class).setup().get();
        ok(popup(a, R.id.pregnancy_cycle_txt)); // not turned: 28 stays
        // Closing the popup without turning the wheel leaves the stored millis exactly as they
        // were.
        assertEquals(due, saved("birthday_timestamp"));
        View pop = popup(a, R.id.pregnancy_cycle_txt);
        ((WheelView) pop.findViewById(R.id.start_activity_cycle_whv)).setCurrentItem(12); // 28 -> 32
        ok(pop);
        // A move from 28 to 32 adds 4 days to the stored date.
        assertEquals(due + 4 * DAY, saved("birthday_timestamp"));
        pop = popup(a, R.id.pregnancy_cycle_txt);
        ((WheelView) pop.findViewById(R.id.start_activity_cycle_whv)).setCurrentItem(10); // 32 -> 30
        ok(pop);
        // A move from 32 to 30 subtracts 2 from the already shifted date: due + 4 - 2.
        assertEquals(due + 2 * DAY, saved("birthday_timestamp"));
    }

    @Test
    public void firstRunOkSavesTheDueDateAndOpensTheResult() {
        // The first-run extra shows the ok button and hides the back button.
        Intent first = new Intent().putExtra("first", true);
        PregnancyCalculatorActivity a = Robolectric.buildActivity(PregnancyCalculatorActivity.class, first).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btn_back).getVisibility());
        View cycle = popup(a, R.id.pregnancy_cycle_txt); // no due date saved yet: nothing to shift
        ((WheelView) cycle.findViewById(R.id.start_activity_cycle_whv)).setCurrentItem(10);
        ok(cycle);
        // With nothing stored, the cycle change stores nothing, and the key still reads -1.
        assertEquals(-1, saved("birthday_timestamp"));
        a.findViewById(R.id.ok_btn).performClick(); // nothing picked: 280 days from now
        // The 30-day cycle chosen above does not add its two days to this default.
        long due = System.currentTimeMillis() + 280 * DAY;
        assertEquals(fmt(due), fmt(saved("birthday_timestamp")));
        assertEquals(fmt(due), fmt(saved("pregnancy_timestamp")));
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date(due)), SharedPreferencesUtil.getStringValue(a, "birthday"));
        // Ok saves all three values and opens the result screen.
        assertEquals(DateSelectResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the due date typed in directly
        a = Robolectric.buildActivity(PregnancyCalculatorActivity.class, first).setup().get();
        // A third field takes the due date itself, with no cycle arithmetic.
        View pop = popup(a, R.id.pregnancy_in);
        Calendar picked = day(50);
        pick(pop, picked);
        // The picked date shows as is, in the due-date field.
        assertEquals(fmt(picked.getTimeInMillis()), text(a, R.id.pregnancy_pregnancy_txt));
        ok(pop);
        a.findViewById(R.id.ok_btn).performClick();
        // Ok saves the typed due date unchanged.
        assertEquals(fmt(picked.getTimeInMillis()), fmt(saved("birthday_timestamp")));
        assertEquals(new SimpleDateFormat("yyyyMM").format(picked.getTime()), SharedPreferencesUtil.getStringValue(a, "birthday"));
        assertEquals(DateSelectResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
