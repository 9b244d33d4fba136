/*
 * Robolectric tests that drive the settings screen and the notification settings screen by clicks,
 * then check what they write to shared preferences, which screens they start and which repeating
 * alarms the shadow AlarmManager holds. Each test seeds preferences, builds a fresh activity with
 * setup(), clicks rows by view id and reads labels back through text(). Steps that open a
 * confirmation dialog are finished by confirm(), which presses the positive button and drains the
 * main looper before anything is asserted. alarm() matches a scheduled alarm to a service through
 * the component class of its pending intent's saved intent.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorretix.apps.parenting.config.InterfaceConstants;
import com.lorretix.apps.parenting.service.LocalService;
import com.lorretix.apps.parenting.service.MessageService;
import com.lorretix.apps.parenting.ui.*;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The Robolectric application, fetched again before each test; preferences and the alarm
     * service are reached through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // eachRowOpensItsTarget leaves this static flag false after opening rows; setting it back
        // to true makes later tests start from true.
        InterfaceConstants.isNeedable = true;
    }

    /**
     * Reads the current text of a view in the activity; the cast needs the id to name a TextView.
     */
    private String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void confirm() {
        // Takes whichever alert dialog was shown most recently, so this must run right after the
        // click that opened it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, such as clearing keys and
        // relabelling rows, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Interval of the alarm armed for the service, or null when none is. */
    private Long alarm(Class<?> service) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Walks the recorded alarms in order and returns the interval of the first whose saved
        // intent targets the given service class.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(service.getName())) return a.getIntervalMs();
        }
        return null;
    }

    @Test
    public void labelsAndLogoutClearTheSession() {
        // A fixed instant in epoch milliseconds plus five hours; the expected label formats it
        // with the year-month-day pattern in the default time zone.
        long due = 1735689600000L + 5 * 3600 * 1000;
        SharedPreferencesUtil.setValue(app, "birthday_timestamp", due);
        // Session keys that logging out must remove; each holds its own name plus "-v" so any
        // leftover value is easy to spot.
        String[] keys = {"login_string", "nickname", "head", "hospital_id", "isChoiceHospital", "hospital_name",
                "baby_birthday_ts", "group_id", "cookie", "user_encode_id", "isLoginStr"};
        for (String k : keys) SharedPreferencesUtil.setValue(app, k, k + "-v");
        // Overrides the placeholder nickname so the nickname label is checked against a known
        // value.
        SharedPreferencesUtil.setValue(app, "nickname", "小鱼妈妈");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(due)), text(a, R.id.txt_pregnancy));
        assertEquals("小鱼妈妈", text(a, R.id.txt_nickname));
        assertEquals("退出登录", text(a, R.id.txt_login_msg));
        assertEquals("1.0", text(a, R.id.txt_version));

        a.findViewById(R.id.layout_login).performClick();
        confirm();
        // The key is passed as the message, so a failure names the key that survived logout.
        for (String k : keys) assertNull(k, SharedPreferencesUtil.getStringValue(app, k));
        // birthday_timestamp is not in the session list and must outlive logout unchanged.
        assertEquals(due, SharedPreferencesUtil.getLongValue(app, "birthday_timestamp"));
        assertEquals("未登录", text(a, R.id.txt_nickname));
        assertEquals("登录/注册", text(a, R.id.txt_login_msg));
        // Confirming logout only relabels the screen; it starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Signed out now: the same row opens the sign-in screen.
        a.findViewById(R.id.layout_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationToggleSavesAndArmsOrCancelsAlarms() {
        // An interval of 60 for notify_alert is expected to come back as 60 × 60000 = 3,600,000 ms
        // on the message alarm.
        SharedPreferencesUtil.setValue(app, "notify_alert", 60);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = a.findViewById(R.id.layout_notification);
        // notify_auto is still unset here, and the screen treats that as on: the toggle offers to
        // switch off and the notification row shows.
        assertEquals("点击关闭", text(a, R.id.setting_topic_txt));
        assertEquals(View.VISIBLE, row.getVisibility());

        a.findViewById(R.id.layout_topic_set).performClick();
        // Reading with a default of true proves false was actually stored, not merely missing.
        assertFalse(SharedPreferencesUtil.getBooleanValue(app, "notify_auto", true));
        assertEquals("点击开启", text(a, R.id.setting_topic_txt));
        assertEquals(View.GONE, row.getVisibility());
        // Switching off cancels both alarms, so neither service has one left.
        assertNull(alarm(MessageService.class));
        assertNull(alarm(LocalService.class));

        a.findViewById(R.id.layout_topic_set).performClick();
        assertTrue(SharedPreferencesUtil.getBooleanValue(app, "notify_auto", false));
        assertEquals(View.VISIBLE, row.getVisibility());
        // The message interval follows notify_alert (60 minutes × 60000 ms), while the local
        // service gets a fixed 3,600,000 ms.
        assertEquals(Long.valueOf(60 * 60000L), alarm(MessageService.class));
        assertEquals(Long.valueOf(3600000L), alarm(LocalService.class));

        // Off is kept: the screen reopens with the row hidden and a tap turns it on.
        a.findViewById(R.id.layout_topic_set).performClick();
        // A second activity reads only what was persisted, so its labels show the stored off
        // state.
        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("点击开启", text(b, R.id.setting_topic_txt));
        assertEquals(View.GONE, b.findViewById(R.id.layout_notification).getVisibility());
        b.findViewById(R.id.layout_topic_set).performClick();
        assertTrue(SharedPreferencesUtil.getBooleanValue(app, "notify_auto", false));
        assertNotNull(alarm(MessageService.class));
    }

    /**
     * Returns the next started intent, or null when the click started nothing.
     */
    private Intent click(SettingActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsTarget() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Pairs each row id with the screen it must start; each click consumes its own started
        // intent, so rows do not see each other's.
        Object[][] rows = {{R.id.layout_edit, DateSelectMethodActivity.class},
                {R.id.layout_more, MoreAppActivity.class},
                {R.id.layout_notification, NotifySettingActivity.class},
                {R.id.layout_about, AboutLorretixActivity.class},
                {R.id.layout_login, LoginActivity.class}};
        for (Object[] r : rows) {
            assertEquals(((Class<?>) r[1]).getName(), click(a, (Integer) r[0]).getComponent().getClassName());
        }
        // Opening these rows leaves the static flag false; tearDown sets it back.
        assertFalse(InterfaceConstants.isNeedable);

        // The feedback row starts no activity.
        assertNull(click(a, R.id.layout_feedback));
        // Share wraps an ACTION_SEND intent in a chooser, and the shared text must contain the app
        // name.
        Intent share = click(a, R.id.layout_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.app_name)));
        // This row opens a fixed web address with ACTION_VIEW.
        Intent visit = click(a, R.id.layout_visitbabytree);
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("http://www.parenting-site.example", visit.getDataString());

        // Switching apps asks first: the click starts nothing until the dialog is confirmed, then
        // the welcome screen starts and this screen finishes.
        assertNull(click(a, R.id.layout_change_app));
        confirm();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A fresh screen is used because a is already finishing; its left title button finishes
        // it.
        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        b.findViewById(R.id.btn_left).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void notifySettingSavesIntervalAndRearmsAndSavesHour() {
        NotifySettingActivity a = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        TextView alerm = a.findViewById(R.id.txt_notify_alerm);
        TextView time = a.findViewById(R.id.txt_notify_summ);
        // With notify_alert unset, the interval label shows the not-set text.
        assertEquals("未设置", alerm.getText().toString());

        a.findViewById(R.id.layout_alerm).performClick();
        // Item 2 stores 120 minutes, labels it as every two hours and re-arms the message alarm at
        // 120 × 60000 = 7,200,000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(120, SharedPreferencesUtil.getIntValue(app, "notify_alert"));
        assertEquals("每2小时", alerm.getText().toString());
        assertEquals(Long.valueOf(120 * 60000L), alarm(MessageService.class));

        a.findViewById(R.id.layout_notify).performClick();
        // Item 3 stores hour 18, shown as "18:00".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(18, SharedPreferencesUtil.getIntValue(app, "notify_time"));
        assertEquals("18:00", time.getText().toString());

        // A reopened screen rebuilds both labels from the saved values alone.
        NotifySettingActivity b = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        assertEquals("每2小时", ((TextView) b.findViewById(R.id.txt_notify_alerm)).getText().toString());
        assertEquals("18:00", ((TextView) b.findViewById(R.id.txt_notify_summ)).getText().toString());
    }
}
