package com.lorberex.android.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Application class: installs the HTTP response cache once per process and keeps the in-memory
 * cache of the bitmaps loaded by AsyncImageView, keyed by URL.
 */
public class OmegaAndroid extends Application {

	private LruCache<String, Bitmap> bitmapCache;

	@Override
	public void onCreate() {
		super.onCreate();

		HTTPCache.install(this, HTTPCache.MAXSIZE_AUTO, null);

		// An eighth of the memory the VM may use, counted in kilobytes of bitmap data.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	Bitmap getCachedBitmap(String url) {
		return bitmapCache.get(url);
	}

	void putCachedBitmap(String url, Bitmap bitmap) {
		bitmapCache.put(url, bitmap);
	}

	/**
	 * Empties the bitmap cache; called when a gallery of AsyncImageViews is left.
	 */
	public void evictAll() {
		bitmapCache.evictAll();
	}
}
