/*
 * Tests AsyncImageLoader against ApiServer, which is started as a proxy before each test and
 * stopped after it. A first load returns null and reports through the callback, and a second call
 * on the same loader returns that same drawable at once. With storage mounted, the image is also
 * written to a file named by the MD5 of its URL, and a new loader reads that file even after the
 * server has stopped. waitFor keeps running the main looper's queued work while it polls, so a
 * callback posted there gets to run.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.lorretix.apps.parenting.config.LorretixConstants;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.util.AsyncImageLoader;
import com.lorretix.apps.parenting.util.Md5Util;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

    private static final String IMG = "http://mapi.parenting-app.example/img/";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One-element arrays let the callback lambda store the drawable and the URL it was loaded for,
     * where the test can read them.
     */
    private final Drawable[] loaded = new Drawable[1];
    private final String[] loadedUrl = new String[1];
    private final AsyncImageLoader.ImageCallback callback = (drawable, url) -> {
        loaded[0] = drawable;
        loadedUrl[0] = url;
    };

    @Before
    public void setUp() throws Exception {
        ApiServer.startAsProxy();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void downloadsOnceThenAnswersFromMemoryWithTheUrlInTheCallback() {
        String url = IMG + "nurse_1.png";
        AsyncImageLoader loader = new AsyncImageLoader();

        // null means no cached copy exists yet, so the result will arrive later through the
        // callback.
        assertNull(loader.loadDrawable(url, context, true, callback));
        waitFor(() -> loadedUrl[0] != null);
        assertNotNull(loaded[0]);
        assertEquals(url, loadedUrl[0]);

        // assertSame shows the second answer is the very object kept in memory, with no new
        // download.
        assertSame(loaded[0], loader.loadDrawable(url, context, true, callback));
    }

    @Test
    public void fileCacheIsWrittenAndReadByANewLoaderAndAFailureLeavesNoFile() {
        // Marking storage as mounted turns on the file cache. Deleting the file first stops an
        // earlier run from answering this one.
        ShadowEnvironment.setExternalStorageState("mounted");
        String url = IMG + "nurse_2.png";
        File file = cacheFile(url);
        file.delete();

        assertNull(new AsyncImageLoader().loadDrawable(url, context, true, callback));
        waitFor(() -> loadedUrl[0] != null);
        assertNotNull(loaded[0]);
        assertTrue(file.exists());

        // Clearing loadedUrl makes waitFor wait for the new callback and not accept the old one.
        loadedUrl[0] = null;
        String missing = IMG + "no_such_image.png";
        assertNull(new AsyncImageLoader().loadDrawable(missing, context, true, callback));
        waitFor(() -> loadedUrl[0] != null);
        assertEquals(missing, loadedUrl[0]);
        // A failed download calls back with its URL and a null drawable, and writes no cache file.
        assertNull(loaded[0]);
        assertFalse(cacheFile(missing).exists());

        ApiServer.stop(); // the next answer can only come from the file
        Drawable fromFile = new AsyncImageLoader().loadDrawable(url, context, true, callback);
        assertTrue(fromFile instanceof BitmapDrawable);
        // Width 120 shows the bitmap was decoded from the cached file.
        assertEquals(120, ((BitmapDrawable) fromFile).getBitmap().getWidth());
    }

    private static File cacheFile(String url) {
        // Builds the cache path the loader is expected to use: the cache folder under STORAGE_PATH
        // plus the MD5 of the URL.
        return new File(LorretixConstants.STORAGE_PATH + "/.lorretix/parenting/cache/" + Md5Util.md5(url));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for at most 5 seconds, running main-looper work every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more, so a timeout fails with "timed out" and does not let
        // the test go on.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
