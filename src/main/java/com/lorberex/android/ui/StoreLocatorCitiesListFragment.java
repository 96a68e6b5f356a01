/*
 * Shows the cities of the country passed in the arguments, downloaded as a plist and parsed into
 * City objects, with a tappable letter index beside the list. onActivityCreated sets the action
 * bar title and starts DownloadCitiesTask, which fills citiesList off the main thread;
 * onPostExecute then builds the side index, the adapter and the gesture detector in that order. A
 * press on the side index stores a static Y position that displayListItem turns into a list
 * selection, and drags move it through SideIndexGestureListener. Picking a city hands it to
 * NavigationActivity and swaps in the stores list; a failed download shows a dialog whose OK
 * returns to navigation item 0.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.CitiesItemAdapter;
import com.lorberex.android.objects.City;
import com.lorberex.android.objects.Country;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.parser.ParseCitiesPlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class StoreLocatorCitiesListFragment extends ListFragment implements NoticeDialogFragment.NoticeDialogListener {

	public static final String TAG = "StoreLocatorCitiesListFragment";

	/**
	 * Passed with the stores fragment to replaceCurrentFragmentWithFragment when a city is chosen.
	 */
	public static final int STORES_POSITION = 5311;

	/*
	 * URL to download the cities list of the selected country
	 */
	public static final String CITIES_URL = "http://www.catalog-stores.example/index.php?eID=stores_cities_mobile&key=YOUR_API_KEY&cry_id=";

	/**
	 * Created only in onPostExecute after a successful download, together with the list adapter it
	 * backs.
	 */
	private CitiesItemAdapter citiesItemAdapter;
	/**
	 * Created in onActivityCreated before the task starts, then filled by doInBackground on the
	 * worker thread.
	 */
	private List<City> citiesList;
	private ProgressBar progress;
	private Typeface boldFont;

	/*
	 * Side index of first letters used to jump through the cities list
	 */
	private ArrayList<Object[]> indexList = null;
	/**
	 * Static, so the last touch position is shared by every instance of this fragment; set on
	 * ACTION_DOWN and shifted by onScroll.
	 */
	private static float sideIndexX, sideIndexY;
	/**
	 * Count of all letter groups, which displayListItem uses to divide the side index height even
	 * when fewer letters are shown.
	 */
	private int indexListSize;
	private LinearLayout sideIndex;
	private GestureDetector gestureDetector;
	/**
	 * Captured when the side index is built; it is zero if the view has not been laid out yet.
	 */
	private int sideIndexHeight;

	/*
	 * Country selected by the user, passed in the fragment arguments
	 */
	public Country getCountry() {
		// Expects a Serializable Country under the "country" key; onActivityCreated uses it for
		// both the title and the download URL.
		return ((Country) getArguments().getSerializable("country"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(
				R.layout.store_locator_all_cities_fragment, container, false);
		/*
		 * Load the bold font and forward touches on the side index to the
		 * gesture detector once it exists
		 */
		boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OmegaCT-Bold.ttf");
		sideIndex = (LinearLayout) mainView
				.findViewById(R.id.CitySideIndex);
		sideIndex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returns false until onPostExecute creates the detector; buildSideIndex later
				// replaces this listener.
				return gestureDetector != null
						? gestureDetector.onTouchEvent(event) : false;
			}
		});
		progress = (ProgressBar) mainView
				.findViewById(R.id.progressStoresCities);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Requires the activity's action bar to have a custom view holding the logo and section
		// title views.
		View navigationViewLayout = getActivity().getActionBar()
				.getCustomView();

		ImageView applicationLogo = (ImageView) navigationViewLayout
				.findViewById(R.id.application_logo);
		TextView sectionTitle = (TextView) navigationViewLayout
				.findViewById(R.id.application_section);
		sectionTitle.setText(getResources().getString(
				R.string.store_locator_city_list_header_title)
				+ " "
				+ getCountry().getName());
		sectionTitle.setTypeface(boldFont);
		applicationLogo.setVisibility(View.GONE);
		sectionTitle.setVisibility(View.VISIBLE);

		// Must exist before the task runs, since doInBackground appends to it.
		citiesList = new ArrayList<City>();

		DownloadCitiesTask downloadCitiesTask = new DownloadCitiesTask();

		// The country's cry_id is appended to CITIES_URL as the query value.
		downloadCitiesTask
				.execute(new String[] { CITIES_URL + getCountry().getCry_id() });
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The chosen city is passed both in the new fragment's arguments and through the
		// activity's selectedCity field.
		StoreLocatorStoresListFragment storeLocatorStoresListFragment = new StoreLocatorStoresListFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("city",
				citiesItemAdapter.getItem(position));
		storeLocatorStoresListFragment.setArguments(arguments);

		/*
		 * Send a Flurry event for the selected city and load the stores list
		 */
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("CITY",
				citiesItemAdapter.getItem(position).getName());
		FlurryAgent.logEvent(getResources().getString(
				R.string.VIEW_STORE_LOCATOR_BROWSE_CITY_EVENT),
				parameters);

		((NavigationActivity) getActivity()).selectedCity = citiesItemAdapter
				.getItem(position);
		((NavigationActivity) getActivity())
				.replaceCurrentFragmentWithFragment(
						storeLocatorStoresListFragment, STORES_POSITION);

		
	}
	
	/*
	 * Builds the index entries: first letter, first position and last
	 * position of each letter group in the list
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList<Object[]> createIndex(String[] names) {
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();

		int tmpPos = 0;
		Object[] tmpIndexItem = null;
		String tmpLetter = "";
		String currentLetter;

		// Expects names sorted so each letter's cities are adjacent; a letter that reappears later
		// gets a second entry. Each name must have at least one character.
		for (int j = 0; j < names.length; j++) {
			currentLetter = names[j].substring(0, 1);

			if (!currentLetter.equals(tmpLetter)) {
				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = tmpLetter;
				// Closes the previous group: tmpPos holds that group's start plus one, so
				// subtracting one gives its first position and j - 1 its last.
				tmpIndexItem[1] = tmpPos - 1;
				tmpIndexItem[2] = j - 1;
				tmpLetter = currentLetter;
				tmpPos = j + 1;
				tmpIndexList.add(tmpIndexItem);
			}
		}

		// add the last one
		tmpIndexItem = new Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = tmpPos - 1;
		tmpIndexItem[2] = names.length - 1;
		// Example: for Aa, Ab, Ba the loop adds ["", -1, -1] and ["A", 0, 1], and this tail adds
		// ["B", 2, 2].
		tmpIndexList.add(tmpIndexItem);

		// drop the leading entry created for the empty start letter
		if (tmpIndexList != null && tmpIndexList.size() > 0) {
			// With no names only the placeholder exists, so the result is empty.
			tmpIndexList.remove(0);
		}

		return tmpIndexList;
	}

	@SuppressWarnings("deprecation")
	public void buildSideIndex() {
		// Nothing is built for an empty list, which also keeps createIndex from getting an empty
		// array.
		if (citiesList.size() != 0) {
			sideIndexHeight = sideIndex.getHeight();

			// remove all views
			sideIndex.removeAllViews();

			// create a temp array of city names
			String[] cityArray = new String[citiesList.size()];
			int i = 0;
			for (City city : citiesList) {
				cityArray[i] = city.getName();
				i++;
			}

			// create the index list
			indexList = createIndex(cityArray);
			indexListSize = indexList.size();
			// maximum number of letters that fit into the side index height
			int indexMaxSize = (int) Math.floor(sideIndex.getHeight()
					/ indexListSize);
			// halve the number of shown letters until they fit
			int tmpIndexListSize = indexListSize;
			// Example: a 520-pixel index with 26 groups gives indexMaxSize 20, the loop halves 26
			// to 13, delta becomes 2, and the letters of entries 1, 3, ... 25 are shown. At zero
			// height the size halves down to 0, delta falls back to 1 and every letter is shown.
			while (tmpIndexListSize > indexMaxSize) {
				tmpIndexListSize = tmpIndexListSize / 2;
			}

			double delta;
			if (tmpIndexListSize > 0) {
				// Both operands are ints, so the quotient is whole before it is stored as a
				// double.
				delta = indexListSize / tmpIndexListSize;
			} else
				delta = 1;

			TextView tmpTV;
			int defaultOmega = getResources().getColor(R.color.default_omega);
			for (double j = 1; j <= indexListSize; j = j + delta) {
				// j counts from 1, so subtracting one gives the index entry, whose element 0 is
				// the letter.
				String tmpLetter = indexList.get((int) j - 1)[0].toString();

				tmpTV = new TextView(getActivity());
				tmpTV.setText(tmpLetter);
				tmpTV.setGravity(Gravity.CENTER);
				tmpTV.setTypeface(boldFont);
				tmpTV.setTextSize(14f);
				tmpTV.setTextColor(defaultOmega);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				// Weight 1 spreads the shown letters evenly over the side index height.
				tmpTV.setLayoutParams(params);
				sideIndex.addView(tmpTV);
			}

			// set listener: a finger down selects its letter, then the gesture
			// detector's onScroll follows the drag
			sideIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press selects at once; later move events reach only the gesture detector,
					// whose onScroll shifts the stored position.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						sideIndexX = event.getX();
						sideIndexY = event.getY();

						displayListItem();
					}

					// The detector is set in onPostExecute right after buildSideIndex returns,
					// before any touch can reach this listener on the main thread.
					gestureDetector.onTouchEvent(event);
					return true;
				}
			});
		}
	}

	/**
	 * Maps the stored Y position to an equal slice of the side index height and selects the first
	 * row of that letter group. Example: height 520 and 26 groups give 20 pixels per slice, so Y
	 * 95 picks entry 4, the fifth group. Positions past the last entry are ignored.
	 */
	public void displayListItem() {
		// compute number of pixels for every side index item
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

		// compute the item index for given event position belongs to
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		// get and display that letter
		if (itemPosition < indexList.size()) {
			// Element 1 holds the group's first position in the list.
			int indexMin = Integer.parseInt(indexList.get(itemPosition)[1]
					.toString());
			getListView().setSelection(indexMin);
		}
	}

	/*
	 * Downloads and parses the cities list in the background
	 */
	private class DownloadCitiesTask extends
			AsyncTask<String, Void, Integer> {
		protected String mCitiesUrl;
		protected String mError;

		/**
		 * Joins the lines without separators, so line breaks in the response are dropped.
		 */
		private String inputStreamToString(InputStream in) {
			Scanner scanner = new Scanner(in);
			StringBuilder builder = new StringBuilder();
			while (scanner.hasNextLine()) {
				builder.append(scanner.nextLine());
			}
			return builder.toString();
		}

		/*
		 * Retrieve the plist XML from the server, null on failure
		 */
		private String readPlistFromUrl(String url) {
			// Any IOException leaves xmlData null, which doInBackground reports as a failed
			// download.
			InputStream in = null;
			String xmlData = null;
			try {
				URL serverUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) serverUrl
						.openConnection();
				// Reads time out after 10 seconds and connects after 15, each ending in an
				// IOException.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("GET");
				connection
						.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.50 Safari/534.24");
				connection.setDoInput(true);
				connection.connect();
				in = connection.getInputStream();
				xmlData = inputStreamToString(in);

			} catch (IOException e) {
			}
			return xmlData;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Only the first URL passed to execute is used.
			mCitiesUrl = params[0];

			String xmlData = readPlistFromUrl(mCitiesUrl);

			if (xmlData != null) {
				/*
				 * Parse the plist into City objects
				 */
				ParseCitiesPlist plistParser = new ParseCitiesPlist();
				ArrayList<City> cityArrayTemp = plistParser.parsePlist(xmlData);
				for (City city : cityArrayTemp) {
					// Appends from the worker thread; the list reaches the adapter only later, in
					// onPostExecute on the main thread.
					citiesList.add(city);
				}
				// 0 means parsed and 1 means the download failed; onPostExecute switches on these
				// codes.
				return 0;
			} else
				return 1;
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.setVisibility(View.GONE);
			switch (result) {
			case 0:
				// The fragment may be detached by the time the download finishes, so nothing
				// touches the activity then.
				if (getActivity() != null) {
					// Runs before the detector is created, but the touch listener it installs only
					// fires on later touch events.
					buildSideIndex();
					citiesItemAdapter = new CitiesItemAdapter(
							getActivity(), R.id.title, citiesList);
					citiesItemAdapter.setTitleFont(boldFont);
					citiesItemAdapter.setTitleSize(14);

					/*
					 * This gesture listener is used to track user input and
					 * send to the side index listener (see above)
					 */
					gestureDetector = new GestureDetector(getActivity(),
							new SideIndexGestureListener());

					setListAdapter(citiesItemAdapter);
				}
				break;
			case 1:
				Log.e("DownloadCitiesTask", "ERROR : " + mError);
				if (getActivity() != null) {
					// The dialog reports back to this fragment through onDialogOKClick.
					NoticeDialogFragment dialogFragment = new NoticeDialogFragment(
							StoreLocatorCitiesListFragment.this, "CATALOG",
							getActivity().getResources().getString(
									R.string.location_alert_view_content),
							NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
					dialogFragment.show(
							getActivity().getSupportFragmentManager(),
							"NoticeDialogFragment");
				}
				break;
			default:
				break;
			}
		}
	}

	class SideIndexGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX and distanceY are the previous position minus the current one, so
			// subtracting them moves the stored point along with the finger.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			// Points dragged above or left of the index are not mapped to a row.
			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		switch (dialog.getDialogType()) {
		// Only the connection dialog is handled; OK sends the activity back to navigation item 0.
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
			((NavigationActivity) getActivity()).onNavigationItemSelected(0);
			break;
		}
	}
}
