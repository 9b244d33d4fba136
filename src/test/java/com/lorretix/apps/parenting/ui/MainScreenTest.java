/*
 * Tests the home screen. Each entry view must start its screen with the extras that screen needs.
 * The banner gallery must show the server's banners, open each one according to its type, and keep
 * auto-scrolling from a virtual position, which maps to a banner by taking it modulo the banner
 * count. The server runs for each test.
 */
package com.lorretix.apps.parenting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The prefix of banner image URLs, which gallery rows carry as their tags.
     */
    private static final String IMG = "http://mapi.parenting-app.example/img/";

    @Before
    public void setUp() throws Exception {
        ApiServer.startAsProxy();
    }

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

    @Test
    public void entriesOpenTheirScreens() {
        // The home screen passes this stored birthday string on to the topic post screen.
        SharedPreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "birthday", "201306");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // ids and screens are parallel arrays: the i-th view must start the i-th screen, so both
        // must keep the same order and length.
        int[] ids = {R.id.main_activity_yuesao, R.id.main_activity_tool, R.id.main_activity_kitchen,
                R.id.main_activity_communicate, R.id.main_activity_btn_right, R.id.main_activity_btn_left};
        Class<?>[] screens = {YuesaoListActivity.class, PregnancyCalculatorActivity.class,
                KitchenDetailActivity.class, TopicPostActivity.class, MineActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (ids[i] == R.id.main_activity_kitchen) {
                assertEquals(1, intent.getIntExtra("_id", -1));
            } else if (ids[i] == R.id.main_activity_communicate) {
                assertEquals(0, intent.getIntExtra("group_id", -1));
                assertEquals("201306", intent.getStringExtra("birthday"));
            }
        }
    }

    @Test
    public void bannerShowsServerBannersAndOpensThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Gallery gallery = activity.findViewById(R.id.ad_gallery);
        // The banner container is the gallery's grandparent and stays hidden until banners arrive.
        View banner = (View) gallery.getParent().getParent();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // the "parenting" app's three banners (not the other app's), one mark each
        assertEquals(3, ((RadioGroup) activity.findViewById(R.id.ad_gallery_mark)).getChildCount());

        // the second banner's row is drawn with the placeholder, its image arrives later
        gallery.setSelection(1);
        // Without a measure and a layout the Gallery creates no child views, and findViewWithTag
        // would find nothing.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 320, 100);
        ImageView row = (ImageView) gallery.findViewWithTag(IMG + "banner_topic.png");
        assertEquals(R.drawable.ads_empty_bg, shadowOf(row.getDrawable()).getCreatedFromResId());
        // A width of 640 marks the downloaded banner image that replaces the placeholder.
        waitFor(() -> row.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth() == 640);

        ShadowActivity shadow = shadowOf(activity);
        // Position 1 is a topic banner, so it opens TopicActivity with that topic's id.
        gallery.performItemClick(row, 1, 1);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("discuz_id"));

        // a virtual position maps back to a real banner: 3002 % 3 = 2, the food page (selectType 2)
        gallery.performItemClick(row, 3002, 3002);
        intent = shadow.getNextStartedActivity();
        assertEquals(AdvertiseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://mapi.parenting-app.example/page/confinement_food.html", intent.getStringExtra("url"));

        // swiped to a virtual position, the auto-scroll moves on from there: 3003 % 3 = 0
        gallery.setSelection(3002);
        gallery.layout(0, 0, 320, 100);
        // The first idle runs what setSelection posted; idleFor then moves the clock on 4 s so the
        // delayed auto-scroll runs.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Within those 4 s the gallery advances exactly one step.
        assertEquals(3003, gallery.getSelectedItemPosition());
        assertEquals(0, ((RadioGroup) activity.findViewById(R.id.ad_gallery_mark)).getCheckedRadioButtonId());
    }
}
