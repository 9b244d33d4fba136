/*
 * Feeds a ListView from a list of notice entities, building each row from the notice_list layout
 * and reusing recycled rows through a ViewCache kept as the row's tag. An icon first shows its
 * local drawable id. When the entry has a URL, AsyncImageLoader supplies the image either as its
 * return value or later through a callback, which finds the ImageView in the ListView by its URL
 * tag.
 */
package com.lorretix.apps.comm.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.apps.comm.view.entity.LorreTixNoticeListEntity;
import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.util.AsyncImageLoader;

import java.util.List;

/**
 * 消息列表适配器: 每行为图标、标题、内容和未读数(为 0 时隐藏)
 */
public class LorreTixMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<LorreTixNoticeListEntity> mList;
	/**
	 * Searched in the image callback, because the row that asked for an image may show another
	 * entry by the time the image arrives.
	 */
	private ListView mListView;
	private AsyncImageLoader mAsyncImageLoader;

	public LorreTixMessageAdapter(Context context, List<LorreTixNoticeListEntity> list, ListView listView) {
		mContext = context;
		mList = list;
		mListView = listView;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.notice_list, null);
			viewCache = new ViewCache();
			viewCache.icon = (ImageView) convertView.findViewById(R.id.notice_imageview);
			viewCache.title = (TextView) convertView.findViewById(R.id.notice_textView1);
			viewCache.msg = (TextView) convertView.findViewById(R.id.notice_textview2);
			viewCache.num = (TextView) convertView.findViewById(R.id.notice_textview3);
			convertView.setTag(viewCache);
		} else {
			// A recycled row already holds its ViewCache, so the findViewById lookups are not
			// repeated.
			viewCache = (ViewCache) convertView.getTag();
		}
		LorreTixNoticeListEntity entity = mList.get(position);

		viewCache.title.setText(entity.title);
		viewCache.msg.setText(entity.msg);
		if (entity.num > 0) {
			viewCache.num.setText(String.valueOf(entity.num));
			viewCache.num.setVisibility(View.VISIBLE);
		} else {
			viewCache.num.setVisibility(View.GONE);
		}

		ImageView icon = viewCache.icon;
		// Tagging the icon with its URL lets the callback find it only while it still shows this
		// entry; a reused row gets the new entry's tag.
		icon.setTag(entity.bitmapUrl);
		// The icon is reset before loading so a recycled row never keeps the previous entry's
		// picture; a bitmap of 0 leaves it blank until a network image arrives.
		if (entity.bitmap != 0) {
			icon.setImageResource(entity.bitmap);
		} else {
			icon.setImageDrawable(null);
		}
		if (entity.bitmapUrl != null && entity.bitmapUrl.length() > 0) {
			// 图片下载完成时该行可能已被复用, 按 URL 标签重新找到图标
			Drawable cacheImage = mAsyncImageLoader.loadDrawable(entity.bitmapUrl, mContext, true,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is shown at once, without waiting for the callback.
			if (cacheImage != null) {
				icon.setImageDrawable(cacheImage);
			}
		}
		return convertView;
	}

	static class ViewCache {
		ImageView icon;
		TextView title;
		TextView msg;
		TextView num;
	}
}
