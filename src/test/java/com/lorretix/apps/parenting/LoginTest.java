/*
 * Robolectric tests for the login screen, which talks to ApiServer, started as a proxy before each
 * test and stopped after it. signIn fills the two fields and taps the login button. waitFor polls
 * for the reply, because it arrives after the click returns and has to be let through by idling
 * the main looper. The tests cover the empty-field toasts, the server's message on a wrong
 * password, and, on success, the saved account values and the optional return activity with its
 * forwarded extras.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.ui.LoginActivity;
import com.lorretix.apps.parenting.ui.MineActivity;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server for the login replies, and tearDown stops it, so tests
        // don't share it.
        ApiServer.startAsProxy();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, stopping as soon as the condition holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            // Idling runs whatever the reply posted to the main thread, such as the toast or
            // finish.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checks once more, so a timeout fails here with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    private void signIn(LoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.txt_username)).setText(user);
        ((EditText) a.findViewById(R.id.txt_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emptyFieldToastsAndCallsNothing() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A username of spaces only counts as empty.
        signIn(a, "  ", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        signIn(a, "mama", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The pause and idle give any request that was wrongly sent time to show a dialog or save
        // a login, which the checks below rule out.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(SharedPreferencesUtil.getStringValue(app, "login_string"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageThenRightOneSignsInAndReturns() throws Exception {
        // "return" holds a class, the activity to open after login; the other extras are meant to
        // be passed on to it.
        Intent start = new Intent(app, LoginActivity.class).putExtra("return", MineActivity.class)
                .putExtra("nickname", "豆豆").putExtra("week", 12);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        signIn(a, "mama", "111111");
        // The wrong-password text comes from the server's reply, shown as a toast.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesUtil.getStringValue(app, "login_string"));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A second try on the same screen, with the right password, succeeds.
        signIn(a, "mama", "123456");
        waitFor(a::isFinishing);
        // A successful login stores the login string plus the nickname and user id from the reply.
        assertNotNull(SharedPreferencesUtil.getStringValue(app, "login_string"));
        assertEquals("小鱼妈妈", SharedPreferencesUtil.getStringValue(app, "nickname"));
        assertEquals("u7c1a9e", SharedPreferencesUtil.getStringValue(app, "user_encode_id"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("豆豆", next.getStringExtra("nickname"));
        assertEquals(12, next.getIntExtra("week", 0));
        // Every extra except "return" is copied to the next activity.
        assertFalse(next.hasExtra("return"));
    }

    @Test
    public void withoutReturnClassItOnlyFinishes() throws Exception {
        // No "return" extra here, so a successful login only closes the screen.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(a, "baba", "654321");
        waitFor(a::isFinishing);
        // The second test account gets its own user id.
        assertEquals("u3f82d0", SharedPreferencesUtil.getStringValue(app, "user_encode_id"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
