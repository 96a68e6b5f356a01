package com.lorberex.android.objects;

import android.widget.ImageView;

public interface ScrollViewListener {

	/**
	 * Receives scroll changes together with the more-info button and touch listener that go with
	 * them.
	 */
	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx,
            int oldy, ImageView moreInfosButton, WatchDetailsMoreOnTouchListener listener);
	
}
