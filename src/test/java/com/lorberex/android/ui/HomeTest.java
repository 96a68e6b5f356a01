/*
 * Starts the launcher through Ui.start under native graphics and checks that Home's buttons, a
 * background view and the action bar are shown, and that the drawer has ten rows with the search
 * panel's name on row 3. It draws the window and the laid-out drawer into PNG files in the
 * directory named by the build.dir property, which defaults to target. It then picks drawer rows 1
 * to 9 in order. Each row must show the fragment class at that index in PANELS, except the null
 * slot, which must start SearchActivity instead, and row 0 brings Home back. A second test saves
 * an exception through the crash reporter's ExceptionHandler between two starts, then checks the
 * crash dialog that appears and dismisses it with its negative button.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;

import java.io.File;
import java.io.FileOutputStream;

import net.hockeyapp.android.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the launcher activity on Home, writes screenshots of it to target/home.png and of its drawer
 * to target/home-drawer.png, and opens every panel from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Indexed by drawer position: entry i is the fragment row i must show, and the null at index 3
	 * marks the row that starts another activity rather than showing a fragment. The ten entries
	 * must match the adapter count asserted below.
	 */
	private static final Class<?>[] PANELS = { DashboardFragment.class, CollectionFragment.class, OmegaNewsListFragment.class, null,
			FavoritesListFragment.class, StoreLocatorFragment.class, NewsletterFragment.class, OmegaVideosListFragment.class,
			WallpapersFragment.class, LinksFragment.class };

	@Test
	public void startsOnHomeAndOpensEachPanelFromTheDrawer() throws Exception {
		NavigationActivity activity = Ui.start();

		assertTrue(activity.findViewById(R.id.collectionsButton).isShown());
		assertTrue(activity.findViewById(R.id.OmegaNewsButton).isShown());
		assertTrue(activity.findViewById(R.id.StoreLocatoreButton).isShown());
		// Either background view may be the visible one, so the check accepts either.
		assertTrue(activity.findViewById(R.id.MainMenuBackgroud1).isShown() || activity.findViewById(R.id.MainMenuBackgroud2).isShown());
		assertTrue(activity.getActionBar().isShowing());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(10, drawer.getAdapter().getCount());
		// Gives the drawer a 480 by 1600 size, so the screenshot below has a nonzero width and
		// height; Bitmap.createBitmap rejects zero dimensions.
		drawer.layout(0, 0, 480, 1600);
		// A null convertView makes the adapter build a fresh row for position 3, which must carry
		// the search panel's name and matches the null in PANELS.
		View watchfinderRow = drawer.getAdapter().getView(3, null, drawer);
		assertEquals(activity.getString(R.string.panel_search), ((TextView) watchfinderRow.findViewById(R.id.drawer_item_name)).getText().toString());

		screenshot(activity, new File(System.getProperty("build.dir", "target"), "home.png"));
		screenshot(drawer, new File(System.getProperty("build.dir", "target"), "home-drawer.png"));

		// Starts at 1 because Home, position 0, is already showing; row 0 is chosen after the loop
		// to check the way back.
		for (int position = 1; position < PANELS.length; position++) {
			Ui.drawerRow(activity, position);
			// As a user would, let the panel finish loading before choosing the next one.
			Ui.settle();
			if (PANELS[position] == null) {
				// The search row starts SearchActivity, so its intent is read from the shadow and
				// continue skips the fragment and navigationPosition checks for that row.
				Intent started = shadowOf(activity).getNextStartedActivity();
				assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
				continue;
			}
			assertEquals(PANELS[position], Ui.shown(activity).getClass());
			// navigationPosition must equal the drawer index; for example, row 5 shows
			// StoreLocatorFragment and sets 5.
			assertEquals(position, activity.navigationPosition);
		}
		Ui.drawerRow(activity, 0);
		assertTrue(activity.findViewById(R.id.collectionsButton).isShown());
	}

	@Test
	public void startAfterACrashOffersToSendItsReport() {
		// A first start runs before any report is stored, so only the second start below can find
		// the saved exception.
		Ui.start();
		// As CrashManager's handler stores an uncaught exception
		ExceptionHandler.saveException(new IllegalStateException("crash"), Thread.currentThread(), null);

		Ui.start();
		// The dialog can appear after start returns, so Ui.waitFor polls for it instead of reading
		// it at once.
		Ui.waitFor("the crash dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Watch Catalog Unexpectedly Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Don't Send", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the click queued, so the dismissal has taken effect before isShowing is
		// checked.
		Ui.idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Draws the whole window, action bar included, by passing the decor view to the overload
	 * below.
	 */
	private static void screenshot(NavigationActivity activity, File file) throws Exception {
		screenshot(activity.getWindow().getDecorView(), file);
	}

	/**
	 * Renders the view at its current laid-out size into an ARGB_8888 bitmap and writes it as PNG;
	 * the quality of 100 has no effect because PNG is lossless. A view that has not been laid out
	 * has zero size, and createBitmap throws on it.
	 */
	private static void screenshot(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
