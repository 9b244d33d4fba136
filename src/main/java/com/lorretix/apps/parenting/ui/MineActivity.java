/*
 * Shows the user's profile page: nickname and avatar from shared preferences, counts of posts,
 * replies, liked items, inbox and outbox, and a badge of unread messages. onCreate sets every
 * count label to zero except the liked count, which comes from the local database, and registers a
 * receiver whose broadcasts drive the unread badge. Each onStart reads the stored login string and
 * starts a background thread that fetches the counts over the network. The thread posts the result
 * to a handler on the main thread, which rewrites four labels or shows an error toast. Tapping a
 * row opens its list screen, or the login screen with that destination attached when no login
 * string is stored.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.ctr.LorretixDbController;
import com.lorretix.apps.parenting.model.UserDiscuzCountList;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.util.AsyncImageLoader;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class MineActivity extends Activity implements View.OnClickListener {
    private LorretixApplication mApplication;
    private LorretixDbController mDbController;

    private TextView mTextPost;
    private TextView mTextReply;
    private TextView mTextLike;
    private TextView mTextInbox;
    private TextView mTextOutbox;
    private ImageView mImgHead;
    private TextView mTxtNickname;
    /**
     * Assigned in onStart just before process runs; the fetch thread reads this field, not
     * process's parameter.
     */
    private String mLoginString;
    /**
     * One loader for the activity, reused by every onStart that has an avatar URL.
     */
    private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
    private LinearLayout mLayoutPost;
    private LinearLayout mLayoutReply;
    private LinearLayout mLayoutLike;
    private LinearLayout mLayoutInbox;
    private LinearLayout mLayoutOutbox;
    private TextView mTxtUnreadCount;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives as long as this
     * activity.
     */
    private MReceiver mReceiver;

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_activity);
        
        // Any broadcast with this action is handled by MReceiver, which reads its "unread_count"
        // extra to show or hide the badge.
        mReceiver = new MReceiver();
        IntentFilter intentfilter = new IntentFilter();  
        intentfilter.addAction("com.lorretix.apps.pregnancy");
        registerReceiver(mReceiver, intentfilter);
        

        mTextPost = (TextView)findViewById(R.id.txt_post);
        mTextReply = (TextView)findViewById(R.id.txt_reply);
        mTextLike = (TextView)findViewById(R.id.txt_like);
        mTextInbox = (TextView)findViewById(R.id.txt_inbox);
        mTextOutbox = (TextView)findViewById(R.id.txt_outbox);
        mImgHead = (ImageView)findViewById(R.id.img_head);
        mTxtNickname = (TextView)findViewById(R.id.txt_nickname);
        mTxtUnreadCount = (TextView)findViewById(R.id.txt_unread_count);

        mLayoutPost = (LinearLayout)findViewById(R.id.layout_post);
        mLayoutReply = (LinearLayout)findViewById(R.id.layout_reply);
        mLayoutLike = (LinearLayout)findViewById(R.id.layout_like);
        mLayoutInbox = (LinearLayout)findViewById(R.id.layout_inbox);
        mLayoutOutbox = (LinearLayout)findViewById(R.id.layout_outbox);

        mLayoutPost.setOnClickListener(this);
        mLayoutReply.setOnClickListener(this);
        mLayoutLike.setOnClickListener(this);
        mLayoutInbox.setOnClickListener(this);
        mLayoutOutbox.setOnClickListener(this);

        mApplication = (LorretixApplication)this.getApplication();
        // The database controller wraps the adapter the application object holds.
        mDbController = new LorretixDbController(mApplication.getDbAdapter());

        // Zero placeholders stay until the fetch result reaches the handler; the liked count comes
        // from the local database instead, and the handler never rewrites it, so it changes only
        // when onCreate runs again.
        mTextPost.setText(String.format(getResources().getString(R.string.mine_msg_post), 0));
        mTextReply.setText(String.format(getResources().getString(R.string.mine_msg_reply), 0));
        mTextLike.setText((String.format(getResources().getString(R.string.mine_msg_like), mDbController.getDiscuzCount())));
        mTextInbox.setText(String.format(getResources().getString(R.string.mine_msg_inbox), 0));
        mTextOutbox.setText(String.format(getResources().getString(R.string.mine_msg_outbox), 0));

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read on every onStart, so coming back from another screen refetches the counts with the
        // current login.
        mLoginString = SharedPreferencesUtil.getStringValue(this, "login_string");
        process(mLoginString);

        String nickname = SharedPreferencesUtil.getStringValue(this, "nickname");
        String head = SharedPreferencesUtil.getStringValue(this, "head");

        // A missing or empty nickname leaves the label as the layout set it.
        if (nickname != null && !"".equals(nickname)) {
            mTxtNickname.setText(nickname);
        }

        if (head != null && !"".equals(head)) {
            // The avatar can arrive two ways: a non-null return value is shown at once below, and
            // a drawable delivered later through the callback is shown when it comes.
            Drawable cacheDrawable = mAsyncImageLoader.loadDrawable(head, this, true,
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            if (imageDrawable != null) {
                                mImgHead.setImageDrawable(imageDrawable);
                            }
                        }
                    });

            if (cacheDrawable != null) {
                mImgHead.setImageDrawable(cacheDrawable);
            }
        }
    }
    
    

    /**
     * 获取用户发帖、回复及收发件数量
     */
    private void process(final String loginString) {
        // The network call runs off the main thread, and the thread always posts a DataResult to
        // the handler, even on failure: -1 with a message when there is no network, -2 when the
        // call throws, with ret.error left unset.
        new Thread() {
            public void run() {
                Message message = new Message();
                DataResult ret = null;
                try {
                    if (LorretixUtil.hasNetwork(MineActivity.this)) {
                        // The first argument is null and the login comes from mLoginString.
                        ret = LorretixController.getUserDiscuzCountList(null, mLoginString);
                    }
                    else {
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
                handler.sendMessage(message);
            }
        }.start();
    }

    // 获取消息数量处理
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DataResult ret = (DataResult)msg.obj;
            switch (ret.status) {
                // Status 0 means data holds a UserDiscuzCountList; for example post_total 12 is
                // formatted into mine_msg_post as the post label.
                case 0:

                    UserDiscuzCountList list = (UserDiscuzCountList)ret.data;
                    mTextPost.setText(String.format(getResources().getString(R.string.mine_msg_post),
                            list.post_total));
                    mTextReply.setText(String.format(getResources()
                            .getString(R.string.mine_msg_reply), list.reply_total));
                    mTextInbox.setText(String.format(getResources()
                            .getString(R.string.mine_msg_inbox), list.inbox_count));
                    mTextOutbox.setText(String.format(getResources().getString(
                            R.string.mine_msg_outbox), list.outbox_count));
                    break;

                default:
                    // 904 不提示
                    if (ret.status != 904) 
                    {
                        ExceptionUtil.catchException(ret.error, MineActivity.this);
                        Toast.makeText(MineActivity.this, ret.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking is paired: resume here, pause in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

        // Stays null on the back button, which only finishes the activity.
        Intent intent = null;

        if (v.getId() == R.id.btn_left) {
            this.finish();
        }
        else {
            intent = new Intent();
            // 判断是否已经登录,如果未登录，跳转到登陆页面。
            String loginString = SharedPreferencesUtil.getStringValue(MineActivity.this,
                    "login_string");
            if (v.getId() == R.id.layout_post) {
                if (loginString == null) {
                    intent.setClass(MineActivity.this, LoginActivity.class);
                    // "return" carries the Class of the screen to open after login; type and flag
                    // go along so that screen receives the same extras as a direct open.
                    intent.putExtra("return", PostReplyDiscuzListActivity.class);
                    intent.putExtra("type", "post");
                    intent.putExtra("flag", "mine");
                }
                else {
                    intent.setClass(MineActivity.this, PostReplyDiscuzListActivity.class);
                    intent.putExtra("type", "post");
                    intent.putExtra("flag", "mine");
                }
            }
            else if (v.getId() == R.id.layout_reply) {
                if (loginString == null) {
                    intent.setClass(MineActivity.this, LoginActivity.class);
                    intent.putExtra("return", PostReplyDiscuzListActivity.class);
                    intent.putExtra("type", "reply");
                    intent.putExtra("flag", "mine");
                }
                else {
                    intent.setClass(MineActivity.this, PostReplyDiscuzListActivity.class);
                    intent.putExtra("flag", "mine");
                    intent.putExtra("type", "reply");
                }
            }
            else if (v.getId() == R.id.layout_like) {
                // The liked list opens with no login check.
                intent.setClass(MineActivity.this, LikeDiscuzListActivity.class);
            }
            else if (v.getId() == R.id.layout_inbox) {
                if (loginString == null) {
                    intent.setClass(MineActivity.this, LoginActivity.class);
                    intent.putExtra("return", NoticeActivity.class);
                }
                else {
                    intent.setClass(MineActivity.this, NoticeActivity.class);
                }
            }
            else if (v.getId() == R.id.layout_outbox) {
                if (loginString == null) {
                    intent.setClass(MineActivity.this, LoginActivity.class);
                    intent.putExtra("return", OutboxListActivity.class);
                }
                else {
                    intent.setClass(MineActivity.this, OutboxListActivity.class);
                }
            }
            // Starts whichever target the branch above chose for the tapped row.
            startActivity(intent);
        }
    }

    /**
     * Inner (non-static) so it can reach mTxtUnreadCount; registered receivers get onReceive on
     * the main thread, after onCreate has found that view.
     */
    public class MReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0. For example 3 shows "3", while 0 clears the text and
            // uses GONE so the badge takes no space.
            int nUnreadCount = intent.getIntExtra("unread_count", 0);
            if (nUnreadCount != 0)
            {
                mTxtUnreadCount.setText(String.valueOf(nUnreadCount));
                mTxtUnreadCount.setVisibility(View.VISIBLE);
            }
            else
            {
                mTxtUnreadCount.setText("");
                mTxtUnreadCount.setVisibility(View.GONE);
            }
            
        }
        
    }

    @Override 
    protected void onDestroy() {
        // Undoes the registration from onCreate before the activity is torn down.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    
}
