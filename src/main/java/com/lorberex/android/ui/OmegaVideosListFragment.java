/*
 * Lists the videos of one YouTube playlist and lets a footer reveal more of them in steps.
 * onActivityCreated adds the footer and starts OmegaVideosFromURL, which fetches the playlist as
 * JSON pages of 50, works out the page count from the first page's totalItems and fills
 * videoJsonList off the UI thread. onPostExecute then builds a ListViewVideosAdapter over the full
 * list and shows the footer only while the adapter's limit is below the list size. Each footer tap
 * raises that limit by 10 and reinstalls the adapter. Tapping a row opens the video URL with an
 * ACTION_VIEW intent and logs a Flurry event, and failures show a connection dialog.
 */
package com.lorberex.android.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.lorberex.android.adapters.ListViewVideosAdapter;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.VideoJsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmegaVideosListFragment extends ListFragment implements NoticeDialogFragment.NoticeDialogListener,
		ListViewVideosAdapter.ListViewVideosAdapterListener {
	public static final String TAG = "OmegaVideosListFragment";

	private ListViewVideosAdapter adapterList;
	/**
	 * Every parsed video from all playlist pages. It is created in onActivityCreated before the
	 * task starts, filled by the background task and indexed by row position on click.
	 */
	private List<VideoJsonObject> videoJsonList;

	private View footerVideosListView;
	private TextView footerVideosTextView;

	private ProgressBar progress;
	private Typeface boldFont;

	/**
	 * Playlist id read from string resources and used to build each page URL.
	 */
	private String playListId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.omega_videos_fragment, container, false);

		// Fonts :
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");

		// Progress bar :
		progress = (ProgressBar) view.findViewById(R.id.progressOmegaVideos);

		// Youtube :
		playListId = getResources().getString(R.string.youtube_playlist_id);

		// Footer list view :
		footerVideosListView = getActivity().getLayoutInflater().inflate(R.layout.footer_news_listview, null, false);
		// The footer is inflated here and added to the list in onActivityCreated, where its text
		// and font are also set.
		footerVideosTextView = (TextView) footerVideosListView.findViewById(R.id.more_news_textview);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Action bar :
		setHasOptionsMenu(true);
		View customNav = getActivity().getActionBar().getCustomView();
		ImageView logoImageView = (ImageView) customNav.findViewById(R.id.application_logo);
		TextView sectionTextView = (TextView) customNav.findViewById(R.id.application_section);
		sectionTextView.setText("Videos (YouTube)");
		sectionTextView.setTypeface(boldFont);
		logoImageView.setVisibility(View.GONE);
		sectionTextView.setVisibility(View.VISIBLE);

		// Initialization :
		videoJsonList = new ArrayList<VideoJsonObject>();			
		footerVideosTextView = (TextView) footerVideosListView.findViewById(R.id.more_news_textview);
		footerVideosTextView.setTypeface(boldFont);
		footerVideosTextView.setText(getResources().getString(R.string.list_view_footer_videos_text_view));

		// Footer list views :
		getListView().addFooterView(footerVideosListView);

		// Started the videos task :
		OmegaVideosFromURL omegaVideosFromURL = new OmegaVideosFromURL();
		// start-index is 1-based, so this first request asks for items 1 to 50; the task builds
		// the URLs of any later pages itself.
		omegaVideosFromURL.execute("http://gdata.youtube.com/feeds/api/playlists/" + playListId + "?&v=2&start-index=1&alt=jsonc&max-results=50");
	}

	/**
	 * Unlike the news footer, a tap here fetches nothing: every video is already loaded, and the
	 * tap only raises how many the adapter shows.
	 */
	View.OnTouchListener moreVideosOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int color = getResources().getColor(R.color.red_omega);
				footerVideosTextView.setTextColor(color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int color = getResources().getColor(R.color.default_omega);
				footerVideosTextView.setTextColor(color);

				// Save last visible element :
				int listViewPosition = getListView().getLastVisiblePosition();

				// View :
				footerVideosListView.setOnTouchListener(null);
				// The limit grows only while it is at most the list size. Example: with 25 videos
				// and a limit of 20 it becomes 30, the footer then hides because 30 is not below
				// 25, and later taps leave it at 30.
				progress.setVisibility(View.VISIBLE);

				// Increase visible videos limit :
				if (adapterList.getMoreVideosLimit() <= videoJsonList.size())
					adapterList.setMoreVideosLimit(adapterList.getMoreVideosLimit() + 10);

				// Set visibility of footer view :
				if (adapterList.getMoreVideosLimit() < videoJsonList.size()) {
					footerVideosListView.setVisibility(View.VISIBLE);
				} else {
					footerVideosListView.setVisibility(View.GONE);
				}

				progress.setVisibility(View.GONE);

				// The listener is removed and restored within this same handler, since no
				// background work runs here.
				footerVideosListView.setOnTouchListener(moreVideosOnTouchListener);

				// Add adapter :
				setListAdapter(adapterList);

				// Set position :
				getListView().setSelection(listViewPosition);
			}

			// Consuming ACTION_DOWN is what lets the footer receive the ACTION_UP that raises the
			// limit.
			return true;
		}

	};

	private class OmegaVideosFromURL extends AsyncTask<String, Integer, Integer> {

		protected String mOmegaVideosUrl;
		/**
		 * Last error seen; each failure overwrites the one before, and only the last one is
		 * logged.
		 */
		protected String mError;

		@Override
		protected Integer doInBackground(String... urls) {

			mOmegaVideosUrl = urls[0];

			// Get the JSON file from URL :
			JSONObject json = getJSONFromUrl(mOmegaVideosUrl);

			// Number of pages of 50 results :
			int numberOfPages = getPagesWithJson(json);

			// On each JSON file, get the right informations :
			int returningCode = 0;
			// Later pages start at j*50+1. Example: totalItems 120 gives ceil(120/50)=3 pages
			// starting at items 1, 51 and 101. With totalItems 0 the loop does not run and the
			// task succeeds with an empty list.
			for (int j = 0; j < numberOfPages; j++) {
				// /!\ The first page is already download, just filled the videoList /!\
				if (j > 0)
					json = getJSONFromUrl("http://gdata.youtube.com/feeds/api/playlists/"
							+ playListId + "?&v=2&start-index=" + (j * 50 + 1) + "&alt=jsonc&max-results=50");

				// Starting with an empty array makes the item loop below run zero times when
				// data.items cannot be read.
				JSONArray array = new JSONArray();

				if (json != null) {
					try {
						array = json.getJSONObject("data").getJSONArray("items");
					} catch (JSONException e) {
						mError = e.getMessage();
						returningCode = 1;
					}

					// Set information on each video :
					for (int i = 0; i < array.length(); i++) {
						// Each video is parsed on its own, so a missing field drops only that
						// video and sets code 1, while the others are still added.
						try {
							VideoJsonObject videoJson = new VideoJsonObject();
							videoJson.setCategory(array.getJSONObject(i).getJSONObject("video").getString("category"));
							videoJson.setTitle(array.getJSONObject(i).getJSONObject("video").getString("title"));
							videoJson.setThumb(array.getJSONObject(i).getJSONObject("video").getJSONObject("thumbnail").getString("sqDefault"));
							videoJson.setDuration(array.getJSONObject(i).getJSONObject("video").getString("duration"));
							videoJson.setVideoUrl(array.getJSONObject(i).getJSONObject("video").getJSONObject("player").getString("default"));

							videoJsonList.add(videoJson);
						} catch (JSONException e) {
							mError = e.getMessage();
							returningCode = 1;
						}
					}
				} else {
					// A page that failed to download or parse leaves the other pages' videos in
					// the list but makes the whole task report failure.
					mError = "Json is null.";
					returningCode = 1;
				}
			}

			return returningCode;
		}

		/**
		 * Returns ceil(totalItems / 50), or 1 when data.totalItems cannot be read, in which case
		 * the error is logged.
		 */
		private int getPagesWithJson(JSONObject json) {
			int pages = 1;
			// Without JSON, a single pass reports the error :
			if (json == null) return pages;
			try {
				pages = (int) Math.ceil(json.getJSONObject("data").getInt("totalItems") / 50.0);
			} catch (JSONException e) {
				Log.e("OmegaVideosFromURL", "ERROR : " + e.getMessage());
			}

			return pages;
		}

		/**
		 * Returns the parsed body, or null on any connection, read or JSON failure; an HTTP error
		 * status makes getInputStream throw IOException, so that also gives null.
		 */
		private JSONObject getJSONFromUrl(String omegaUrl) {
			// Making HTTP request :
			HttpURLConnection con = null;
			try {
				URL omegaVideosUrl = new URL(omegaUrl);
				con = (HttpURLConnection) omegaVideosUrl.openConnection();
				// With a 10 s read limit and a 15 s connect limit, a stalled request ends in
				// IOException, and so in null, rather than waiting indefinitely.
				con.setReadTimeout(10000 /* milliseconds */);
				con.setConnectTimeout(15000 /* milliseconds */);
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.50 Safari/534.24");
				con.setDoInput(true);

				// Starts the query :
				con.connect();
				// InputStream which should be my JSON :
				final InputStream is = con.getInputStream();
				// Prepare the input stream to read the text inside
				Scanner lineScanner = new Scanner(is);

				// Fill the string result :
				StringBuilder sb = new StringBuilder();
				String line;
				// Lines are joined without their terminators; JSON treats line breaks as
				// whitespace, so the parse is not affected.
				while (lineScanner.hasNextLine()) {
					line = lineScanner.nextLine();
					sb.append(line);
				}

				// Try to convert the string result into JSON :
				try {
					return new JSONObject(sb.toString());
				} catch (JSONException e) {
					return null;
				}
			} catch (IOException e) {
			} finally {
				// Closes the stream the scanner read and the connection, whether the page came or not :
				if (con != null)
					con.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hidden on both outcomes, before the result is handled.
			progress.setVisibility(View.GONE);

			switch (result) {
			case 0:
				// Display list view if fragment is attached to activity :
				if (getActivity() != null) {
					// Adapter :
					adapterList = new ListViewVideosAdapter(getActivity(), OmegaVideosListFragment.this, videoJsonList);

					// More results :
					footerVideosListView.setOnTouchListener(moreVideosOnTouchListener);
					// The footer listener attached just above is set only once adapterList exists,
					// since a tap reads the adapter's limit.
					if (adapterList.getMoreVideosLimit() < videoJsonList.size()) {
						footerVideosListView.setVisibility(View.VISIBLE);
					} else {
						footerVideosListView.setVisibility(View.GONE);
					}

					// Add adapter :
					setListAdapter(adapterList);
				}

				break;
			case 1:

				// On failure no adapter is set, even if some pages or videos were parsed.
				Log.e("OmegaVideosFromURL ERROR : ", mError + "");

				// Display an AlertDialog with a generic message if fragment is still attached to activity :
				if (getActivity() == null)
					break;
				NoticeDialogFragment d = new NoticeDialogFragment(OmegaVideosListFragment.this, "OMEGA",
						getActivity().getResources().getString(R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
				d.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");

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
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_VIDEOS_MAIN_EVENT));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Redirection to video online :
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoJsonList.get(position).getVideoUrl()));
		// The intent carries the item's player URL, so whichever installed app handles that URL
		// plays the video.
		startActivity(intent);

		// Flurry :
		HashMap<String, String> eventParameters = new HashMap<String, String>();
		// The VIDEO_NAME parameter holds the video's URL, not its title.
		eventParameters.put("VIDEO_NAME", videoJsonList.get(position).getVideoUrl());
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_VIDEO_NAME_EVENT), eventParameters);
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
	 * Called by ListViewVideosAdapter through its listener interface, and shows the same dialog as
	 * a failed playlist load.
	 */
	@Override
	public void connexionError() {
		// Display an AlertDialog if fragment is still attached to activity (a thumbnail can fail after the user left) :
		if (getActivity() == null)
			return;
		NoticeDialogFragment dialog = new NoticeDialogFragment(this, "OMEGA", getActivity().getResources()
				.getString(R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
		dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
	}

}
