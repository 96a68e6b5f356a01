/*
 * Shows news article details in a non-swipeable pager driven by two arrow buttons, and downloads
 * each article over HTTP in a background task. The task writes into a fixed 300-slot array that is
 * shared with the adapter. onActivityCreated attaches the adapter, moves to the position given in
 * the arguments and starts the first task with the argument URL. Each task fills the current slot
 * if it is empty, then the two neighbour slots. On success it prunes every other slot, redraws
 * only the pages it filled and re-enables the arrows. On failure it shows a connection dialog
 * whose OK navigates to item 0.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.NewsDetailsPageControllerAdapter;
import com.lorberex.android.application.OmegaAndroid;
import com.lorberex.android.objects.NewsDetails;
import com.lorberex.android.objects.NonSwipeableViewPager;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.parser.ParseNewsPlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class NewsDetailsPagerFragment extends Fragment implements
		NoticeDialogFragment.NoticeDialogListener,
		NewsDetailsPageControllerAdapter.NewsDetailsPageAdapterListener {

	/**
	 * Tag written with every task failure in onPostExecute.
	 */
	public static final String TAG = "NewsDetailsPagerFragment";

	private Typeface boldFont, regularFont;
	private TextView previousTextView, nextTextView;
	private ProgressBar progress;
	private ImageView leftArrow, rightArrow;
	private RelativeLayout leftArrowLayout, rightArrowLayout;

	private NewsDetailsPageControllerAdapter adapter;

	/**
	 * Number of pager slots; positions outside 0..299 are never held, and both arrow-edge checks
	 * and the neighbour fetch in prepareNews use this bound.
	 */
	private int newsDetailsArraySize = 300;
	/**
	 * Shared with the adapter through its constructor and setNewsDetailsArray; a null slot means
	 * not loaded, and after each successful task at most the current slot and its two neighbours
	 * stay non-null.
	 */
	private NewsDetails[] newsDetailsArray = new NewsDetails[newsDetailsArraySize];

	private NonSwipeableViewPager mPager;

	public String getSelectedNewsDetailsUrl() {
		return getArguments().getString("news_details_url", "");
	}

	/**
	 * Initial pager index and the slot filled by the first task; defaults to 0 when the argument
	 * is absent.
	 */
	public int getSelectedNewsPosition() {
		return getArguments().getInt("news_position", 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// evictAll needs the application object, so it only runs while the fragment is still
		// attached.
		if (this.getActivity() != null) {
			((OmegaAndroid) getActivity().getApplication()).evictAll();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_details_fragment, container,
				false);

		// Bold marks an enabled arrow label and regular a disabled one, as set in
		// checkArrowsState.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OmegaCT-Regular.ttf");

		previousTextView = (TextView) view
				.findViewById(R.id.LeftArrowTextView);
		nextTextView = (TextView) view.findViewById(R.id.RightArrowTextView);

		leftArrowLayout = (RelativeLayout) view
				.findViewById(R.id.LeftArrowWallpapersPagerFooter);
		rightArrowLayout = (RelativeLayout) view
				.findViewById(R.id.RightArrowWallpapersPagerFooter);

		leftArrow = (ImageView) view.findViewById(R.id.LeftArrowImageView);
		rightArrow = (ImageView) view.findViewById(R.id.RightArrowImageView);

		progress = (ProgressBar) view.findViewById(R.id.progressNews);

		mPager = (NonSwipeableViewPager) view.findViewById(R.id.viewPager);
		// One page on each side matches the three slots a task keeps: current, previous and next.
		mPager.setOffscreenPageLimit(1);

		// Clears the slots when the view is recreated, while keeping the same array instance that
		// the adapter was built with.
		for (int i = 0; i < newsDetailsArray.length; i++) {
			newsDetailsArray[i] = null;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);

		previousTextView.setTypeface(boldFont);
		nextTextView.setTypeface(boldFont);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// A download starts only when scrolling has settled and the current slot already
				// holds details. The task then reuses those details and fetches only the missing
				// neighbours. On an empty slot no task runs, so the arrows are re-enabled here.
				if (newsDetailsArray[mPager.getCurrentItem()] != null
						&& state == ViewPager.SCROLL_STATE_IDLE
						&& mPager.getCurrentItem() >= 0
						&& mPager.getCurrentItem() < newsDetailsArraySize) {
					DownloadNewsDetailsTask downloadNewsDetailsTask = new DownloadNewsDetailsTask(
							mPager.getCurrentItem());
					downloadNewsDetailsTask
							.execute("http://www.catalog.example/export/plist/news_details.php?key=YOUR_API_KEY&newsid="
									+ newsDetailsArray[mPager.getCurrentItem()]
											.getNewsId());
				} else if (newsDetailsArray[mPager.getCurrentItem()] == null
						&& state == ViewPager.SCROLL_STATE_IDLE) {
					checkArrowsState();
				}

			}

		});

		// The adapter is built once and reused across view recreation, always over the same array.
		if (adapter == null) {
			adapter = new NewsDetailsPageControllerAdapter(getActivity(), this,
					newsDetailsArray);
		}
		mPager.setAdapter(adapter);

		// The page views exist before any data arrives; their slots stay null until the first task
		// finishes and redraws them.
		mPager.setCurrentItem(getSelectedNewsPosition());

		leftArrowLayout.setOnTouchListener(leftArrowButtonOnTouchListener);
		rightArrowLayout.setOnTouchListener(rightArrowButtonOnTouchListener);

		// This first task starts on an empty slot, so it downloads from the argument URL; later
		// tasks come from the scroll listener with the slot already filled and only fetch
		// neighbours.
		DownloadNewsDetailsTask downloadNewsDetailsTask = new DownloadNewsDetailsTask(
				getSelectedNewsPosition());
		downloadNewsDetailsTask.execute(getSelectedNewsDetailsUrl());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/*
	 * Arrows OnTouchListener
	 */

	View.OnTouchListener rightArrowButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The right arrow moves to the lower index and is ignored at index 0; every touch is
			// consumed by returning true.
			if (mPager.getCurrentItem() != 0) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (adapter != null) {
						rightArrow
								.setImageResource(R.drawable.watch_details_right_arrow);
						// Both arrow listeners are removed after the move, so taps are ignored
						// until scrolling settles and either a task's onPostExecute or the scroll
						// listener calls checkArrowsState.
						mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
						leftArrowLayout.setOnTouchListener(null);
						rightArrowLayout.setOnTouchListener(null);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow);
				}
			}
			return true;
		}

	};

	View.OnTouchListener leftArrowButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The left arrow moves to the higher index and is ignored at the last slot, 299.
			if (mPager.getCurrentItem() != (newsDetailsArraySize - 1)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (adapter != null) {
						leftArrow
								.setImageResource(R.drawable.watch_details_left_arrow);
						// Like the right arrow, this blocks further taps until the scroll listener
						// or a finished task restores the listeners.
						mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
						leftArrowLayout.setOnTouchListener(null);
						rightArrowLayout.setOnTouchListener(null);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow);
				}
			}
			return true;
		}

	};

	/*
	 * Check arrows state.
	 */

	private void checkArrowsState() {

		// At index 0 the right arrow is disabled; at 299 the left one is; anywhere between, both
		// get their normal image, bold labels and their listeners back.
		if (mPager.getCurrentItem() == 0) {
			rightArrow
					.setImageResource(R.drawable.watch_details_right_arrow_unabled);
			nextTextView.setTypeface(regularFont);
			rightArrowLayout.setOnTouchListener(null);
		} else {
			rightArrow
					.setImageResource(R.drawable.watch_details_right_arrow);
			nextTextView.setTypeface(boldFont);
			rightArrowLayout
					.setOnTouchListener(rightArrowButtonOnTouchListener);
		}

		if (mPager.getCurrentItem() == (newsDetailsArraySize - 1)) {
			leftArrow
					.setImageResource(R.drawable.watch_details_left_arrow_unabled);
			previousTextView.setTypeface(regularFont);
			leftArrowLayout.setOnTouchListener(null);
		} else {
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
			previousTextView.setTypeface(boldFont);
			leftArrowLayout.setOnTouchListener(leftArrowButtonOnTouchListener);
		}
	}

	/*
	 * Alert view
	 */

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		// Only the connection dialog has an action; any other type is ignored.
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
			((NavigationActivity) getActivity()).onNavigationItemSelected(0);
			break;

		default:
			break;
		}
	}

	/*
	 * Connexion error
	 */

	@Override
	public void connexionError() {
		// Called by the adapter through its listener interface; it shows the same dialog that a
		// failed task shows.
		NoticeDialogFragment dialog = new NoticeDialogFragment(this, "Catalog",
				getActivity().getResources().getString(
						R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
		dialog.show(getActivity().getSupportFragmentManager(),
				"NoticeDialogFragment");
	}

	/**
	 * Downloading News_Details
	 */

	private class DownloadNewsDetailsTask extends
			AsyncTask<String, Void, Integer> {

		/**
		 * Details of the current position, either reused from its slot or freshly parsed;
		 * onPostExecute also reads it for the analytics id.
		 */
		protected NewsDetails newsDetails;
		protected String mError;
		private int newsPosition = 0;
		/**
		 * These flags record which slots this task filled, so onPostExecute redraws only those
		 * pages.
		 */
		private boolean newNewsBefore = false, newNewsAfter = false,
				newNews = false;

		public DownloadNewsDetailsTask(int newsPosition) {
			super();
			this.newsPosition = newsPosition;
		}

		/**
		 * Lines are joined with no separator, then each literal backslash-n pair becomes a real
		 * newline; for example the text Hello\nWorld becomes Hello, a line break, World.
		 */
		private String inputStreamToString(InputStream is) {
			Scanner lineScanner = new Scanner(is);
			StringBuilder sb = new StringBuilder();
			while (lineScanner.hasNextLine()) {
				sb.append(lineScanner.nextLine());
			}
			lineScanner.close();
			return sb.toString().replace("\\n", "\n");
		}

		/**
		 * Needs newsDetails set first, and fills only empty neighbour slots. Slot position-1 comes
		 * from getNewsNextId and slot position+1 from getNewsPreviousId. A failed fetch returns 1,
		 * while an empty body leaves the slot null and still counts as success.
		 */
		private int prepareNews() {
			if (newsDetails != null) {
				String xmlPreviousNews, urlPrevious;
				String xmlNextNews, urlNext;
				ParseNewsPlist newsDetailsPlistParser = new ParseNewsPlist();
				// We download the previous news
				if (newsPosition != 0) {
					if (newsDetailsArray[newsPosition - 1] == null) {
						// Previous News
						urlPrevious = "http://www.catalog.example/export/plist/news_details.php?key=YOUR_API_KEY&newsid="
								+ newsDetails.getNewsNextId();
						xmlPreviousNews = readPlistFromUrl(urlPrevious);
						if (xmlPreviousNews == null) {
							// Returning here skips the upper-neighbour fetch; nothing is rolled
							// back, so slots already written stay filled.
							return 1;
						} else {
							if (xmlPreviousNews != null
									&& !xmlPreviousNews
											.equalsIgnoreCase("")) {
								NewsDetails previousNewsDetails = newsDetailsPlistParser
										.parsePlist(xmlPreviousNews);
								newsDetailsArray[newsPosition - 1] = previousNewsDetails;
								newNewsBefore = true;
							}
						}
					}
				}
				// We download the next news
				if (newsPosition < newsDetailsArraySize - 1) {
					if (newsDetailsArray[newsPosition + 1] == null) {
						// Next news
						urlNext = "http://www.catalog.example/export/plist/news_details.php?key=YOUR_API_KEY&newsid="
								+ newsDetails.getNewsPreviousId();
						xmlNextNews = readPlistFromUrl(urlNext);
						if (xmlNextNews == null) {
							return 1;
						} else {
							if (xmlNextNews != null
									&& !xmlNextNews.equalsIgnoreCase("")) {
								NewsDetails nextNewsDetails = newsDetailsPlistParser
										.parsePlist(xmlNextNews);
								newsDetailsArray[newsPosition + 1] = nextNewsDetails;
								newNewsAfter = true;
							}
						}
					}
				}
				// if everything is OK
				return 0;
			} else {
				// nothing was OK...
				return 1;
			}
		}

		/**
		 * Returns the body on HTTP 200 and null on any other status, on a non-HTTP connection, or
		 * on a URL or IO error; it never throws these.
		 */
		private String readPlistFromUrl(String url) {
			String result = null;
			URL omegaNewsUrl;

			try {
				omegaNewsUrl = new URL(url);
				URLConnection urlConnection = omegaNewsUrl.openConnection();

				if (urlConnection instanceof HttpURLConnection
						|| urlConnection instanceof HttpsURLConnection) {

					HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
					httpURLConnection.setRequestProperty("User-Agent",
							NavigationActivity.USER_AGENT);

					// getResponseCode sends the request and waits for the reply.
					if (httpURLConnection.getResponseCode() == 200) {
						// Retrieving the stream from the connection
						InputStream inputStream = httpURLConnection
								.getInputStream();
						result = inputStreamToString(inputStream);
					} else {
						result = null;
					}

				}
			} catch (MalformedURLException e) {
				result = null;
			} catch (IOException e) {
				result = null;
			}

			return result;
		}

		/**
		 * Runs off the main thread and writes into the array the adapter reads. It returns 0 on
		 * success, or 1 with mError set.
		 */
		@Override
		protected Integer doInBackground(String... urls) {

			try {

				// When the slot is already filled, urls[0] is never read.
				if (newsDetailsArray[newsPosition] != null) {
					newsDetails = newsDetailsArray[newsPosition];
					if (prepareNews() == 0) {
						return 0;
					} else {
						mError = "prepareNews() method : something wrong...";
						return 1;
					}
				} else {

					URL omegaNewsUrl = new URL(urls[0]);
					URLConnection urlConnection = omegaNewsUrl.openConnection();

					if (urlConnection instanceof HttpURLConnection
							|| urlConnection instanceof HttpsURLConnection) {

						HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
						httpURLConnection.setRequestProperty("User-Agent",
								NavigationActivity.USER_AGENT);

						int statusHTTP = httpURLConnection.getResponseCode();
						if (statusHTTP == 200) {
							// Retrieving the stream from the connection
							InputStream inputStream = httpURLConnection
									.getInputStream();
							String xml = inputStreamToString(inputStream);
							if (xml != null) {
								// Creating of the object after parsing the XML
								ParseNewsPlist newsDetailsPlistParser = new ParseNewsPlist();
								newsDetails = newsDetailsPlistParser
										.parsePlist(xml);

								// put current item into array
								newsDetailsArray[newsPosition] = newsDetails;
								newNews = true;

								if (prepareNews() == 0) {
									return 0;
								} else {
									mError = "prepareNews() method : something wrong...";
									return 1;
								}

							} else {
								mError = "HTTP error: InputStream can't be parse to a String";
								return 1;
							}

						} else {
							// For example, a 404 reply gives the message "HTTP error: 404".
							mError = "HTTP error: " + String.valueOf(statusHTTP);
							return 1;
						}

					} else {
						mError = "URLConnection is not an instance of Http(s)URLConnection";
						return 1;
					}

				}

			} catch (MalformedURLException e) {
				mError = "MalformedURLException: " + e.getMessage();
				return 1;
			} catch (IOException e) {
				mError = "IOException: " + e.getMessage();
				return 1;
			}

		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the download; onPostExecute hides the progress bar
			// again.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The fragment may have left its activity (Back, or the activity recreated) while the
			// task ran; getResources and the dialog below need it attached.
			if (getActivity() == null) return;

			progress.setVisibility(View.GONE);

			switch (result) {
			case 0:

				if (adapter != null) {

					// Keeps only the current slot and its neighbours; for position 5, slots 4, 5
					// and 6 survive and all others become null.
					for (int i = 0; i < newsDetailsArray.length; i++) {
						if (i != newsPosition && i != (newsPosition - 1)
								&& i != (newsPosition + 1)) {
							newsDetailsArray[i] = null;
						}
					}

					adapter.setNewsDetailsArray(newsDetailsArray);

					// A page is redrawn only when this task filled it and its view can be found by
					// a tag equal to its position.
					if (newsPosition + 1 < newsDetailsArraySize
							&& newNewsAfter == true
							&& newsDetailsArray[newsPosition + 1] != null
							&& mPager.findViewWithTag(newsPosition + 1) != null) {
						adapter.drawView(newsPosition + 1,
								mPager.findViewWithTag(newsPosition + 1));
					}

					if (newsPosition >= 0
							&& newsPosition < newsDetailsArraySize
							&& mPager.findViewWithTag(newsPosition) != null
							&& newNews == true
							&& newsDetailsArray[newsPosition] != null) {
						adapter.drawView(newsPosition,
								mPager.findViewWithTag(newsPosition));
					}

					if (newsPosition - 1 >= 0
							&& mPager.findViewWithTag(newsPosition - 1) != null
							&& newNewsBefore == true
							&& newsDetailsArray[newsPosition - 1] != null) {
						adapter.drawView(newsPosition - 1,
								mPager.findViewWithTag(newsPosition - 1));
					}

				}

				// Restores the arrows that were disabled by the tap that led here.
				checkArrowsState();
				
				// Post an Event for Flurry.
				HashMap<String, String> articleParams = new HashMap<String, String>();
				// newsDetails is non-null here, because prepareNews returns 1 whenever it is null.
				articleParams.put("NEWS_ID", "" + newsDetails.getNewsId());
				FlurryAgent.logEvent(
						getResources().getString(
								R.string.VIEW_NEWS_DETAILS_EVENT),
						articleParams);

				break;
			case 1:
				// The error is logged and then the same connection dialog as connexionError is
				// shown; its OK goes to navigation item 0.
				Log.e(TAG, "ERROR : " + mError);

				NoticeDialogFragment dialog = new NoticeDialogFragment(
						NewsDetailsPagerFragment.this,
						"Catalog",
						getActivity().getResources().getString(
								R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
				dialog.show(getActivity().getSupportFragmentManager(),
						"NoticeDialogFragment");

				break;
			}
		}

	}

}
