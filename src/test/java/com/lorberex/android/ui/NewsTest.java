/*
 * Tests news against the content server, started once through Ui.server. It covers the ten-item
 * list with dated rows and cached thumbnails, the footer row that loads two more items, state
 * carried into a recreated list, and the connection notice shown while Ui.serverDown keeps the
 * server unreachable. It also covers articles in NewsDetailsPagerFragment stepped with its arrows,
 * and the PagerNewsImages gallery. Background work is controlled in several places: Ui.hold
 * returns a latch the test counts down itself, ran waits for queued AsyncTask work without
 * delivering its results, and Ui.waitFor polls until a condition holds. served recognises images
 * from the content server by their width of 160 pixels.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.lorberex.android.R;
import com.lorberex.android.Ui;
import com.lorberex.android.activities.PagerNewsImages;
import com.lorberex.android.adapters.NewsDetailsPageControllerAdapter;
import com.lorberex.android.application.AsyncImageView;
import com.lorberex.android.objects.NewsDetails;
import com.lorberex.android.objects.NoticeDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * News through the content server: the list and its next page, an article with its neighbours,
 * its photos in the full-screen gallery, and the notice when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@BeforeClass
	public static void startServer() {
		// @BeforeClass runs this once, before any test in the class.
		Ui.server("start");
	}

	@Test
	public void newsListShowsDatedHeadlinesWithCachedThumbnailsAndTheFooterLoadsTheNextPage() {
		NavigationActivity activity = Ui.start();
		OmegaNewsListFragment news = openNews(activity);

		TextView section = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.application_section);
		assertEquals("OMEGA news", section.getText().toString());
		ListView list = news.getListView();
		// The first page holds ten items; the row at index 10 is the footer tapped below.
		assertEquals(10, news.getListAdapter().getCount());
		final View row = news.getListAdapter().getView(0, null, list);
		// news_title carries the date and news_description the headline; for example, row 0 reads
		// "07 June 2013" and "Summer exhibition at the museum".
		assertEquals("07 June 2013", text(row, R.id.news_title));
		assertEquals("Summer exhibition at the museum", text(row, R.id.news_description));
		// The thumbnail loads in the background, and its progress view turning GONE marks the end.
		Ui.waitFor("the thumbnail", () -> row.findViewById(R.id.progress_description_icon).getVisibility() == View.GONE);
		assertTrue(served((ImageView) row.findViewById(R.id.news_description_icon)));
		// The cache path is lower-cased whole, folder included.
		assertTrue(new File((Environment.getExternalStorageDirectory() + activity.getString(R.string.local_img_news_path) + "news1008_t1.png").toLowerCase()).isFile());
		// A second row for position 0 must show the thumbnail at once, progress GONE and image
		// served, with no wait, because it now comes from the cache.
		View again = news.getListAdapter().getView(0, null, list);
		assertEquals(View.GONE, again.findViewById(R.id.progress_description_icon).getVisibility());
		assertTrue(served((ImageView) again.findViewById(R.id.news_description_icon)));

		final View progress = news.getView().findViewById(R.id.progressNews);
		// Until the next page is delivered, the list shown keeps the first page's ten.
		CountDownLatch held = Ui.hold();
		// The footer is tapped while the hold is in place. Releasing the hold and then calling ran
		// lets the background fetch finish, yet the count must still be ten, because its result
		// has not been delivered on the main thread.
		Ui.tap(list.getAdapter().getView(10, null, list));
		held.countDown();
		ran();
		assertEquals(10, news.getListAdapter().getCount());
		// waitFor delivers the result; a hidden progress view and a count above ten mark its
		// arrival.
		Ui.waitFor("the next page", () -> progress.getVisibility() == View.GONE && news.getListAdapter().getCount() > 10);
		// The feed holds twelve news: the second page's two follow the first page's ten.
		assertEquals(12, news.getListAdapter().getCount());
		// Row 0 is unchanged, so the second page was appended to the first rather than replacing
		// it.
		assertEquals("Summer exhibition at the museum", text(news.getListAdapter().getView(0, null, list), R.id.news_description));
		assertEquals("Apprentices open their workshop doors", text(news.getListAdapter().getView(11, null, list), R.id.news_description));

		// A list recreated from the saved state shows the page it had reached.
		final OmegaNewsListFragment recreated = new OmegaNewsListFragment();
		// saveFragmentInstanceState captures the list's saved state, and setInitialSavedState
		// hands it to the new instance before the transaction adds it.
		recreated.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(news));
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.navigation_container, recreated).commit();
		Ui.waitFor("the recreated list", () -> recreated.getListAdapter() != null);
		// The headline that was at index 11 is at index 1 here, so the recreated list starts from
		// the page it had reached.
		assertEquals("Apprentices open their workshop doors", text(recreated.getListAdapter().getView(1, null, recreated.getListView()), R.id.news_description));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newsOpenedAgainUnderNativeGraphicsShowsItsCachedThumbnails() {
		NavigationActivity activity = Ui.start();
		OmegaNewsListFragment news = openNews(activity);
		// Opens the list once and waits for row 0's thumbnail, so the thumbnail is cached before
		// Back returns Home.
		final View row = news.getListAdapter().getView(0, null, news.getListView());
		Ui.waitFor("the thumbnail", () -> row.findViewById(R.id.progress_description_icon).getVisibility() == View.GONE);
		activity.onBackPressed();
		Ui.idle();
		assertTrue(activity.findViewById(R.id.collectionsButton).isShown());

		// After reopening, the served thumbnail must be present as soon as the list exists, with
		// no wait for loading.
		news = openNews(activity);
		assertTrue(served((ImageView) news.getListAdapter().getView(0, null, news.getListView()).findViewById(R.id.news_description_icon)));
	}

	@Test
	public void newsListWithTheServerDownShowsTheConnectionNoticeWhoseOkGoesHome() {
		final NavigationActivity activity = Ui.start();
		// Opening news and waiting for the notice both happen inside the block, while the server
		// cannot be reached.
		Ui.serverDown(() -> {
			Ui.drawerRow(activity, 2);
			Ui.waitFor("the connection notice", () -> activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
		});
		NoticeDialogFragment notice = (NoticeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
		AlertDialog dialog = (AlertDialog) notice.getDialog();
		assertEquals("OMEGA", text(dialog.getWindow().getDecorView(), R.id.alert_title));
		assertEquals(activity.getString(R.string.connexion_alert_view_content), text(dialog.getWindow().getDecorView(), R.id.alert_content));
		// The notice's positive button must lead Home to the dashboard at position 0.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertTrue(Ui.shown(activity) instanceof DashboardFragment);
		assertEquals(0, activity.navigationPosition);
	}

	@Test
	public void connectionNoticeClosesWhenTheActivityIsRecreatedAndNewsLoadsAgain() {
		final NavigationActivity activity = Ui.start();
		Ui.serverDown(() -> {
			Ui.drawerRow(activity, 2);
			Ui.waitFor("the connection notice", () -> activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
		});
		// The notice is showing when the activity is recreated.
		activity.recreate();
		Ui.idle();
		// recreate destroys the old instance, so the resumed activity found here is the new one.
		final NavigationActivity recreated = (NavigationActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
		// The new activity must not restore the notice, and it must show the news list, which
		// loads once the server is back.
		assertNull(recreated.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
		assertTrue(Ui.shown(recreated) instanceof OmegaNewsListFragment);
		Ui.waitFor("the news list", () -> ((OmegaNewsListFragment) Ui.shown(recreated)).getListAdapter() != null);
	}

	@Test
	public void newsListLeftBeforeTheDownServerFailsShowsNoNotice() {
		NavigationActivity activity = Ui.start();
		Ui.serverDown(() -> {
			// The hold keeps the failing fetch from completing until the test has already left for
			// Home through row 0; after it is released and settled, no notice may appear.
			CountDownLatch held = Ui.hold();
			Ui.drawerRow(activity, 2);
			Ui.drawerRow(activity, 0);
			held.countDown();
			Ui.settle();
		});
		assertTrue(Ui.shown(activity) instanceof DashboardFragment);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
	}

	@Test
	public void articleShowsItsTextAndPhotosTheArrowsStepToItsNeighboursAndBackOrRecreatingShowsNews() {
		NavigationActivity activity = Ui.start();
		// Row 1 opens its article at pager index 1 and sets navigation position 14.
		NewsDetailsPagerFragment article = openArticle(activity, 1);
		assertEquals(14, activity.navigationPosition);
		ViewPager pager = (ViewPager) article.getView().findViewById(R.id.viewPager);
		waitForTitle(pager, 1, "New calibre wins a precision contest");
		View page = pager.findViewWithTag(1);
		assertEquals("20 May 2013", text(page, R.id.news_date_textview));
		assertEquals("The new automatic calibre came first in the observatory precision contest.", text(page, R.id.news_shortext_textview));
		// The full text is loaded as HTML with the assets folder as base URL, so the embedded font
		// face and the markup are checked in the recorded data.
		ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) page.findViewById(R.id.news_fulltext_textview)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", html.baseUrl);
		assertTrue(html.data.contains("src: url('file:///android_asset/fonts/OmegaCT-Bold.ttf')"));
		assertTrue(html.data.contains("<span>Over 45 days") && html.data.contains("<b>+0.8 seconds</b>.<br/>The results"));
		final ImageView photo = (ImageView) page.findViewById(R.id.news_image2);
		assertTrue(photo.isShown());
		// For this article the second image row stays hidden while news_image2 is shown.
		assertFalse(page.findViewById(R.id.second_images_news_details).isShown());
		Ui.waitFor("the second photo", () -> served(photo));

		// The pager follows list order, newest first, so the right arrow goes to index 0 and each
		// left arrow goes one index higher.
		arrow(article.getView().findViewById(R.id.RightArrowWallpapersPagerFooter));
		waitForTitle(pager, 0, "Summer exhibition at the museum");
		arrow(article.getView().findViewById(R.id.LeftArrowWallpapersPagerFooter));
		waitForTitle(pager, 1, "New calibre wins a precision contest");
		arrow(article.getView().findViewById(R.id.LeftArrowWallpapersPagerFooter));
		waitForTitle(pager, 2, "Ladies' collection in mother-of-pearl");

		// Back from an article returns to the news list at position 2.
		activity.onBackPressed();
		Ui.idle();
		assertTrue(Ui.shown(activity) instanceof OmegaNewsListFragment);
		assertEquals(2, activity.navigationPosition);

		article = openArticle(activity, 3);
		waitForTitle((ViewPager) article.getView().findViewById(R.id.viewPager), 3, "Official timekeeper at the regatta");
		// Recreating while an article is open comes back on the news list at position 2, not on
		// the article.
		activity.recreate();
		Ui.idle();
		final NavigationActivity recreated = (NavigationActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
		assertTrue(Ui.shown(recreated) instanceof OmegaNewsListFragment);
		assertEquals(2, recreated.navigationPosition);
		Ui.waitFor("the news list", () -> ((OmegaNewsListFragment) Ui.shown(recreated)).getListAdapter() != null);
	}

	@Test
	public void arrowPastTheOldestArticleOntoItsEmptySlotLeavesTheWayBack() {
		NavigationActivity activity = Ui.start();
		final OmegaNewsListFragment news = openNews(activity);
		ListView list = news.getListView();
		// The footer is tapped with no hold, so the next page is delivered normally, and row 11,
		// the oldest article, can be opened.
		Ui.tap(list.getAdapter().getView(10, null, list));
		Ui.waitFor("the next page", () -> news.getListAdapter().getCount() == 12);
		list.performItemClick(news.getListAdapter().getView(11, null, list), 11, 11);
		Ui.idle();
		NewsDetailsPagerFragment article = (NewsDetailsPagerFragment) Ui.shown(activity);
		ViewPager pager = (ViewPager) article.getView().findViewById(R.id.viewPager);
		waitForTitle(pager, 11, "Apprentices open their workshop doors");

		// The oldest article has no previous one, so the slot the left arrow leads to stays empty.
		arrow(article.getView().findViewById(R.id.LeftArrowWallpapersPagerFooter));
		Ui.settle();
		// The left arrow moved the pager to index 12, past the last article at 11, and the right
		// arrow must still return to 11.
		assertEquals(12, pager.getCurrentItem());
		arrow(article.getView().findViewById(R.id.RightArrowWallpapersPagerFooter));
		waitForTitle(pager, 11, "Apprentices open their workshop doors");
	}

	@Test
	public void articleWithoutPhotosShowsNoImageRow() {
		NavigationActivity activity = Ui.start();
		NewsDetails details = new NewsDetails();
		details.setNewsTitle("No photos");
		details.setNewsThumbImages(new ArrayList<String>());
		details.setNewsImages(new ArrayList<String>());
		details.setNewsImagesComment(new ArrayList<String>());
		// Builds the adapter directly, with null as its second argument and a single NewsDetails:
		// instantiateItem creates the page and drawView fills it, so neither the server nor a
		// pager is involved. With all three image lists empty, the first image row must be GONE.
		NewsDetailsPageControllerAdapter adapter = new NewsDetailsPageControllerAdapter(activity, null, new NewsDetails[] { details });
		View page = adapter.drawView(0, (View) adapter.instantiateItem(new FrameLayout(activity), 0));
		assertEquals("No photos", text(page, R.id.news_title_textview));
		assertEquals(View.GONE, page.findViewById(R.id.first_images_news_details).getVisibility());
	}

	@Test
	public void articlePhotoOpensTheGalleryAtItWithCaptionAndArrowsAndLeavingItEmptiesTheImageCache() {
		NavigationActivity activity = Ui.start();
		NewsDetailsPagerFragment article = openArticle(activity, 0);
		ViewPager pager = (ViewPager) article.getView().findViewById(R.id.viewPager);
		waitForTitle(pager, 0, "Summer exhibition at the museum");
		// Tapping news_image2 of article 0 starts PagerNewsImages, which must open at index 1,
		// shown as "2 of 3".
		pager.findViewWithTag(0).findViewById(R.id.news_image2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PagerNewsImages.class.getName(), intent.getComponent().getClassName());

		ActivityController<PagerNewsImages> controller = Robolectric.buildActivity(PagerNewsImages.class, intent).setup();
		PagerNewsImages gallery = controller.get();
		final ViewPager photos = (ViewPager) gallery.findViewById(R.id.viewPager);
		assertEquals(1, photos.getCurrentItem());
		assertEquals("2 of 3", text(gallery.getWindow().getDecorView(), R.id.TitleHeader));
		View caption = gallery.findViewById(R.id.WallpapersInfoLayout);
		// The caption stays hidden until the info button is tapped.
		assertFalse(caption.isShown());
		Ui.tap(gallery.findViewById(R.id.WallpapersInfos));
		assertTrue(caption.isShown());
		assertEquals("A minute repeater from 1925", text(caption, R.id.WallpapersInfoTextView));
		// Counts the pager pages that hold a served image, and waits until all three do.
		Ui.waitFor("the photos", () -> loadedPhotos(photos) == 3);

		arrow(gallery.findViewById(R.id.RightArrowWallpapersPagerFooter));
		assertEquals("3 of 3", text(gallery.getWindow().getDecorView(), R.id.TitleHeader));
		assertEquals("Pocket watches of the 1950s", text(caption, R.id.WallpapersInfoTextView));
		arrow(gallery.findViewById(R.id.LeftArrowWallpapersPagerFooter));
		arrow(gallery.findViewById(R.id.LeftArrowWallpapersPagerFooter));
		// Two left arrows from "3 of 3" reach "1 of 3", and the caption follows the page.
		assertEquals("1 of 3", text(gallery.getWindow().getDecorView(), R.id.TitleHeader));
		assertEquals("The museum hall", text(caption, R.id.WallpapersInfoTextView));

		String url = "http://www.brand-site.example/images/news1008_2.png";
		// While the gallery is alive, the probe gets a drawable for one of its images at once, so
		// the image cache holds it.
		AsyncImageView probe = new AsyncImageView(activity, null);
		probe.setImageUrl(url);
		assertNotNull(probe.getDrawable());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
		// Drives pause, stop and destroy through the controller; the probe check after it relies
		// on destroy having run.
		controller.pause().stop().destroy();
		probe.setImageUrl(url);
		// The same URL now gives no drawable, which shows that leaving the gallery emptied the
		// image cache.
		assertNull(probe.getDrawable());
	}

	/** Waits until the queued tasks have run in the background, without delivering their results. */
	private static void ran() {
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countDown runs only after
		// the tasks queued before it. Their results still wait on the main looper, which is not
		// idled here.
		CountDownLatch ran = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
		try {
			// If the queue does not drain within 20 seconds, the test fails; an interruption is
			// rethrown as an AssertionError.
			assertTrue(ran.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static OmegaNewsListFragment openNews(NavigationActivity activity) {
		// Picks drawer row 2 and waits only until the list's adapter exists, not for its
		// thumbnails.
		Ui.drawerRow(activity, 2);
		final OmegaNewsListFragment news = (OmegaNewsListFragment) Ui.shown(activity);
		Ui.waitFor("the news list", () -> news.getListAdapter() != null);
		return news;
	}

	private static NewsDetailsPagerFragment openArticle(NavigationActivity activity, int row) {
		OmegaNewsListFragment news = openNews(activity);
		ListView list = news.getListView();
		// performItemClick receives the row as both position and id; idle applies the resulting
		// fragment change before the shown fragment is cast.
		list.performItemClick(news.getListAdapter().getView(row, null, list), row, row);
		Ui.idle();
		return (NewsDetailsPagerFragment) Ui.shown(activity);
	}

	private static void waitForTitle(final ViewPager pager, final int position, final String title) {
		// All three conditions must hold together: the pager has reached the position, a page
		// carries that position as its tag, and its title matches. The page view can be created
		// after the pager has already moved.
		Ui.waitFor(title, () -> pager.getCurrentItem() == position && pager.findViewWithTag(position) != null
				&& title.equals(text(pager.findViewWithTag(position), R.id.news_title_textview)));
	}

	private static int loadedPhotos(ViewGroup photos) {
		int loaded = 0;
		for (int i = 0; i < photos.getChildCount(); i++) {
			// Counts only the child views the pager has created, each expected to hold a
			// NewsImageView.
			loaded += served((ImageView) photos.getChildAt(i).findViewById(R.id.NewsImageView)) ? 1 : 0;
		}
		return loaded;
	}

	/** Whether the view shows an image of the content server (160 pixels wide). */
	private static boolean served(ImageView view) {
		// A null drawable, or one that is not a BitmapDrawable, counts as not served.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 160;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps a pager's arrow; then frames pass, so the pager scrolls to its new page. */
	private static void arrow(View view) {
		Ui.tap(view);
		// A fixed sixty frames pass with no check of the page reached, so callers verify it
		// themselves, for example through waitForTitle.
		for (int frame = 0; frame < 60; frame++) {
			Ui.frame(view.getRootView());
		}
	}
}
