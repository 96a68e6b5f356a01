package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher activity on Home, writes a screenshot of it to target/home.png, and opens
 * every panel from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	private static final Class<?>[] PANELS = { DashboardFragment.class, CollectionFragment.class, OmegaNewsListFragment.class, null,
			FavoritesListFragment.class, StoreLocatorFragment.class, NewsletterFragment.class, OmegaVideosListFragment.class,
			WallpapersFragment.class, LinksFragment.class };

	@Test
	public void startsOnHomeAndOpensEachPanelFromTheDrawer() throws Exception {
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		idle();

		assertTrue(activity.findViewById(R.id.collectionsButton).isShown());
		assertTrue(activity.findViewById(R.id.OmegaNewsButton).isShown());
		assertTrue(activity.findViewById(R.id.StoreLocatoreButton).isShown());
		assertTrue(activity.findViewById(R.id.MainMenuBackgroud1).isShown() || activity.findViewById(R.id.MainMenuBackgroud2).isShown());
		assertTrue(activity.getActionBar().isShowing());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(10, drawer.getAdapter().getCount());
		drawer.layout(0, 0, 480, 1600);
		View watchfinderRow = drawer.getAdapter().getView(3, null, drawer);
		assertEquals(activity.getString(R.string.panel_search), ((TextView) watchfinderRow.findViewById(R.id.drawer_item_name)).getText().toString());

		screenshot(activity, new File(System.getProperty("build.dir", "target"), "home.png"));

		for (int position = 1; position < PANELS.length; position++) {
			drawer.performItemClick(null, position, position);
			idle();
			if (PANELS[position] == null) {
				Intent started = shadowOf(activity).getNextStartedActivity();
				assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
				continue;
			}
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
			assertEquals(PANELS[position], shown.getClass());
			assertEquals(position, activity.navigationPosition);
		}
		drawer.performItemClick(null, 0, 0);
		idle();
		assertTrue(activity.findViewById(R.id.collectionsButton).isShown());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void screenshot(NavigationActivity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
