/*
 * Shows the message list: a fixed "评论回复" entry followed by one entry for each conversation fetched
 * from the server. onCreate builds the title bar and list view in code and seeds the list with the
 * comment-reply entry. Each onResume starts netThread, whose thread calls toNet and posts the
 * result to a main-looper handler that appends one entry per conversation. Tapping the
 * comment-reply entry opens CommentReplyActivity; any other entry opens AllTalkListActivity with
 * that user's encoded id and nickname.
 */
package com.lorretix.apps.parenting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorretix.apps.comm.view.LorreTixListView;
import com.lorretix.apps.comm.view.LorreTixTitleView;
import com.lorretix.apps.comm.view.adapter.LorreTixMessageAdapter;
import com.lorretix.apps.comm.view.entity.LorreTixEntity;
import com.lorretix.apps.comm.view.entity.LorreTixNoticeListEntity;
import com.lorretix.apps.comm.view.listener.OnClickBabyViewLeftButtonListener;
import com.lorretix.apps.comm.view.listener.OnClickBabyViewListButtonListener;
import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.model.UserMessageListBean;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends LorretixActivity implements OnClickBabyViewLeftButtonListener,
        OnClickBabyViewListButtonListener {
    protected LorreTixListView listView;

    /**
     * Set to "0" in onCreate and parsed into the comment-reply entry's count; a value that fails
     * to parse gives 100.
     */
    private String mStrInboxCount;// 未读消息

    private String mCommentReplyContent;// 评论回复:

    /**
     * Read once in onCreate and reused by every fetch.
     */
    private String loginStr = "";

    /**
     * The same list instance is given to the adapter and the list view, so adding through listView
     * shows up in the adapter.
     */
    private List<LorreTixNoticeListEntity> list;

    /**
     * Holds the previous fetch's result; the handler uses it being non-empty to decide whether to
     * rebuild the list before appending.
     */
    private List<UserMessageListBean> userMessageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStrInboxCount = "0";
        // Without this extra the comment-reply entry has a null message.
        mCommentReplyContent = getIntent().getStringExtra("CommentReplyContent");

        loginStr = SharedPreferencesUtil.getStringValue(this, "login_string");

        LorreTixTitleView view = new LorreTixTitleView(this);
        view.getTextView().setText("消息列表");
        view.setLeftButtonListener(this);
        listView = new LorreTixListView(this);
        listView.setOnClickBabyViewListButtonListener(this);
        list = new ArrayList<LorreTixNoticeListEntity>();
        if (mStrInboxCount != null && !mStrInboxCount.equals("")) {
            LorreTixNoticeListEntity entity = new LorreTixNoticeListEntity();
            entity.msg = mCommentReplyContent;
            entity.title = "评论回复";
            entity.bitmap = R.drawable.ic_notice1;
            try {
                entity.num = Integer.parseInt(mStrInboxCount);
            } catch (Exception e) {
                entity.num = 100;
            }
            list.add(entity);
        }
        // Adapter and list view share list, so later changes need notifyDataSetChanged to appear.
        LorreTixMessageAdapter adapter = new LorreTixMessageAdapter(this, list, listView
                .getListView());
        listView.setList(list, adapter);
        view.getRelativeLayout().addView(listView);

        setContentView(view);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
        // Refetches on every resume, so returning from a conversation refreshes the list.
        this.netThread();
    }

    // 网络访问线程
    private void netThread() {

        new Thread(new Runnable() {
            public void run() {
                // Asks toNet for offset "0" with limit "100".
                DataResult dataresult = toNet(loginStr, "0", "100");
                Message msg = new Message();
                msg.obj = dataresult;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 处理消息列表数据
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            DataResult dataresult = (DataResult)msg.obj;
            // toNet returns null when the request throws; then, as after any fetch without data,
            // the list is left as it is.
            if (dataresult == null || dataresult.data == null) {
                return;
            }
            // First fetch: userMessageList is still null, so new entries are appended after the
            // seeded comment-reply entry. A later fetch after a non-empty one clears the list and
            // re-adds the comment-reply entry first, so conversations are not listed twice.
            if (listView != null && userMessageList != null && userMessageList.size() != 0) {
                list.clear();
                if (mStrInboxCount != null && !mStrInboxCount.equals("")) {
                    LorreTixNoticeListEntity entity = new LorreTixNoticeListEntity();
                    entity.msg = mCommentReplyContent;
                    entity.title = "评论回复";
                    entity.bitmap = R.drawable.ic_notice1;
                    try {
                        entity.num = Integer.parseInt(mStrInboxCount);
                    } catch (Exception e) {
                        entity.num = 100;
                    }
                    listView.addLorreTixNoticeListEntity(entity);
                    listView.notifyDataSetChanged();
                }
            }
            if (dataresult != null) {
                userMessageList = (ArrayList<UserMessageListBean>)dataresult.data;

                if (userMessageList != null) {
                    for (int i = 0; i < userMessageList.size(); i++) {
                        LorreTixNoticeListEntity entity = new LorreTixNoticeListEntity();
                        entity.title = userMessageList.get(i).nickname;
                        entity.msg = userMessageList.get(i).content;
                        entity.bitmapUrl = userMessageList.get(i).user_avatar;
                        // The conversation's unread_count becomes the entry's count.
                        entity.num = userMessageList.get(i).unread_count;
                        entity.user_encode_id = userMessageList.get(i).user_encode_id;

                        if (listView != null) {
                            listView.addLorreTixNoticeListEntity(entity);
                        }
                    }
                    if (listView != null) {
                        listView.notifyDataSetChanged();
                    }
                } else {
                    return;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");

        // References are dropped and child views removed when the activity is destroyed.
        if (list != null) {
            list = null;
        }
        if (userMessageList != null) {
            userMessageList = null;
        }
        if (listView != null) {
            listView.removeAllViews();
            listView = null;
        }

    }

    protected DataResult toNet(String loginStr, String start, String limit) {
        DataResult data = null;
        try {
            // Any exception is printed and null returned.
            data = LorretixController.toNotice(loginStr, start, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    // 返回接口
    protected void onBack() {
        finish();
    }

    /**
     * Called by the title bar's left button and closes the screen.
     */
    public void onClick() {
        onBack();
    }

    public void onClickListener(int item, LorreTixEntity entity) {
        // The entry is told apart by its title text, compared without regard to case.
        if (((LorreTixNoticeListEntity)entity).title.equalsIgnoreCase("评论回复")) {
            startActivity(new Intent(this, CommentReplyActivity.class));
        } else {
            String user_encode_id = ((LorreTixNoticeListEntity)entity).user_encode_id;
            String nickname = ((LorreTixNoticeListEntity)entity).title;
            // The conversation screen receives the user's encoded id and the entry's title as
            // nickname.
            startActivity(new Intent(this, AllTalkListActivity.class).putExtra("user_encode_id",
                    user_encode_id).putExtra("nickname", nickname));
        }

    }

}
