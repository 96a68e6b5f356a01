/*
 * Shows a paged news list loaded from a plist feed, ten items per request, with a footer the user
 * taps to load the next page. onActivityCreated adds the footer and starts DownloadNewsTask for
 * the current page. The task downloads and parses the feed off the UI thread and merges it into
 * newsArray, and onPostExecute builds a new adapter over the whole array. The footer's touch
 * listener increments newsPage, remembers the last visible row and starts another task. Tapping a
 * row hands the chosen news to NavigationActivity and opens a details pager, and a failed load
 * shows a connection dialog whose OK switches to navigation item 0.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.NewsItemAdapter;
import com.lorberex.android.objects.News;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.parser.ParsePlistNews;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class OmegaNewsListFragment extends ListFragment implements NoticeDialogFragment.NoticeDialogListener,
		NewsItemAdapter.NewsItemAdapterListener {
	private static final String STATE_NEWS_PAGE = "state_news_page";
	public static final String TAG = "OmegaNewsListFragment";

	/**
	 * Base feed URL; callers append the page index and then "&limit=10", so newsPage 2 yields a
	 * URL ending in page=2&limit=10.
	 */
	public static final String NEWS_URL = "http://www.brand-site.example/export/plist/news.php?key=YOUR_API_KEY&page=";

	/**
	 * Passed to NavigationActivity.replaceCurrentFragmentWithFragment when a news row opens its
	 * details pager.
	 */
	public static final int NEWS_POSITION = 14;

	/**
	 * Holds every news item loaded so far across pages, and rows are looked up in it by list
	 * position. The background task swaps in a new list rather than changing the one the current
	 * adapter holds.
	 */
	ArrayList<News> newsArray = new ArrayList<News>();
	private NewsItemAdapter adapterList;
	private TextView moreNewsTextView;
	private View footerNewsListView;
	/**
	 * Zero-based index of the last page requested; the task also reads it to decide whether its
	 * result replaces or extends newsArray.
	 */
	private int newsPage;
	private ProgressBar progress;
	/**
	 * Last visible row, recorded when the footer is released and passed to setSelection after a
	 * later page loads, so the list returns near where the user was.
	 */
	private int listViewPosition = 0;

	private Typeface regularFont, boldFont;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fonts are loaded here, before onActivityCreated, because that method and the adapter
		// apply them to the action bar, the footer and the rows.
		View view = inflater.inflate(R.layout.omega_news_fragment, container, false);

		// Fonts :
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Regular.ttf");

		// News page :
		newsPage = 0;
		// Restores the page counter so a recreated fragment requests the page it last reached. It
		// is 0 on a fresh start. A recreated fragment's newsArray starts empty, so that page is
		// the first it shows.
		if (savedInstanceState != null) newsPage = savedInstanceState.getInt(STATE_NEWS_PAGE);

		progress = (ProgressBar) view.findViewById(R.id.progressNews);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Store variables :
		outState.putInt(STATE_NEWS_PAGE, newsPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Action bar :
		setHasOptionsMenu(true);
		// The custom action bar view belongs to the activity, so this fragment hides the logo and
		// shows its own section title in it.
		View customNav = getActivity().getActionBar().getCustomView();
		ImageView logoImageView = (ImageView) customNav.findViewById(R.id.application_logo);
		TextView sectionTextView = (TextView) customNav.findViewById(R.id.application_section);
		sectionTextView.setText("OMEGA news");
		sectionTextView.setTypeface(boldFont);
		logoImageView.setVisibility(View.GONE);
		sectionTextView.setVisibility(View.VISIBLE);

		// Footer list view :
		footerNewsListView = getActivity().getLayoutInflater().inflate(R.layout.footer_news_listview, null, false);
		moreNewsTextView = (TextView) footerNewsListView.findViewById(R.id.more_news_textview);
		moreNewsTextView.setTypeface(boldFont);
		// The footer is added before any adapter is set, which older ListView versions require,
		// and it stays below the rows of every adapter that onPostExecute installs later.
		getListView().addFooterView(footerNewsListView);
		footerNewsListView.setOnTouchListener(moreNewsOnTouchListener);

		// Started the news task :
		DownloadNewsTask downloadNewsTask = new DownloadNewsTask();
		// First load; on a fresh start newsPage is 0, so the task fills newsArray from scratch.
		downloadNewsTask.execute(NEWS_URL + newsPage + "&limit=10");
	}

	/**
	 * Pressing the footer tints its text red; releasing it restores the default colour and
	 * requests the next page.
	 */
	View.OnTouchListener moreNewsOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int color = getResources().getColor(R.color.red_omega);
				moreNewsTextView.setTextColor(color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int color = getResources().getColor(R.color.default_omega);
				moreNewsTextView.setTextColor(color);

				// Save last visible element :
				listViewPosition = getListView().getLastVisiblePosition();

				// View :
				footerNewsListView.setOnTouchListener(null);
				// With the listener removed just above, further taps do nothing until
				// onPostExecute attaches it again after a successful load.
				progress.setVisibility(View.VISIBLE);

				// News page :
				newsPage = newsPage + 1;

				// Started the news task :
				DownloadNewsTask downloadNewsTask = new DownloadNewsTask();
				// Example: from page 0 a tap sets newsPage to 1 and requests page=1&limit=10, and
				// the result is appended to the items already loaded.
				downloadNewsTask.execute(NEWS_URL + newsPage + "&limit=10");
			}

			// Returning true consumes ACTION_DOWN, which is what lets the footer receive the
			// ACTION_UP that starts the load.
			return true;
		}

	};

	/**
	 * This async task is used to download the plist news feed and parse it.
	 * 
	 */
	private class DownloadNewsTask extends AsyncTask<String, Void, Integer> {

		protected String mNewsUrl;
		/**
		 * Message logged by onPostExecute when doInBackground returns 1.
		 */
		protected String mError;

		/**
		 * Joins the stream's lines with their terminators removed, so "a\nb" becomes "ab"; the
		 * plist parser gets the whole feed as one line.
		 */
		private String inputStreamToString(InputStream is) {
			String line = "";
			StringBuilder total = new StringBuilder();

			Scanner lineScanner = new Scanner(is);
			while (lineScanner.hasNextLine()) {
				line = lineScanner.nextLine();
				total.append(line);
			}

			// Return full string :
			return total.toString();
		}

		@Override
		protected Integer doInBackground(String... urls) {
			// 0 means newsArray now includes the new page, and 1 means mError explains the
			// failure; onPostExecute switches on exactly these two values.
			int returningCode = 0;

			try {
				// OMEGA news URL :
				URL omegaNewsUrl = new URL(urls[0]);

				URLConnection urlConnection = omegaNewsUrl.openConnection();
				// HttpsURLConnection extends HttpURLConnection, so either kind passes the cast
				// below; a connection of any other kind stops here with code 1.
				if (!(urlConnection instanceof HttpURLConnection) && !(urlConnection instanceof HttpsURLConnection)) {
					mError = "URLConnection is not an instance of Http(s)URLConnection";
					return 1;
				}

				HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
				httpURLConnection.setRequestProperty("User-Agent", NavigationActivity.USER_AGENT);
				// getResponseCode sends the request; any status other than 200 is reported as an
				// error without reading the body.
				int responseCode = httpURLConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// InputStream which should be my xml :
					InputStream inputStream = httpURLConnection.getInputStream();
					String xml = inputStreamToString(inputStream);

					if (xml != null) {					
						// Parse newsArray :
						ParsePlistNews parsePlistNews = new ParsePlistNews();
						// Page 0 replaces newsArray and later pages are appended to a copy of it,
						// so the adapter always gets every item loaded so far, while the one shown
						// until onPostExecute keeps its list unchanged.
						if (newsPage == 0) {
							newsArray = parsePlistNews.parsePlist(xml);
						} else {
							ArrayList<News> newsArrayTemp = parsePlistNews.parsePlist(xml);
							ArrayList<News> newsArrayAll = new ArrayList<News>(newsArray);
							for (News news : newsArrayTemp) {
								newsArrayAll.add(news);
							}
							newsArray = newsArrayAll;
						}

					} else {
						mError = "HTTP error: InputStream can't be parse to a String";
						returningCode = 1;
					}
				} else {
					mError = "HTTP error: " + responseCode;
					returningCode = 1;
				}
			} catch (Exception e) {
				// Malformed URLs, I/O failures and parser exceptions all end here with code 1.
				mError = e.getMessage();
				returningCode = 1;
			}

			return returningCode;
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hidden on both outcomes, including when the footer listener made it visible.
			progress.setVisibility(View.GONE);

			switch (result) {
			case 0:
				// When HttpURLConnection returns content, create the adapter :
				if (getActivity() != null) {
					// A new adapter over the whole newsArray is installed after every successful
					// page; the setSelection below then moves the list back to the row saved by
					// the footer listener.
					adapterList = new NewsItemAdapter(getActivity(), OmegaNewsListFragment.this, R.layout.list_view_cell_news, newsArray);
					adapterList.setTitleFont(regularFont);
					adapterList.setTitleSize(14);
					adapterList.setDescriptionFont(boldFont);
					adapterList.setDescriptionSize(11);

					setListAdapter(adapterList);

					// Re-enables footer taps that the touch listener turned off while the page
					// loaded.
					footerNewsListView.setOnTouchListener(moreNewsOnTouchListener);
					
					// Set the position :
					if (newsPage != 0) getListView().setSelection(listViewPosition);
				}

				break;
			case 1:

				// On failure no adapter is set, so the rows from earlier pages stay as they were.
				Log.e(TAG, "ERROR : " + mError);

				// Display an AlertDialog with a generic message, unless the fragment has left its
				// activity :
				if (getActivity() != null) {
					NoticeDialogFragment d = new NoticeDialogFragment(OmegaNewsListFragment.this, "OMEGA",
							getActivity().getResources().getString(R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
					d.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}

				break;
			}

		}

	}

	/**
	 * Logs a Flurry event each time the fragment starts, so every return to this list is counted
	 * again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Flurry :
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_NEWS_MAIN_EVENT));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Creation of a Fragment :
		News selectedNews = newsArray.get(position);
		NewsDetailsPagerFragment newsDetailsPagerFragment = new NewsDetailsPagerFragment();
		Bundle args = new Bundle();
		// The details URL carries this news id, while the pager also receives the row position.
		long newsNumber = ((News) l.getItemAtPosition(position)).getNewsId();
		String newsUrl = "http://www.brand-site.example/export/plist/news_details.php?key=YOUR_API_KEY&newsid=" + newsNumber;
		args.putString("news_details_url", newsUrl);
		args.putInt("news_position", position);
		// Besides these arguments, the selected News object is stored on NavigationActivity just
		// below.
		newsDetailsPagerFragment.setArguments(args);

		// Keep selected news :
		((NavigationActivity) getActivity()).selectedNews = selectedNews;

		// Replacing the current fragment with the selected news details :
		((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(newsDetailsPagerFragment, NEWS_POSITION);
	}

	// The dialog has been dismissed via a positive button click
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		// Only the connection dialog acts on OK: it switches the activity to navigation item 0,
		// leaving this list.
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
			((NavigationActivity) getActivity()).onNavigationItemSelected(0);

			break;

		default:
			break;
		}
	}

	/**
	 * Called by NewsItemAdapter through its listener interface, and shows the same connection
	 * dialog as a failed feed load.
	 */
	@Override
	public void connexionError() {
		// Display an AlertDialog, unless the fragment has left its activity :
		if (getActivity() != null) {
			NoticeDialogFragment dialog = new NoticeDialogFragment(this, "OMEGA", getActivity().getResources()
					.getString(R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
			dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		}
	}

}
