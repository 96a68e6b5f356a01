// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map of a MapView: keeps the camera (centre and zoom), the markers and the click listeners
 * it is given. Points are placed on screen with the Web Mercator projection, the camera's centre
 * in the middle of the view.
 */
public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/**
	 * Width of the whole world at zoom 0, in pixels; each zoom level doubles it.
	 */
	private static final double WORLD_SIZE = 256;

	private final MapView mapView;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 0;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	/**
	 * Each marker's view in the MapView and the point it stands on.
	 */
	private final Map<View, LatLng> markers = new LinkedHashMap<View, LatLng>();

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
			zoom = update.zoom;
		} else {
			double[] centre = toWorld(target);
			target = fromWorld(centre[0] + update.xPixel, centre[1] + update.yPixel);
		}
		mapView.requestLayout();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * The point reported is the one under the last touch, or the camera's centre when the click
	 * came without a touch.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLng point = target;
				if (!Float.isNaN(mapView.touchX)) {
					point = fromScreen(mapView.touchX, mapView.touchY, mapView.getWidth(), mapView.getHeight());
				}
				mapView.touchX = Float.NaN;
				mapView.touchY = Float.NaN;
				onMapClickListener.onMapClick(point);
			}
		});
	}

	/**
	 * The marker is shown as an image view of its icon, its bottom centre on its point.
	 */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker();
		ImageView markerView = new ImageView(mapView.getContext());
		markerView.setImageResource(options.getIcon().getResourceId());
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.put(markerView, options.getPosition());
		mapView.addView(markerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	/**
	 * Called by the MapView after each layout to put the marker views where the camera shows
	 * their points.
	 */
	void placeMarkers(int width, int height) {
		for (Map.Entry<View, LatLng> entry : markers.entrySet()) {
			View markerView = entry.getKey();
			double[] point = toScreen(entry.getValue(), width, height);
			int left = (int) Math.round(point[0]) - markerView.getMeasuredWidth() / 2;
			int top = (int) Math.round(point[1]) - markerView.getMeasuredHeight();
			markerView.layout(left, top, left + markerView.getMeasuredWidth(), top + markerView.getMeasuredHeight());
		}
	}

	private double[] toScreen(LatLng point, int width, int height) {
		double[] world = toWorld(point);
		double[] centre = toWorld(target);
		return new double[] { world[0] - centre[0] + width / 2.0, world[1] - centre[1] + height / 2.0 };
	}

	private LatLng fromScreen(float x, float y, int width, int height) {
		double[] centre = toWorld(target);
		return fromWorld(centre[0] + x - width / 2.0, centre[1] + y - height / 2.0);
	}

	/**
	 * The point's place on the world map at the current zoom, in pixels from its top left corner.
	 */
	private double[] toWorld(LatLng point) {
		double size = WORLD_SIZE * Math.pow(2, zoom);
		double sinLatitude = Math.sin(Math.toRadians(point.latitude));
		double x = (point.longitude + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * size;
		return new double[] { x, y };
	}

	private LatLng fromWorld(double x, double y) {
		double size = WORLD_SIZE * Math.pow(2, zoom);
		double longitude = x / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(latitude, longitude);
	}
}
