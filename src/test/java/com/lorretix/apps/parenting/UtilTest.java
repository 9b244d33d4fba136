/*
 * Robolectric tests for three helpers: BBStatisticsUtil's event log kept for upload, LorretixLog's
 * on/off switch, and SharedPreferencesUtil's defaults, nulls and key removal. All of them work
 * against the Robolectric application's preferences, and log output is read back from ShadowLog
 * under the shared tag. tearDown switches logging off so one test's enabled state does not reach
 * the next.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Log;

import com.lorretix.apps.comm.config.CommConstants;
import com.lorretix.apps.comm.tools.LorretixLog;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        LorretixLog.enable(false);
    }

    @Test
    public void statisticsRecordEventsAndKeepThemUntilCleared() {
        assertNull(BBStatisticsUtil.getUploadData(app));
        // Timestamps are in whole seconds, so they are checked against these truncated bounds.
        long before = System.currentTimeMillis() / 1000;
        BBStatisticsUtil.setEvent(app, "A");
        BBStatisticsUtil.setEvent(app, "B");
        long after = System.currentTimeMillis() / 1000;
        String data = BBStatisticsUtil.getUploadData(app);
        // Each record is previous event;event;seconds and records are joined by commas; the first
        // has an empty predecessor, giving ";A;t,A;B;t".
        assertTrue(data, data.matches(";A;\\d+,A;B;\\d+"));
        // Splitting on both separators leaves event names and timestamps; only the numeric parts
        // are range-checked.
        for (String t : data.split("[,;]")) {
            if (t.matches("\\d+")) assertTrue(t, Long.parseLong(t) >= before && Long.parseLong(t) <= after);
        }
        // Not uploaded yet: asked again, the same; newer events join it, each after its predecessor.
        assertEquals(data, BBStatisticsUtil.getUploadData(app));
        BBStatisticsUtil.setEvent(app, "C");
        String more = BBStatisticsUtil.getUploadData(app);
        // The earlier data is quoted so its characters match literally.
        assertTrue(more, more.matches(java.util.regex.Pattern.quote(data) + ",B;C;\\d+"));
        BBStatisticsUtil.clearUploadData(app);
        assertNull(BBStatisticsUtil.getUploadData(app));
        BBStatisticsUtil.setEvent(app, "D");
        // Clearing drops the records but keeps the last event name, so D's record names C as its
        // predecessor.
        assertTrue(BBStatisticsUtil.getUploadData(app).matches("C;D;\\d+"));
    }

    /**
     * Encodes each matching entry as level, message and whether a throwable was attached, e.g.
     * "3on1false" for a plain debug call.
     */
    private List<String> logged(String marker) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CommConstants.COMM_TAG)) {
            if (item.msg.startsWith(marker)) out.add(item.type + item.msg + (item.throwable != null));
        }
        return out;
    }

    @Test
    public void lorretixLogWritesOnlyWhileEnabled() {
        Throwable tr = new RuntimeException("x");
        // Logging starts switched off, so none of these calls reaches the log.
        LorretixLog.d("off"); LorretixLog.e("off"); LorretixLog.i("off", tr); LorretixLog.v("off", tr);
        assertTrue(logged("off").isEmpty());

        LorretixLog.enable(true);
        LorretixLog.d("on1"); LorretixLog.e("on2"); LorretixLog.i("on3"); LorretixLog.v("on4");
        LorretixLog.d("on5", tr); LorretixLog.e("on6", tr); LorretixLog.i("on7", tr); LorretixLog.v("on8", tr);
        // Each method writes at its own level, and only the overloads taking a throwable attach
        // one.
        assertEquals(List.of(Log.DEBUG + "on1false", Log.ERROR + "on2false", Log.INFO + "on3false",
                Log.VERBOSE + "on4false", Log.DEBUG + "on5true", Log.ERROR + "on6true", Log.INFO + "on7true",
                Log.VERBOSE + "on8true"), logged("on"));

        // Switching off again stops both kinds of call.
        LorretixLog.enable(false);
        LorretixLog.e("again"); LorretixLog.e("again", tr);
        assertTrue(logged("again").isEmpty());
    }

    @Test
    public void preferencesRulesTheAppRestsOn() {
        assertNull(SharedPreferencesUtil.getStringValue(app, "nickname"));
        // A missing long reads as -1, a missing int as 0 and a missing boolean as false; explicit
        // defaults are returned as given.
        assertEquals(-1, SharedPreferencesUtil.getLongValue(app, "birthday_timestamp"));
        assertEquals(0, SharedPreferencesUtil.getIntValue(app, "notify_time"));
        assertFalse(SharedPreferencesUtil.getBooleanValue(app, "notify_auto"));
        assertTrue(SharedPreferencesUtil.getBooleanValue(app, "notify_auto", true));
        assertEquals("d", SharedPreferencesUtil.getStringValue(app, "nickname", "d"));

        SharedPreferencesUtil.setValue(app, "nickname", "小鱼妈妈");
        SharedPreferencesUtil.setValue(app, "birthday_timestamp", 0L);
        assertEquals("小鱼妈妈", SharedPreferencesUtil.getStringValue(app, "nickname"));
        // A stored 0 reads back as 0, unlike the -1 of a missing key.
        assertEquals(0, SharedPreferencesUtil.getLongValue(app, "birthday_timestamp"));
        // Storing a null string reads back as null.
        SharedPreferencesUtil.setValue(app, "nickname", (String) null);
        assertNull(SharedPreferencesUtil.getStringValue(app, "nickname"));

        SharedPreferencesUtil.setValue(app, "login_string", "s");
        SharedPreferencesUtil.setValue(app, "user_encode_id", "u");
        SharedPreferencesUtil.setValue(app, "head", "h");
        // Removes only the named keys; head keeps its value.
        SharedPreferencesUtil.removeKeyArray(app, "login_string", "user_encode_id");
        assertNull(SharedPreferencesUtil.getStringValue(app, "login_string"));
        assertNull(SharedPreferencesUtil.getStringValue(app, "user_encode_id"));
        assertEquals("h", SharedPreferencesUtil.getStringValue(app, "head"));
    }
}
