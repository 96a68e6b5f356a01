/*
 * Tests NavigationActivity's navigation: Home's three buttons, the background slideshow, the
 * drawer rows, the action-bar home item, and the parent that Back rebuilds for each position code.
 * ICONS, ACTIVE_ICONS and NAMES are parallel arrays in drawer order. checkRows compares each built
 * row against them, and expects the active icon and highlight colour only on the active row, and a
 * favourites count only on row 4. The content server is started once for the class through
 * Ui.server before any test runs. The last test sets the activity selections that Back reads, then
 * for each position code enters a blank fragment, presses Back, and checks the parent's class,
 * position and arguments.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;
import com.lorberex.android.objects.City;
import com.lorberex.android.objects.Collection;
import com.lorberex.android.objects.Country;
import com.lorberex.android.objects.Store;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Home's buttons and slideshow, the drawer and the action bar button that opens it, and Back from
 * every screen as NavigationActivity.onBackPressed maps it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationBackTest {

	/**
	 * ICONS, ACTIVE_ICONS and NAMES each hold ten entries indexed by drawer position, so a new
	 * drawer row needs an entry in all three.
	 */
	private static final int[] ICONS = { R.drawable.ic_homepage, R.drawable.ic_collection, R.drawable.ic_omega_news, R.drawable.ic_watchfinder,
			R.drawable.ic_favorite, R.drawable.ic_store_locator, R.drawable.ic_newsletter, R.drawable.ic_videos_youtube, R.drawable.ic_wallpapers,
			R.drawable.ic_links };
	private static final int[] ACTIVE_ICONS = { R.drawable.ic_homepage_active, R.drawable.ic_collection_active, R.drawable.ic_omega_news_active,
			R.drawable.ic_watchfinder_active, R.drawable.ic_favorite_active, R.drawable.ic_store_locator_active, R.drawable.ic_newsletter_active,
			R.drawable.ic_videos_youtube_active, R.drawable.ic_wallpapers_active, R.drawable.ic_links_active };
	private static final int[] NAMES = { R.string.panel_home, R.string.panel_collection, R.string.panel_news, R.string.panel_search,
			R.string.panel_favorites, R.string.panel_store_locator, R.string.panel_newsletter, R.string.panel_videos, R.string.panel_wallpapers,
			R.string.panel_links };

	@BeforeClass
	public static void startServer() {
		// @BeforeClass runs this once, before any test in the class.
		Ui.server("start");
	}

	@Test
	public void homeButtonsOpenTheirPanelsAndBackComesHomeThenLeaves() {
		NavigationActivity activity = Ui.start();
		int[] buttons = { R.id.collectionsButton, R.id.OmegaNewsButton, R.id.StoreLocatoreButton };
		Class<?>[] panels = { CollectionFragment.class, OmegaNewsListFragment.class, StoreLocatorFragment.class };
		// The navigationPosition each button's panel must set: collections 1, news 2 and store
		// locator 5, the same indexes as their drawer rows.
		int[] positions = { 1, 2, 5 };
		View bar = activity.getActionBar().getCustomView();
		for (int i = 0; i < buttons.length; i++) {
			TextView button = (TextView) activity.findViewById(buttons[i]);
			// The down touch must highlight the button before the up touch opens its panel.
			Ui.touch(button, MotionEvent.ACTION_DOWN);
			assertEquals(activity.getResources().getColor(R.color.red_omega), button.getCurrentTextColor());
			Ui.touch(button, MotionEvent.ACTION_UP);
			Ui.idle();
			assertEquals(panels[i], Ui.shown(activity).getClass());
			assertEquals(positions[i], activity.navigationPosition);
			// Lets the opened panel settle before Back, so each round trip starts from a loaded
			// panel.
			Ui.settle();

			activity.onBackPressed();
			Ui.idle();
			assertEquals(0, activity.navigationPosition);
			assertTrue(activity.findViewById(R.id.collectionsButton).isShown());
			// On Home the bar shows the logo and hides the section text, the opposite of what a
			// panel shows.
			assertEquals(View.VISIBLE, bar.findViewById(R.id.application_logo).getVisibility());
			assertEquals(View.GONE, bar.findViewById(R.id.application_section).getVisibility());
		}

		// After the three round trips, Back on Home finishes the activity instead of navigating.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slideshowChangesTheBackgroundOnItsTimer() {
		NavigationActivity activity = Ui.start();
		ImageView background1 = (ImageView) activity.findViewById(R.id.MainMenuBackgroud1);
		ImageView background2 = (ImageView) activity.findViewById(R.id.MainMenuBackgroud2);
		// The slideshow must reach omega_background1 and then omega_background2 on its own timer.
		// Each drawable is looked up by name through getIdentifier and may appear on either of the
		// two views.
		for (int index = 1; index <= 2; index++) {
			Drawable drawable = activity.getResources().getDrawable(
					activity.getResources().getIdentifier("omega_background" + index, "drawable", activity.getPackageName()));
			Ui.waitFor("omega_background" + index, () -> shows(background1, drawable) || shows(background2, drawable));
		}
	}

	@Test
	public void drawerShowsIconsTheActiveRowAndTheFavouritesCount() {
		NavigationActivity activity = Ui.start();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// An empty expected count means row 4 shows no number while there are no favourites.
		checkRows(activity, drawer, 0, "");

		// With row 8 active, only row 8 takes its active icon and the highlight colour.
		Ui.drawerRow(activity, 8);
		checkRows(activity, drawer, 8, "");

		// A watch added to the favourites from its details counts on row 4.
		Ui.drawerRow(activity, 9);
		activity.findViewById(R.id.linksLayout).performClick();
		Ui.idle();
		Fragment details = Ui.shown(activity);
		Ui.waitFor("the watch details", () -> {
			// Passes a frame over the window on each poll before looking for the details'
			// reference view.
			Ui.frame(activity.getWindow().getDecorView());
			return details.getView().findViewById(R.id.watch_reference) != null;
		});
		// Selects the favourites menu item on the details fragment directly; row 4's count is
		// polled because it updates later.
		details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorites));
		Ui.waitFor("the favourites count", () -> text(row(drawer, 4), R.id.drawer_item_favorite).equals("1"));
		// The details were opened from Links, so row 9 is expected to stay active even though
		// navigationPosition is then 91.
		checkRows(activity, drawer, 9, "1");
	}

	/**
	 * Each row is built with no recycled view, so it reflects the adapter's current state. Icons
	 * are compared by ConstantState identity, which drawables loaded from the same resource share.
	 */
	private static void checkRows(NavigationActivity activity, ListView drawer, int active, String favourites) {
		assertEquals(NAMES.length, drawer.getAdapter().getCount());
		for (int position = 0; position < NAMES.length; position++) {
			View row = row(drawer, position);
			assertEquals(activity.getString(NAMES[position]), text(row, R.id.drawer_item_name));
			// For example, with active set to 8, row 8 expects ic_wallpapers_active and the
			// highlight colour, and every other row expects its plain icon and the default colour.
			Drawable icon = activity.getResources().getDrawable(position == active ? ACTIVE_ICONS[position] : ICONS[position]);
			assertSame(icon.getConstantState(), ((ImageView) row.findViewById(R.id.drawer_item_icon)).getDrawable().getConstantState());
			int colour = activity.getResources().getColor(position == active ? R.color.red_omega : R.color.default_omega);
			assertEquals(colour, ((TextView) row.findViewById(R.id.drawer_item_name)).getCurrentTextColor());
			assertEquals(position == 4 ? favourites : "", text(row, R.id.drawer_item_favorite));
		}
	}

	@Test
	public void actionBarHomeButtonOpensAndClosesTheDrawer() {
		NavigationActivity activity = Ui.start();
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

		assertFalse(drawerLayout.isDrawerVisible(GravityCompat.START));
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		// The drawer animates open, so up to 100 frames are passed, and the loop stops as soon as
		// it reports open; the assert after it fails if it never does.
		for (int i = 0; i < 100 && !drawerLayout.isDrawerOpen(GravityCompat.START); i++) {
			Ui.frame(activity.getWindow().getDecorView());
		}
		assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
		// A right edge above zero shows the drawer list is laid out on screen, not only flagged
		// open.
		assertTrue(activity.findViewById(R.id.left_drawer).getRight() > 0);

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		// Closing waits until the drawer is not visible at all, which is a stricter end than
		// merely not open.
		for (int i = 0; i < 100 && drawerLayout.isDrawerVisible(GravityCompat.START); i++) {
			Ui.frame(activity.getWindow().getDecorView());
		}
		assertFalse(drawerLayout.isDrawerVisible(GravityCompat.START));
	}

	/**
	 * Each sub-screen is entered as its fragment enters it, through replaceCurrentFragmentWithFragment
	 * with its position code (a blank fragment stands for its content, which Back does not read),
	 * with the selections in the activity that Back rebuilds the parents from.
	 */
	@Test
	public void backFromEachSubScreenGoesToItsParent() throws Exception {
		NavigationActivity activity = Ui.start();
		OmegaSQLiteHelper helper = new OmegaSQLiteHelper(activity);
		helper.openDataBase();
		// Keeps the last collection in the database with more than one sub-collection, and that
		// collection's first sub-collection, as the selections cases 12 and 13 are checked
		// against.
		for (Collection collection : helper.getAllCollection()) {
			if (helper.getSubCollectionFromCollection(collection.getUid()).size() > 1) {
				activity.selectedCollection = collection;
				activity.selectedSubCollection = helper.getSubCollectionFromCollection(collection.getUid()).get(0);
			}
		}
		helper.close();
		// Country, city and store are built by hand; the store's image and opening lists are given
		// as empty lists rather than left unset.
		Country country = new Country();
		country.setCry_id("12");
		country.setName("Switzerland");
		activity.selectedCountry = country;
		City city = new City();
		city.setName("Geneva");
		city.setUrlencoded("Geneva");
		activity.selectedCity = city;
		Store store = new Store();
		store.setStoreName("Boutique Geneva Rhone");
		store.setStoreAddress("Rue du Rhone 1");
		store.setStoreImages(new ArrayList<String>());
		store.setStoreFullImages(new ArrayList<String>());
		store.setStoreOpeningDays(new ArrayList<String>());
		store.setStoreOpeningTimes(new ArrayList<String>());
		activity.selectedStore = store;
		// Case 82 checks that Back passes this 5 on as wallpaper_position.
		activity.wallpaperPosition = 5;

		// Each case is {position entered, parent fragment class, position after Back}. Most codes
		// add a digit to their parent's code, as 5311 goes back to StoreLocatorCitiesListFragment
		// at 531. The exceptions are 14, which goes to news at 2, 52 and 53, which both go to 5,
		// and 7, which goes to the dashboard at 0.
		Object[][] cases = { { 11, CollectionFragment.class, 1 }, { 12, SubCollectionListFragment.class, 11 },
				{ 13, SubSubCollectionListFragment.class, 12 }, { 14, OmegaNewsListFragment.class, 2 }, { 41, FavoritesListFragment.class, 4 },
				{ 52, StoreLocatorFragment.class, 5 }, { 53, StoreLocatorFragment.class, 5 }, { 521, StoreNearMeListFragment.class, 52 },
				{ 5211, StoreNearMeDetailsFragment.class, 521 }, { 531, StoreLocatorCountriesListFragment.class, 53 },
				{ 5311, StoreLocatorCitiesListFragment.class, 531 }, { 53111, StoreLocatorStoresListFragment.class, 5311 },
				{ 61, NewsletterFragment.class, 6 }, { 62, NewsletterFragment.class, 6 }, { 621, NewsletterFragment.class, 6 },
				{ 63, NewsletterFragment.class, 6 }, { 82, WallpapersFragment.class, 8 }, { 91, LinksFragment.class, 9 },
				{ 7, DashboardFragment.class, 0 } };
		// The cases run one after another on the same activity, each starting from the screen the
		// previous Back left.
		for (Object[] c : cases) {
			activity.replaceCurrentFragmentWithFragment(new Fragment(), (Integer) c[0]);
			Ui.idle();
			activity.onBackPressed();
			Ui.idle();
			Fragment parent = Ui.shown(activity);
			// The entered code begins every failure message, so a failure names its case.
			assertEquals("Back from " + c[0], c[1], parent.getClass());
			assertEquals("Back from " + c[0], c[2], activity.navigationPosition);
			Bundle args = parent.getArguments();
			// Only parents that take arguments from the activity selections are checked here; the
			// other cases have no argument check.
			switch ((Integer) c[0]) {
			case 12:
				assertEquals(activity.selectedCollection.getUid(), args.getLong("collection_uid"));
				assertEquals(activity.selectedCollection.getName(), args.getString("title_header"));
				break;
			case 13:
				assertEquals(activity.selectedSubCollection.getSub_collection_uid(), args.getLong("sub_collection_uid"));
				assertEquals(activity.selectedSubCollection.getName(), args.getString("title_header"));
				break;
			case 5211:
				// assertSame requires the very Store object set on the activity to reach the
				// arguments, not an equal copy.
				assertSame(store, args.getSerializable("store"));
				break;
			case 5311:
				assertSame(country, args.getSerializable("country"));
				break;
			case 53111:
				assertSame(city, args.getSerializable("city"));
				break;
			case 82:
				assertEquals(5, args.getInt("wallpaper_position"));
				break;
			}
			// Lets the rebuilt parent settle before the next case replaces it.
			Ui.settle();
		}
	}

	private static boolean shows(ImageView view, Drawable drawable) {
		// Compares ConstantState because each getDrawable call returns a new instance for the same
		// resource; a hidden view, or one with no background, never matches.
		return view.isShown() && view.getBackground() != null && view.getBackground().getConstantState() == drawable.getConstantState();
	}

	private static View row(ListView drawer, int position) {
		// A null convertView makes the adapter inflate a new row on each call.
		return drawer.getAdapter().getView(position, null, drawer);
	}

	private static String text(View row, int id) {
		// Fails with a ClassCastException if the id names a view that is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
