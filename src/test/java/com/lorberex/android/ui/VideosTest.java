/*
 * Drives the Videos screen in Robolectric against a content server that is started once for the
 * class. The first test checks the playlist rows, the footer that grows the list, the thumbnail
 * cached on external storage and the player intent a row starts. The second test leaves Videos
 * while the playlist request is held back, then lets that request fail, and checks that Home stays
 * shown with no notice dialog. Both tests go through the shared Ui helpers, and assertRow reads a
 * row's title and duration from a newly built row view.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Videos: the playlist from the content server, ten rows at a time, a row opening its player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/**
	 * Runs once before either test, so both tests reach the same server.
	 */
	@BeforeClass
	public static void startServer() {
		Ui.server("start");
	}

	@Test
	public void videosShowTenRowsAtATimeWithDurationAndThumbnailAndARowOpensItsPlayer() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 7);
		final OmegaVideosListFragment videos = (OmegaVideosListFragment) Ui.shown(activity);
		// The adapter is only set once the playlist has arrived, so the row checks wait on that
		// condition and not on a fixed time.
		Ui.waitFor("the playlist", () -> videos.getListAdapter() != null);

		TextView section = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.application_section);
		assertEquals("Videos (YouTube)", section.getText().toString());
		ListView list = videos.getListView();
		ListAdapter rows = videos.getListAdapter();
		// Only the first ten videos of the playlist are rows at first.
		assertEquals(10, rows.getCount());
		assertRow(rows, list, 0, "The making of a dial", "03:05");
		// A duration of an hour or more carries an hours field, as in 01:02:05, while shorter ones
		// show only minutes and seconds.
		assertRow(rows, list, 5, "A day at the watchmaking school", "01:02:05");
		assertRow(rows, list, 7, "Polishing a steel case", "00:47");
		final View row = rows.getView(0, null, list);
		// The progress view turns GONE once the thumbnail is in, which is the sign that the image
		// view now holds it.
		Ui.waitFor("the thumbnail", () -> row.findViewById(R.id.progress_description_icon).getVisibility() == View.GONE);
		assertEquals(160, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.description_icon)).getDrawable()).getBitmap().getWidth());
		// The whole cached path is lowercased before the check, so the expected file name is
		// matched without regard to case.
		assertTrue(new File((Environment.getExternalStorageDirectory() + activity.getString(R.string.local_img_omega_videos_path) + "vid01abcde1.png").toLowerCase()).isFile());

		// Position 10 is one past the ten rows, so the list's own adapter returns the footer view
		// there.
		View footer = list.getAdapter().getView(10, null, list);
		assertEquals(activity.getString(R.string.list_view_footer_videos_text_view), ((TextView) footer.findViewById(R.id.more_news_textview)).getText().toString());
		Ui.tap(footer);
		assertEquals(20, videos.getListAdapter().getCount());
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The playlist's 53 videos came in two pages of the server; the footer shows the rest.
		for (int shown = 30; shown <= 50; shown += 10) {
			Ui.tap(footer);
			assertEquals(shown, videos.getListAdapter().getCount());
		}
		// This last tap adds only the three remaining rows, going from 50 to 53, and the footer
		// then hides because nothing is left to load.
		Ui.tap(footer);
		assertEquals(53, videos.getListAdapter().getCount());
		assertRow(videos.getListAdapter(), list, 52, "Thank you for watching", "00:30");
		assertEquals(View.GONE, footer.getVisibility());

		// Clicking the third row must start a view intent whose data is that video's watch URL.
		list.performItemClick(rows.getView(2, null, list), 2, 2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.youtube.com/watch?v=vid03AbCdE3", started.getDataString());
	}

	@Test
	public void aPlaylistThatFailsAfterTheUserLeftVideosShowsNoAlert() {
		NavigationActivity activity = Ui.start();
		// The playlist request waits behind this task until the user has left Videos for Home.
		CountDownLatch left = Ui.hold();
		Ui.drawerRow(activity, 7);
		Ui.drawerRow(activity, 0);
		// The server is down once the request is let go.
		Ui.serverDown(() -> {
			left.countDown();
			// Settling inside the block keeps the server down while the released request runs and
			// fails.
			Ui.settle();
		});
		// Home, drawer row 0, must still be shown, and no fragment may have been added under the
		// notice dialog's tag.
		assertEquals(DashboardFragment.class, Ui.shown(activity).getClass());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
	}

	/**
	 * Builds a new view for the position with no view to reuse, then compares its title text and
	 * its description text, which holds the duration.
	 */
	private static void assertRow(ListAdapter rows, ListView list, int position, String title, String duration) {
		View row = rows.getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(duration, ((TextView) row.findViewById(R.id.description)).getText().toString());
	}
}
