/*
 * On each broadcast, checks again whether the GPS and network location providers are on and tells
 * every registered listener. Listeners sit in one static list shared by all receiver instances, so
 * they can register before any receiver exists.
 */
package com.lorberex.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;

/**
 * Broadcast Receiver class that get informed when the GPS status become enable or disable
 *
 */
public class GPSStatusChangeReceiver extends BroadcastReceiver {
	static ArrayList<OnGpsStatusChangedListener> arrOnGpsStatusChangedListener = new ArrayList<OnGpsStatusChangedListener>();
	private LocationManager locationManager;
	public interface OnGpsStatusChangedListener {

		public void onGpsBecomeEnable();
		public void onGpsBecomeDisable();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(locationManager==null) locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		//Re get the status of the location
		boolean gpsIsActive = false;
		try{ gpsIsActive = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception e){}
		boolean networkIsActive = false;
		try{
			networkIsActive = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(Exception e){}
		// A check that throws counts as off. Disable fires only when both providers are off,
		// enable when either is on, and one fires on every broadcast, not only on a change.
		if(!gpsIsActive && !networkIsActive){
			// Walking from the end lets a listener remove itself during its callback without
			// shifting entries still to visit.
			if(arrOnGpsStatusChangedListener != null) for(int i = arrOnGpsStatusChangedListener.size()-1 ; i>=0; i--) arrOnGpsStatusChangedListener.get(i).onGpsBecomeDisable(); 
		}else{
			if(arrOnGpsStatusChangedListener != null) for(int i = arrOnGpsStatusChangedListener.size()-1 ; i>=0; i--) arrOnGpsStatusChangedListener.get(i).onGpsBecomeEnable();
		}
	}
	public static void setOnGpsStatusChangedListener(OnGpsStatusChangedListener listener){
		// A listener added twice is called twice, and each remove call drops one occurrence.
		arrOnGpsStatusChangedListener.add(listener);
	}
	public static void clearOnGpsStatusChangedListener(OnGpsStatusChangedListener listener){
		arrOnGpsStatusChangedListener.remove(listener);
	}
}
