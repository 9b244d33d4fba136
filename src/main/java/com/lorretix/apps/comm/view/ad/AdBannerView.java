/*
 * Shows banners fetched in the background as an endlessly looping, auto-advancing Gallery with a
 * row of radio marks, and opens a detail screen on tap. Only the (Context, String) constructor
 * builds the layout, and creating the adapter there starts the fetch for the given birthday. On a
 * status-0 result with items, onPostExecute fills dataList, adds one mark per banner, shows the
 * view, jumps to a middle position and starts the Runnable, which advances the selection every
 * four seconds until detory removes it.
 */
package com.lorretix.apps.comm.view.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lorretix.apps.comm.tools.LorretixLog;
import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.HospitalController;
import com.lorretix.apps.parenting.model.Banner;
import com.lorretix.apps.parenting.ui.AdvertiseActivity;
import com.lorretix.apps.parenting.ui.TopicActivity;
import com.lorretix.apps.parenting.util.AsyncImageLoader;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AdBannerView extends RelativeLayout implements AdapterView.OnItemClickListener {

	/**
	 * Sent along with the birthday on each banner request.
	 */
	private static final String appId = "parenting";

	private static final long AD_RUN_INTEVAL = 4000;

	private Context mContext;
	private ArrayList<Banner> dataList;
	private Gallery mGallery;
	/**
	 * Passed to getBannerList to choose which banners come back.
	 */
	private String mBirthday;

	private RadioGroup mRadioGroup;
	// 从中间位置开始，便于循环滚动
	private int showIndex = 1073741823;

	private AdvGalleryAdapter mAdapter;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Only calls super: no layout, adapter, loader or fetch is set up.
	 */
	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdBannerView(Context context, String birthday) {
		super(context);

		this.mBirthday = birthday;
		this.mContext = context;
		asyncImageLoader = new AsyncImageLoader();
		View adView = View.inflate(mContext, R.layout.ad_banner_view, null);
		adView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		mRadioGroup = (RadioGroup) adView.findViewById(R.id.ad_gallery_mark);
		mGallery = (Gallery) adView.findViewById(R.id.ad_gallery);

		addView(adView);

		// Stays hidden until onPostExecute receives at least one banner.
		setVisibility(View.GONE);

		// Creating the adapter launches the fetch; mGallery and mRadioGroup are assigned first
		// because onPostExecute uses them.
		mAdapter = new AdvGalleryAdapter(mContext, mGallery);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Keeps the virtual Gallery position for the auto-scroll and maps it to a real
				// banner index for the mark, e.g. position 1073741825 with 3 banners gives
				// 1073741825 % 3 = 2; that index is also a RadioButton id.
				showIndex = position;
				mRadioGroup.check(showIndex % mAdapter.getDataList().size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		mGallery.setOnItemClickListener(this);
	}

	private Handler mHandler = new Handler();
	/**
	 * Steps the selection forward with animation and reposts itself, so one post keeps it running.
	 * With 3 banners, 1073741823 % 3 = 0 moves to 1073741824 % 3 = 1. At Integer.MAX_VALUE it
	 * resets to the start value instead of overflowing.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (showIndex == Integer.MAX_VALUE) {
					showIndex = 1073741823;
				} else {
					showIndex++;
				}
				mGallery.setSelection(showIndex, true);
				mHandler.postDelayed(runnable, AD_RUN_INTEVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private void runAd() {
		mHandler.postDelayed(runnable, AD_RUN_INTEVAL);
	}

	/**
	 * Removing the pending post breaks the self-reposting chain.
	 */
	private void stopAd() {
		mHandler.removeCallbacks(runnable);
	}

	/**
	 * Without this the Runnable keeps reposting every four seconds.
	 */
	public void detory() {
		stopAd();
	}

	private class AdvGalleryAdapter extends BaseAdapter {
		public AdvGalleryAdapter(Context context, Gallery currGallery) {

			new MAsyncTask().execute();
		}

		@Override
		public int getCount() {
			// A near-endless count lets the Gallery scroll on in either direction; zero while no
			// banners are loaded.
			if (dataList != null && dataList.size() > 0)
				return Integer.MAX_VALUE;
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call makes a new ImageView; the URL tag lets the load callback find whichever
			// view currently shows that URL.
			final ImageView imageView = new ImageView(mContext);

			Banner banner = dataList.get(position % dataList.size());
			String curr_URL = banner.imgUrl;
			imageView.setTag(curr_URL);

			// A non-null return is shown at once; on null the placeholder is used, and the
			// callback later fills the view found by its URL tag.
			Drawable cachedImage = asyncImageLoader.loadDrawable(curr_URL,
					mContext, true, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) mGallery
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
								notifyDataSetChanged();
							}
						}
					});
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			} else {
				imageView.setImageResource(R.drawable.ads_empty_bg);
			}

			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		public ArrayList<Banner> getDataList() {
			return dataList;
		}

		private class MAsyncTask extends AsyncTask<Void, Integer, DataResult> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected DataResult doInBackground(Void... arg0) {
				try {

					// Runs off the UI thread; an exception is logged and turned into a DataResult
					// carrying the error text.
					return HospitalController.getBannerList(mBirthday, appId);

				} catch (Exception e) {
					LorretixLog.e("Load ad faild.", e);
					DataResult result = new DataResult();
					result.error = ExceptionUtil.printException(e).toString();
					return result;
				}
			}

			@Override
			protected void onPostExecute(DataResult result) {
				// Only status 0 reads data; any other result leaves the view hidden.
				if (result.status == 0) {
					dataList = (ArrayList<Banner>) result.data;
					if (dataList.size() > 0) {
						notifyDataSetChanged();

						setVisibility(View.VISIBLE);
						for (int i = 0; i < dataList.size(); i++) {
							RadioButton rb = new RadioButton(mContext);

							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							rb.setLayoutParams(lp);
							rb.setId(i);
							rb.setButtonDrawable(R.drawable.ad_gallery_mark_selector);
							rb.setClickable(false);
							mRadioGroup.addView(rb);
						}
						// Starts on the first banner in the middle, so the loop turns both ways.
						mGallery.setSelection(showIndex - showIndex % dataList.size());
						// With 2 banners, 1073741823 % 2 = 1, so the selection above is
						// 1073741822, a multiple of 2 and so banner 0, matching this mark.
						mRadioGroup.check(0);
						runAd();
					}

				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}
		}
	}

	/**
	 * Only positions 1 to 4 send an analytics event; others send nothing.
	 */
	private void setEvent(int pos) {
		switch (pos) {
		case 1:
			MobclickAgent.onEvent(mContext, "banner_1");
			break;
		case 2:
			MobclickAgent.onEvent(mContext, "banner_2");
			break;
		case 3:
			MobclickAgent.onEvent(mContext, "banner_3");
			break;
		case 4:
			MobclickAgent.onEvent(mContext, "banner_4");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Wraps the virtual position, e.g. 1073741824 with 3 banners gives p = 1, logged as
		// banner_2.
		int p = position % dataList.size();
		setEvent(p + 1);
		Banner banner = dataList.get(p);
		String url = banner.url;
		String topicId = String.valueOf(banner.topicId);
		// selectType 2 opens the URL in AdvertiseActivity, 1 opens TopicActivity with the topic id
		// as a string; any other value only logs the event.
		if (banner.selectType == 2) {
			Intent mIntent = new Intent(mContext, AdvertiseActivity.class);
			mIntent.putExtra("url", url);
			mIntent.putExtra("type", 0);
			mIntent.putExtra("title", "详情");
			mContext.startActivity(mIntent);
		} else if (banner.selectType == 1) {
			mContext.startActivity(new Intent(mContext, TopicActivity.class)
					.putExtra("discuz_id", topicId));
		}
	}
}
