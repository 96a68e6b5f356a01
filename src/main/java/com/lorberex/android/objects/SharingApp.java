package com.lorberex.android.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A sharing target shown in the share dialog: its name and the drawable used as its icon.
 */
public class SharingApp {

	private Context context;
	private String applicationName;
	private int applicationIconResId;

	public SharingApp(Context ctx, String name, int drawableResId) {
		this.context = ctx;
		this.applicationName = name;
		this.applicationIconResId = drawableResId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Decodes the icon drawable on every call.
	 */
	public Bitmap getApplicationIconBitmap() {
		return BitmapFactory.decodeResource(context.getResources(), applicationIconResId);
	}

}
