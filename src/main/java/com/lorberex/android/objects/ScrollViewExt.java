package com.lorberex.android.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a ScrollViewListener, together with the "more
 * info" button and its touch listener given in setScrollViewListener.
 */
public class ScrollViewExt extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private ImageView moreInfosButton;
	private WatchDetailsMoreOnTouchListener moreOnTouchListener;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener, ImageView moreInfosButton,
			WatchDetailsMoreOnTouchListener moreOnTouchListener) {
		this.scrollViewListener = scrollViewListener;
		this.moreInfosButton = moreInfosButton;
		this.moreOnTouchListener = moreOnTouchListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// setScrollViewListener must have been called before the view can scroll.
		scrollViewListener.onScrollChanged(this, x, y, oldx, oldy, moreInfosButton, moreOnTouchListener);
	}

}
