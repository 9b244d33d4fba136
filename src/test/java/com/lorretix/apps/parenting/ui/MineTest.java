/*
 * Tests the personal screen: the saved-discussion count from the local my_discuz table, the post,
 * reply, inbox and outbox counts fetched for the signed-in user, the unread badge driven by a
 * broadcast, sign-in gating of the entries, and the error path when the server is down. Signed
 * out, each server-backed entry goes to the login screen carrying the target screen and its
 * extras, and a successful login then goes on to that screen with those extras.
 */
package com.lorretix.apps.parenting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * The Robolectric application of the current test; it is used for preferences, the database
     * and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(MineActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void countsLikedAndBadgeForMama() throws Exception {
        ApiServer.startAsProxy();
        HashMap<String, String> user = (HashMap<String, String>) LorretixController.login("mama", "123456").data;
        SharedPreferencesUtil.setValue(app, "login_string", user.get("login_string"));
        // Only the title is set; the saved count depends only on the number of rows.
        for (String title : new String[] {"分享我的月嫂经验", "第一次产检要带什么"}) {
            ContentValues row = new ContentValues();
            row.put("title", title);
            ((LorretixApplication) app).getDbAdapter().insert("my_discuz", null, row);
        }

        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Read straight after setup with no wait, because the local count is already set; the
        // server-backed counts below need waitFor.
        assertEquals("我的收藏（2）", text(activity, R.id.txt_like));
        // mama: topics 1001 and 1003, one reply, four messages in, one out
        waitFor(() -> text(activity, R.id.txt_post).equals("我的帖子（2）"));
        assertEquals("我的回复（1）", text(activity, R.id.txt_reply));
        assertEquals("收件箱（4）", text(activity, R.id.txt_inbox));
        assertEquals("发件箱（1）", text(activity, R.id.txt_outbox));

        TextView badge = activity.findViewById(R.id.txt_unread_count);
        assertEquals(View.GONE, badge.getVisibility());
        // A broadcast with this action and an unread_count of 3 shows the badge with that number,
        // and a count of 0 hides it again.
        app.sendBroadcast(new Intent("com.lorretix.apps.pregnancy").putExtra("unread_count", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        app.sendBroadcast(new Intent("com.lorretix.apps.pregnancy").putExtra("unread_count", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        // signed in, the entries open their screens directly
        activity.findViewById(R.id.layout_inbox).performClick();
        assertEquals(NoticeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutEntriesGoThroughLogin() throws Exception {
        ApiServer.startAsProxy();
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // ids, targets and types are parallel arrays, one slot per server-backed entry.
        int[] ids = {R.id.layout_post, R.id.layout_reply, R.id.layout_inbox, R.id.layout_outbox};
        Class<?>[] targets = {PostReplyDiscuzListActivity.class, PostReplyDiscuzListActivity.class,
                NoticeActivity.class, OutboxListActivity.class};
        String[] types = {"post", "reply", null, null};
        Intent reply = null;
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            // "return" carries the Class of the screen to open after signing in.
            assertEquals(targets[i], intent.getSerializableExtra("return"));
            assertEquals(types[i], intent.getStringExtra("type"));
            // The flag "mine" is set only for the post and reply entries, which are also the only
            // ones that have a type.
            assertEquals(types[i] == null ? null : "mine", intent.getStringExtra("flag"));
            // Keeps the reply entry's login intent, which drives the login below.
            if (i == 1) {
                reply = intent;
            }
        }
        // saved discussions are local: no sign-in
        activity.findViewById(R.id.layout_like).performClick();
        assertEquals(LikeDiscuzListActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // signing in goes on to the screen asked for, with its extras
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, reply).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText("mama");
        ((EditText) login.findViewById(R.id.txt_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login waits for the server, and the screen finishes once it has started the next one.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PostReplyDiscuzListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reply", next.getStringExtra("type"));
        assertEquals("mine", next.getStringExtra("flag"));
        // The "return" extra is used up rather than passed on.
        assertFalse(next.hasExtra("return"));
        assertEquals("u7c1a9e", SharedPreferencesUtil.getStringValue(app, "user_encode_id"));
    }

    @Test
    public void serverDownShowsMessageAndKeepsZeroCounts() throws Exception {
        int port = ApiServer.startAsProxy();
        ApiServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Any stored login_string makes the screen try to fetch the counts, so an arbitrary value
        // is enough here.
        SharedPreferencesUtil.setValue(app, "login_string", "abc");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("亲,您的网络不给力啊", ShadowToast.getTextOfLatestToast());
        // The counts stay at zero when the fetch fails.
        assertEquals("我的帖子（0）", text(activity, R.id.txt_post));
    }
}
