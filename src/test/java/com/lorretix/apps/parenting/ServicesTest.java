/*
 * Robolectric tests that run three background services once each and check their effects:
 * unread-count broadcasts and a notification from the message service, an hour-gated due-date
 * reminder from the local service, and upload of recorded events from the activity service. run()
 * builds and starts a service, then idles the main looper until the service stops itself.
 * Broadcasts and notifications pile up within a test, so later checks see earlier results too.
 * ApiServer is started only by the tests that need it and is stopped after each one.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.service.ActivityService;
import com.lorretix.apps.parenting.service.LocalService;
import com.lorretix.apps.parenting.service.MessageService;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /** Runs the service once and waits until it stops itself. */
    private void run(Class<? extends Service> type) throws InterruptedException {
        // Builds the service with its own intent, then create and onStartCommand with flags 0 and
        // start id 1.
        Service s = Robolectric.buildService(type, new Intent(app, type)).create().startCommand(0, 1).get();
        // The same limit as elsewhere: 250 rounds of 20 ms, about five seconds, until the service
        // stops itself.
        for (int i = 0; i < 250 && !shadowOf(s).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(s).isStoppedBySelf());
        // One more idle delivers anything the service posted just before stopping.
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> notifications() {
        // Every notification posted so far in this test, not only those from the last run.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<Integer> unreadBroadcasts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with this action are counted; -1 stands for a broadcast with no
            // count extra.
            if ("com.lorretix.apps.pregnancy".equals(i.getAction())) counts.add(i.getIntExtra("unread_count", -1));
        }
        return counts;
    }

    @SuppressWarnings("unchecked")
    private void signIn(String user, String password) {
        // Logs in straight through the controller and keeps only the login string, which is all it
        // takes to turn the signed-out case into a signed-in one.
        HashMap<String, String> u = (HashMap<String, String>) LorretixController.login(user, password).data;
        SharedPreferencesUtil.setValue(app, "login_string", u.get("login_string"));
    }

    @Test
    public void messageServiceBroadcastsSummedUnreadAndNotifies() throws Exception {
        ApiServer.startAsProxy();
        run(MessageService.class);
        // With no login string stored, the service sends no broadcast.
        assertTrue("signed out: no call", unreadBroadcasts().isEmpty());

        signIn("baba", "654321");
        run(MessageService.class);
        // The list holds one 0, for this run only, and a zero count posts no notification.
        assertEquals(List.of(0), unreadBroadcasts());
        assertTrue(notifications().isEmpty());

        // mama: 2 unread from the helper and 1 from baba, in two conversations.
        signIn("mama", "123456");
        run(MessageService.class);
        // The earlier 0 is still in the list; this run adds 3, which is 2 + 1 summed over the two
        // conversations, and posts a single notification.
        assertEquals(List.of(0, 3), unreadBroadcasts());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("3"));
    }

    @Test
    public void localServiceRemindsOnlyAtTheSavedHour() throws Exception {
        Calendar now = Calendar.getInstance();
        // Waits out the last two seconds of an hour, so the hour read here is still the hour when
        // the service runs.
        while (now.get(Calendar.MINUTE) == 59 && now.get(Calendar.SECOND) >= 58) {
            Thread.sleep(200);
            now = Calendar.getInstance();
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        Calendar due = (Calendar) now.clone();
        due.add(Calendar.DAY_OF_MONTH, 10);
        SharedPreferencesUtil.setValue(app, "birthday_timestamp", due.getTimeInMillis());
        // The next hour, wrapping 23 to 0, so no reminder is due now.
        SharedPreferencesUtil.setValue(app, "notify_time", (hour + 1) % 24);
        run(LocalService.class);
        assertTrue(notifications().isEmpty());

        SharedPreferencesUtil.setValue(app, "notify_time", hour);
        // At the saved hour, the service posts the reminder.
        run(LocalService.class);
        assertEquals(1, notifications().size());
        assertEquals("距离预产期还有10天",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // 10 - 13 moves the due date to three days ago, and the text changes to the days past the
        // due date.
        due.add(Calendar.DAY_OF_MONTH, -13);
        SharedPreferencesUtil.setValue(app, "birthday_timestamp", due.getTimeInMillis());
        run(LocalService.class);
        assertEquals("已过预产期3天",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void activityServiceUploadsAndClearsOnlyWhenTheServerTakesIt() throws Exception {
        BBStatisticsUtil.setEvent(app, "a");
        BBStatisticsUtil.setEvent(app, "b");
        // Server down: a proxy port where nothing listens.
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves a port with no listener,
        // so the upload cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The standard HTTP proxy properties send requests through that dead port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        run(ActivityService.class);
        String kept = BBStatisticsUtil.getUploadData(app);
        assertNotNull("kept for the next run", kept);
        // After the failed upload, both recorded events are still in the stored data, each with a
        // number.
        assertTrue(kept, kept.matches(";a;\\d+,a;b;\\d+"));

        ApiServer.startAsProxy();
        run(ActivityService.class);
        // Once the server takes the upload, the stored data is cleared and reads back as null.
        assertNull(BBStatisticsUtil.getUploadData(app));
    }
}
