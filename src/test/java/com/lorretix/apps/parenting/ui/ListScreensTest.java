/*
 * Tests three list screens: saved discussions read from the local my_discuz table, the notice list
 * that mixes a fixed entry with server conversations, and the more-apps list with its icons and a
 * down server. Rows are inspected through cell, which builds a fresh row from the adapter, and
 * taps go through tap, which returns the intent that was started. Before each test the
 * application's static database controller is cleared, so the database belongs to the current
 * application. The server is stopped after every test, including tests that never started it.
 */
package com.lorretix.apps.parenting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.apps.comm.view.adapter.LorreTixMessageAdapter;
import com.lorretix.apps.comm.view.entity.LorreTixNoticeListEntity;
import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.model.Discuz;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * The Robolectric application of the current test; it is cast to LorretixApplication to reach
     * its database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDbController() throws Exception {
        // the application keeps its LorretixDbController in a static: drop the one an earlier
        // test's application made over that application's database
        Field controller = LorretixApplication.class.getDeclaredField("dbController");
        controller.setAccessible(true);
        // The field is static, so both the receiver and the new value are null.
        controller.set(null, null);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /**
     * Polls for up to about 5 s, draining the main looper between 20 ms sleeps, then asserts the
     * condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text of view id in the row the list draws at position. */
    private static String cell(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row, so the text does not depend on
        // what is laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Clicks with a freshly built row and the adapter's item id, and returns the next started
        // intent, or null if the tap started none.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void likedDiscussionsListAndOpen() {
        ContentValues row = new ContentValues();
        row.put("_id", 7);
        row.put("title", "宝宝夜里总哭怎么办");
        row.put("author_name", "小鱼妈妈");
        row.put("response_count", 2);
        // Given in seconds; the list shows this value as a year-month-day date.
        row.put("last_response_ts", 1374001000L);
        ((LorretixApplication) app).getDbAdapter().insert("my_discuz", null, row);
        // The same ContentValues is reused, so the second row keeps the author, count and
        // timestamp, and only _id and title change.
        row.put("_id", 9);
        row.put("title", "分享我的月嫂经验");
        ((LorretixApplication) app).getDbAdapter().insert("my_discuz", null, row);

        LikeDiscuzListActivity activity = Robolectric.buildActivity(LikeDiscuzListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty).getVisibility());
        // Both rows are listed, and position 1 holds the row with _id 9.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("分享我的月嫂经验", cell(list, 1, R.id.txt_title));
        assertEquals("小鱼妈妈", cell(list, 1, R.id.txt_author_name));
        assertEquals("2013-07-16", cell(list, 1, R.id.txt_last_response_ts));

        Intent intent = tap(activity, list, 1);
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row travels as a serialized Discuz carrying its columns.
        Discuz discuz = (Discuz) intent.getSerializableExtra("discuz");
        assertEquals(9, discuz._id);
        assertEquals("分享我的月嫂经验", discuz.title);
        assertEquals(1374001000L, discuz.last_response_ts);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        // The topic header is checked straight after setup, so it comes from the passed Discuz.
        assertEquals("分享我的月嫂经验", ((TextView) topic.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("回复:2", ((TextView) topic.findViewById(R.id.txt_response_count)).getText().toString());
    }

    @Test
    public void likedDiscussionsEmpty() {
        LikeDiscuzListActivity activity = Robolectric.buildActivity(LikeDiscuzListActivity.class).setup().get();
        // With no rows, the list is hidden and the empty layout is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noticeListsFixedEntryAndConversations() throws Exception {
        ApiServer.startAsProxy();
        HashMap<String, String> user = (HashMap<String, String>) LorretixController.login("mama", "123456").data;
        // Storing the login_string from a real sign-in lets the notice screen fetch this user's
        // conversations.
        SharedPreferencesUtil.setValue(app, "login_string", user.get("login_string"));
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class).setup();
        NoticeActivity activity = controller.get();
        // listView is the activity's wrapper; the ListView inside it holds the entries.
        ListView list = activity.listView.getListView();
        // Three entries: the fixed entry plus two conversations.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("评论回复", cell(list, 0, R.id.notice_textView1));
        // newest conversation first, each with its unread count
        assertEquals("育儿小助手", cell(list, 1, R.id.notice_textView1));
        assertEquals("您预约的月嫂面试已确认。", cell(list, 1, R.id.notice_textview2));
        assertEquals("2", cell(list, 1, R.id.notice_textview3));
        assertEquals("豆豆爸爸", cell(list, 2, R.id.notice_textView1));
        assertEquals("1", cell(list, 2, R.id.notice_textview3));

        // The fixed first entry opens the comment replies screen.
        assertEquals(CommentReplyActivity.class.getName(), tap(activity, list, 0).getComponent().getClassName());
        Intent intent = tap(activity, list, 2);
        assertEquals(AllTalkListActivity.class.getName(), intent.getComponent().getClassName());
        // A conversation opens its thread with the other user's encoded id and nickname.
        assertEquals("u3f82d0", intent.getStringExtra("user_encode_id"));
        assertEquals("豆豆爸爸", intent.getStringExtra("nickname"));

        // a fetch that fails on the next resume keeps the conversations shown
        int port = ApiServer.startAsProxy();
        ApiServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Pausing and resuming makes the screen fetch again.
        controller.pause().resume();
        // There is no change to wait for, so a fixed loop of about 1 s gives the failed fetch time
        // to come back.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());

        // the list set again: the same ListView takes the new entries
        ArrayList<LorreTixNoticeListEntity> none = new ArrayList<>();
        activity.listView.setList(none, new LorreTixMessageAdapter(activity, none, list));
        assertEquals(0, list.getAdapter().getCount());
        // The wrapper still holds a single child, the same ListView, rather than gaining a second
        // one.
        assertEquals(1, activity.listView.getChildCount());
    }

    @Test
    public void moreAppsListAndOpen() throws Exception {
        ApiServer.startAsProxy();
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.layout_apps_list);
        // The list turns visible once the apps have loaded, and the loading view is then hidden.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("孕期日历", cell(list, 1, R.id.txt_title));
        assertEquals("每天一条孕期知识与产检提醒", cell(list, 1, R.id.txt_content));

        // a recycled row shows the placeholder, not the icon of the app it held, till its own comes
        ImageView icon = list.getChildAt(0).findViewById(R.id.icon);
        // A width of 120 marks the downloaded icon, as opposed to the placeholder.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 120);
        list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(R.drawable.icon_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Intent intent = tap(activity, list, 1);
        // Tapping an app opens its store page through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.lorretix.apps.calendar", intent.getDataString());
    }

    @Test
    public void moreAppsServerDownShowsNoList() throws Exception {
        // Same closed-port setup as above, but applied before the screen's first fetch.
        int port = ApiServer.startAsProxy();
        ApiServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        // Waits until the loading view hides after the failed fetch; by then the list should be
        // hidden, the empty layout shown, and the network toast raised.
        waitFor(() -> activity.findViewById(R.id.load).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_apps_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
        assertEquals("亲,您的网络不给力啊", ShadowToast.getTextOfLatestToast());
    }
}
