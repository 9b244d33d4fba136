/*
 * Loads a downsampled preview of an image file, lets the user rotate it in 90° steps, and returns
 * the chosen angle to the caller through setResult. The file itself is never changed; each
 * rotation draws a new rotated copy of the single decoded bitmap. Back returns RESULT_CANCELED
 * with no data.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorretix.apps.parenting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the photo at "img_url"; each tap on the rotate button turns it 90° more, and OK returns
 * the total turn as "img_rotate" (degrees, int).
 */
public class ModifyImageViewActivity extends Activity implements View.OnClickListener {
	private ImageView mImageView;
	private Bitmap mBitmap;
	private int mRotate = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyimage_activity);
		mImageView = (ImageView) findViewById(R.id.img_image);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		String path = getIntent().getStringExtra("img_url");
		// Only a preview: the photo is decoded at most about 800 pixels on its longer side.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// sample doubles while the longer side divided by it is above 800; for 3264×2448 the
		// quotients are 3264, 1632, 816 and then 408, so sample ends at 8.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 800) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		mBitmap = BitmapFactory.decodeFile(path, opts);
		mImageView.setImageBitmap(mBitmap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.btn_right) {
			// The angle wraps at 360, so four taps return to 0; it is the total turn from the
			// original, not a step.
			mRotate = (mRotate + 90) % 360;
			// If the file couldn't be decoded, mBitmap is null, and a tap only updates the angle
			// that OK returns.
			if (mBitmap != null) {
				Matrix matrix = new Matrix();
				// The rotation is always applied to mBitmap, the unrotated decode, so turns don't
				// stack on earlier rotated copies.
				matrix.postRotate(mRotate);
				mImageView.setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
						mBitmap.getHeight(), matrix, true));
			}
		} else if (v.getId() == R.id.btn_ok) {
			Intent data = new Intent();
			data.putExtra("img_rotate", mRotate);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
