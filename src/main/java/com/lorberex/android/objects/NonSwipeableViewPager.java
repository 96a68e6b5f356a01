package com.lorberex.android.objects;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes: pages change only through setCurrentItem. Touches are neither
 * intercepted nor consumed by the pager, so the page contents still receive them.
 */
public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never steals a gesture from a child view.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A gesture no child takes is dropped instead of dragging the pages.
		return false;
	}

}
