/*
 * Runs TaskManager against the content server started once in startServer, with a fresh temporary
 * folder as its file directory for each test. Each item's ImageView records its tag, the image
 * URL, whenever a bitmap is set, so shown gives the load order. A progress bar turned GONE marks
 * an item as finished, and the error callback counts into connexionErrors.
 */
package com.lorberex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorberex.android.Ui;
import com.lorberex.android.objects.NewsItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TaskManager's queue of thumbnails and its error path, against the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	private static final String IMAGES = "http://www.brand-site.example/images/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Image URLs in the order their bitmaps were set. */
	private final List<Object> shown = new ArrayList<Object>();
	/**
	 * An instance field, so JUnit's new instance per test starts it at 0.
	 */
	private int connexionErrors;

	@BeforeClass
	public static void startServer() {
		Ui.server("start");
	}

	@Test
	public void queueLoadsOldestFirstSkipsRemovedItemsAndStartsAgainOnceDrained() {
		// The trailing slash lets file names be appended straight to the folder path.
		TaskManager manager = new TaskManager(() -> connexionErrors++, folder.getRoot() + "/");
		NewsItem first = item(IMAGES + "news1001_t1.png");
		NewsItem removed = item(IMAGES + "news1002_t1.png");
		NewsItem last = item(IMAGES + "news1003_t1.png");
		manager.addItem(first);
		manager.addItem(removed);
		manager.addItem(last);
		// The URL is given in upper case, so the assertions below expect removeItem to match it
		// whatever its case.
		manager.removeItem(IMAGES.toUpperCase() + "NEWS1002_T1.PNG");
		// Waiting for the last item is enough, as the assertion below expects items to load oldest
		// first.
		Ui.waitFor("the last item", () -> last.getProgress().getVisibility() == View.GONE);

		assertEquals(List.of(IMAGES + "news1001_t1.png", IMAGES + "news1003_t1.png"), shown);
		assertEquals(View.VISIBLE, removed.getProgress().getVisibility());
		// With no position set, the file is expected under the last segment of the URL.
		assertTrue(new File(folder.getRoot(), "news1003_t1.png").isFile());

		NewsItem later = item(IMAGES + "news1004_t1.png");
		manager.addItem(later);
		Ui.waitFor("an item queued after the queue drained", () -> later.getProgress().getVisibility() == View.GONE);
		assertEquals(IMAGES + "news1004_t1.png", shown.get(2));
		assertEquals(0, connexionErrors);
	}

	@Test
	public void unreachableImageReportsAConnexionErrorAndTheQueueGoesOn() {
		TaskManager manager = new TaskManager(() -> connexionErrors++, folder.getRoot() + "/");
		// Nothing listens on port 9.
		NewsItem unreachable = item("http://127.0.0.1:9/images/news1001_t1.png");
		NewsItem next = item(IMAGES + "news1005_t1.png");
		manager.addItem(unreachable);
		manager.addItem(next);
		Ui.waitFor("the next item", () -> next.getProgress().getVisibility() == View.GONE);

		// The failing item still ends: its spinner hides with no bitmap set, and the next item
		// loads.
		assertEquals(1, connexionErrors);
		assertEquals(View.GONE, unreachable.getProgress().getVisibility());
		assertNull(unreachable.getImageView().getDrawable());
		assertEquals(List.of(IMAGES + "news1005_t1.png"), shown);
	}

	private NewsItem item(String url) {
		Context context = RuntimeEnvironment.getApplication();
		ImageView image = new ImageView(context) {
			@Override
			public void setImageBitmap(Bitmap bitmap) {
				shown.add(getTag());
				super.setImageBitmap(bitmap);
			}
		};
		image.setTag(url);
		NewsItem item = new NewsItem();
		item.setImageView(image);
		item.setProgress(new ProgressBar(context));
		// The row view is the image itself, so redrawing the row redraws the image.
		item.setView(image);
		return item;
	}
}
