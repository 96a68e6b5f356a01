// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
// It draws no map: a plain surface with the markers placed where the camera puts them.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A view that holds one GoogleMap. Its markers are child views; a tap on a marker goes to the
 * map's marker listener, a tap elsewhere to its map click listener.
 */
public class MapView extends FrameLayout {

	private final GoogleMap map;
	/**
	 * Where the last touch went, for the map click listener; NaN when no touch led to the click.
	 */
	float touchX = Float.NaN;
	float touchY = Float.NaN;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		map = new GoogleMap(this);
	}

	public GoogleMap getMap() {
		return map;
	}

	/*
	 * The stand-in holds nothing that follows the lifecycle, so these calls have nothing to do.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.placeMarkers(right - left, bottom - top);
	}
}
