/*
 * View setup helpers. One sets a window flag; the other downloads a background image on a worker
 * thread and sets it on the UI thread.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalralor.dataaccess.ImageAccess;

public class ViewBuilder {

	/**
	 * Dithering goes with the RGBA_8888 window format the screens set.
	 */
	public static void setWindowFlags(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	/**
	 * Call this on the main thread so that onPostExecute also runs there. A failed download leaves
	 * the view's current image in place.
	 */
	public static void backgroundImage(String url, final ImageView imageView) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return ImageAccess.get().getImage(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null && imageView != null)
					imageView.setImageBitmap(result);
			}
		}.execute(url);
	}
}
