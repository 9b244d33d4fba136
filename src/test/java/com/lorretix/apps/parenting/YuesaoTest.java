/*
 * Drives the nurse screens end to end under Robolectric, against the ApiServer that is started
 * before each test and stopped after it. The tests cover the paged list with its photos, load-more
 * and pull-to-refresh; the filter and salary sort round trip through the select screen; the detail
 * with its comments and a reply that needs sign-in; and an unknown id. Server results reach the
 * screens through the main looper, so every server-dependent check goes through waitFor, which
 * keeps draining that looper. Each screen is built separately, so results between screens are
 * handed over by hand with receiveResult.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.model.Yuesao;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.ui.LoginActivity;
import com.lorretix.apps.parenting.ui.YuesaoDetailActivity;
import com.lorretix.apps.parenting.ui.YuesaoListActivity;
import com.lorretix.apps.parenting.ui.YuesaoReplyActivity;
import com.lorretix.apps.parenting.ui.YuesaoSelectActivity;
import com.lorretix.apps.parenting.ui.widget.PullToRefreshListView;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YuesaoTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.startAsProxy();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void pagesScrollPullToRefreshPhotosAndOpenDetail() {
        YuesaoListActivity a = Robolectric.buildActivity(YuesaoListActivity.class).setup().get();
        PullToRefreshListView pull = a.findViewById(R.id.list);
        ListView list = pull.getRefreshableView();
        // Waits for a full first page of 20 and for at least one drawn row, because getChildAt(0)
        // below needs a laid-out row.
        waitFor(() -> list.getAdapter().getCount() == 20 && list.getChildCount() > 0);
        assertEquals("王秀英", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

        // The head photo arrives after the row is drawn and lands in the row tagged with its URL.
        ImageView head = list.getChildAt(0).findViewById(R.id.img_head);
        assertEquals("http://mapi.parenting-app.example/img/nurse_1.png", head.getTag());
        // The tag is set as soon as the row binds; the drawable appears only once the download has
        // been posted back to the main thread.
        waitFor(() -> head.getDrawable() != null);
        // bound again to a nurse whose photo is still to come, the row drops the old one
        list.getAdapter().getView(15, list.getChildAt(0), list);
        assertNull(head.getDrawable());

        // Scrolling to the end loads the last 4 of 24; no further page is asked for.
        list.setSelection(19);
        // Selecting row 19, the last row of page one, asks for the next page; a total of 24 means
        // the server had only 4 more.
        waitFor(() -> list.getAdapter().getCount() == 24);
        // names counts only Yuesao items, so a size of 24 here shows that every adapter item is a
        // nurse.
        assertEquals(24, names(a).size());
        assertEquals("谢银花", names(a).get(23));

        // A tap opens the detail with that nurse's id.
        list.performItemClick(null, 22, 22);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(YuesaoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // In this data the nurse at position 22 has id 23, one more than the position.
        assertEquals(23, detail.getIntExtra("id", 0));

        // Pulling down at the top reloads page 1 (24 rows become the first 20) and ends the pull.
        list.setSelection(0);
        // Draining the looper lets the jump to the top settle before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The header is the first child of the PullToRefreshListView, ahead of the list itself.
        TextView header = (TextView) pull.getChildAt(0);
        // A 380-pixel downward drag; drag shows the exact events sent.
        drag(pull, 20, 400);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> list.getAdapter().getCount() == 20);
        // The header is hidden again only after page 1 has come back.
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void filtersFromSelectScreenNarrowTheListAndSalarySortOrdersIt() {
        YuesaoListActivity a = Robolectric.buildActivity(YuesaoListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 20);

        // The right title button starts the select screen; its intent is then used to build a
        // separate YuesaoSelectActivity.
        a.findViewById(R.id.btn_right).performClick();
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(YuesaoSelectActivity.class.getName(), select.getComponent().getClassName());
        YuesaoSelectActivity s = Robolectric.buildActivity(YuesaoSelectActivity.class, select).setup().get();
        s.findViewById(R.id.layout_experience).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // 5年以上
        s.findViewById(R.id.layout_afree).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 免中介费
        assertEquals("5年以上", ((TextView) s.findViewById(R.id.txt_experience)).getText().toString());
        s.findViewById(R.id.btn_right).performClick();
        // Confirming sets RESULT_OK, and the result intent carries the choices back.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Robolectric does not pass results between activities built apart, so the list's result
        // callback is driven here with the select screen's own result.
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        // The filtered reload leaves 6 nurses, in the server's order.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(List.of("王秀英", "赵玉芬", "周素琴", "徐凤英", "胡建华", "高玉兰"), names(a));

        // The select screen reopens on the current choices; back leaves the list as it is.
        a.findViewById(R.id.btn_right).performClick();
        select = shadowOf(a).getNextStartedActivity();
        // The chosen index 4 goes back out as exp_index, so the select screen can reopen on it.
        assertEquals(4, select.getIntExtra("exp_index", 0));
        s = Robolectric.buildActivity(YuesaoSelectActivity.class, select).setup().get();
        assertEquals("免中介费", ((TextView) s.findViewById(R.id.txt_afree)).getText().toString());
        s.findViewById(R.id.btn_left).performClick();
        // Back passes on whatever code the select screen set; the list must stay at 6 nurses,
        // because the sort checks below depend on that.
        shadowOf(a).receiveResult(select, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());

        // Sorting keeps the filters: the same 6 nurses, now in ascending salary order.
        a.findViewById(R.id.btn_sort_salary_up).performClick();
        waitFor(() -> names(a).size() == 6 && names(a).get(0).equals("胡建华"));
        assertEquals(List.of("胡建华", "高玉兰", "周素琴", "徐凤英", "王秀英", "赵玉芬"), names(a));
        a.findViewById(R.id.btn_sort_salary_down).performClick();
        // Descending order is the reverse, so the first nurse of the ascending order ends up last.
        waitFor(() -> names(a).size() == 6 && names(a).get(0).equals("赵玉芬"));
        assertEquals("胡建华", names(a).get(5));
    }

    @Test
    public void detailShowsNurseCompanyCommentsAndPostedCommentAfterReload() {
        YuesaoDetailActivity d = Robolectric.buildActivity(YuesaoDetailActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        ListView comments = d.findViewById(R.id.list);
        // Nurse details and comments arrive separately, and both must be in before the checks run.
        waitFor(() -> text(d, R.id.phone).length() > 0 && comments.getAdapter() != null);
        assertEquals("王秀英", text(d, R.id.txt_name));
        assertEquals("公司:安心母婴服务中心", text(d, R.id.company));
        assertEquals("电话:400-820-1001", text(d, R.id.phone));
        assertEquals(2, comments.getAdapter().getCount());

        // Not signed in: the comment button asks for a sign-in first.
        d.findViewById(R.id.btn_right).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // Signs in through the controller directly and stores the two preferences; once they are
        // set, the same button opens the reply screen instead of the login screen.
        HashMap<String, String> user = (HashMap<String, String>) LorretixController.login("baba", "654321").data;
        SharedPreferencesUtil.setValue(d, "login_string", user.get("login_string"));
        SharedPreferencesUtil.setValue(d, "user_encode_id", user.get("user_encode_id"));
        d.findViewById(R.id.btn_right).performClick();
        Intent reply = shadowOf(d).getNextStartedActivity();
        // The id travels on as a String, although the detail screen received it as an int extra.
        assertEquals("1", reply.getStringExtra("nurse_id"));
        YuesaoReplyActivity r = Robolectric.buildActivity(YuesaoReplyActivity.class, reply).setup().get();
        ((EditText) r.findViewById(R.id.txt_content)).setText("   ");
        r.findViewById(R.id.btn_right).performClick();
        // Content made only of spaces counts as empty: a toast appears and the screen stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());

        ((EditText) r.findViewById(R.id.txt_content)).setText("第二次请王阿姨了");
        r.findViewById(R.id.btn_right).performClick();
        // Posting waits for the server, and the screen finishes only once the post has gone
        // through.
        waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // Handing RESULT_OK back makes the detail reload its comments, with the new one first.
        shadowOf(d).receiveResult(reply, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        waitFor(() -> comments.getAdapter().getCount() == 3);
        assertTrue(comments.getAdapter().getItem(0).toString().contains("第二次请王阿姨了"));
    }

    @Test
    public void unknownNurseShowsServerMessage() {
        // Id 99 is not in the server's data, so the detail shows the server's message as a toast.
        Robolectric.buildActivity(YuesaoDetailActivity.class, new Intent().putExtra("id", 99)).setup();
        waitFor(() -> "没有找到该月嫂".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Collects the names of the adapter's Yuesao items in order and skips items of any other type.
     */
    private static List<String> names(YuesaoListActivity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Yuesao) {
                names.add(((Yuesao) item).name);
            }
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends DOWN, a MOVE to the midpoint, a MOVE to toY and UP at toY, 50 ms apart at x = 100;
     * from 20 to 400 that gives y values of 20, 210, 400 and 400.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    /**
     * Polls up to 250 times, each time running the main looper's pending tasks and then sleeping
     * 20 ms, so about 5 s in all; the closing assertTrue fails the test if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
