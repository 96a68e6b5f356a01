/*
 * Drives NavigationActivity from the drawer through the collection, sub-collection and
 * sub-sub-collection lists to the watch pager, then uses the pager's arrows, "more info", swipes,
 * favourite toggle and share dialog. After each step the tests check the shown fragment's class,
 * activity.navigationPosition and the action bar title. The levels read 1 for collections, 11 for
 * sub-collections, 12 for sub-sub-collections and 13 for a pager opened from them. Tests that call
 * Ui.hold leave a screen before the held work is let go by release, which fails on any
 * worker-thread exception. The static helpers below are also imported by FavoritesTest.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Browses the catalogue from the drawer down to a watch, and uses the watch pages: arrows, "more
 * info", swipes, the favourite toggle and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Test
	public void browsesCollectionsLevelByLevelAndBackWalksUp() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 1);
		ListFragment list = list(activity, CollectionFragment.class, 1, "Collection");
		assertEquals("Meridian", row(list, 0));

		tap(list, 0);
		list = list(activity, SubCollectionListFragment.class, 11, "Meridian");
		// A row's description counts sub-sub-collections when there are any ("2 subcollections")
		// and models otherwise ("3 models").
		assertEquals("Meridian Classic|2 subcollections", row(list, 0));
		assertEquals("Meridian Slim|3 models", row(list, 1));
		// Rows also carry a description icon, and a drawable must be set in it.
		assertNotNull(((ImageView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.description_icon)).getDrawable());

		tap(list, 0);
		list = list(activity, SubSubCollectionListFragment.class, 12, "Meridian Classic");
		assertEquals("Date 38 mm|3 models", row(list, 0));
		assertEquals("Chronograph 42 mm|2 models", row(list, 1));

		tap(list, 0);
		ViewPager pager = pager(activity);
		// A pager reached from a sub-sub-collection list sits at position 13, and Date 38 mm holds
		// 3 watches, so there are 3 pages.
		assertEquals(13, activity.navigationPosition);
		assertEquals("Date 38 mm", title(activity));
		assertEquals(3, pager.getAdapter().getCount());

		// Each back goes up one level and restores the level's position and title.
		back(activity);
		list(activity, SubSubCollectionListFragment.class, 12, "Meridian Classic");
		back(activity);
		list(activity, SubCollectionListFragment.class, 11, "Meridian");
		back(activity);
		list = list(activity, CollectionFragment.class, 1, "Collection");

		// Tidewater has one sub-collection: its sub-sub-collections are listed at once
		tap(list, 1);
		list = list(activity, SubSubCollectionListFragment.class, 11, "Tidewater");
		// The count has no singular form: one model reads "1 models".
		assertEquals("Diver 600 m|1 models", row(list, 1));
		tap(list, 1);
		pager = pager(activity);
		assertEquals("Diver 600 m", title(activity));
		// With a single watch the watch_id field shows "Tidewater" instead of "1/1", and the right
		// arrow is hidden.
		assertEquals("Tidewater", text(page(pager), R.id.watch_id));
		assertEquals(View.INVISIBLE, page(pager).findViewById(R.id.right_arrow).getVisibility());
		back(activity);
		// Coming back from the pager, this list's title is expected to read "Tidewater Diver", not
		// "Tidewater" as before.
		list(activity, SubSubCollectionListFragment.class, 11, "Tidewater Diver");
		back(activity);
		list(activity, CollectionFragment.class, 1, "Collection");
		back(activity);
		// A back from the collection list leaves the lists, and collectionsButton is shown again.
		assertTrue(activity.findViewById(R.id.collectionsButton).isShown());
	}

	@Test
	public void subCollectionWithoutSubSubCollectionsOpensItsWatchesFlagshipFirst() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 1);
		tap(list(activity, CollectionFragment.class, 1, "Collection"), 0);
		tap(list(activity, SubCollectionListFragment.class, 11, "Meridian"), 1);
		ViewPager pager = pager(activity);
		// A pager opened from the sub-collection list sits at position 12, not 13.
		assertEquals(12, activity.navigationPosition);
		// No sub-sub-collection name, so the sub-collection names the page
		assertEquals("Meridian Slim", title(activity));
		// The first page is expected to show reference 232.30.44.22.03.001.
		assertEquals("Ref: 232.30.44.22.03.001", text(page(pager), R.id.watch_reference));
		back(activity);
		list(activity, SubCollectionListFragment.class, 11, "Meridian");
	}

	@Test
	public void collectionWithoutSubCollectionsOpensAnEmptyList() {
		// The new collection has no sub-collections and sorts fourth, hence tap index 3.
		sql("INSERT INTO collections (uid, name, image, sorting) VALUES (4, 'Solstice', 'watch_01.png', '4')");
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 1);
		tap(list(activity, CollectionFragment.class, 1, "Collection"), 3);
		assertEquals(0, list(activity, SubCollectionListFragment.class, 11, "Solstice").getListAdapter().getCount());
	}

	@Test
	public void listsLeftWhileTheyLoadLetTheAppGoOn() {
		NavigationActivity activity = Ui.start();
		// First case: the drawer moves on to row 0 while the collection list is still held.
		CountDownLatch held = Ui.hold();
		Ui.drawerRow(activity, 1);
		Ui.drawerRow(activity, 0);
		release(held);

		Ui.drawerRow(activity, 1);
		// Second case: back is pressed while the sub-collection list is held.
		held = Ui.hold();
		tap(list(activity, CollectionFragment.class, 1, "Collection"), 0);
		back(activity);
		release(held);

		tap(list(activity, CollectionFragment.class, 1, "Collection"), 0);
		// Third case: back is pressed while the sub-sub-collection list is held.
		held = Ui.hold();
		tap(list(activity, SubCollectionListFragment.class, 11, "Meridian"), 0);
		back(activity);
		// The list fades out, and only then leaves the activity
		settle(activity.getWindow().getDecorView());
		release(held);
		// After all of this, the sub-collection list is still the one shown.
		list(activity, SubCollectionListFragment.class, 11, "Meridian");
	}

	@Test
	public void watchPagesStillLoadingTakeNoActionAndMayBeLeft() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 1);
		tap(list(activity, CollectionFragment.class, 1, "Collection"), 0);
		tap(list(activity, SubCollectionListFragment.class, 11, "Meridian"), 0);
		ListFragment dates = list(activity, SubSubCollectionListFragment.class, 12, "Meridian Classic");
		CountDownLatch held = Ui.hold();
		tap(dates, 0);
		// Both menu actions are taken while the pages are held, and after the release neither may
		// have stored a favourite or opened the share dialog.
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		back(activity);
		release(held);
		assertEquals("[]", favourites(activity).toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("ShareWatchAppListFragment"));
		list(activity, SubSubCollectionListFragment.class, 12, "Meridian Classic");
	}

	@Test
	public void watchPageShowsTheWatchAndArrowsMoreInfoAndSwipesMoveThrough() {
		NavigationActivity activity = Ui.start();
		ViewPager pager = openDateWatches(activity);
		View page = page(pager);
		// The first page of Date 38 mm, watch 1001. texts joins the fields with "|" in the order
		// of the ids given.
		assertEquals("1/3|Steel on steel bracelet|Ref: 231.13.43.52.03.001|Meridian|Steel on steel bracelet|231.13.43.52.03.001"
				+ "|Date\nLuminous hands and indexes|Domed scratch-resistant sapphire crystal with anti-reflective coating|Steel|Silver"
				+ "|100 m (330 feet)\n|Diameter: 38 mm|Caliber: LX 210\nSelf-winding mechanical movement with date display\nPower reserve: 50 hours",
				texts(page, R.id.watch_id, R.id.watch_name, R.id.watch_reference, R.id.watch_collection_content, R.id.watch_version_content,
						R.id.watch_reference_content, R.id.watch_highlights_content, R.id.watch_crystal_content, R.id.watch_case_content,
						R.id.watch_dial_content, R.id.watch_water_resistance_content, R.id.watch_size_content, R.id.watch_movement_content));
		// On the first page the left arrow shows its disabled drawable.
		assertEquals(R.drawable.watch_details_left_arrow_unabled, image(page, R.id.left_arrow));
		// The favourite marker is hidden because watch 1001 is not a favourite in this test.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.isFavorites).getVisibility());

		touch(page.findViewById(R.id.right_arrow));
		assertEquals("2/3|Red gold on leather strap", texts(page(pager), R.id.watch_id, R.id.watch_name));
		touch(page(pager).findViewById(R.id.left_arrow));
		assertEquals("1/3", text(page(pager), R.id.watch_id));

		page = page(pager);
		View scroller = page.findViewById(R.id.watch_scroller);
		// The "more info" row must lie below the top, so that a scroll to it can be observed.
		int plusY = (int) page.findViewById(R.id.watch_plus_layout).getY();
		assertTrue(plusY > 0);
		// The first touch scrolls to that row's Y and switches the icon to "less info". The second
		// touch scrolls back to 0 and restores "more info".
		touch(page.findViewById(R.id.watch_plus_layout));
		assertEquals(plusY, scroller.getScrollY());
		assertEquals(R.drawable.watch_details_less_info, image(page, R.id.watch_plus));
		touch(page.findViewById(R.id.watch_plus_layout));
		assertEquals(0, scroller.getScrollY());
		assertEquals(R.drawable.watch_details_more_info, image(page, R.id.watch_plus));

		// Two swipes from page 1 reach page 3, the last, whose right arrow shows its disabled
		// drawable.
		swipe(pager);
		swipe(pager);
		assertEquals("3/3|Steel on leather strap", texts(page(pager), R.id.watch_id, R.id.watch_name));
		assertEquals(R.drawable.watch_details_right_arrow_unabled, image(page(pager), R.id.right_arrow));
	}

	@Test
	public void favouriteToggleAddsAndRemovesTheShownWatch() {
		NavigationActivity activity = Ui.start();
		ViewPager pager = openDateWatches(activity);
		// One swipe shows page 2, watch 1003, which is the watch the toggle acts on.
		swipe(pager);
		MenuItem favourite = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorites);
		assertEquals("Add to favorites", favourite.getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		assertEquals("Remove from favorites", favourite.getTitle().toString());
		assertEquals(R.drawable.ic_favorite_active, shadowOf(favourite.getIcon()).getCreatedFromResId());
		// The title and icon change at once, but the drawer count changes later, hence the wait.
		Ui.waitFor("the drawer count", () -> "1".equals(favouritesCount(activity)));
		assertEquals("[1003]", favourites(activity).toString());
		assertEquals(View.VISIBLE, page(pager).findViewById(R.id.isFavorites).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		assertEquals("Add to favorites", favourite.getTitle().toString());
		assertEquals(R.drawable.ic_favorites, shadowOf(favourite.getIcon()).getCreatedFromResId());
		// Removing updates the page marker and the drawer count later, so both are awaited. With
		// no favourites the count text is empty.
		Ui.waitFor("the page marker", () -> page(pager).findViewById(R.id.isFavorites).getVisibility() == View.INVISIBLE);
		Ui.waitFor("the drawer without a count", () -> "".equals(favouritesCount(activity)));
		assertEquals("[]", favourites(activity).toString());
	}

	@Test
	public void shareSendsTheShownWatchToTheChosenApp() {
		// With this setting Robolectric fails to start an intent that no known activity resolves,
		// as a device would.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		NavigationActivity activity = Ui.start();
		knownApp(activity, "com.twitter.android", "text/plain");
		knownApp(activity, "com.android.email", "message/rfc822", "image/jpeg");
		swipe(openDateWatches(activity));

		// The share list has six rows. Row 0 holds the first app registered above and row 5 is the
		// Email row.
		ListView apps = share(activity);
		assertEquals(6, apps.getAdapter().getCount());
		assertEquals("Twitter", text(apps.getAdapter().getView(0, null, apps), R.id.socialNetworkNameTextView));
		assertEquals("Email", text(apps.getAdapter().getView(5, null, apps), R.id.socialNetworkNameTextView));
		// The send goes to row 0's package as text/plain, with a link ending in the digits of
		// watch 1003's reference. The dialog then closes.
		apps.performItemClick(null, 0, 0);
		Ui.idle();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " text/plain com.twitter.android www.acmewatches.example/23112422101003",
				sent.getAction() + " " + sent.getType() + " " + sent.getPackage() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("ShareWatchAppListFragment"));

		// Row 1's app is not installed, so nothing is started and a toast asks for it instead.
		share(activity).performItemClick(null, 1, 1);
		Ui.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Please, install Pinterest application and try again.", ShadowToast.getTextOfLatestToast());

		// The mail carries the watch image as image/jpeg. The attachment is a non-empty file named
		// after the watch image with a leading dot.
		sent = mail(activity);
		assertEquals("com.android.email image/jpeg I like this ACME",
				sent.getComponent().getPackageName() + " " + sent.getType() + " " + sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("ref. 231.12.42.21.01.003"));
		File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(".watch_03.png", image.getName());
		assertTrue(image.length() > 0);
		// Opening the mail also sets an enter transition, bottom_to_top_animation.
		assertEquals(R.anim.bottom_to_top_animation, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void mailGoesToEmailElseToGmailWithAnAccountElseToTheChooser() {
		NavigationActivity activity = Ui.start();
		knownApp(activity, "com.google.android.gm", "message/rfc822", "image/jpeg");
		openDateWatches(activity);

		// With only the mail app at the second package known and no account, the mail goes through
		// a chooser titled "Send mail by", wrapping a text/plain intent with the http link of
		// watch 1001.
		Intent sent = mail(activity);
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		assertEquals("Send mail by", sent.getStringExtra(Intent.EXTRA_TITLE));
		Intent text = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.acmewatches.example/23113435203001"));

		// Once a com.google account exists, the mail goes straight to that package.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("someone@example.com", "com.google"));
		assertEquals("com.google.android.gm", mail(activity).getComponent().getPackageName());

		// Once com.android.email is known, it is chosen ahead of the other package even with the
		// account present.
		knownApp(activity, "com.android.email", "message/rfc822", "image/jpeg");
		assertEquals("com.android.email", mail(activity).getComponent().getPackageName());
	}

	/** Drawer row Collection, then Meridian, Meridian Classic, Date 38 mm: watches 1001, 1003, 1002. */
	private static ViewPager openDateWatches(NavigationActivity activity) {
		Ui.drawerRow(activity, 1);
		tap(list(activity, CollectionFragment.class, 1, "Collection"), 0);
		tap(list(activity, SubCollectionListFragment.class, 11, "Meridian"), 0);
		tap(list(activity, SubSubCollectionListFragment.class, 12, "Meridian Classic"), 0);
		return pager(activity);
	}

	/** Runs a statement on the app's copy of the catalogue, which is made first if need be. */
	static void sql(String statement) {
		Context context = RuntimeEnvironment.getApplication();
		OmegaSQLiteHelper helper = new OmegaSQLiteHelper(context);
		// Opening the helper first puts the bundled copy at OMEGA.db. openDatabase without the
		// create flag would fail on a missing file.
		helper.openDataBase();
		helper.close();
		SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("OMEGA.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		database.execSQL(statement);
		database.close();
	}

	/** Lets the held tasks run and deliver; one that throws on its worker thread fails the test. */
	static void release(CountDownLatch held) {
		// Worker threads add to this list while the test thread reads it afterwards.
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is replaced only for this window and is restored in finally, so
		// later tests get their own.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			held.countDown();
			Ui.settle();
			// A worker thread reports its exception just after it has handed on to the next task
			Thread.sleep(200);
			Ui.idle();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The check comes after the handler is restored, so a failure here cannot leave the
		// collecting handler in place.
		assertEquals("[]", thrown.toString());
	}

	static ListFragment list(NavigationActivity activity, Class<?> type, int position, String title) {
		ListFragment list = (ListFragment) Ui.shown(activity);
		assertEquals(type, list.getClass());
		// The adapter is set only when loading ends, so the wait comes before the position and
		// title checks.
		Ui.waitFor("the list", () -> list.getListAdapter() != null);
		assertEquals(position, activity.navigationPosition);
		assertEquals(title, title(activity));
		return list;
	}

	/** Title, and description if any, of a list row: "title|description". */
	static String row(ListFragment list, int position) {
		View row = list.getListAdapter().getView(position, null, list.getListView());
		// Rows without a description view give only the title, with no trailing "|".
		return text(row, R.id.title) + (row.findViewById(R.id.description) == null ? "" : "|" + text(row, R.id.description));
	}

	static void tap(ListFragment list, int position) {
		// A null view is passed, with the position used both as position and as id.
		list.getListView().performItemClick(null, position, position);
		Ui.idle();
	}

	private static void back(NavigationActivity activity) {
		activity.onBackPressed();
		Ui.idle();
	}

	static String title(android.app.Activity activity) {
		// The title lives in the action bar's custom view, not in its standard title.
		return text(activity.getActionBar().getCustomView(), R.id.application_section);
	}

	static String texts(View root, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			// The "|" goes before every field but the first. For example, watch_id then watch_name
			// gives "2/3|Red gold on leather strap".
			texts.append(texts.length() == 0 ? "" : "|").append(text(root, id));
		}
		return texts.toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int image(View root, int id) {
		// Compares drawables by the resource they were created from, which Robolectric's shadow
		// records.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ViewPager pager(android.support.v4.app.FragmentActivity activity) {
		// Ui.idle comes first so the pager's fragment is the one shown before its view is
		// searched.
		Ui.idle();
		ViewPager pager = (ViewPager) Ui.shown(activity).getView().findViewById(R.id.viewPager);
		Ui.waitFor("the watch page", () -> pager.getAdapter() != null && page(pager) != null);
		return pager;
	}

	/** The page the pager shows. */
	static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the scroll offset. Before layout
			// the width is 0 and every child sits at 0, so the width check stops a false match.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getWidth() > 0) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger drag to the left over most of the page, then the pager settles. */
	static void swipe(ViewPager pager) {
		pager.beginFakeDrag();
		// A drag of 70 percent of the width to the left is enough for the pager to settle on the
		// next page instead of snapping back.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		settle(pager);
	}

	static void touch(View view) {
		// A down and an up at the same point form a click on the view, and the frames drawn
		// afterwards let any scroll it starts finish.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle(view);
	}

	/** Runs the main looper for a second, drawing each frame: scrolls advance as views draw. */
	static void settle(View view) {
		for (int frame = 0; frame < 60; frame++) {
			Ui.frame(view.getRootView());
		}
	}

	static String favouritesCount(NavigationActivity activity) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Drawer row 4 is Favourites. Its count text is a number, or empty when there are none.
		return text(drawer.getAdapter().getView(4, null, drawer), R.id.drawer_item_favorite);
	}

	/** watch_uid of each row of watches_favorite. */
	static List<String> favourites(Context context) {
		// A separate helper reads the stored rows, so the check does not rely on the activity's
		// own instance. The uids come back in stored order.
		OmegaSQLiteHelper helper = new OmegaSQLiteHelper(context);
		helper.openDataBase();
		List<String> uids = new ArrayList<String>();
		for (Watch watch : helper.getAllFavoriteWatch()) {
			uids.add(watch.getWatch_uid());
		}
		helper.close();
		return uids;
	}

	/** Makes an app known that takes ACTION_SEND for the given types. */
	static void knownApp(Context context, String packageName, String... types) {
		ComponentName component = new ComponentName(packageName, packageName + ".Send");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
		for (String type : types) {
			IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, type);
			// Without CATEGORY_DEFAULT, the filter would not match intents started without an
			// explicit component.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	/** The share action of the shown watch: the list of apps. */
	private static ListView share(NavigationActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Ui.idle();
		// The share dialog is found by its fragment tag.
		ShareWatchAppListFragment dialog = (ShareWatchAppListFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareWatchAppListFragment");
		return (ListView) dialog.getView().findViewById(R.id.shareWatchListView);
	}

	/** Shares the shown watch by the Email row and gives the started intent. */
	private static Intent mail(NavigationActivity activity) {
		// Row 5 is the Email row. getNextStartedActivity gives null when nothing was started and
		// takes the intent it returns, so each call sees only new starts.
		share(activity).performItemClick(null, 5, 5);
		Ui.idle();
		return shadowOf(activity).getNextStartedActivity();
	}
}
