/*
 * Fills each row of a pull-to-refresh list with one Yuesao's name, age, hometown, specialty,
 * experience, salary and head image. Paging and loading belong to AbstractPageableAdapter, which
 * receives the handler and both layout ids. This class only builds the row views. Row views are
 * recycled, and each carries a ViewCache tag so its child views are found once. Head images come
 * through AsyncImageLoader, and the list view is kept so a finished load can find the image view
 * tagged with its path.
 */
package com.lorretix.apps.parenting.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.model.Base;
import com.lorretix.apps.parenting.model.Yuesao;
import com.lorretix.apps.parenting.ui.page.AbstractDataLoaderHandler;
import com.lorretix.apps.parenting.ui.page.AbstractPageableAdapter;
import com.lorretix.apps.parenting.ui.widget.PullToRefreshListView;
import com.lorretix.apps.parenting.util.AsyncImageLoader;

public class YuesaoListAdapter extends AbstractPageableAdapter<Base> {
	private Context mContext= null;
	private PullToRefreshListView mListView = null;
	private AsyncImageLoader mAsyncImageLoader = null;
	
	/**
	 * The context is kept for inflating rows and the list view for finding tagged image views when
	 * a load finishes; the handler and layout ids go only to the superclass.
	 */
	public YuesaoListAdapter(PullToRefreshListView listView, Context context, int onLoaderLayoutId, int onReloadLayoutId, AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, onLoaderLayoutId, onReloadLayoutId, handler);
		
		mContext = context;
		mListView = listView;
		mAsyncImageLoader = new AsyncImageLoader();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A given convertView is reused with the ViewCache stored in its tag when first inflated,
		// so a new row is inflated only when none can be recycled.
		ViewCache viewCache = null;
		View v = convertView;
		
		if (v == null) {
			v = View.inflate(mContext, R.layout.yuesao_list_item, null);
			viewCache = new ViewCache(v);
	        v.setTag(viewCache);
		} else {
			viewCache = (ViewCache)v.getTag();
		}
		
		// Every item shown here must be a Yuesao, since the cast throws ClassCastException for any
		// other Base.
		Yuesao yuesao = (Yuesao) getItem(position);
		
		TextView name = viewCache.getName();
		name.setText(yuesao.name);
		
		TextView age = viewCache.getAge();
		// Age is printed as the number followed by 岁, so 28 becomes 28岁.
		age.setText(new StringBuilder(String.valueOf(yuesao.age)).append("岁").toString());
		
		TextView hometown = viewCache.getHometown();
		hometown.setText("籍贯:" + yuesao.home);
		
		TextView expert_in = viewCache.getExpertIn();
		expert_in.setText(yuesao.expertIn);
		
		TextView experience = viewCache.getExperience();
		experience.setText("经验:" + yuesao.experience);
		
		TextView salary = viewCache.getSalary();
		// A salary of 5000 shows as 薪酬:5000元/月.
		salary.setText("薪酬:" + yuesao.salary +"元/月");
		
		ImageView head = viewCache.getHead();
		// Tagging the image view with its path lets the callback find it by tag; a recycled row
		// takes the new path, so a late load for its old path no longer matches it.
		head.setTag(yuesao.imagePath);
		Drawable cacheImage = mAsyncImageLoader.loadDrawable(yuesao.imagePath, mContext, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Looking up by tag rather than using head means the drawable only reaches a row
				// still showing this path; nothing happens if no such view is found or the
				// drawable is null.
				ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && null != imageDrawable) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}					
		});
		
		if(cacheImage != null) {
			head.setImageDrawable(cacheImage);
		} else {
			// A recycled row drops the image of the nurse it showed before.
			head.setImageDrawable(null);
		}
		
	
		// 设置List选择效果
		v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_selector_background));
		
		return v;
	}
	
	/**
	 * Holds one row's child views, each found with findViewById on the first call to its getter
	 * and then kept, so a recycled row skips repeated lookups.
	 */
	class ViewCache {
		private View baseView = null;
		private ImageView head = null;
		private TextView name = null;
		private TextView age = null;
		private TextView hometown = null;
		private TextView experience = null;
		private TextView salary = null;
		private TextView expert_in = null;
		
		public ViewCache(View v) {
			baseView = v;
		}
		
		public TextView getName() {
			if(name == null) {
				name = (TextView)baseView.findViewById(R.id.txt_name);
			}
			return name;
		}
		
		public ImageView getHead() {
			if(head == null) {
				head = (ImageView)baseView.findViewById(R.id.img_head);
			}
			return head;
		}
		
		public TextView getAge() {
			if(age == null) {
				age = (TextView)baseView.findViewById(R.id.txt_age);
			}
			return age;
		}
		
		public TextView getHometown() {
			if(hometown == null) {
				hometown = (TextView)baseView.findViewById(R.id.txt_hometown);
			}
			return hometown;
		}
		
		public TextView getExperience() {
			if(experience == null) {
				experience = (TextView)baseView.findViewById(R.id.txt_experience);
			}
			return experience;
		}
		
		public TextView getSalary() {
			if(salary == null) {
				salary = (TextView)baseView.findViewById(R.id.txt_salary);
			}
			return salary;
		}
		
		public TextView getExpertIn() {
			if(expert_in == null) {
				expert_in = (TextView)baseView.findViewById(R.id.txt_expert_in);
			}
			return expert_in;
		}
	}
}
