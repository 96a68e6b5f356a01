/*
 * Drives GpsManager through Robolectric's location manager shadow. setUp switches both providers
 * off, each test turns on the ones it needs, fixes are injected with simulateLocation, and after
 * advances the main looper so that queued fixes and the timeout are delivered. Every call of the
 * result is appended to answers, so its size counts the answers and a null entry marks a timeout.
 */
package com.lorberex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One location request of GpsManager: refused with the providers off, answered once with the first
 * fix, or with null when no fix comes in time.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsManagerTest {

	private Context context;
	private LocationManager locationManager;
	/**
	 * Answers arrive through the main looper, so assertions on this list come after a call of
	 * after.
	 */
	private final List<Location> answers = new ArrayList<Location>();
	private final GpsManager.LocationResult result = new GpsManager.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			answers.add(location);
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@Test
	public void providersOffRefuseTheRequest() {
		assertFalse(new GpsManager().getLocation(context, result));
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		// 30 s is past the 20 s timeout, so an empty list shows that no request and no timer were
		// started.
		after(Duration.ofSeconds(30));
		assertTrue(answers.isEmpty());
	}

	@Test
	public void firstFixOfEitherProviderIsTheOnlyAnswer() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GpsManager gpsManager = new GpsManager();
		assertTrue(gpsManager.getLocation(context, result));

		Location network = fix(LocationManager.NETWORK_PROVIDER, 46.2);
		Location gps = fix(LocationManager.GPS_PROVIDER, 46.3);
		shadowOf(locationManager).simulateLocation(network);
		shadowOf(locationManager).simulateLocation(gps);
		// Both fixes and the 20 s timeout fall inside these 30 s. A single answer means the
		// network fix, injected first, won and the timeout was removed with the listeners;
		// otherwise a null would follow it.
		after(Duration.ofSeconds(30));
		assertEquals(1, answers.size());
		assertEquals(LocationManager.NETWORK_PROVIDER, answers.get(0).getProvider());
		assertEquals(46.2, answers.get(0).getLatitude(), 0);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		// The same manager takes a new request.
		assertTrue(gpsManager.getLocation(context, result));
		shadowOf(locationManager).simulateLocation(gps);
		// ZERO runs what is already queued on the main looper without moving the clock.
		after(Duration.ZERO);
		assertEquals(2, answers.size());
		assertEquals(46.3, answers.get(1).getLatitude(), 0);
	}

	@Test
	public void noFixInTimeIsAnsweredWithNull() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(new GpsManager().getLocation(context, result));
		// 19 s stays under LOCATION_TIMEOUT; one more second reaches the 20000 ms exactly, and the
		// null answer comes.
		after(Duration.ofSeconds(19));
		assertTrue(answers.isEmpty());
		after(Duration.ofSeconds(1));
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		// A fix after the timeout finds no listener left, so the count stays at 1.
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 46.2));
		after(Duration.ZERO);
		assertEquals(1, answers.size());
	}

	private static Location fix(String provider, double latitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(6.14);
		return location;
	}

	/** Runs the main looper as the given time passes. */
	private static void after(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
