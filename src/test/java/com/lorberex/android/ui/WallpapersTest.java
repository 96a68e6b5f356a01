/*
 * Exercises the Wallpapers screen, drawer row 8, with hand-built touch events. The tests page
 * through 24 pages by the footer arrows and by pager swipes, and tap the pager to hide and show
 * the footer, the shadow and the action bar. They also add a wallpaper to the photos, and open the
 * watch a wallpaper shows before coming back to the same page. checkPage ties the action bar's "n
 * of 24" counter to the drawable of the page on screen, and it finds that page through
 * pageOnScreen by the pager's scroll offset. tap and swipe send down, move and up events and then
 * idle, so the views have reacted before the asserts run.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Drawer row Wallpapers: paging through the 24 wallpapers, showing and hiding the bars, adding one
 * to the photos and opening the watch it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

	@Test
	public void pagesByArrowsAndSwipesAndATapHidesAndShowsTheBars() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 8);
		View root = Ui.shown(activity).getView();
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
		View bar = activity.getActionBar().getCustomView();
		// On this screen the logo is hidden and the section text carries the page counter.
		assertEquals(View.GONE, bar.findViewById(R.id.application_logo).getVisibility());
		checkPage(activity, pager, 1);
		// On the first page the left arrow shows its disabled drawable while the right arrow stays
		// active.
		assertArrow(activity, root, R.id.LeftArrowImageView, R.drawable.watch_details_left_arrow_unabled);
		assertArrow(activity, root, R.id.RightArrowImageView, R.drawable.watch_details_right_arrow);

		// A left tap on page 1 must leave the pager on page 1.
		tap(root.findViewById(R.id.LeftArrowWallpapersPagerFooter));
		checkPage(activity, pager, 1);
		tap(root.findViewById(R.id.RightArrowWallpapersPagerFooter));
		checkPage(activity, pager, 2);
		assertArrow(activity, root, R.id.LeftArrowImageView, R.drawable.watch_details_left_arrow);

		// Dragging from 80% to 10% of the width moves the content left, to the next page; the drag
		// in the other direction below goes back one page.
		swipe(pager, pager.getWidth() * 4 / 5, pager.getWidth() / 10);
		checkPage(activity, pager, 3);
		swipe(pager, pager.getWidth() / 10, pager.getWidth() * 4 / 5);
		checkPage(activity, pager, 2);
		tap(root.findViewById(R.id.LeftArrowWallpapersPagerFooter));
		checkPage(activity, pager, 1);

		// Twenty-three right taps from page 1 reach page 24, the last page.
		for (int i = 0; i < 23; i++) {
			tap(root.findViewById(R.id.RightArrowWallpapersPagerFooter));
		}
		checkPage(activity, pager, 24);
		assertArrow(activity, root, R.id.RightArrowImageView, R.drawable.watch_details_right_arrow_unabled);
		// Past the last page the right arrow has no effect.
		tap(root.findViewById(R.id.RightArrowWallpapersPagerFooter));
		checkPage(activity, pager, 24);

		// The first tap on the pager makes the footer and shadow INVISIBLE and hides the action
		// bar; the second tap brings all three back.
		tap(pager);
		assertEquals(View.INVISIBLE, root.findViewById(R.id.WallpapersPagerFooter).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.shadow2).getVisibility());
		assertFalse(activity.getActionBar().isShowing());
		tap(pager);
		assertTrue(root.findViewById(R.id.WallpapersPagerFooter).isShown());
		assertTrue(root.findViewById(R.id.shadow2).isShown());
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void addToPhotosSavesTheWallpaperAndShowsTheNotice() throws Exception {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 8);
		View root = Ui.shown(activity).getView();
		// Moves to page 2, so the file saved below is wallpaper 2.
		tap(root.findViewById(R.id.RightArrowWallpapersPagerFooter));

		// Robolectric's media store refuses the _data column, which the platform takes from an app
		// that targets SDK 22; with no provider the resolver only records the insert.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		View add = root.findViewById(R.id.AddPhotosWallpapersPagerFooter);
		TextView label = (TextView) root.findViewById(R.id.AddPhotosTextView);
		// While the finger is down the label is red; after the up event and idling it goes back to
		// the default colour.
		Ui.touch(add, MotionEvent.ACTION_DOWN);
		assertEquals(activity.getResources().getColor(R.color.red_omega), label.getCurrentTextColor());
		Ui.touch(add, MotionEvent.ACTION_UP);
		Ui.idle();
		assertEquals(activity.getResources().getColor(R.color.default_omega), label.getCurrentTextColor());

		File file = new File(Environment.getExternalStorageDirectory(), "OmegaWallpapers/OmegaWallpaper2.jpg");
		FileInputStream in = new FileInputStream(file);
		// The first two bytes, 0xFF then 0xD8, are the JPEG start-of-image marker, so the saved
		// file is a JPEG.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		// The save must show up as exactly one insert into the external images table, with the
		// file's path as the data column and its modified time as the date taken, followed by a
		// change notice on the file URI.
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals(file.getPath(), values.getAsString(MediaStore.Images.Media.DATA));
		assertEquals(file.lastModified(), (long) values.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
		assertEquals(Uri.parse("file://" + file.getPath()), resolver.getNotifiedUris().get(0).uri);

		// After the save a dialog shows the added-to-photos message; its positive button closes
		// it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.wallpapers_added_to_photos), ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertFalse(dialog.isShowing());
		// A media scan has been requested for the root of external storage.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().toString()));

		// A second tap within a second saves nothing; after it the button works again.
		assertTrue(file.delete());
		// The file was deleted just above, so a save would create it again; its absence shows this
		// second tap was ignored.
		Ui.touch(add, MotionEvent.ACTION_UP);
		assertFalse(file.exists());
		// Each poll taps again, so the wait ends on the first tap made after the button works
		// again.
		Ui.waitFor("the add button to work again", () -> {
			Ui.touch(add, MotionEvent.ACTION_UP);
			return file.exists();
		});
	}

	@Test
	public void watchButtonOpensTheWatchOfTheWallpaperAndBackReturnsToIt() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 8);
		View root = Ui.shown(activity).getView();
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
		// Twelve right taps from page 1 land on page 13.
		for (int i = 0; i < 12; i++) {
			tap(root.findViewById(R.id.RightArrowWallpapersPagerFooter));
		}
		checkPage(activity, pager, 13);

		View watch = root.findViewById(R.id.WatchDetailsWallpapersPagerFooter);
		Ui.touch(watch, MotionEvent.ACTION_DOWN);
		assertEquals(activity.getResources().getColor(R.color.red_omega), ((TextView) root.findViewById(R.id.WatchDetailsTextView)).getCurrentTextColor());
		Ui.touch(watch, MotionEvent.ACTION_UP);
		Ui.idle();
		// The watch button moves the activity to navigation position 82 and shows the watch
		// details fragment; back later returns it to 8, the Wallpapers row.
		assertEquals(82, activity.navigationPosition);
		Fragment details = Ui.shown(activity);
		assertEquals(NewWatchDetailsFragment.class, details.getClass());
		Ui.waitFor("the watch details", () -> {
			// Each poll lays out a frame so that the details view exists before its reference text
			// is read.
			Ui.frame(activity.getWindow().getDecorView());
			TextView reference = (TextView) details.getView().findViewById(R.id.watch_reference);
			return reference != null && reference.getText().toString().equals("Ref: 311.92.44.51.01.003");
		});

		activity.onBackPressed();
		Ui.idle();
		assertEquals(8, activity.navigationPosition);
		assertEquals(WallpapersFragment.class, Ui.shown(activity).getClass());
		// Back must restore the pager on page 13 and not start again from page 1.
		checkPage(activity, (ViewPager) Ui.shown(activity).getView().findViewById(R.id.viewPager), 13);
	}

	/** The action bar counts the page, and the page on screen shows its wallpaper. */
	private static void checkPage(NavigationActivity activity, ViewPager pager, int number) {
		TextView section = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.application_section);
		assertEquals(number + " of 24", section.getText().toString());
		assertTrue(section.isShown());
		// The resource name is built with two-digit padding, so number 3 gives wallpaper_03. The
		// drawable is compared by its constant state, which the test expects to be shared by
		// drawables loaded from the same resource.
		Drawable wallpaper = activity.getResources().getDrawable(
				activity.getResources().getIdentifier(String.format("wallpaper_%02d", number), "drawable", activity.getPackageName()));
		Ui.waitFor("wallpaper " + number + " on screen", () -> {
			// Each poll lays out a frame, so the children's positions and the scroll offset are
			// current when pageOnScreen reads them.
			Ui.frame(activity.getWindow().getDecorView());
			View page = pageOnScreen(pager);
			return page != null && ((ImageView) page.findViewById(R.id.WallpapersImageView)).getDrawable().getConstantState() == wallpaper.getConstantState();
		});
	}

	/**
	 * Returns the child whose left edge equals the pager's scroll offset. For example, with a
	 * width of 480 on page 3 the scroll is 960, and the child laid out at 960 matches. A pager not
	 * yet measured has width 0 and yields null, and the caller's wait keeps polling.
	 */
	private static View pageOnScreen(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (pager.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		return null;
	}

	private static void assertArrow(NavigationActivity activity, View root, int id, int drawable) {
		// Compares constant states by identity, so the arrow must show the very drawable resource
		// expected.
		assertSame(activity.getResources().getDrawable(drawable).getConstantState(),
				((ImageView) root.findViewById(id)).getDrawable().getConstantState());
	}

	/** A finger down and up in the middle of the view. */
	private static void tap(View view) {
		// Both events land at the view's centre so that the hit falls inside it, and the up event
		// follows the down event by 50 ms.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
		Ui.idle();
	}

	/**
	 * Sends a down event, ten moves 20 ms apart that each cover a tenth of the distance, and then
	 * an up event at 220 ms. For example, from 384 to 48 the first move is at 384 + (-336 × 1) /
	 * 10 = 351, because the division truncates.
	 */
	private static void swipe(ViewPager pager, int fromX, int toX) {
		long time = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, toX, y, 0));
		Ui.idle();
	}
}
