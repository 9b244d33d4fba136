/*
 * Loads images from the app's assets and keeps them in a memory cache keyed by Md5Util.md5 of the
 * url. The cache holds soft references, so the garbage collector can reclaim them. On a cache hit
 * the drawable is returned at once. Otherwise a background thread decodes the asset, stores it,
 * and posts it to a Handler, so the callback runs on the calling thread's Looper.
 */
package com.lorretix.apps.parenting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCacheLoader 
{
	/**
	 * The caller's thread and the loader threads both touch this map, so it is synchronized.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public Drawable loadDrawable(
			final String imageUrl,
			final Context context,
			final ImageCallback callback) 
	{
		
		final String md5Url = Md5Util.md5(imageUrl);
		if (imageCache.containsKey(md5Url)) 
		{
			SoftReference<Drawable> softReference = imageCache.get(md5Url);
			// The soft reference may have been cleared under memory pressure, in which case the
			// image is loaded again.
			if (softReference.get() != null) 
			{
				return softReference.get();
			}
		}

		final Handler handler = new Handler() 
		{
			public void handleMessage(Message message) 
			{
				// The callback receives the hashed key, not the original url.
				callback.imageLoaded((Drawable) message.obj, md5Url);
			}
		};

		if (!imageCache.containsKey(imageUrl)) 
		{
			new Thread() 
			{
				public void run() 
				{
					Drawable drawable = loadImageFromUrl(imageUrl, context);
					imageCache.put(md5Url, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
		}
		// Null means the image is pending and will arrive through the callback.
		return null;
	}

	protected Drawable loadImageFromUrl(String url, Context context) 
	{
		Drawable bd = null;

		InputStream stream = null;

		try 
		{
			
			// The url is a path inside the assets folder, under htmls/.
			stream = context.getAssets().open("htmls/" + url);

			Bitmap bm = BitmapFactory.decodeStream(stream);

			bd = new BitmapDrawable(bm);

			stream.close();

		} 
		catch (Exception e) 
		{
			ExceptionUtil.catchException(e, context);
			// On any failure this returns null, and the loader thread also caches and delivers
			// that null.
			bd = null;
		}

		return bd;
	}

	public interface ImageCallback 
	{
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
