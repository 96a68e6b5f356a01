/*
 * Drives the store locator of NavigationActivity under Robolectric through drawer row 5. A
 * shadowed LocationManager supplies GPS fixes and a local content server answers store requests.
 * Before every test, setUp starts a fresh activity with GPS on and the network provider off. The
 * tests move between the menu, the stores near a fix, store details, the country, city and store
 * lists, and the map, asserting screen classes, navigation positions and texts. Downloads are
 * awaited with Ui.waitFor, and whileTasksWait holds background tasks behind a latch so the user
 * can leave a screen before its answer arrives.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lorberex.android.R;
import com.lorberex.android.Ui;
import com.lorberex.android.objects.Store;
import com.lorberex.android.parser.ParseStorePlist;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The store locator as a user drives it, against the content server stand-in: the menu, the stores
 * near a GPS fix, their details, browsing by country and city, the map, calls, mails and photos.
 * The user stands in the centre of Geneva; the nearest store is Boutique Geneva Rhone.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

	/**
	 * The user's fix in central Geneva. Every expected distance and the directions URL's saddr
	 * derive from it.
	 */
	private static final double USER_LATITUDE = 46.2044;
	private static final double USER_LONGITUDE = 6.1432;
	/**
	 * Prefix of the image URLs the store plists carry.
	 */
	private static final String IMAGES = "http://www.watch-catalog.example/images/";

	/**
	 * Replaced before each test by setUp, so no test sees another's activity.
	 */
	private NavigationActivity activity;
	private LocationManager locationManager;

	@BeforeClass
	public static void startServer() {
		Ui.server("start");
	}

	@Before
	public void setUp() {
		activity = Ui.start();
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// By default only GPS can give a fix; tests that use the network provider enable it
		// themselves.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@Test
	public void menuOpensBothWaysAndShowsTheNoticeOffline() {
		Ui.drawerRow(activity, 5);
		assertEquals(StoreLocatorFragment.class, Ui.shown(activity).getClass());
		assertEquals(activity.getString(R.string.store_locator_menu_title_header_text), sectionTitle());
		assertTrue(activity.findViewById(R.id.FindStoresButton).isShown());
		assertTrue(activity.findViewById(R.id.BrowseStoresButton).isShown());

		tap(R.id.FindStoresButton);
		assertEquals(StoreNearMeListFragment.class, Ui.shown(activity).getClass());
		// Positions grow by a digit per level: menu 5, near me 52, details 521, map 5211;
		// countries 53, cities 531, stores 5311, map from the store list 53111.
		assertEquals(52, activity.navigationPosition);
		back();
		tap(R.id.BrowseStoresButton);
		assertEquals(StoreLocatorCountriesListFragment.class, Ui.shown(activity).getClass());
		assertEquals(53, activity.navigationPosition);
		// The country list is awaited before going back, so its download has ended before the next
		// step.
		waitForList();
		back();
		assertEquals(StoreLocatorFragment.class, Ui.shown(activity).getClass());

		// With no active network, both buttons show the location notice instead of opening a list,
		// and the menu stays shown.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(R.id.FindStoresButton);
		assertEquals(activity.getString(R.string.location_alert_view_content), notice());
		ok();
		// notice() returns null once OK has dismissed the dialog.
		assertNull(notice());
		tap(R.id.BrowseStoresButton);
		assertEquals(activity.getString(R.string.location_alert_view_content), notice());
		assertEquals(StoreLocatorFragment.class, Ui.shown(activity).getClass());
	}

	@Test
	public void storesNearMeShowTheNearestAsHeaderThenPageByPage() {
		// With GPS disabled and the network provider already off, no provider can give a fix.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Ui.drawerRow(activity, 5);
		tap(R.id.FindStoresButton);
		assertEquals(activity.getString(R.string.location_alert_view_content), notice());
		ok();
		assertEquals(StoreLocatorFragment.class, Ui.shown(activity).getClass());
		// Location on, but no fix comes in time.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(R.id.FindStoresButton);
		assertNull(notice());
		// Twenty seconds of main-looper time with no fix bring up the same notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(activity.getString(R.string.location_alert_view_content), notice());
		ok();

		ListView list = openNearMe();
		assertEquals(activity.getString(R.string.store_locator_menu_title_header_text), sectionTitle());
		// The header shows the nearest store, 0.3 km from the fix, apart from the paged rows.
		assertEquals("0.3 km", text(R.id.FirstOmegaStoreDistanceTextView));
		assertEquals("Rue du Rhone 48\n1204 Geneva\nSwitzerland", text(R.id.FirstOmegaStoreAddressTextView));
		assertEquals("T. +41 22 310 00 01\nF. +41 22 310 00 02", text(R.id.FirstOmegaStoreContactTextView));
		assertEquals("Mon - Fri\nSat\n", text(R.id.FirstOmegaStoreOpenDaysTextView));
		assertEquals("10:00 - 19:00\n10:00 - 17:00\n", text(R.id.FirstOmegaStoreOpenHoursTextView));
		// The header's store image is decoded at 160 pixels wide.
		assertEquals(160, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.FirstOmegaStoreAddressImageView)).getDrawable()).getBitmap().getWidth());
		for (int button : new int[] { R.id.FirstOmegaStoreCallButton, R.id.FirstOmegaStoreShowMapButton, R.id.FirstOmegaStoreEmailButton }) {
			assertTrue(activity.findViewById(button).isShown());
		}

		// getListAdapter counts only the store rows, 4 on the first page, without the header or
		// footer.
		ListAdapter rows = ((ListFragment) Ui.shown(activity)).getListAdapter();
		assertEquals(4, rows.getCount());
		// List positions count the header as 0, so position 1 is the second-nearest store and 4
		// the last of the first page.
		assertRow(list, 1, "4.6 km", "Geneva Airport Store, 1215 Geneva Airport");
		assertRow(list, 4, "113.0 km", "Heritage Workshop, 2300 La Chaux-de-Fonds");

		// list.getAdapter includes the header and footer, so its last position is the footer that
		// loads the next page.
		ListAdapter withFooter = list.getAdapter();
		Ui.tap(withFooter.getView(withFooter.getCount() - 1, null, list));
		// The second page adds five rows, taking the count from 4 to 9.
		Ui.waitFor("the second page", () -> ((ListFragment) Ui.shown(activity)).getListAdapter().getCount() == 9);
		assertRow(list, 5, "223.9 km", "Zurich Bahnhofstrasse, 8001 Zurich");
		assertRow(list, 7, "747.7 km", "London Bond Street, W1S 2RR London");
		// Paging leaves the header's nearest store unchanged.
		assertEquals("0.3 km", text(R.id.FirstOmegaStoreDistanceTextView));

		list.performItemClick(null, 1, 1);
		Ui.idle();
		assertEquals(StoreNearMeDetailsFragment.class, Ui.shown(activity).getClass());
		assertEquals(521, activity.navigationPosition);
		assertEquals("Geneva Airport Store", text(R.id.StoreNearMeBoutiqueNameTextView));

		// Back on the list, the footer goes on with the third page, after a new fix
		list = backToNearMe();
		withFooter = list.getAdapter();
		// After going back, the footer's next page comes only once a new fix arrives; it adds one
		// row, from 9 to 10.
		Ui.tap(withFooter.getView(withFooter.getCount() - 1, null, list));
		fix(USER_LATITUDE, USER_LONGITUDE);
		Ui.waitFor("the third page", () -> ((ListFragment) Ui.shown(activity)).getListAdapter().getCount() > 9);
		assertEquals(10, ((ListFragment) Ui.shown(activity)).getListAdapter().getCount());
		assertRow(list, 9, "750.6 km", "London Richmond, TW9 1JY Richmond");
		assertRow(list, 10, "750.7 km", "London Notting Hill, W11 2DZ London");
	}

	@Test
	public void storeDetailsShowAStoreWithImagesAndOneWithout() {
		ListView list = openNearMe();
		list.performItemClick(null, 1, 1);
		Ui.idle();
		assertEquals(activity.getString(R.string.store_near_me_details_title_header_text), sectionTitle());
		// The airport store fills the name layout and hides the browse-result layout; the store at
		// position 2 does the opposite.
		assertFalse(activity.findViewById(R.id.StoreLocatorBrowseResultLayout).isShown());
		assertEquals("Geneva Airport Store", text(R.id.StoreNearMeBoutiqueNameTextView));
		assertEquals("Departure hall\n1215 Geneva Airport\nSwitzerland", text(R.id.StoreNearMeBoutiqueAddressTextView));
		assertEquals("T. +41 22 798 00 10\nF. +41 22 798 00 11", text(R.id.StoreNearMeBoutiqueContactTextView));
		for (int button : new int[] { R.id.StoreNearMeBoutiqueCallButton, R.id.StoreNearMeBoutiqueShowMapButton, R.id.StoreNearMeBoutiqueEmailButton }) {
			assertTrue(activity.findViewById(button).isShown());
		}

		list = backToNearMe();
		list.performItemClick(null, 2, 2);
		Ui.idle();
		assertFalse(activity.findViewById(R.id.StoreNearMeDetailsStoreLayout).isShown());
		// The store at position 2 is shown in the browse-result layout, with opening days and
		// hours and an image that loads later.
		assertEquals("Rue de Bourg 12\n1003 Lausanne\nSwitzerland", text(R.id.StoreLocatorBrowseResultAddressTextView));
		assertEquals("T. +41 21 320 00 20\nF. +41 21 320 00 21", text(R.id.StoreLocatorBrowseResultContactTextView));
		assertEquals("Tue - Fri\nSat\n", text(R.id.StoreLocatorBrowseResultOpenDaysTextView));
		assertEquals("09:30 - 18:30\n09:30 - 17:00\n", text(R.id.StoreLocatorBrowseResultOpenHoursTextView));
		ImageView image = (ImageView) activity.findViewById(R.id.StoreLocatorBrowseResultAddressImageView);
		// The image is downloaded in the background, so the test polls until a bitmap is set.
		Ui.waitFor("the store image", () -> image.getDrawable() instanceof BitmapDrawable);

		// A store geocoded too roughly (precision 5) gets no map button.
		list = backToNearMe();
		list.performItemClick(null, 4, 4);
		Ui.idle();
		assertEquals("Heritage Workshop", text(R.id.StoreNearMeBoutiqueNameTextView));
		assertFalse(activity.findViewById(R.id.StoreNearMeBoutiqueShowMapButton).isShown());
		assertTrue(activity.findViewById(R.id.StoreNearMeBoutiqueCallButton).isShown());
		// The same store also has no email button, while its call button shows.
		assertFalse(activity.findViewById(R.id.StoreNearMeBoutiqueEmailButton).isShown());
	}

	@Test
	public void browseByCountryAndCityThenBackUp() {
		Ui.drawerRow(activity, 5);
		tap(R.id.BrowseStoresButton);
		ListView list = waitForList();
		assertEquals(activity.getString(R.string.store_locator_country_list_header_title), sectionTitle());
		// Three countries, each row with its title and the section letter of its initial.
		assertEquals(3, list.getAdapter().getCount());
		View france = list.getAdapter().getView(0, null, list);
		assertEquals("France", ((TextView) france.findViewById(R.id.title)).getText().toString());
		assertEquals("F", ((TextView) france.findViewById(R.id.sectionTextView)).getText().toString());
		assertEquals("Switzerland", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("F", "S", "U"), letters(R.id.countrySideIndex));
		// A finger dragged down the side index takes the list along to the last letter.
		drag(R.id.countrySideIndex);
		// Dragging to the bottom of the index selects the last country, position 2.
		assertEquals(2, list.getSelectedItemPosition());

		list.performItemClick(null, 1, 1);
		Ui.idle();
		assertEquals(531, activity.navigationPosition);
		// The city list's title is the header string followed by the chosen country.
		assertEquals(activity.getString(R.string.store_locator_city_list_header_title) + " Switzerland", sectionTitle());
		list = waitForList();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Geneva", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("G", "L", "Z"), letters(R.id.CitySideIndex));

		list.performItemClick(null, 0, 0);
		Ui.idle();
		assertEquals(5311, activity.navigationPosition);
		assertEquals(activity.getString(R.string.store_locator_city_list_header_title) + " Geneva", sectionTitle());
		list = waitForList();
		// Geneva has two stores. The first row uses the browse-result views and the second the
		// cell views.
		assertEquals(2, list.getAdapter().getCount());
		View boutique = list.getAdapter().getView(0, null, list);
		assertEquals("Boutique Geneva Rhone", ((TextView) boutique.findViewById(R.id.StoreLocatorBrowseResultTitleTextView)).getText().toString());
		assertEquals("Mon - Fri\nSat\n", ((TextView) boutique.findViewById(R.id.StoreLocatorBrowseResultOpenDaysTextView)).getText().toString());
		View airport = list.getAdapter().getView(1, null, list);
		assertEquals("Geneva Airport Store", ((TextView) airport.findViewById(R.id.StoreLocatorBrowseCellResultNameTextView)).getText().toString());
		assertEquals("T. +41 22 798 00 10\nF. +41 22 798 00 11", ((TextView) airport.findViewById(R.id.StoreLocatorBrowseCellResultContactTextView)).getText().toString());

		// The cell's map button opens the map one level below the store list, at 53111.
		Ui.tap(airport.findViewById(R.id.StoreLocatorBrowseCellResultShowMapButton));
		assertEquals(StoreLocatorMapFragment.class, Ui.shown(activity).getClass());
		assertEquals(53111, activity.navigationPosition);
		assertEquals("Geneva Airport Store", text(R.id.StoreMapDetailsWithoutImageNameShopTextView));

		// Each back press pops one level and restores that level's position and title; lists are
		// awaited before the next back press.
		back();
		assertEquals(StoreLocatorStoresListFragment.class, Ui.shown(activity).getClass());
		assertEquals(5311, activity.navigationPosition);
		waitForList();
		back();
		assertEquals(StoreLocatorCitiesListFragment.class, Ui.shown(activity).getClass());
		assertEquals(531, activity.navigationPosition);
		assertEquals(activity.getString(R.string.store_locator_city_list_header_title) + " Switzerland", sectionTitle());
		waitForList();
		back();
		assertEquals(StoreLocatorCountriesListFragment.class, Ui.shown(activity).getClass());
		assertEquals(53, activity.navigationPosition);
	}

	@Test
	public void storeOnTheMapWithDirectionsThatFollowTheProviders() throws Exception {
		openNearMe();
		tap(R.id.FirstOmegaStoreShowMapButton);
		assertEquals(StoreLocatorMapFragment.class, Ui.shown(activity).getClass());
		assertEquals(5211, activity.navigationPosition);

		MapView mapView = (MapView) activity.findViewById(R.id.OmegaStoreMapView);
		// The pin is the map view's only child. It sits centred horizontally with its bottom edge
		// at the vertical centre, so its tip marks the store.
		assertEquals(1, mapView.getChildCount());
		View pin = mapView.getChildAt(0);
		assertEquals(mapView.getWidth() / 2, (pin.getLeft() + pin.getRight()) / 2);
		assertEquals(mapView.getHeight() / 2, pin.getBottom());
		// The stand-in keeps the zoom level to itself.
		Field zoom = GoogleMap.class.getDeclaredField("zoom");
		zoom.setAccessible(true);
		assertEquals(17f, zoom.getFloat(mapView.getMap()), 0f);

		View overlay = activity.findViewById(R.id.StoreMapDetailsDialogLayout);
		assertFalse(overlay.isShown());
		// Tapping the pin shows the details overlay and tapping the map hides it; the pin is
		// tapped again before directions are tried.
		pin.performClick();
		assertTrue(overlay.isShown());
		assertEquals("Boutique Geneva Rhone", text(R.id.StoreMapDetailsDialogTitleTextView));
		mapView.performClick();
		assertFalse(overlay.isShown());
		pin.performClick();

		Button directions = (Button) activity.findViewById(R.id.StoreMapDetailsDialogGetDirectionsButton);
		// Directions stay disabled until a fix is known.
		assertFalse(directions.isEnabled());
		fix(USER_LATITUDE, USER_LONGITUDE);
		assertTrue(directions.isEnabled());
		Ui.tap(directions);
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// saddr is the user's fix and daddr the store's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=46.2044,6.1432&daddr=46.2037,6.1466", route.getDataString());

		// The system announces provider changes; the manifest's receiver passes them to the map.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		Ui.idle();
		// With GPS off and no other provider, directions turn disabled.
		assertFalse(directions.isEnabled());
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		Ui.idle();
		// Enabling the network provider is not enough; directions need a fix from it, given next.
		assertFalse(directions.isEnabled());
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(46.21);
		network.setLongitude(6.15);
		shadowOf(locationManager).simulateLocation(network);
		Ui.idle();
		assertTrue(directions.isEnabled());
	}

	@Test
	public void aStoreWithThumbnailsButNoPhotosIsShownOnTheMapWithoutAnImage() {
		// The plist has thumbnails but no fullimages array, so the map shows the layout without an
		// image.
		show(new StoreLocatorMapFragment(), store("<key>images</key><array><string>" + IMAGES + "store_geneva_s.png</string></array>"), 5211);
		Ui.settle();
		assertEquals("Boutique Geneva Rhone", text(R.id.StoreMapDetailsWithoutImageNameShopTextView));
	}

	@Test
	public void leavingAScreenBeforeItsDownloadEnds() {
		// The next page of the stores near me, failing or not, when the user opens a store meanwhile.
		ListView first = openNearMe();
		// The first pass runs with the server down, the second with it up; both open a store while
		// the next page is still loading.
		Ui.serverDown(() -> whileTasksWait(() -> nextPageThenAStore(first)));
		ListView list = backToNearMe();
		whileTasksWait(() -> nextPageThenAStore(list));
		assertEquals("Geneva Airport Store", text(R.id.StoreNearMeBoutiqueNameTextView));

		// A photo that fails to come, on the map and on the details the user goes back through.
		whileTasksWait(() -> {
			// The map opens at 5211 with photos that cannot be found; the two back presses pass
			// through the details to the list.
			show(new StoreLocatorMapFragment(), store("<key>images</key><array><string>" + IMAGES + "missing_s.png</string></array>"
					+ "<key>fullimages</key><array><string>" + IMAGES + "missing_l.png</string></array>"), 5211);
			back();
			back();
		});
		assertEquals(StoreNearMeListFragment.class, Ui.shown(activity).getClass());
		// The failed photo downloads show no notice.
		assertNull(notice());

		// The cities, when the server is down and the user goes back to the countries, which tell.
		Ui.drawerRow(activity, 5);
		tap(R.id.BrowseStoresButton);
		ListView countries = waitForList();
		Ui.serverDown(() -> whileTasksWait(() -> {
			countries.performItemClick(null, 1, 1);
			Ui.idle();
			back();
		}));
		assertEquals(StoreLocatorCountriesListFragment.class, Ui.shown(activity).getClass());
		// A city download that failed after the user went back shows the notice over the
		// countries.
		assertEquals(activity.getString(R.string.location_alert_view_content), notice());
		ok();

		// The countries, when the user turns the device: the panel left behind gets them too.
		Ui.drawerRow(activity, 5);
		whileTasksWait(() -> {
			tap(R.id.BrowseStoresButton);
			// The activity is recreated while the countries are loading, and the held task ends
			// after that.
			activity.recreate();
			Ui.idle();
		});
	}

	@Test
	public void callAStoreAfterSayingYes() {
		openNearMe();
		tap(R.id.FirstOmegaStoreCallButton);
		// The call button asks first, in a dialog tagged "YesNoDialogFragment".
		DialogFragment question = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
		assertEquals(activity.getString(R.string.store_near_me_call_alert_view_content),
				((TextView) question.getDialog().findViewById(R.id.alert_content)).getText().toString());
		((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: number is the store's phone from its contact line "T. +41 22 310 00 01".
		assertEquals("tel:+41 22 310 00 01", call.getDataString());
	}

	@Test
	public void recreatingWhileTheCallQuestionIsOpenClosesItOverTheStoreLocator() {
		openNearMe();
		tap(R.id.FirstOmegaStoreCallButton);
		activity.recreate();
		Ui.idle();
		// recreate builds a new activity while the field still refers to the old one, so the
		// resumed instance is looked up through the lifecycle registry.
		NavigationActivity recreated = (NavigationActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
		assertNull(recreated.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment"));
		assertEquals(StoreLocatorFragment.class, Ui.shown(recreated).getClass());
	}

	@Test
	public void mailAStoreWithTheMailAppOrSeeTheNotice() throws Exception {
		// With activity checking on, the mail intent finds no app, so the first tap shows the
		// email notice.
		shadowOf(activity.getApplication()).checkActivities(true);
		ListView list = openNearMe();
		list.performItemClick(null, 1, 1);
		Ui.idle();
		tap(R.id.StoreNearMeBoutiqueEmailButton);
		assertEquals(activity.getString(R.string.email_alert_view_content), notice());
		ok();

		backToNearMe();
		ComponentName mailApp = new ComponentName("com.android.email", "com.android.email.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter accepts the send action with both data types, so the resolver matches this
		// component for the store's mail.
		sends.addDataType("message/rfc822");
		sends.addDataType("image/jpeg");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, sends);
		tap(R.id.FirstOmegaStoreEmailButton);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent is addressed to the registered component.
		assertEquals(mailApp, mail.getComponent());
		// EXTRA_EMAIL carries the store's address only.
		assertEquals(Arrays.asList("geneva@stores.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	@Test
	public void storePhotosPageWithArrows() {
		openNearMe();
		tap(R.id.FirstOmegaStoreAddressImageView);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(PagerStoreImages.class.getName(), gallery.getComponent().getClassName());
		// The gallery gets both full-size photo URLs of the nearest store, in order.
		assertEquals(Arrays.asList("http://www.watch-catalog.example/images/store_geneva_l.png",
				"http://www.watch-catalog.example/images/store_geneva2_l.png"), gallery.getSerializableExtra("storeImagesArrayList"));

		PagerStoreImages photos = Robolectric.buildActivity(PagerStoreImages.class, gallery).setup().get();
		Ui.idle();
		assertEquals("1 of 2", ((TextView) photos.findViewById(R.id.TitleHeader)).getText().toString());
		// On the first photo the left arrow shows its disabled drawable; after the slide to the
		// last photo the arrows swap.
		assertEquals(R.drawable.watch_details_left_arrow_unabled, imageOf(photos.findViewById(R.id.LeftArrowImageView)));
		assertEquals(R.drawable.watch_details_right_arrow, imageOf(photos.findViewById(R.id.RightArrowImageView)));
		Ui.tap(photos.findViewById(R.id.RightArrowWallpapersPagerFooter));
		// The pager slides to the next photo frame by frame, as the screen is drawn.
		Ui.waitFor("the second photo", () -> {
			// Each poll draws one frame of the decor view, so the pager can move on.
			Ui.frame(photos.getWindow().getDecorView());
			return "2 of 2".equals(((TextView) photos.findViewById(R.id.TitleHeader)).getText().toString());
		});
		assertEquals(R.drawable.watch_details_left_arrow, imageOf(photos.findViewById(R.id.LeftArrowImageView)));
		assertEquals(R.drawable.watch_details_right_arrow_unabled, imageOf(photos.findViewById(R.id.RightArrowImageView)));
	}

	/** Opens the stores near the user from the drawer and waits for the list. */
	private ListView openNearMe() {
		Ui.drawerRow(activity, 5);
		tap(R.id.FindStoresButton);
		// The fix is given after the tap, when the list is waiting for it.
		fix(USER_LATITUDE, USER_LONGITUDE);
		ListView list = waitForList();
		// The list is back before the header's distance is filled, so the header is awaited
		// separately.
		Ui.waitFor("the nearest store", () -> text(R.id.FirstOmegaStoreDistanceTextView).length() > 0);
		return list;
	}

	private ListView backToNearMe() {
		back();
		assertEquals(StoreNearMeListFragment.class, Ui.shown(activity).getClass());
		ListView list = waitForList();
		Ui.waitFor("the nearest store", () -> text(R.id.FirstOmegaStoreDistanceTextView).length() > 0);
		return list;
	}

	/** Runs the steps while the background tasks they start wait, then lets those tasks end. */
	private static void whileTasksWait(Runnable steps) {
		CountDownLatch gate = Ui.hold();
		steps.run();
		gate.countDown();
		Ui.settle();
	}

	/** Taps the footer of the stores near me for their next page, then the first store row. */
	private void nextPageThenAStore(ListView list) {
		ListAdapter withFooter = list.getAdapter();
		Ui.tap(withFooter.getView(withFooter.getCount() - 1, null, list));
		// The store row is clicked right after the footer, so the page download is still running
		// when the user leaves.
		list.performItemClick(null, 1, 1);
		Ui.idle();
	}

	/** Opens the panel for the store, as the app's buttons do. */
	private void show(Fragment panel, Store store, int position) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("store", store);
		panel.setArguments(arguments);
		// selectedStore is set alongside the arguments, as the app's buttons do.
		activity.selectedStore = store;
		activity.replaceCurrentFragmentWithFragment(panel, position);
		Ui.idle();
	}

	/** A store as the content server sends it, with the given image arrays. */
	private static Store store(String images) {
		// parsePlist returns a list of stores; the single dict gives index 0. Precision 8 keeps
		// the map button, unlike the rough 5.
		return new ParseStorePlist().parsePlist("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>"
				+ "<dict><key>name</key><string>Boutique Geneva Rhone</string><key>address</key><string>Rue du Rhone 48</string>" + images
				+ "<key>latitude</key><string>46.2037</string><key>geocoding_precision</key><string>8</string>"
				+ "<key>longitude</key><string>6.1466</string></dict></array></plist>").get(0);
	}

	/** A finger put on the top of a side index and dragged to its bottom. */
	private void drag(int id) {
		View index = activity.findViewById(id);
		ViewGroup screen = (ViewGroup) index.getParent();
		// getLeft and getTop are relative to the parent, and the events go to the parent, so x and
		// y are in the parent's coordinates.
		float x = index.getLeft() + index.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The touches land one pixel inside the top and bottom edges to stay on the index; UP
		// lands where the last MOVE did.
		float[] ys = { index.getTop() + 1, index.getBottom() - 1, index.getBottom() - 1 };
		for (int i = 0; i < actions.length; i++) {
			// The three events are 0, 50 and 100 ms after the down time. Each is recycled once
			// dispatched.
			MotionEvent event = MotionEvent.obtain(down, down + 50 * i, actions[i], x, ys[i], 0);
			screen.dispatchTouchEvent(event);
			event.recycle();
		}
		Ui.idle();
	}

	/** Waits until the list panel shown has its rows. */
	private ListView waitForList() {
		ListFragment shown = (ListFragment) Ui.shown(activity);
		// The adapter stays null until the rows have loaded.
		Ui.waitFor("the list of " + shown.getClass().getSimpleName(), () -> shown.getListAdapter() != null);
		return shown.getListView();
	}

	private void assertRow(ListView list, int position, String distance, String description) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(distance, ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(description, ((TextView) row.findViewById(R.id.description)).getText().toString());
	}

	/** A GPS fix at the given place, as the device would get one. */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(location);
		Ui.idle();
	}

	private void back() {
		activity.onBackPressed();
		Ui.idle();
	}

	private void tap(int id) {
		Ui.tap(activity.findViewById(id));
	}

	/** The letters of a side index. */
	private List<String> letters(int id) {
		ViewGroup index = (ViewGroup) activity.findViewById(id);
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < index.getChildCount(); i++) {
			letters.add(((TextView) index.getChildAt(i)).getText().toString());
		}
		return letters;
	}

	private static int imageOf(View imageView) {
		// The resource id the image view's drawable was created from.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String sectionTitle() {
		// The section title lives in the action bar's custom view, not in the fragment's layout.
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.application_section)).getText().toString();
	}

	/** The text of the notice on screen, or null. */
	private String notice() {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
		// The notice is the dialog tagged "NoticeDialogFragment"; with no such dialog, null.
		return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.alert_content)).getText().toString();
	}

	private void ok() {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
	}
}
