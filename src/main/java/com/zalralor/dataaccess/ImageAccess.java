/*
 * Downloads and decodes a bitmap on the calling thread. Android forbids network access on the main
 * thread, so callers must run this elsewhere.
 */
package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageAccess {
	public static final String TAG = ImageAccess.class.getName();
	private static final ImageAccess instance = new ImageAccess();

	public static ImageAccess get() {
		return instance;
	}

	/**
	 * Null when the image cannot be fetched or decoded.
	 */
	public Bitmap getImage(String url) {
		// The stream is closed on every path. A malformed URL is also an IOException and yields
		// null. decodeStream itself returns null for data it cannot decode.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, url, e);
			return null;
		}
	}
}
