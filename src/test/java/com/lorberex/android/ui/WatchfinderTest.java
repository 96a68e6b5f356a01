/*
 * Tests the Watchfinder search activity in Robolectric. It covers opening the search from Home,
 * filtering by the form's spinners or by a typed reference, the SQL condition the activity builds,
 * the sorted result list, the paged watch details, favourites, recreation, and the back path from
 * details to results to form to finishing. The form, results and showResult helpers first check
 * which fragment is shown and its navigation position (0 for the form, 1 for the results), then
 * wait for data. pick and touchSpinner rely on each spinner getting a new adapter whenever the
 * lists are rebuilt, and wait for that swap rather than for time. sql, row, title, tap, pager,
 * page, texts, text, touch, favourites, settle and release come from the static import of
 * CatalogueTest.
 */
package com.lorberex.android.ui;

import static com.lorberex.android.ui.CatalogueTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.lorberex.android.R;
import com.lorberex.android.Ui;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Watchfinder: the form's spinners and reference, the result list and its sorts, the result
 * pages, and the way back.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchfinderTest {

	@Test
	public void watchfinderFiltersListsSortsAndOpensResults() {
		NavigationActivity home = Ui.start();
		// Drawer row 3 starts the search activity with a bottom-to-top enter animation; the search
		// menu item, reached from drawer row 1, starts it too.
		Ui.drawerRow(home, 3);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(R.anim.bottom_to_top_animation, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
		Ui.drawerRow(home, 1);
		shadowOf(home).clickMenuItem(R.id.menu_search);
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The activity is built from the captured intent, so it runs as if started from Home.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		View form = form(search);
		assertEquals("Watchfinder", title(search));
		// Each spinner's first item is its label, followed by All and then the values.
		assertEquals("Collection|All|Meridian|Tidewater|Horizon", items(form, R.id.search_collection_spinner));
		assertEquals("All", text(form, R.id.collection_spinner_textview));
		pick(form, R.id.search_collection_spinner, "Horizon");
		assertEquals("Horizon", text(form, R.id.collection_spinner_textview));
		// After Horizon is picked, the collection list shrinks to the label, All and the picked
		// value, and the case list keeps only the cases found in Horizon.
		assertEquals("Collection|All|Horizon", items(form, R.id.search_collection_spinner));
		assertEquals("Case|All|Bronze|Ceramic|Steel", items(form, R.id.search_case_spinner));
		// Touching a spinner lists its own values under the other filters only
		touchSpinner(form, R.id.search_collection_spinner);
		assertEquals("Collection|All|Meridian|Tidewater|Horizon", items(form, R.id.search_collection_spinner));

		ListFragment results = showResult(search, 5);
		assertEquals("Ceramic on textile strap|Horizon Pilot Pilot GMT", row(results, 0));
		assertEquals("Bronze on textile strap|Horizon Field ", row(results, 4));
		// Sorting by collection reorders the rows: the row that was fifth now comes first.
		touch(results.getView().findViewById(R.id.SortByCollectionLayout));
		assertEquals("Bronze on textile strap|Horizon Field ", row(results, 0));
		assertEquals("Ceramic on textile strap|Horizon Pilot Pilot Chronograph", row(results, 1));

		tap(results, 1);
		ViewPager pager = pager(search);
		assertEquals(ShowResultPagerFragment.class, Ui.shown(search).getClass());
		// The pager of watch details is navigation position 2; its page shows the counter 2/5 next
		// to the reference.
		assertEquals(2, search.navigationPosition);
		assertEquals("Watchfinder", title(search));
		assertEquals("2/5|Ref: 123.15.27.20.03.001", texts(page(pager), R.id.watch_id, R.id.watch_reference));

		search.onBackPressed();
		// After back the list no longer shows the collection sort, so the GMT row is first again.
		results = results(search, 5);
		assertEquals("Ceramic on textile strap|Horizon Pilot Pilot GMT", row(results, 0));
		search.onBackPressed();
		form = form(search);
		assertEquals("Horizon", text(form, R.id.collection_spinner_textview));
		search.onBackPressed();
		// A third back, from the form, finishes the activity.
		assertTrue(search.isFinishing());
	}

	@Test
	public void typedReferenceDropsTheFiltersAndFindsItsWatches() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View form = form(search);
		pick(form, R.id.search_collection_spinner, "Horizon");
		((EditText) form.findViewById(R.id.search_reference_edittext)).setText("3119");
		// Typing a reference resets the collection spinner to All, so the search that follows uses
		// the reference alone.
		assertEquals("All", text(form, R.id.collection_spinner_textview));
		ListFragment results = showResult(search, 2);
		// The condition matches the typed text anywhere in either reference column.
		assertEquals("reference_formatted LIKE '%3119%' OR reference LIKE '%3119%'", search.searchCondition);
		assertEquals("Steel on steel bracelet|Tidewater Diver Diver 300 m", row(results, 0));
		assertEquals("Titanium on rubber strap|Tidewater Diver Diver 600 m", row(results, 1));

		// The close button in the action bar finishes the activity.
		touch(search.getActionBar().getCustomView().findViewById(R.id.close_search_button));
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchConditionsFollowTheLabels() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View form = form(search);
		pick(form, R.id.search_bracelet_spinner, "Leather strap");
		pick(form, R.id.search_case_spinner, "Red gold");
		showResult(search, 3);
		// The clauses are joined with AND; the case value keeps its letter case while the bracelet
		// value is lowercased.
		assertEquals("case_name = 'Red gold' AND bracelet_name = 'leather strap'", search.searchCondition);

		// A reference is not used while a spinner filter is set
		search.onBackPressed();
		// reset waits for a rebuilt adapter, so the next pick works on unfiltered lists.
		form = reset(form(search));
		((EditText) form.findViewById(R.id.search_reference_edittext)).setText("3119");
		Spinner bracelet = (Spinner) form.findViewById(R.id.search_bracelet_spinner);
		bracelet.setSelection(position(bracelet, "Leather strap"));
		Ui.idle();
		showResult(search, 9);
		// With both a reference and a bracelet set, only the bracelet clause is built, and nine
		// watches match.
		assertEquals("bracelet_name = 'leather strap'", search.searchCondition);

		// A quote in the reference stays inside the SQL text
		search.onBackPressed();
		form = reset(form(search));
		((EditText) form.findViewById(R.id.search_reference_edittext)).setText("43'1");
		showResult(search, 0);
		// The single quote is doubled, as SQL string literals require, so it stays inside the
		// quoted text.
		assertEquals("reference_formatted LIKE '%43''1%' OR reference LIKE '%43''1%'", search.searchCondition);
	}

	@Test
	public void searchThatFindsNothingShowsTheNotice() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View form = form(search);
		// Two picks made before the first one's lists come back
		Spinner collection = (Spinner) form.findViewById(R.id.search_collection_spinner);
		Spinner caseSpinner = (Spinner) form.findViewById(R.id.search_case_spinner);
		// The two selections are made back to back with no idle between them, so the second comes
		// before the first's lists return.
		collection.setSelection(position(collection, "Horizon"));
		caseSpinner.setSelection(position(caseSpinner, "Titanium"));
		// Two items mean only the label and All are left, since no watch matches Horizon with
		// Titanium.
		Ui.waitFor("the empty lists", () -> collection.getAdapter().getCount() == 2);

		// With nothing found, the results button shows the alert and the screen stays on the form
		// at position 0.
		touch(form.findViewById(R.id.search_result_button));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("OMEGA", text(dialog.getWindow().getDecorView(), R.id.alert_title));
		assertEquals(search.getString(R.string.search_alert_view_content), text(dialog.getWindow().getDecorView(), R.id.alert_content));
		assertEquals(SearchFragment.class, Ui.shown(search).getClass());
		assertEquals(0, search.navigationPosition);
	}

	@Test
	public void favouriteOnAResultPageThenSeeMyFavouritesOpensThePanel() {
		// Home is built through a controller so that it can be paused and stopped while the search
		// runs, and then started again.
		ActivityController<NavigationActivity> home = Robolectric.buildActivity(NavigationActivity.class).setup();
		Ui.idle();
		Ui.drawerRow(home.get(), 1);
		shadowOf(home.get()).clickMenuItem(R.id.menu_search);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		home.pause().stop();
		form(search);
		// Tapping row 4 opens the fifth of the 21 results in the pager.
		tap(showResult(search, 21), 4);
		ViewPager pager = pager(search);
		assertEquals("5/21|Ref: 231.53.42.22.02.001", texts(page(pager), R.id.watch_id, R.id.watch_reference));

		// The favourites menu item adds the watch, its title changes to the remove wording, and
		// the page's marker becomes visible.
		shadowOf(search).clickMenuItem(R.id.menu_favorites);
		assertEquals("Remove from favorites", shadowOf(search).getOptionsMenu().findItem(R.id.menu_favorites).getTitle().toString());
		Ui.waitFor("the page marker", () -> page(pager).findViewById(R.id.isFavorites).getVisibility() == View.VISIBLE);
		assertEquals("[1005]", favourites(search).toString());

		// Opened again on that page, the pager's menu knows it is a favourite
		search.onBackPressed();
		// The details are opened again on the same row, so the pager has to find out by itself
		// that the watch is a favourite.
		tap(results(search, 21), 4);
		ViewPager again = pager(search);
		Ui.waitFor("the page marker", () -> page(again).findViewById(R.id.isFavorites).getVisibility() == View.VISIBLE);
		assertEquals("Remove from favorites", shadowOf(search).getOptionsMenu().findItem(R.id.menu_favorites).getTitle().toString());

		// Clicking the marker on the page finishes the search; Home, once resumed, shows the
		// favourites list at position 4 with one watch counted in its title.
		page(again).findViewById(R.id.isFavorites).performClick();
		assertTrue(search.isFinishing());
		home.start().resume();
		Ui.waitFor("the favourites", () -> Ui.shown(home.get()) instanceof FavoritesListFragment
				&& ((ListFragment) Ui.shown(home.get())).getListAdapter() != null);
		assertEquals(4, home.get().navigationPosition);
		assertEquals("Your favorites (1)", title(home.get()));
	}

	@Test
	public void restoredWatchfinderShowsTheResultsItHad() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		pick(form(controller.get()), R.id.search_collection_spinner, "Horizon");
		showResult(controller.get(), 5);
		// Recreation must bring back the five results, and back must still lead to the form with
		// Horizon picked.
		SearchActivity search = controller.recreate().get();
		results(search, 5);
		search.onBackPressed();
		assertEquals("Horizon", text(form(search), R.id.collection_spinner_textview));
	}

	@Test
	public void valueWithAQuoteFiltersAndComesBack() {
		// Renames the Green dial to a value with an escaped quote, so the spinner lists, filters
		// by and restores a value that contains a quote.
		sql("UPDATE watches SET dial_name = 'Tiger''s eye' WHERE dial_name = 'Green'");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		pick(form(search), R.id.search_dial_spinner, "Tiger's eye");
		assertEquals("Bronze on textile strap|Horizon Field ", row(showResult(search, 1), 0));
		// The quote is doubled in the condition, and the form shows the value unescaped after
		// back.
		assertEquals("dial_name = 'Tiger''s eye'", search.searchCondition);
		search.onBackPressed();
		assertEquals("Tiger's eye", text(form(search), R.id.dial_spinner_textview));
	}

	@Test
	public void resultsStillLoadingTakeNoActionAndMayBeLeft() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		form(search);
		// While the latch is held, the work queued behind it cannot run, so the results are still
		// loading during the touches and the back press that follow.
		CountDownLatch held = Ui.hold();
		touch(Ui.shown(search).getView().findViewById(R.id.search_result_button));
		// A sort touch on a list that is still loading must have no effect.
		touch(Ui.shown(search).getView().findViewById(R.id.SortByCollectionLayout));
		search.onBackPressed();
		// The list fades out, and only then leaves the activity
		settle(search.getWindow().getDecorView());
		// Releasing the latch after the user has left lets the held work finish with no screen
		// left for it.
		release(held);

		form(search);
		ListFragment results = showResult(search, 21);
		held = Ui.hold();
		// With the latch held again, opening row 0 and then choosing favourite and share must take
		// no action, so the favourites stay empty.
		tap(results, 0);
		shadowOf(search).clickMenuItem(R.id.menu_favorites);
		shadowOf(search).clickMenuItem(R.id.menu_share);
		search.onBackPressed();
		settle(search.getWindow().getDecorView());
		release(held);
		assertEquals("[]", favourites(search).toString());
		// Back from the pager shows the 21 results again.
		results(search, 21);
	}

	/** The search form, once its spinners are filled. */
	private static View form(SearchActivity search) {
		// Idles first so that pending fragment transactions have run before the shown fragment is
		// checked.
		Ui.idle();
		assertEquals(SearchFragment.class, Ui.shown(search).getClass());
		assertEquals(0, search.navigationPosition);
		View form = Ui.shown(search).getView();
		// The calibre spinner's adapter is used as the sign that the lists have been filled.
		Ui.waitFor("the spinners", () -> ((Spinner) form.findViewById(R.id.search_calibre_spinner)).getAdapter() != null);
		return form;
	}

	/** Touches Reset and waits for the unfiltered lists. */
	private static View reset(View form) {
		// Keeps the old adapter so that the wait ends only when a different, rebuilt adapter
		// replaces it.
		SpinnerAdapter before = ((Spinner) form.findViewById(R.id.search_calibre_spinner)).getAdapter();
		touch(form.findViewById(R.id.search_reset_textview));
		Ui.waitFor("the lists", () -> ((Spinner) form.findViewById(R.id.search_calibre_spinner)).getAdapter() != before);
		return form;
	}

	private static ListFragment showResult(SearchActivity search, int count) {
		touch(Ui.shown(search).getView().findViewById(R.id.search_result_button));
		return results(search, count);
	}

	/**
	 * Fails unless the result list fragment is shown at position 1 and its adapter, once set,
	 * holds exactly count rows.
	 */
	private static ListFragment results(SearchActivity search, int count) {
		Ui.idle();
		ListFragment results = (ListFragment) Ui.shown(search);
		assertEquals(SearchResultListFragment.class, results.getClass());
		assertEquals(1, search.navigationPosition);
		Ui.waitFor("the results", () -> results.getListAdapter() != null);
		assertEquals(count, results.getListAdapter().getCount());
		return results;
	}

	/**
	 * Joins the adapter's items with "|", so the items Collection, All and Horizon give
	 * "Collection|All|Horizon".
	 */
	private static String items(View form, int spinnerId) {
		SpinnerAdapter adapter = ((Spinner) form.findViewById(spinnerId)).getAdapter();
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.append(i == 0 ? "" : "|").append(adapter.getItem(i));
		}
		return items.toString();
	}

	/**
	 * Throws an AssertionError naming the item when the list lacks it, so the test fails there
	 * instead of selecting a bad position.
	 */
	private static int position(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (item.equals(spinner.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(item);
	}

	/** Lifts a finger off the spinner (repeated while it ignores touches) and waits for its new list. */
	private static void touchSpinner(View form, int spinnerId) {
		Spinner spinner = (Spinner) form.findViewById(spinnerId);
		SpinnerAdapter before = spinner.getAdapter();
		// The same up event at (1, 1) is sent on every poll. The wait ends at the first poll where
		// a touch listener is set and its onTouch returns false; a true result makes it try again.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
		Ui.waitFor("the spinner to take touches", () -> shadowOf(spinner).getOnTouchListener() != null
				&& !shadowOf(spinner).getOnTouchListener().onTouch(spinner, up));
		// Then waits for the adapter swap that the accepted touch brings about.
		Ui.waitFor("the spinner's list", () -> spinner.getAdapter() != before);
	}

	/** Opens the spinner and picks an item of its list; the lists are then rebuilt. */
	private static void pick(View form, int spinnerId, String item) {
		touchSpinner(form, spinnerId);
		Spinner spinner = (Spinner) form.findViewById(spinnerId);
		SpinnerAdapter before = spinner.getAdapter();
		// A new selection rebuilds the lists; waiting for a new adapter makes sure the next step
		// sees the filtered lists.
		spinner.setSelection(position(spinner, item));
		Ui.waitFor("the filtered lists", () -> spinner.getAdapter() != before);
	}
}
