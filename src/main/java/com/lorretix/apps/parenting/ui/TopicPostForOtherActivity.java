/*
 * Lets the user write a titled discussion post, optionally with one photo, for the group passed in
 * the launching intent, and submit it. A photo comes either from a gallery pick or from a camera
 * shot. A camera shot goes through a rotation screen and is then downsampled and rewritten in
 * place. mPhotoPaht connects the photo flow to submission: while it is non-null the photo is
 * uploaded first and its id is attached to the post. Submission runs on a background thread, which
 * hands a DataResult to a main-thread Handler; the Handler reports the outcome, broadcasts success
 * and closes the screen.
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
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.config.LorretixConstants;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class TopicPostForOtherActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; the rotation screen uses the literal code 99
     * instead of a constant.
     */
    private static final int CAMERA_RESULT = 1;
    private static final int CHOOSE_RESULT = 2;
    /**
     * Context menu item ids start at Menu.FIRST so they do not clash with item id 0.
     */
    private static final int CAMERA_ID = Menu.FIRST;
    private static final int CHOOSE_ID = Menu.FIRST + 1;
    private static final int CLEAN_ID = Menu.FIRST + 2;
    // The camera writes to this fixed cache file, so each new shot replaces the previous one.
    private static final String CAMERA_PHOTO_PATH = LorretixConstants.STORAGE_PATH + "/.lorretix/parenting/cache/" + "temp.jpg";
    private EditText mTxtTitle;
    private EditText mTxtContent;

    private ImageView mBtnPhoto;
    /**
     * Read once in onCreate from shared preferences and passed to every server call made in
     * process.
     */
    private String mLoginString;
    private int mGroupId;
    /**
     * Taken from the intent and sent back unchanged in the success broadcast.
     */
    private int position;
    private String mName, mDoctorName;
    /**
     * Path of the image to upload, or null when there is none; it decides both the upload branch
     * in process and whether the context menu offers clearing.
     */
    private String mPhotoPaht;
    private ImageView mImgPhoto;
    private String mBirthday;
    private ProgressDialog mDialog;
    private Button mSelectGroup;
    /**
     * Holds the group label shown on the select-group button.
     */
    private StringBuffer itemStrB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_post_activity);
        itemStrB = new StringBuffer();
        position = getIntent().getIntExtra("position", 0);
        mGroupId = getIntent().getIntExtra("group_id", 0);
        mName = getIntent().getStringExtra("name");
        mDoctorName = getIntent().getStringExtra("doctor_name");
        mBirthday = getIntent().getStringExtra("birthday");

        // A birthday replaces the group name with an age-circle label: "201503" becomes
        // "2015年03月同龄圈", with the first four characters as the year and the rest as the month.
        if (mBirthday != null && !mBirthday.equals("")) {
            String tempName = new StringBuilder(mBirthday.substring(0, 4)).append("年")
                    .append(mBirthday.substring(4, mBirthday.length())).append("月").toString();
            mName = new StringBuilder(tempName).append("同龄圈").toString();
        }
        itemStrB.append(mName);
        mLoginString = SharedPreferencesUtil.getStringValue(this, "login_string");

        mTxtTitle = (EditText)findViewById(R.id.txt_title);
        mTxtContent = (EditText)findViewById(R.id.txt_content);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        mSelectGroup = (Button)findViewById(R.id.select_group_btn);
        mSelectGroup.setText(itemStrB.toString());
        mBtnPhoto = (ImageView)findViewById(R.id.btn_photo);
        mImgPhoto = (ImageView)findViewById(R.id.img_photo);
        mBtnPhoto.setOnClickListener(this);
        mImgPhoto.setOnClickListener(this);
        // Long-pressing either image view opens the photo menu built in onCreateContextMenu.
        mBtnPhoto.setOnCreateContextMenuListener(this);
        mImgPhoto.setOnCreateContextMenuListener(this);

    }

    /**
     * Asks before leaving when the form has text; confirming finishes the activity, cancelling
     * only closes the dialog.
     */
    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("还有没有发布的内容,是否返回?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                TopicPostForOtherActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            String title = mTxtTitle.getText().toString().trim();

            String content = mTxtContent.getText().toString().trim();

            // Leaving is immediate only when both trimmed fields are empty, so whitespace-only
            // input counts as empty.
            if (content.equals("") && title.equals("")) {
                finish();
            } else {
                showBackDialog();
            }
        } else if (v.getId() == R.id.btn_right) {
            String title = mTxtTitle.getText().toString().trim();
            String content = mTxtContent.getText().toString().trim();

            // The title is checked before the content, so at most one prompt shows per tap.
            if (title.equals("")) {
                Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            } else if (content.equals("")) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                process(mLoginString, mGroupId, title, content);
            }
        }else if(v == mBtnPhoto){
        	MobclickAgent.onEvent(this, "交流", "communicate_createTopicToCamera");
    		BBStatisticsUtil.setEvent(this, "communicate_createTopicToCamera");
        	// A tap opens the same context menu that a long press does.
        	v.showContextMenu();
        }
    }

    /**
     * Shows the progress dialog on the calling thread, then does all network work on a new thread.
     * The single DataResult produced on that thread is delivered through handler, so UI changes
     * happen on the main thread. Status 0 means success, -1 means no network and -2 means an
     * exception was thrown anywhere in the upload or post.
     */
    private void process(final String loginString, final int groupId, final String title, final String content) {
        showDialog(null, "提交中...", null, null, true, null, null);
        new Thread() {
            public void run() {
                Message message = new Message();
                DataResult ret;
                try {
                    if (LorretixUtil.hasNetwork(TopicPostForOtherActivity.this)) {
                        // The photo is uploaded first; if the upload status is non-zero, ret stays
                        // the upload result and no post is made, so its message is what the user
                        // sees.
                        if (null != mPhotoPaht) {
                            ret = LorretixController.postPhoto(loginString, "", mPhotoPaht);
                            if (ret.status == 0) {
                                int photoId = (Integer)ret.data;
                                // A doctor name switches to the doctor post call and appends a
                                // suffix to the body: content "abc" with doctor "X" is sent as
                                // "abc有关X的讨论".
                                if (null != mDoctorName && !mDoctorName.equals("")) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(content).append("有关").append(mDoctorName).append("的讨论");
                                    ret = LorretixController.postDiscuzForDoctor(loginString, groupId, title,
                                            sb.toString(), photoId, mBirthday, mDoctorName);
                                } else {
                                    ret = LorretixController.postDiscuz(loginString, groupId, title, content, photoId,
                                            mBirthday);
                                }
                                // lastTimestamp is reused as a flag meaning a photo was attached;
                                // the handler reads it only on success to log an extra analytics
                                // event.
                                ret.lastTimestamp = 1;
                            }
                        } else {// 无图片信息
                            if (null != mDoctorName && !mDoctorName.equals("")) {
                                StringBuffer sb = new StringBuffer();
                                sb.append(content).append("有关").append(mDoctorName).append("的讨论");
                                // A photo id of 0 is passed when no photo is attached.
                                ret = LorretixController.postDiscuzForDoctor(loginString, groupId, title,
                                        sb.toString(), 0, mBirthday, mDoctorName);
                            } else {
                                ret = LorretixController.postDiscuz(loginString, groupId, title, content, 0, mBirthday);
                            }
                        }
                    } else {
                        ret = new DataResult();
                        ret.message = "亲,您的网络不给力啊";
                        ret.status = -1;
                    }
                } catch (Exception e) {
                    ret = new DataResult();
                    ret.message = "系统错误";
                    ret.status = -2;
                }
                message.obj = ret;
                // The Message carries only obj; the handler does not look at what or arg fields.
                handler.sendMessage(message);
            }
        }.start();

    }

    /**
     * Runs on the main thread because it is created while the activity is built. It dismisses the
     * dialog that process opened, so showDialog must always run before a message can arrive.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // The dialog is cancelable, so the user may already have closed it; the background
            // thread still finishes and its result is handled here.
            mDialog.dismiss();

            DataResult rst = (DataResult)msg.obj;

            switch (rst.status) {
                case 0:

                    // Sets the postRefreshable flag in shared preferences and broadcasts
                    // layout_sort_create with the original position, so other screens can learn
                    // that a new post exists.
                    SharedPreferencesUtil.setValue(TopicPostForOtherActivity.this, "postRefreshable", true);

                    MobclickAgent.onEvent(getBaseContext(), "交流", "交流发新帖");
                    if (rst.lastTimestamp == 1) {
                        MobclickAgent.onEvent(getBaseContext(), "交流", "交流发帖拍照");
                    }

                    Toast.makeText(TopicPostForOtherActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("isSecondTab", "0");
                    intent.putExtra("position", position);
                    intent.setAction("layout_sort_create");
                    sendBroadcast(intent);
                    finish();
                    break;
                default:
                    // Any non-zero status reports the error and stays on the form, so the user can
                    // retry with the same input.
                    ExceptionUtil.catchException(rst.error, TopicPostForOtherActivity.this);
                    Toast.makeText(TopicPostForOtherActivity.this, rst.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Only title, content and cancelable shape the dialog. It is stored in mDialog so the handler
     * can dismiss it.
     */
    public void showDialog(String title, String content, String okText, String cancleText, boolean cancelable,
            DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {
        mDialog = new ProgressDialog(this);
        mDialog.setTitle(title);
        mDialog.setMessage(content);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    /**
     * Gallery and camera are always offered; the clear option appears only once a photo path is
     * set.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, CHOOSE_ID, 0, "手机相册");

        menu.add(0, CAMERA_ID, 1, "相机拍摄");
        if (mPhotoPaht != null) {
            menu.add(0, CLEAN_ID, 2, "清除照片");
        }

    }

    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == CHOOSE_ID) {// 从手机相册选择
            // GET_CONTENT with CATEGORY_OPENABLE and an image MIME type lists apps that can return
            // an openable image, wrapped in a system chooser.
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);

            String IMAGE_UNSPECIFIED = "image/*";
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType(IMAGE_UNSPECIFIED);

            Intent wrapperIntent = Intent.createChooser(innerIntent, null);

            startActivityForResult(wrapperIntent, CHOOSE_RESULT);
        } else if (item.getItemId() == CAMERA_ID) {// 照相
            // The camera writes its full-size image to the file given by EXTRA_OUTPUT, so the
            // result intent is not needed to find it.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The photo path takes the shot only once the rotation screen confirms it, so a
            // cancelled camera or rotation keeps the earlier pick.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_PHOTO_PATH)));
            startActivityForResult(intent, CAMERA_RESULT);

        } else if (item.getItemId() == CLEAN_ID) {// 清除图片
            // Clearing resets the path, so the next submission takes the no-photo branch and the
            // clear option disappears from the menu.
            mPhotoPaht = null;
            mImgPhoto.setImageBitmap(null);
            mImgPhoto.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Returns a rotated copy, or null when degrees is 0, the source is null, or memory runs out.
     * On success the source is recycled only when createBitmap returned a different object, so
     * callers must not reuse srcBitmap afterwards.
     */
    public static final Bitmap rotationBitmap(Bitmap srcBitmap, float degrees) {
        Bitmap b = null;
        if (degrees != 0 && srcBitmap != null) {
            Matrix m = new Matrix();
            // Rotating about the centre with filtering on; createBitmap resizes the output to fit
            // the rotated bounds.
            m.setRotate(degrees, (float)srcBitmap.getWidth() / 2, (float)srcBitmap.getHeight() / 2);
            try {
                b = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, true);
                if (srcBitmap != b) {
                    srcBitmap.recycle(); // free pics
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }

    // 计算图片大小
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

        // lowerBound is the smallest factor that keeps the pixel count at or below maxNumOfPixels.
        // For a 4000x3000 image and 480000 pixels, the ratio is 12000000/480000 = 25, sqrt gives
        // 5, so lowerBound is 5. A value of -1 disables either limit.
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the side limit would allow less shrinking than the pixel limit demands, the pixel
        // limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds the initial factor up to a power of two when it is at most 8, otherwise up to a
     * multiple of 8. An initial 5 steps 1, 2, 4, 8 and gives 8; an initial 12 gives (12+7)/8*8 =
     * 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    // Decodes a downsampled, optionally rotated copy of the image, writes it back as JPEG and shows it
    private void setImage(String path,int rotate) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the dimensions into opts, which computeSampleSize needs
        // before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        // Caps the decoded image at roughly 480000 pixels: a 4000x3000 photo gets factor 8 and
        // decodes to about 500x375.
        opts.inSampleSize = computeSampleSize(opts, -1, 480000);
        opts.inJustDecodeBounds = false;
        try {
            Bitmap bmp;

            if (rotate != 0) {
                bmp=rotationBitmap(BitmapFactory.decodeFile(path, opts),
                        rotate);
            } else {
                bmp = BitmapFactory.decodeFile(path, opts);
            }
            // Nothing decoded, or no memory to rotate: the file stays as it is, with no preview.
            if (bmp == null) {
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            // Writes to mPhotoPaht rather than path, so the caller must set the field first; the
            // cache file is overwritten with the smaller JPEG that will be uploaded.
            try (FileOutputStream fos = new FileOutputStream(mPhotoPaht)) {
                fos.write(baos.toByteArray());
            } catch (Exception e) {
            }
            // The preview shows the same bitmap that was just written, so it matches what will be
            // uploaded.
            mImgPhoto.setVisibility(View.VISIBLE);
            mImgPhoto.setImageBitmap(bmp);

        } catch (OutOfMemoryError ex) {
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 99 is the return from ModifyImageViewActivity, which supplies the chosen rotation in
            // img_rotate with a default of 0. The path is set before setImage because setImage
            // writes back to mPhotoPaht.
            if (requestCode == 99) {
            	int rotate = data.getIntExtra("img_rotate", 0);
            	mPhotoPaht = CAMERA_PHOTO_PATH;
            	setImage(mPhotoPaht,rotate);
            } else if (requestCode == CAMERA_RESULT) {
                Intent i = new Intent();
                i.putExtra("img_url", CAMERA_PHOTO_PATH);
                i.setClass(getApplicationContext(), ModifyImageViewActivity.class);
                startActivityForResult(i, 99);
            } else if (requestCode == CHOOSE_RESULT) {
                // The picked image's content URI is resolved to a file path through MediaStore; if
                // the query returns no row, the current photo is kept.
                if (data != null) {
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The one column asked for is the file path of the chosen image.
                        String photoPath = cursor.getString(0);
                        mPhotoPaht = photoPath;
                        mImgPhoto.setVisibility(View.VISIBLE);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The gallery preview is decoded at reduced size only for display. The
                        // original file path is kept, so the upload uses the file as it is.
                        options.inSampleSize = 10;
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                        mImgPhoto.setImageBitmap(bitmap);
                    }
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
		// These calls pair the analytics session with the activity's visible lifetime; each
		// onResume is matched by an onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
