/*
 * Opens the Links panel from drawer row 9 and checks that the action bar shows the section title
 * "Links" and hides the logo. For each of the five buttons, a down touch must only switch the text
 * to the highlight colour. An up touch must restore the colour and start WebActivity with a
 * WebItem under "web_item"; the item's host is checked, and its URL must be unique among the
 * buttons. A WebActivity built from that intent must show the item's name, load its URL and have
 * JavaScript on. The second test clicks the layout around the buttons, waits for the featured
 * watch details at position 91, and expects Back to rebuild Links at position 9.
 */
package com.lorberex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.Ui;
import com.lorberex.android.activities.WebActivity;
import com.lorberex.android.objects.WebItem;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drawer row Links: each button opens its page in WebActivity, and a tap around them opens the
 * featured watch.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	@Test
	public void eachButtonOpensItsPageInWebActivity() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 9);
		View bar = activity.getActionBar().getCustomView();
		assertEquals("Links", ((TextView) bar.findViewById(R.id.application_section)).getText().toString());
		assertTrue(bar.findViewById(R.id.application_section).isShown());
		assertEquals(View.GONE, bar.findViewById(R.id.application_logo).getVisibility());

		int[] buttons = { R.id.OmegaWebsiteButton, R.id.FacebookPageButton, R.id.TwitterAccountButton, R.id.YouTubeChannelButton, R.id.InstagramButton };
		// The website's own host is checked by its form only.
		String[] hosts = { null, "m.facebook.com", "mobile.twitter.com", "www.youtube.com", "instagram.com" };
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < buttons.length; i++) {
			TextView button = (TextView) activity.findViewById(buttons[i]);
			// A down touch alone must highlight the button and start nothing, which the null next
			// started activity confirms; the launch comes only with the up touch.
			Ui.touch(button, MotionEvent.ACTION_DOWN);
			assertEquals(activity.getResources().getColor(R.color.red_omega), button.getCurrentTextColor());
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			Ui.touch(button, MotionEvent.ACTION_UP);
			assertEquals(activity.getResources().getColor(R.color.default_omega), button.getCurrentTextColor());

			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity its own button started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
			WebItem item = (WebItem) started.getSerializableExtra("web_item");
			String host = Uri.parse(item.getUrl()).getHost();
			if (hosts[i] == null) {
				assertTrue(item.getUrl(), item.getUrl().startsWith("http://m.") && host.endsWith("watches.com"));
			} else {
				assertEquals(hosts[i], host);
			}
			// HashSet.add returns false for a URL already seen, so two buttons that open the same
			// page fail here.
			assertTrue(urls.add(item.getUrl()));
			assertFalse(item.getName().isEmpty());

			// setup brings the web activity to resumed with the started intent, so its title and
			// page come from the web_item extra.
			WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
			assertEquals(item.getName(), ((TextView) web.findViewById(R.id.WebTitleTextView)).getText().toString());
			WebView page = (WebView) web.findViewById(R.id.webView);
			// The shadow records the URL last passed to loadUrl without fetching it.
			assertEquals(item.getUrl(), shadowOf(page).getLastLoadedUrl());
			assertTrue(page.getSettings().getJavaScriptEnabled());
		}
	}

	@Test
	public void tapAroundTheButtonsOpensTheFeaturedWatchAndBackReturns() {
		NavigationActivity activity = Ui.start();
		Ui.drawerRow(activity, 9);
		// A click on linksLayout itself, outside the buttons, opens the watch details, which use
		// position code 91.
		activity.findViewById(R.id.linksLayout).performClick();
		Ui.idle();
		assertEquals(91, activity.navigationPosition);
		Fragment details = Ui.shown(activity);
		assertEquals(NewWatchDetailsFragment.class, details.getClass());
		// The details fill in later, so each poll advances the main looper by 16 ms until the
		// reference text matches.
		Ui.waitFor("the watch details", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			TextView reference = (TextView) details.getView().findViewById(R.id.watch_reference);
			return reference != null && reference.getText().toString().equals("Ref: 311.92.44.51.01.003");
		});

		activity.onBackPressed();
		Ui.idle();
		// Back from the details goes to position 9 and rebuilds Links with its buttons and section
		// title, not Home.
		assertEquals(9, activity.navigationPosition);
		assertEquals(LinksFragment.class, Ui.shown(activity).getClass());
		assertTrue(activity.findViewById(R.id.OmegaWebsiteButton).isShown());
		TextView section = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.application_section);
		assertEquals("Links", section.getText().toString());
	}
}
