/*
 * Lets the user write a topic post with a title, body text, a target group and an optional photo,
 * then submits it in the background. onCreate builds parallel name and id arrays for the group
 * picker and the label for the preselected group. The right button checks the input and calls
 * process. process runs the network calls on a worker thread and hands a DataResult to handler on
 * the main thread. The photo is picked through a context menu and startActivityForResult.
 * onActivityResult records it in mPhotoPaht, which process later reads, so choosing a photo has to
 * finish before submitting.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.config.LorretixConstants;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.ctr.LorretixDbController;
import com.lorretix.apps.parenting.model.TopicGroup;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.ui.category.PinnedHeaderListViewBean;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TopicPostActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult; camera is 1
     * and gallery is 2.
     */
    private static final int CAMERA_RESULT = 1;

    /**
     * The context menu item ids are Menu.FIRST, Menu.FIRST + 1 and Menu.FIRST + 2, so they never
     * collide; onContextItemSelected branches on them.
     */
    private static final int CAMERA_ID = Menu.FIRST;

    private static final int CHOOSE_RESULT = 2;

    private static final int CHOOSE_ID = Menu.FIRST + 1;

    private static final int CLEAN_ID = Menu.FIRST + 2;

    // The camera writes the full-size image to this fixed file.
    private static final String CAMERA_PHOTO_PATH = LorretixConstants.STORAGE_PATH + "/.lorretix/parenting/cache/" + "temp.jpg";

    private EditText mTxtTitle;

    private EditText mTxtContent;

    private Button mSelectGroup;

    /**
     * The group the post is sent to. It starts from the intent extra "group_id" (0 when absent)
     * and is replaced by whatever the picker dialogs select.
     */
    private int mGroupId;

    /**
     * Local path of the photo to upload, or null to post without one. onActivityResult sets it,
     * the clear menu item resets it, and process reads it on the worker thread.
     */
    private String mPhotoPaht;

    /**
     * Read from shared preferences and passed to both the photo upload and the post call.
     */
    private String mLoginString;

    private ImageView mBtnPhoto;

    private ImageView mImgPhoto;

    private LorretixApplication mApplication;

    private LorretixDbController mDbController;

    /**
     * Parallel with mGroupIds: the name at index i belongs to the id at index i. Slots 0 and 1 are
     * fixed entries and the database groups follow.
     */
    private String[] mGroups;

    /**
     * Parallel with mSameGroupIds. Filled from getTopicGroupList and shown as a second list when
     * the same-age entry is picked.
     */
    private String[] mSameAgeGroup;

    /**
     * Groups from getTopicGroupListForOther. judgeWhichShow also searches this list to find the
     * name of the preselected group.
     */
    private ArrayList<PinnedHeaderListViewBean> topList;

    private int[] mGroupIds;

    private int[] mSameGroupIds;

    private StringBuffer itemStrB;

    private String mName;

    /**
     * First read from preferences to build the same-age label. onCreate then replaces it with the
     * intent extra "birthday", and that value is sent with the post and with the success
     * broadcast.
     */
    private String mBirthday;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.topic_post_activity);

        mApplication = (LorretixApplication) getApplication();

        mDbController = new LorretixDbController(mApplication.getDbAdapter());

        topList = mDbController.getTopicGroupListForOther();

        // The array is two longer than topList, and group i lands at i + 2. For example, 3 groups
        // give length 5, with the first group at index 2.
        mGroups = new String[topList.size() + 2];
        mGroups[0] = "我的圈子";
        mGroups[1] = "同龄圈子";

        mGroupIds = new int[topList.size() + 2];
        mGroupIds[0] = 0;
        // The dialog handler compares against the name in slot 1 and opens the second list
        // instead, so selecting that entry does not take this id.
        mGroupIds[1] = 222;

        for (int i = 0; i < topList.size(); i++) {
            TopicGroup bean = (TopicGroup)topList.get(i).item;
            mGroups[i + 2] = bean.name;
        }

        for (int i = 0; i < topList.size(); i++) {
            TopicGroup bean = (TopicGroup)topList.get(i).item;
            mGroupIds[i + 2] = bean.group_id;
        }

        // Slot 0 takes the intent's group id, so picking the first entry posts to the group the
        // screen was opened for.
        mGroupIds[0] = getIntent().getIntExtra("group_id", 0);
        itemStrB = new StringBuffer();
        itemStrB.append("选择圈子： ");

        mGroupId = getIntent().getIntExtra("group_id", 0);

        // 获取宝宝的生日
        String tempBirth = "";
        mBirthday = SharedPreferencesUtil.getStringValue(TopicPostActivity.this, "birthday");
        // The stored birthday is split after its first four characters. For example, "201503"
        // becomes "2015年03月". The value must be non-null and at least four characters long, or
        // substring throws.
        tempBirth = mBirthday.substring(0, 4) + "年"
                + mBirthday.substring(4, mBirthday.length()) + "月";
        mName = "" + tempBirth;
        if (!mName.equals("")) {
            // Relabels slot 0 with the year and month plus the same-age suffix, for example
            // "2015年03月同龄圈".
            mGroups[0] = mName + "同龄圈";
        }

        // Must run after itemStrB is seeded and mName is set, because it appends to the one and
        // falls back on the other.
        judgeWhichShow(mGroupId);

        // May be null when the launching intent carries no birthday extra.
        mBirthday = getIntent().getStringExtra("birthday");


        mLoginString = SharedPreferencesUtil.getStringValue(this, "login_string");

        mTxtTitle = (EditText)findViewById(R.id.txt_title);
        mTxtContent = (EditText)findViewById(R.id.txt_content);
        mSelectGroup = (Button)findViewById(R.id.select_group_btn);
        // The button shows the label that judgeWhichShow built.
        mSelectGroup.setText(itemStrB.toString());
        mSelectGroup.setOnClickListener(this);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        mBtnPhoto = (ImageView)findViewById(R.id.btn_photo);
        mImgPhoto = (ImageView)findViewById(R.id.img_photo);

        mBtnPhoto.setOnClickListener(this);
        mImgPhoto.setOnClickListener(this);
        // The activity is the context menu listener for both image views. A long press on either
        // opens the photo menu, and a tap on mBtnPhoto opens it too.
        mBtnPhoto.setOnCreateContextMenuListener(this);
        mImgPhoto.setOnCreateContextMenuListener(this);

        // This local list shadows the field, so the field keeps the list that judgeWhichShow
        // already used.
        ArrayList<PinnedHeaderListViewBean> topList = mDbController.getTopicGroupList();
        mSameAgeGroup = new String[topList.size()];
        mSameGroupIds = new int[topList.size()];
        for (int i = 0; i < topList.size(); i++) {
            TopicGroup bean = (TopicGroup)topList.get(i).item;
            mSameAgeGroup[i] = bean.name;
            mSameGroupIds[i] = bean.group_id;
        }

    }
    
    /**
     * Confirms discarding unsent text. OK closes the screen; Cancel only closes the dialog.
     */
    private void showBackDialog() {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);

         builder.setTitle("提示");
         builder.setMessage("还有没有发布的内容,是否返回?");

         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {        
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
                 arg0.dismiss();
                 TopicPostActivity.this.finish();
             }
         });

         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int i) {
                 dialog.dismiss();
             }
         });
 
         builder.create().show();
   }

    /**
     * Dispatches on the clicked view: group picker, back, submit or photo button.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.select_group_btn) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择");
            // The index passed as which addresses both mGroups and mGroupIds.
            builder.setItems(mGroups, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!mGroups[which].equals("同龄圈子")) {
                        mGroupId = mGroupIds[which];

                        mSelectGroup.setText("选择圈子：" + mGroups[which]);
                    } else {
                        // Reuses the same builder with the same-age names and shows a new dialog.
                        // Here which indexes mSameAgeGroup and mSameGroupIds.
                        builder.setItems(mSameAgeGroup, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mGroupId = mSameGroupIds[which];
                                mSelectGroup.setText("选择圈子：" + mSameAgeGroup[which]);

                            }
                        });
                        AlertDialog dialog2 = builder.create();
                        dialog2.show();
                        WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
                        // The fixed pixel size is applied after show(), when the dialog's window
                        // exists.
                        params.width = 480;
                        params.height = 460;
                        dialog2.getWindow().setAttributes(params);

                    }

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = 480;
            params.height = 460;
            dialog.getWindow().setAttributes(params);
        } else if (v.getId() == R.id.btn_left) {
            String title = mTxtTitle.getText().toString().trim();
            // Asks for confirmation only when the title or the content has non-whitespace text;
            // otherwise it closes at once.
            if (!mTxtContent.getText().toString().trim().equals("") || !title.equals("") ) {
                showBackDialog();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_right) {
            String title = mTxtTitle.getText().toString().trim();
            String content = mTxtContent.getText().toString().trim();

            // The title is checked before the content, so only one prompt toast appears at a time.
            if (title.equals("")) {
                Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();

            } else if (content.equals("")) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                process(mLoginString, mGroupId, title, content);
            }
        } else if (v == mBtnPhoto) {
            MobclickAgent.onEvent(this, "交流", "communicate_createTopicToCamera");
            BBStatisticsUtil.setEvent(this, "communicate_createTopicToCamera");
            // Opens the menu built in onCreateContextMenu.
            v.showContextMenu();
        }
    }

    private void process(final String loginString, final int groupId, final String title,
            final String content) {
        // This progress dialog stays up until handler dismisses it, whatever the result.
        showDialog(null, "提交中...", null, null, true, null, null);

        new Thread() {
            public void run() {
                DataResult ret;
                Message message = new Message();
                try {
                    // Without a network, the thread makes no call and reports status -1 with a
                    // message.
                    if (LorretixUtil.hasNetwork(TopicPostActivity.this)) {
                        int photoId;
                        if (mPhotoPaht != null) {
                            // Posting with a photo takes two steps. The upload must return status
                            // 0 with an Integer id in ret.data, and that id is attached to the
                            // post. If the upload fails, its own result goes to the handler.
                            ret = LorretixController.postPhoto(loginString, "", mPhotoPaht);
                            if (ret.status == 0) {
                                photoId = (Integer) ret.data;
                                ret = LorretixController.postDiscuz(loginString, groupId,
                                        title, content, photoId, mBirthday);
                                // Marks a post that carried a photo, so handler can log the extra
                                // photo event.
                                ret.lastTimestamp = 1;
                            }
                        } else {
                            // Photo id 0 is passed when there is no photo.
                            ret = LorretixController.postDiscuz(loginString, groupId, title,
                                    content, 0, mBirthday);
                        }
                    } else {
                        ret = new DataResult();
                        ret.message = "亲,您的网络不给力啊";
                        ret.status = -1;
                    }
                } catch (Exception e) {
                    // Any exception from either call becomes status -2 with a generic message.
                    ret = new DataResult();
                    ret.message = "系统错误";
                    ret.status = -2;
                }
                message.obj = ret;

                // The Handler was created with the activity on the main thread, so handleMessage
                // touches the views there.
                handler.sendMessage(message);
            }
        }.start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // mDialog was set by showDialog before the worker thread started.
            mDialog.dismiss();
            DataResult ret = (DataResult) msg.obj;
            switch (ret.status) {
                case 0:
                    // Sets "postRefreshable" and broadcasts "layout_sort_create" with the
                    // birthday, so other screens can refresh, then closes.
                    SharedPreferencesUtil.setValue(TopicPostActivity.this, "postRefreshable", true);
                    MobclickAgent.onEvent(getBaseContext(), "交流", "交流发新帖");
                    if (ret.lastTimestamp == 1) {
                        MobclickAgent.onEvent(getBaseContext(), "交流", "交流发帖拍照");
                    }
                    Toast.makeText(TopicPostActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("birthday", mBirthday);
                    intent.setAction("layout_sort_create");
                    sendBroadcast(intent);
                    finish();
                    break;
                default:
                    // On any other status, the screen stays open with the message, so the user can
                    // try again.
                    ExceptionUtil.catchException(ret.error, TopicPostActivity.this);
                    Toast.makeText(TopicPostActivity.this, ret.message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private ProgressDialog mDialog;

    public void showDialog(String title, String content, String okText, String cancleText,
            boolean cancelable, DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {

        // Each call makes a new ProgressDialog and replaces the previous reference.
        mDialog = new ProgressDialog(TopicPostActivity.this);

        mDialog.setTitle(title);
        mDialog.setMessage(content);
        mDialog.setCancelable(cancelable);

        mDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, CHOOSE_ID, 0, "手机相册");
        menu.add(0, CAMERA_ID, 1, "相机拍摄");
        // "Clear photo" is offered only while a photo is set.
        if (mPhotoPaht != null) {
            menu.add(0, CLEAN_ID, 2, "清除照片");
        }
    }

    /**
     * 选择预选组
     */
    public void judgeWhichShow(int groupId) {
        // Looks up groupId among topList and appends that group's name; with no match, it appends
        // the same-age label instead. When the "isSameGroup" preference is true, the label is
        // rebuilt from the stored "groupName", overriding both. This only changes the label, not
        // mGroupId.
        boolean flag = false;
        for (int i = 0; i < topList.size(); i++) {
            TopicGroup bean = (TopicGroup) topList.get(i).item;
            if (bean.group_id == groupId) {
                itemStrB.append(bean.name);
                flag = true;
                break;
            }
        }
        if (!flag) {
            itemStrB.append(mName + "同龄圈");
        }

        // 同龄圈子
        if (SharedPreferencesUtil.getBooleanValue(TopicPostActivity.this, "isSameGroup")) {
            String tmpName = "" + SharedPreferencesUtil.getStringValue(TopicPostActivity.this,"groupName");
            // Empties the buffer and restores the prefix before appending the stored name.
            itemStrB.delete(0, itemStrB.length());
            itemStrB.append("选择圈子： ");
            itemStrB.append(tmpName);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == CHOOSE_ID) {
            // Opens a chooser for any openable image content; the result comes back under
            // CHOOSE_RESULT.
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);

            String IMAGE_UNSPECIFIED = "image/*";
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型

            Intent wrapperIntent = Intent.createChooser(innerIntent, null);

            startActivityForResult(wrapperIntent, CHOOSE_RESULT);

        } else if (item.getItemId() == CAMERA_ID) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Each new capture overwrites the previous one. The photo path takes it only when a
            // capture comes back, so a cancelled camera keeps the earlier pick.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_PHOTO_PATH)));
            startActivityForResult(intent, CAMERA_RESULT);

        } else if (item.getItemId() == CLEAN_ID) {
            mPhotoPaht = null;
            mImgPhoto.setImageBitmap(null);
            mImgPhoto.setVisibility(View.GONE);
        }
        // Returns false for every item.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result changes nothing, so any earlier photo stays selected.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_RESULT) {
                // Extra data with a bitmap holds only the camera's thumbnail. With no thumbnail,
                // the image is in the file named by EXTRA_OUTPUT.
                if (data != null && data.hasExtra("data")) {
                    Bitmap b = (Bitmap) (data.getExtras().get("data"));

                    // A thumbnail larger than 600x800 in both dimensions is passed to scaleBitmap
                    // with 600, 800, and one larger than 800x600 with 800, 600. For example,
                    // 1000x900 matches the first case, while 700x700 matches neither and is kept
                    // as is.
                    if (b.getWidth() > 600 && b.getHeight() > 800) {
                        b = LorretixUtil.scaleBitmap(b, 600, 800);
                    } else if (b.getWidth() > 800 && b.getHeight() > 600) {
                        b = LorretixUtil.scaleBitmap(b, 800, 600);
                    }

                    // 复制到缓存目录
                    String photoPath = LorretixConstants.STORAGE_PATH
                            + "/.lorretix/parenting/cache/"
                            + System.currentTimeMillis()
                            + ".jpg";
                    mPhotoPaht = photoPath;
                    File cacheFile = new File(photoPath);

                    mImgPhoto.setVisibility(View.VISIBLE);
                    mImgPhoto.setImageBitmap(b);

                    try (BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(cacheFile))) {
                        // Written as JPEG at quality 80; the upload later reads this file.
                        b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    } catch (Exception e) {
                        ExceptionUtil.catchException(e, getApplicationContext());
                    }

                } else {
                    // The full-size image is expected at the path given as EXTRA_OUTPUT. A missing
                    // file leaves no photo selected.
                    File cacheFile = new File(CAMERA_PHOTO_PATH);
                    if (!cacheFile.exists()) {
                        mPhotoPaht = null;
                    } else {
                        mPhotoPaht = CAMERA_PHOTO_PATH;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension for the preview, so 3000x4000
                        // decodes as 1500x2000. The upload still sends the full file.
                        options.inSampleSize = 2;

                        Bitmap bitmap = BitmapFactory.decodeFile(
                                cacheFile.getAbsolutePath(), options);

                        mImgPhoto.setVisibility(View.VISIBLE);
                        mImgPhoto.setImageBitmap(bitmap);
                    }
                }

            } else if (requestCode == CHOOSE_RESULT) {
                if (data != null) {

                    Uri uri = data.getData();
                    // Asks the media store for the DATA column, which gives a file path that the
                    // upload can read.
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The file path is the one column asked for. The preview is decoded at
                        // half size, the same way as for the camera.
                        String photoPath = cursor.getString(0);
                        mPhotoPaht = photoPath;
                        mImgPhoto.setVisibility(View.VISIBLE);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;

                        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                        mImgPhoto.setImageBitmap(bitmap);
                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
