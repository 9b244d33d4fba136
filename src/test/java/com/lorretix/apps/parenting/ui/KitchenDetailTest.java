/*
 * Checks the recipe web page screen. It loads the bundled page for its _id and, once loading ends,
 * passes the page a due month from the birthday_timestamp preference. It then reacts to the page's
 * calls into the "android" JavaScript interface by opening screens, navigating, or setting the
 * title used for sharing.
 */
package com.lorretix.apps.parenting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class KitchenDetailTest {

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

    @Test
    public void recipePageBridgeAndShare() throws Exception {
        // Stored as epoch milliseconds at local midnight; replace_txt below shows the month the
        // screen derived from this value.
        long due = LocalDate.of(2026, 3, 15).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        SharedPreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "birthday_timestamp", due);
        KitchenDetailActivity activity = Robolectric.buildActivity(KitchenDetailActivity.class,
                new Intent().putExtra("_id", 1)).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/htmls/1.html", web.getLastLoadedUrl());
        assertNotNull(web.getWebChromeClient());

        // once loaded, the page is handed the due month through its replace_txt
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        // on the UI thread: the worker only posts the call there
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // A script defining a function is loaded first, and waitFor then sees the call carrying
        // the month.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:function"));
        waitFor(() -> "javascript:replace_txt('2026年03月')".equals(web.getLastLoadedUrl()));

        KitchenDetailActivity.JavaScriptInterface js =
                (KitchenDetailActivity.JavaScriptInterface) web.getJavascriptInterface("android");
        ShadowActivity shadow = shadowOf(activity);
        js.nativeDiscuzByTag("孕期饮食");
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(TagTopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("孕期饮食", intent.getStringExtra("tag"));

        // week 20: (52 - 20) * 7 - 365 = -141 days from today
        js.nativeNewBirthclubByWeek("20");
        intent = shadow.getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), intent.getComponent().getClassName());
        // The expected value is computed from today's date, just as the screen does, and formatted
        // as year and month.
        assertEquals(LocalDate.now().minusDays(141).format(DateTimeFormatter.ofPattern("yyyyMM")),
                intent.getStringExtra("birthday"));
        assertEquals(1, intent.getIntExtra("type", -1));

        // weeks 5..8 make group 1
        js.nativeAllBirthclubByWeek("8");
        intent = shadow.getNextStartedActivity();
        assertEquals(WeekTopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("week", -1));

        // A bare file name resolves under the asset htmls folder, while a full URL is loaded
        // unchanged.
        js.nativeNavigate("2.html");
        assertEquals("file:///android_asset/htmls/2.html", web.getLastLoadedUrl());
        js.nativeNavigate("http://mapi.parenting-app.example/page/nurse_guide.html");
        assertEquals("http://mapi.parenting-app.example/page/nurse_guide.html", web.getLastLoadedUrl());

        // share: the page's title goes to Android's share sheet
        js.nativeSetTitle("孕期营养食谱:菠菜猪肝汤");
        // The right button wraps an ACTION_SEND holding the title in a chooser.
        activity.findViewById(R.id.btn_right).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("孕期营养食谱:菠菜猪肝汤", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
