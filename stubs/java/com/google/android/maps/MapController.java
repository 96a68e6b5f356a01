// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
// Only the type of the old (v1) add-on is named by the app; no instance is ever made.
package com.google.android.maps;

/**
 * Camera control of the old map add-on. It only remembers the centre it is given.
 */
public class MapController {

	private GeoPoint center;

	public void setCenter(GeoPoint point) {
		center = point;
	}
}
