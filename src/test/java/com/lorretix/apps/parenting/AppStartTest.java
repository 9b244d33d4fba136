/*
 * Checks what LorretixApplication sets up at start: the bundled databases, the alarms it arms
 * according to the notify preferences, the location sent with HTTP requests, and which screen the
 * launcher opens. alarms() reads the shadow AlarmManager into a map sorted by request code.
 * postedForm() posts through LorretixHttp to a local HttpServer and returns the raw form body.
 * Tests change preferences and then call app.onCreate() again to rerun the start logic on the same
 * application.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.lorretix.apps.parenting.ctr.LorretixDbController;
import com.lorretix.apps.parenting.db.LocationDbAdapter;
import com.lorretix.apps.parenting.net.LorretixHttp;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.ui.MainActivity;
import com.lorretix.apps.parenting.ui.StartActivity;
import com.lorretix.apps.parenting.ui.WelcomeActivity;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The cast gives access to the application's database adapters and its location listener
     * class.
     */
    private final LorretixApplication app = (LorretixApplication) RuntimeEnvironment.getApplication();

    /** Request code -> "Service interval firstRunOffset" of each armed alarm. */
    private Map<Integer, String> alarms() {
        Map<Integer, String> map = new TreeMap<Integer, String>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // put returning null asserts that no two alarms share a request code. The value holds
            // the service's short class name, the repeat interval and the delay until the first
            // trigger, all in ms.
            assertTrue(map.put(shadowOf(a.operation).getRequestCode(),
                    shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName() + " "
                            + a.getIntervalMs() + " " + (a.getTriggerAtMs() - SystemClock.elapsedRealtime())) == null);
        }
        return map;
    }

    @Test
    public void startOpensTheBundledDatabases() {
        assertTrue(app.getDatabasePath("pregnancy").exists());
        // the adapters and controllers are static: a controller made in an earlier test holds a closed adapter
        LorretixDbController db = new LorretixDbController(app.getDbAdapter());
        // The bundled pregnancy database holds 3 topic groups, 4 groups for others and no
        // discussions.
        assertEquals(3, db.getTopicGroupList().size());
        assertEquals(4, db.getTopicGroupListForOther().size());
        assertEquals(0, db.getDiscuzCount());
        assertEquals(10, app.getCalendarDbAdapter().getDatabase().getVersion());
        LocationDbAdapter location = new LocationDbAdapter(app); // lazy in the app
        assertEquals(1, location.getDatabase().getVersion());
        location.close();
    }

    @Test
    public void startArmsTheThreeAlarmsAndNotifyAutoOffCancelsTwo() {
        // notify_auto absent: all three armed (the message interval is notify_alert's, unset here)
        assertTrue(alarms().toString().matches("\\{1=\\.service\\.MessageService \\d+ 60000, "
                + "2=\\.service\\.LocalService 3600000 3600000, 3=\\.service\\.ActivityService 3600000 600000}"));

        // After a rerun, notify_alert 30 gives a message interval of 30 × 60000 = 1800000 ms. The
        // map still holds three entries, so arming again replaces the alarms and adds no copies.
        SharedPreferencesUtil.setValue(app, "notify_alert", 30);
        app.onCreate();
        assertEquals("{1=.service.MessageService 1800000 60000, 2=.service.LocalService 3600000 3600000, "
                + "3=.service.ActivityService 3600000 600000}", alarms().toString());

        // the senders were set earlier in this process, so the cancel acts on them
        SharedPreferencesUtil.setValue(app, "notify_auto", false);
        // With notify_auto false, the rerun cancels the message alarm (1) and the local alarm (2)
        // and leaves only the ActivityService alarm.
        app.onCreate();
        assertEquals("{3=.service.ActivityService 3600000 600000}", alarms().toString());
    }

    @Test
    public void locationFixIsStoredAndSentWithRequests() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The rerun picks up the last known GPS fix, and the next form posted carries its latitude
        // and longitude.
        app.onCreate();
        assertTrue(postedForm().contains("latitude=31.25&longitude=121.5"));

        // a fix with its city (BDLocation's constructor is the SDK's own)
        Constructor<BDLocation> k = BDLocation.class.getDeclaredConstructor(double.class, double.class, String.class);
        // setAccessible lets the test call this constructor whatever its access level.
        k.setAccessible(true);
        // Handing a location straight to the listener stores its city under location_for_hospital
        // and replaces the coordinates sent with requests.
        app.new MLocationListenner().onReceiveLocation(k.newInstance(39.5, 116.25, "北京"));
        assertEquals("北京", SharedPreferencesUtil.getStringValue(app, "location_for_hospital"));
        assertTrue(postedForm().contains("latitude=39.5&longitude=116.25"));
    }

    @Test
    public void launcherOpensStartOnFirstRunElseMain() {
        // With no birthday preference stored, the launcher starts StartActivity and finishes
        // itself.
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Once a birthday is stored, the same launcher goes to MainActivity instead.
        SharedPreferencesUtil.setValue(app, "birthday", "202703");
        a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Posts one param through LorretixHttp to a local server and returns the form it received. */
    private static String postedForm() throws Exception {
        final String[] body = new String[1];
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) out.write(b);
            body[0] = out.toString("UTF-8");
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            LorretixHttp.post("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    Collections.<NameValuePair>singletonList(new BasicNameValuePair("a", "b")));
        } finally {
            // Stopping in finally releases the port even when the post throws.
            server.stop(0);
        }
        return body[0];
    }
}
