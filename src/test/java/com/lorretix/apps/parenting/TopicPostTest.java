/*
 * Robolectric tests for the two post-composing screens: empty-field checks, the circle picker,
 * attaching a photo from the camera or the gallery, and posting. setUp starts the API server,
 * signs in through LorretixController and stores the returned login string with a birthday in
 * preferences, and tearDown stops the server. Each test fills the title and content fields, may
 * feed camera or gallery results back with receiveResult, presses the right title button and polls
 * with waitFor until the screen finishes or a toast appears. It then checks the toast, the user's
 * post count from postTotal, which starts at 2, and the single broadcast from lastBroadcast.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorretix.apps.parenting.config.LorretixConstants;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.model.UserDiscuzCountList;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.ui.ModifyImageViewActivity;
import com.lorretix.apps.parenting.ui.TopicPostActivity;
import com.lorretix.apps.parenting.ui.TopicPostForOtherActivity;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicPostTest {
    private static final int CAMERA_ID = 1; // Menu.FIRST
    /**
     * Context-menu id of the gallery pick, following CAMERA_ID.
     */
    private static final int CHOOSE_ID = 2;
    /**
     * Login string from the sign-in in setUp; postTotal uses it to read the count of this user's
     * posts.
     */
    private String login;

    @Before
    public void setUp() throws Exception {
        ApiServer.startAsProxy();
        ShadowEnvironment.setExternalStorageState("mounted");
        // Starting the camera intent asks MediaStore to scan the output file; Robolectric has no media provider.
        Robolectric.setupContentProvider(MediaStub.class, MediaStore.AUTHORITY);
        Context ctx = RuntimeEnvironment.getApplication();
        // The login result carries a map in data, and only its login_string entry is kept.
        login = ((HashMap<String, String>) LorretixController.login("mama", "123456").data).get("login_string");
        SharedPreferencesUtil.setValue(ctx, "login_string", login);
        // Matches the birthday extra the tests pass, so preferences and intent agree.
        SharedPreferencesUtil.setValue(ctx, "birthday", "201306");
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void emptyFieldsToastThenPostWithoutPhotoCountsAndBroadcasts() {
        TopicPostActivity a = Robolectric.buildActivity(TopicPostActivity.class, new Intent()
                .putExtra("group_id", 0).putExtra("birthday", "201306")).setup().get();
        // Pressed with both fields empty, the title is checked first.
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txt_title)).setText("  新帖  ");
        ((EditText) a.findViewById(R.id.txt_content)).setText("   ");
        // The title has text around its spaces but the content is only spaces, so content counts
        // as empty after trimming and gets its own toast.
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Neither rejected press reached the server, so the count stays at its starting 2.
        assertEquals(2, postTotal());

        ((EditText) a.findViewById(R.id.txt_content)).setText("大家好");
        a.findViewById(R.id.btn_right).performClick();
        // The post completes asynchronously, so the test polls until the screen finishes.
        waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, postTotal());
        // Exactly one broadcast is sent; it carries the birthday, and postRefreshable is set so a
        // list can reload.
        Intent sent = lastBroadcast();
        assertEquals("layout_sort_create", sent.getAction());
        assertEquals("201306", sent.getStringExtra("birthday"));
        assertTrue(SharedPreferencesUtil.getBooleanValue(a, "postRefreshable"));
    }

    @Test
    public void circlePickerWithSameAgeSubmenuAndCameraPhoto() throws Exception {
        TopicPostActivity a = Robolectric.buildActivity(TopicPostActivity.class, new Intent()
                .putExtra("group_id", 0).putExtra("birthday", "201306")).setup().get();
        Button group = a.findViewById(R.id.select_group_btn);
        // The initial label joins the prefix, a space and the circle name built from the birthday
        // extra.
        assertEquals("选择圈子： 2013年06月同龄圈", group.getText().toString());

        // The main list: own circle, the same-age submenu, then the other circles from the db.
        group.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Items after the first two come from the database in this order.
        assertEquals(List.of("2013年06月同龄圈", "同龄圈子", "孕期饮食", "孕期保健", "月嫂交流",
                "妈妈心情"), List.of(shadowOf(d).getItems()));
        // Item 4 picks a database circle directly; labels set by picking have no space after the
        // colon.
        shadowOf(d).clickOnItem(4);
        assertEquals("选择圈子：月嫂交流", group.getText().toString());
        group.performClick();
        // Item 1 opens a second dialog, the same-age submenu, instead of picking.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(d, sub);
        assertEquals("孕早期同龄圈", shadowOf(sub).getItems()[0]);
        // Submenu item 1 becomes the selected circle.
        shadowOf(sub).clickOnItem(1);
        assertEquals("选择圈子：孕中期同龄圈", group.getText().toString());

        // The camera writes the file named by EXTRA_OUTPUT; a result without a thumbnail shows it.
        a.onContextItemSelected(new RoboMenuItem(CAMERA_ID));
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 200×100 JPEG is written there before the result arrives, standing in for the camera's
        // output.
        writeImage(photo, 200, 100);
        // The result intent has no extras, so the screen falls back to the file at the output path
        // and shows the preview.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_photo).getVisibility());

        ((EditText) a.findViewById(R.id.txt_title)).setText("带图的帖子");
        ((EditText) a.findViewById(R.id.txt_content)).setText("看看这张");
        a.findViewById(R.id.btn_right).performClick();
        waitFor(a::isFinishing);
        // Only the post with the photo was sent, so the count goes from 2 to 3.
        assertEquals(3, postTotal());
    }

    @Test
    public void otherCircleRotatedPhotoThroughDoctorBranch() throws Exception {
        // position comes back in the broadcast; group_id and doctor_name select the doctor branch
        // of this screen.
        Intent start = new Intent().putExtra("birthday", "201306").putExtra("group_id", 203)
                .putExtra("doctor_name", "李医生").putExtra("position", 2);
        TopicPostForOtherActivity a = Robolectric.buildActivity(TopicPostForOtherActivity.class, start)
                .setup().get();
        // This screen labels the button with the circle name alone, without the prefix.
        assertEquals("2013年06月同龄圈", ((Button) a.findViewById(R.id.select_group_btn)).getText().toString());
        ((EditText) a.findViewById(R.id.txt_title)).setText("请教医生");
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The content check fails before any request, so the count stays 2.
        assertEquals(2, postTotal());

        // Camera, then ModifyImageViewActivity: one turn of 90 degrees comes back as "img_rotate".
        a.onContextItemSelected(new RoboMenuItem(CAMERA_ID));
        Intent camera = shadowOf(a).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera output path lies under LorretixConstants.STORAGE_PATH.
        assertTrue(photo.getPath().startsWith(LorretixConstants.STORAGE_PATH));
        writeImage(photo, 200, 100);
        // With null data this screen does not show the photo; it starts ModifyImageViewActivity
        // with the file path as img_url.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent modify = shadowOf(a).getNextStartedActivity();
        assertEquals(ModifyImageViewActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(photo.getPath(), modify.getStringExtra("img_url"));
        ModifyImageViewActivity m = Robolectric.buildActivity(ModifyImageViewActivity.class, modify).setup().get();
        // The right button turns the image once and the OK button returns the total turn.
        m.findViewById(R.id.btn_right).performClick();
        m.findViewById(R.id.btn_ok).performClick();
        assertTrue(m.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(90, shadowOf(m).getResultIntent().getIntExtra("img_rotate", 0));
        // The editor's result is fed back as if it had returned to the posting screen.
        shadowOf(a).receiveResult(modify, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        ImageView preview = a.findViewById(R.id.img_photo);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The 200×100 source turned by 90 degrees is shown as 100 wide and 200 high.
        assertEquals(100, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(200, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        ((EditText) a.findViewById(R.id.txt_content)).setText("孩子发烧怎么办");
        a.findViewById(R.id.btn_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, postTotal());
        Intent sent = lastBroadcast();
        assertEquals("layout_sort_create", sent.getAction());
        // position echoes the start extra (2), and isSecondTab is the string "0", not a number.
        assertEquals(2, sent.getIntExtra("position", -1));
        assertEquals("0", sent.getStringExtra("isSecondTab"));
    }

    @Test
    public void notSignedInPostFailsWithServerMessageAndStays() {
        // Without a login string the server refuses the post.
        SharedPreferencesUtil.removeKeyArray(RuntimeEnvironment.getApplication(), "login_string");
        TopicPostForOtherActivity a = Robolectric.buildActivity(TopicPostForOtherActivity.class,
                new Intent().putExtra("name", "妈妈心情")).setup().get();
        assertEquals("妈妈心情", ((Button) a.findViewById(R.id.select_group_btn)).getText().toString());
        ((EditText) a.findViewById(R.id.txt_title)).setText("标题");
        ((EditText) a.findViewById(R.id.txt_content)).setText("内容");
        a.findViewById(R.id.btn_right).performClick();
        // The failure does not finish the screen, so the wait is for the server's toast text.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A failed post sends no broadcast and leaves the count at 2.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals(2, postTotal());
    }

    @Test
    public void galleryPickKeptThroughCancelledCameraIsPosted() throws Exception {
        // Registers the gallery stub so a content URI under this authority resolves to the picked
        // file.
        Robolectric.setupContentProvider(GalleryStub.class, "gallery.test");
        File picked = new File(LorretixConstants.STORAGE_PATH, "DCIM/picked.jpg");
        // A 400×200 JPEG at the path the stub reports in its "_data" column.
        writeImage(picked, 400, 200);
        GalleryStub.path = picked.getPath();
        // The same flow runs on both screens; each posts once, so the count goes from 2 to 4.
        for (Activity a : new Activity[] {
                Robolectric.buildActivity(TopicPostActivity.class, new Intent().putExtra("group_id", 0)
                        .putExtra("birthday", "201306")).setup().get(),
                Robolectric.buildActivity(TopicPostForOtherActivity.class, new Intent().putExtra("name", "妈妈心情"))
                        .setup().get() }) {
            // The started pick intent is answered with a content URI that the stub resolves.
            a.onContextItemSelected(new RoboMenuItem(CHOOSE_ID));
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery.test/images/1")));
            assertEquals(View.VISIBLE, a.findViewById(R.id.img_photo).getVisibility());
            // the camera, opened and cancelled with no file left, takes nothing from the pick
            a.onContextItemSelected(new RoboMenuItem(CAMERA_ID));
            Intent camera = shadowOf(a).getNextStartedActivity();
            // The camera's output file is deleted, so the cancelled result has no file to show.
            new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
            shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);

            ((EditText) a.findViewById(R.id.txt_title)).setText("相册里的照片");
            ((EditText) a.findViewById(R.id.txt_content)).setText("看看这张");
            a.findViewById(R.id.btn_right).performClick();
            waitFor(a::isFinishing);
        }
        // Two successful posts on top of the starting 2.
        assertEquals(4, postTotal());
    }

    /** A gallery whose rows hold the file path in "_data", after the id and the display name. */
    public static class GalleryStub extends MediaStub {
        /**
         * Static because Robolectric creates the provider itself; it must be set before any query
         * reaches the stub.
         */
        static String path;

        /**
         * Answers every query with one row, whatever the URI or selection.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            Map<String, Object> row = Map.of("_id", 1, "_display_name", new File(path).getName(), "_data", path);
            // A null projection means all three columns.
            String[] columns = p != null ? p : new String[] { "_id", "_display_name", "_data" };
            MatrixCursor cursor = new MatrixCursor(columns);
            // Values follow the projection's order; a column not in the row map gets null.
            cursor.addRow(Arrays.stream(columns).map(row::get).toArray());
            return cursor;
        }
    }

    /**
     * Provider stub: call returns a bundle whose EXTRA_STREAM is a file URI made from the call's
     * string argument; the rest return null or 0, and onCreate returns true so registration
     * succeeds.
     */
    public static class MediaStub extends ContentProvider {
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private int postTotal() {
        // Asks the controller, with a null context, for the post counts of the user behind login.
        return ((UserDiscuzCountList) LorretixController.getUserDiscuzCountList(null, login).data).post_total;
    }

    private Intent lastBroadcast() {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Fails unless exactly one broadcast was sent during the test.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static void writeImage(File file, int w, int h) throws Exception {
        // Creates missing parent folders, since the camera path and the DCIM folder may not exist
        // yet.
        file.getParentFile().mkdirs();
        // A blank RGB image of the given size, written as JPEG with ImageIO on the desktop JVM
        // that Robolectric runs on.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 250 rounds of idling the main looper and sleeping 20 ms, about five seconds, so
        // callbacks posted from background work get to run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
