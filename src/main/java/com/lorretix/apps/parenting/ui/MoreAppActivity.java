/*
 * Lists recommended apps fetched from the server and opens a tapped app's URL with a view intent.
 * onCreate wires the back button and calls init, whose background thread fetches the list and
 * posts a DataResult with what 1 to a handler on the main thread. The handler stores the list in
 * myList and installs MyAdatper over it, or swaps the loading view for the empty view. MyAdatper
 * reads myList and builds each row through a ViewCache, loading its icon asynchronously.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.model.AppInfo;
import com.lorretix.apps.parenting.util.AsyncImageLoader;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MoreAppActivity extends Activity implements View.OnClickListener
{
    /**
     * Null until the handler receives a non-empty list; the adapter and item listener read it, so
     * they are installed only after this is set.
     */
    private List<AppInfo> myList = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_app_activity);
        View backButton = findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        init();
    }

    private void init()
    {
        new Thread()
        {
            public void run()
            {
                // Every outcome, including no network and an exception, is posted as a DataResult
                // so the loading view is always replaced.
                Message message = new Message();
                DataResult ret = null;
                try
                {
                    if (LorretixUtil.hasNetwork(MoreAppActivity.this))
                    {
                        ret = LorretixController.getRecommendAppList();
                    }
                    else
                    {
                        ret = new DataResult();
                        ret.message = "亲,您的网络不给力啊";
                        ret.status = -1;
                    }
                }
                catch (Exception e)
                {
                    ret = new DataResult();
                    ret.message = "系统错误";
                    ret.status = -2;
                    // The exception text goes into error, while the handler's failure branch shows
                    // only message.
                    ret.error = ExceptionUtil.printException(e).toString();
                }
                // The handler acts only on what 1.
                message.what = 1;
                message.obj = ret;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread and can change views.
     */
    private Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                DataResult ret = (DataResult)msg.obj;
                switch (ret.status)
                {
                    case 0:
                        List<AppInfo> appsList = (List<AppInfo>)ret.data;

                        // An empty list shows the empty view instead of an empty ListView.
                        if (appsList.size() > 0)
                        {
                            MoreAppActivity.this.myList = appsList;
                            ListView appList = (ListView)findViewById(R.id.layout_apps_list);
                            appList.setAdapter(new MyAdatper());
                            appList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // The clicked position indexes myList directly, matching
                                    // getItemId, which returns the position.
                                    AppInfo info = myList.get(position);
                                    // ACTION_VIEW with the parsed URL lets the system pick the app
                                    // that handles it.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                                }
                            });
                            // Exactly one of loading view, list and empty view is left visible.
                            findViewById(R.id.load).setVisibility(View.GONE);
                            findViewById(R.id.layout_apps_list).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_empty).setVisibility(View.GONE);
                        }
                        else
                        {
                            findViewById(R.id.load).setVisibility(View.GONE);
                            findViewById(R.id.layout_apps_list).setVisibility(View.GONE);
                            findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                        }

                        break;
                    // Non-zero status (-1 no network, -2 exception, or the request's own): the
                    // loading view gives way to the empty view and the message is shown.
                    default:
                        findViewById(R.id.load).setVisibility(View.GONE);
                        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                        Toast.makeText(MoreAppActivity.this, ret.message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_left)
        {
            this.finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private class MyAdatper extends BaseAdapter
    {
        public int getCount()
        {
            return myList.size();
        }

        public Object getItem(int position)
        {
            return myList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each call builds its own loader instance.
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            ViewCache viewCache;
            AppInfo appInfo = (AppInfo)getItem(position);
            // A null convertView means a new row: inflate it and keep its ViewCache as the tag; a
            // recycled row brings its ViewCache back through getTag.
            if (convertView == null)
            {
                convertView = View.inflate(MoreAppActivity.this, R.layout.more_app_list_item, null);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            }
            else
            {
                viewCache = (ViewCache)convertView.getTag();
            }
            TextView title = viewCache.getTitle();
            title.setText(appInfo.title);

            TextView content = viewCache.getContent();
            content.setText(appInfo.desc);

            // Final so the asynchronous callback can set the image after getView returns, while
            // the row still shows the app whose icon it is (tagged with its URL).
            final ImageView appImage = viewCache.getImage();
            // Setting the tag on every bind lets the callback tell which app the row shows now.
            appImage.setTag(appInfo.imgPath);

            Drawable cacheImage = asyncImageLoader.loadDrawable(appInfo.imgPath, MoreAppActivity.this, true,
                    new AsyncImageLoader.ImageCallback()
                    {
                        public void imageLoaded(Drawable imageDrawable, String imageUrl)
                        {
                            // Example: a row bound to app A is recycled for app B, so its tag
                            // becomes B's path; A's late callback has A's URL, the check fails,
                            // and B's row keeps its own icon.
                            if (imageDrawable != null && imageUrl.equals(appImage.getTag()))
                            {
                                appImage.setImageDrawable(imageDrawable);
                            }
                        }
                    });

            if (cacheImage != null)
            {
                appImage.setImageDrawable(cacheImage);
            }
            else
            {
                // The placeholder also clears an icon left by the row's previous app until the
                // callback delivers the new one.
                appImage.setImageResource(R.drawable.icon_bg);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's view and looks up each child view once, on the first call to its getter,
     * keeping it for later binds.
     */
    class ViewCache
    {
        private View baseView;
        private TextView title;
        private ImageView appImage;
        private TextView content;

        public ViewCache(View view)
        {
            baseView = view;
        }

        public TextView getTitle()
        {
            if (title == null)
            {
                title = (TextView)baseView.findViewById(R.id.txt_title);
            }
            return title;
        }

        public TextView getContent()
        {
            if (content == null)
            {
                content = (TextView)baseView.findViewById(R.id.txt_content);
            }
            return content;
        }

        public ImageView getImage()
        {
            if (appImage == null)
            {
                appImage = (ImageView)baseView.findViewById(R.id.icon);
            }
            return appImage;
        }
    }

}
