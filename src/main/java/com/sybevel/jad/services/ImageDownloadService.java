package com.sybevel.jad.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.sybevel.jad.common.AsyncImageLoader;

/**
 * Downloads a company logo and shows it: execute(String url, ImageView target, Object unused,
 * int requestCode, Activity requester). The view is made VISIBLE once the logo is set. Nothing
 * is reported to the requester (its code-4 handler would start another download).
 */
public class ImageDownloadService extends AsyncTask<Object, Void, Bitmap> {

	private ImageView target;

	@Override
	protected Bitmap doInBackground(Object... args) {
		target = (ImageView) args[1];
		return AsyncImageLoader.download((String) args[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && target != null) {
			target.setImageBitmap(bitmap);
			target.setVisibility(View.VISIBLE);
		}
	}
}
