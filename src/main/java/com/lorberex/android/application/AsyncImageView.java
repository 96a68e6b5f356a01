package com.lorberex.android.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that downloads its picture from a URL off the UI thread, through the bitmap cache
 * of OmegaAndroid. The image given in the layout is shown while loading and when a load fails.
 * The view's tag is left to the caller.
 */
public class AsyncImageView extends ImageView {

	private static final String TAG = "AsyncImageView";

	/**
	 * Called on the UI thread once the image of the current URL has loaded or failed to load.
	 */
	public interface OnImageLoadedListener {
		public boolean onImageLoaded(boolean success);
	}

	private final Drawable placeholder;
	private OnImageLoadedListener onImageLoadedListener;
	private ImageLoaderTask currentTask;
	/**
	 * Result of the load of the current URL, null while it is still running. Kept so that a
	 * listener set after the load finished still hears of it.
	 */
	private Boolean loadResult;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		placeholder = getDrawable();
	}

	/**
	 * Starts loading url. A load still running for an earlier URL is given up, and its result is
	 * dropped.
	 */
	public void setImageUrl(String url) {
		if (currentTask != null) {
			currentTask.cancel(false);
			currentTask = null;
		}
		loadResult = null;

		Bitmap cached = getApplication().getCachedBitmap(url);
		if (cached != null) {
			setImageBitmap(cached);
			onLoadFinished(true);
		}
		else {
			setImageDrawable(placeholder);
			currentTask = new ImageLoaderTask(url);
			// The pool lets the thumbnails of a page load side by side, without holding up the
			// app's other tasks on the serial executor.
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * If the current load has already finished, the listener is told at once.
	 */
	public void setOnImageLoadedListener(OnImageLoadedListener listener) {
		onImageLoadedListener = listener;
		if (listener != null && loadResult != null) {
			listener.onImageLoaded(loadResult);
		}
	}

	private OmegaAndroid getApplication() {
		return (OmegaAndroid) getContext().getApplicationContext();
	}

	private void onLoadFinished(boolean success) {
		loadResult = success;
		if (onImageLoadedListener != null) {
			onImageLoadedListener.onImageLoaded(success);
		}
	}

	private class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

		private final String url;

		ImageLoaderTask(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(url).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Cannot load " + url + ": " + e);
			}
			if (bitmap != null) {
				getApplication().putCachedBitmap(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A task replaced by a later setImageUrl is cancelled, so it never gets here; the
			// identity check covers a result already queued when it was replaced.
			if (currentTask != this) {
				return;
			}
			currentTask = null;
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
			onLoadFinished(bitmap != null);
		}
	}
}
