/*
 * Exercises the Favourites panel, drawer row 4, through the helpers imported from CatalogueTest.
 * addFavourites writes favourites straight into the database before the activity starts or before
 * the panel is reopened. The panel title counts the favourites, an empty panel shows a notice, and
 * its mail action asks for confirmation before choosing an intent by how many favourites there
 * are. A watch opened from the panel sits at position 41, and removing it there updates the pages,
 * the drawer count and the stored rows.
 */
package com.lorberex.android.ui;

import static com.lorberex.android.ui.CatalogueTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorberex.android.R;
import com.lorberex.android.Ui;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Favourites panel: its list, the pages it opens, the favourite toggle there and the mail of
 * the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void panelListsMailsAndOpensTheFavourites() {
		// Three favourites: watches 1001, 1013 and the one with reference 12355312055001, in that
		// order.
		addFavourites("23113435203001", "31192445101003", "12355312055001");
		NavigationActivity activity = Ui.start();
		knownApp(activity, "com.android.email", "message/rfc822", "image/jpeg");
		Ui.drawerRow(activity, 4);
		ListFragment list = list(activity, FavoritesListFragment.class, 4, "Your favorites (3)");
		assertEquals(View.GONE, list.getView().findViewById(R.id.noFavoritesTextView).getVisibility());
		// The description joins the sub-collection and the sub-sub-collection with a space, so
		// "Meridian Classic" and "Date 38 mm" give "Meridian Classic Date 38 mm". An empty
		// sub-sub-collection leaves a trailing space, as in "Horizon Field ".
		assertEquals("Steel on steel bracelet|Meridian Classic Date 38 mm", row(list, 0));
		assertEquals("Bronze on textile strap|Horizon Field ", row(list, 2));

		// Several favourites give a plural subject and one link per watch, with no image attached.
		Intent mail = mail(activity);
		assertEquals("com.android.email", mail.getComponent().getPackageName());
		assertEquals("I like these ACMEs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("www.acmewatches.example/23113435203001") && body.contains("www.acmewatches.example/12355312055001"));
		assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));

		// The third favourite's page: the toggle removes that watch
		tap(list, 2);
		ViewPager pager = pager(activity);
		// Pages opened from the panel sit at position 41.
		assertEquals(41, activity.navigationPosition);
		assertEquals("Date 38 mm", title(activity));
		assertEquals("3/3|Bronze on textile strap|Date\nLuminous hands and indexes", texts(page(pager), R.id.watch_id, R.id.watch_name, R.id.watch_highlights_content));
		// The menu learns the favourite state later, so the test waits for "Remove" before
		// clicking, or the click would add rather than remove.
		Ui.waitFor("the favourite menu", () -> "Remove from favorites".equals(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorites).getTitle().toString()));
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		// Removing the shown watch drops the pager from 3 pages to 2 and the drawer count to 2,
		// leaving 1001 and 1013 stored.
		Ui.waitFor("the pages without it", () -> pager(activity).getAdapter().getCount() == 2 && "2".equals(favouritesCount(activity)));
		assertEquals("[1001, 1013]", favourites(activity).toString());

		activity.onBackPressed();
		Ui.idle();
		list(activity, FavoritesListFragment.class, 4, "Your favorites (2)");
	}

	@Test
	public void noFavouriteGivesItsNoticeAndOneIsMailedWithItsImage() {
		NavigationActivity activity = Ui.start();
		knownApp(activity, "com.android.email", "message/rfc822", "image/jpeg");
		Ui.drawerRow(activity, 4);
		ListFragment list = list(activity, FavoritesListFragment.class, 4, "Your favorites (0)");
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.noFavoritesTextView).getVisibility());
		// After the confirmation, an empty panel starts no intent and shows the no-favourites
		// alert instead.
		assertNull(mail(activity));
		assertEquals(activity.getString(R.string.no_favoris_alert_view_content), dialogText());

		addFavourites("31192445101003");
		// A favourite written straight to the database is seen only once the panel is left and
		// opened again.
		Ui.drawerRow(activity, 0);
		Ui.drawerRow(activity, 4);
		list = list(activity, FavoritesListFragment.class, 4, "Your favorites (1)");
		Intent mail = mail(activity);
		// A single favourite gives an image/jpeg mail with a singular subject, its formatted
		// reference and an attachment named after its image with a leading dot.
		assertEquals("image/jpeg", mail.getType());
		assertEquals("I like this ACME", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ref. 311.92.44.51.01.003"));
		File image = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(".watch_13.png", image.getName());
		assertTrue(image.length() > 0);

		// Removing the last favourite from its page goes back to the empty panel
		tap(list, 0);
		pager(activity);
		Ui.waitFor("the favourite menu", () -> "Remove from favorites".equals(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorites).getTitle().toString()));
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		// Removing the only favourite leaves no pages, so the panel comes back, with a title of
		// (0).
		Ui.waitFor("the panel", () -> Ui.shown(activity) instanceof FavoritesListFragment);
		list(activity, FavoritesListFragment.class, 4, "Your favorites (0)");
	}

	@Test
	public void favouritesStillLoadingMailNothingAndMayBeLeft() {
		addFavourites("23113435203001");
		NavigationActivity activity = Ui.start();
		CountDownLatch held = Ui.hold();
		Ui.drawerRow(activity, 4);
		// While the favourites are still held, the mail action finds none and shows the same alert
		// as an empty panel.
		assertNull(mail(activity));
		assertEquals(activity.getString(R.string.no_favoris_alert_view_content), dialogText());
		Ui.drawerRow(activity, 0);
		release(held);
		// After the release, reopening the panel shows the stored favourite.
		Ui.drawerRow(activity, 4);
		list(activity, FavoritesListFragment.class, 4, "Your favorites (1)");
	}

	private static void addFavourites(String... references) {
		OmegaSQLiteHelper helper = new OmegaSQLiteHelper(RuntimeEnvironment.getApplication());
		helper.openDataBase();
		for (String reference : references) {
			// Each reference is added as its first matching watch.
			helper.insertWatchToFavorite(helper.getWatchesFromReference(reference).get(0));
		}
		helper.close();
	}

	/** The mail action, answered yes: the started intent, if any. */
	private static Intent mail(NavigationActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_email);
		Ui.idle();
		// Every mail first asks for confirmation, and the test answers with the positive button.
		assertEquals(activity.getString(R.string.email_content_text), dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each dialog the test reads must be showing and must carry the app's alert title.
		assertTrue(dialog.isShowing());
		assertEquals("ACME", text(dialog.getWindow().getDecorView(), R.id.alert_title));
		return text(dialog.getWindow().getDecorView(), R.id.alert_content);
	}
}
