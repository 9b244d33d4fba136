/*
 * Loads images by URL through three stores: a memory map of soft references keyed by the MD5 of
 * the URL, a cache file of the same name under the storage path, and a download on a new thread. A
 * hit in either cache is returned directly. On a miss, loadDrawable returns null and the
 * downloaded drawable arrives later through ImageCallback, on the thread that called loadDrawable.
 */
package com.lorretix.apps.parenting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.lorretix.apps.parenting.config.LorretixConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	/**
	 * Synchronized because download threads add entries while callers read them; soft references
	 * let the garbage collector drop cached images when memory is short.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * The Handler is created here, so this must run on a thread with a Looper, and
	 * callback.imageLoaded then runs on that same thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final Context context, final boolean isSaveIcon, final ImageCallback callback) {
		final String md5Url = Md5Util.md5(imageUrl);
		if (imageCache.containsKey(md5Url)) { // 先从缓存中获取数据
			SoftReference<Drawable> softReference = imageCache.get(md5Url);
			// A cleared reference falls through to the disk and network steps rather than
			// returning null.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		if (FolderOper.isExistSdcard(context)) {
			File savePhoto = new File(LorretixConstants.STORAGE_PATH + "/.lorretix/parenting/cache/" + md5Url);
			if (savePhoto.exists()) {
				Bitmap bitMap = BitmapFactory.decodeFile(savePhoto.getAbsolutePath());
				// A disk hit is decoded on the calling thread and is not added to the memory map.
				return new BitmapDrawable(bitMap);
			}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callback.imageLoaded((Drawable) msg.obj, imageUrl);
			}
		};
		if (!imageCache.containsKey(imageUrl)) { // 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
			new Thread() {
				@Override
				public void run() {
					System.out.println(">>>>>>>");
					// The result may be null on failure; it is still stored and passed to the
					// callback, and a later call finds the empty reference and tries again.
					Drawable drawable = loadImageFromUrl(imageUrl, md5Url, context, isSaveIcon);
					// 管理内存中图像数据，这里的具体方法是使用SoftReference来解决问题
					imageCache.put(md5Url, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
		}
		return null;
	}

	protected Drawable loadImageFromUrl(String imageUrl, Context context, boolean isSaveIcon) {
		return loadImageFromUrl(imageUrl, Md5Util.md5(imageUrl), context, isSaveIcon);
	}

	/**
	 * Returns null for the literal strings "null" or "" or on any exception; when isSaveIcon is
	 * true and an SD card exists, a decoded image is also written as a quality-100 PNG named
	 * savePhotoName in the cache folder.
	 */
	protected Drawable loadImageFromUrl(final String imageUrl, final String savePhotoName, Context context, final boolean isSaveIcon) {
		Drawable drawable = null;
		try {
			if (imageUrl.equals("null") || imageUrl.equals("")) {
				return drawable;
			} else {
				HttpURLConnection httpcon = (HttpURLConnection) new URL(imageUrl).openConnection();
				// Only connecting is bounded, at 20 seconds; no read timeout is set.
				httpcon.setConnectTimeout(20 * 1000);
				InputStream is = httpcon.getInputStream();
				try {
					drawable = Drawable.createFromStream(is, "src");
				} finally {
					is.close();
					httpcon.disconnect();
				}
				// 图片不为空的时候保存到本地
				if (drawable != null && isSaveIcon == true) {
					if (FolderOper.isExistSdcard(context)) {
						try {
							FolderOper.createSDCardDir("/.lorretix/parenting/cache/");
						} catch (Exception e) {
							e.printStackTrace();
						}
						File savePhoto = new File(LorretixConstants.STORAGE_PATH + "/.lorretix/parenting/cache/" + savePhotoName);
						// A decoded drawable that is not a BitmapDrawable throws here and ends in
						// the catch below, giving null.
						BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
						Bitmap bitMap = bitmapDrawable.getBitmap();
						try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savePhoto))) {
							bitMap.compress(Bitmap.CompressFormat.PNG, 100, bos);
							bos.flush();
						}
					}
				}
			}
		} catch (Exception e) {
			// Deleting the file for this name keeps a partly written PNG from being decoded later
			// by loadDrawable.
			File savePhoto = new File(LorretixConstants.STORAGE_PATH + "/.lorretix/parenting/cache/" + savePhotoName);
			if (savePhoto.exists()) {
				savePhoto.delete();
			}
			e.printStackTrace();
			drawable = null;
		}
		return drawable;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
