/*
 * Downloads a country list from a web service and shows it in a list. A letter strip down the side
 * jumps through the list, and tapping a row opens that country's cities. onActivityCreated starts
 * DownloadCountriesTask, which fetches and parses the list off the UI thread into countriesList.
 * onPostExecute then builds the side index, sets the adapter and creates the gesture detector.
 * Touches on the strip go to displayListItem, which maps a vertical position to a letter entry and
 * selects that letter's first row. Tapping a row hands the chosen Country to NavigationActivity
 * and replaces this fragment with the cities list.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.CountriesItemAdapter;
import com.lorberex.android.objects.Country;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.parser.ParseCountriesPlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class StoreLocatorCountriesListFragment extends ListFragment implements NoticeDialogFragment.NoticeDialogListener {
	public static final String TAG = StoreLocatorCountriesListFragment.class.getSimpleName();
	public static final int STORES_CITIES_POSITION = 531;
	public static final String COUNTRY_URL = "http://www.watch-catalog.example/index.php?eID=stores_countries_mobile&key=YOUR_API_KEY";


	/**
	 * Private members
	 */
	private Typeface boldFont;
	/**
	 * Filled by the download task on its worker thread; buildSideIndex and the adapter read it
	 * only in onPostExecute, after the task has finished adding.
	 */
	private List<Country> countriesList;
	private CountriesItemAdapter countriesItemAdapter;
	private ProgressBar progress;
	/** Side index entries: letter, first list position, last list position **/
	private ArrayList<Object[]> indexList = null;
	private LinearLayout sideIndex;
	/**
	 * Height in pixels of the side strip, captured when the index is built; together with
	 * indexListSize it sets how many pixels each letter entry covers.
	 */
	private int sideIndexHeight;
	/**
	 * Static, so the last touch point is shared by every instance of this fragment; it is set on
	 * finger down and moved by each scroll step.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	private int indexListSize;
	/**
	 * Created in onPostExecute only when the download succeeds, and fed every event by the strip's
	 * second touch listener.
	 */
	private GestureDetector gestureDetector;


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_locator_countries_fragment,
				container, false);

		//	set bold font for TextViews
		boldFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OmegaCT-Bold.ttf");

		//	allocation for side index
		sideIndex = (LinearLayout) view.findViewById(R.id.countrySideIndex);
		//	Set touch listener for side index
		sideIndex.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Until the download succeeds gestureDetector is null, so touches are left
				// unconsumed; buildSideIndex later swaps in a listener that handles them itself.
				return !(gestureDetector == null) && gestureDetector.onTouchEvent(event);
			}
		});

		//	allocation for progress
		progress = (ProgressBar) view.findViewById(R.id.progressStoresCountries);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//	call this to register contextual option menu
		setHasOptionsMenu(true);

		// properly header
		View customView = getActivity().getActionBar().getCustomView();
		ImageView applicationlogo = (ImageView) customView
				.findViewById(R.id.application_logo);
		TextView applicationsection = (TextView) customView
				.findViewById(R.id.application_section);
		applicationsection.setText(getResources().getString(R.string.store_locator_country_list_header_title));
		applicationsection.setTypeface(boldFont);
		applicationlogo.setVisibility(View.GONE);
		applicationsection.setVisibility(View.VISIBLE);

		countriesList = new ArrayList<>();
		DownloadCountriesTask downloadCountriesTask = new DownloadCountriesTask();
		// countriesList must exist before the task starts, because doInBackground adds to it
		// directly.
		downloadCountriesTask.execute(COUNTRY_URL);
	}

	@Override
	public void onStart() {
		super.onStart();
		//	register view
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_STORE_LOCATOR_BROWSE_ALL_STORE_EVENT));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		StoreLocatorCitiesListFragment storeLocatorCitiesListFragment = new StoreLocatorCitiesListFragment();
		Bundle b = new Bundle();
		// The chosen Country is passed both as a serializable argument here and through
		// NavigationActivity.selectedCountry below.
		b.putSerializable("country", countriesItemAdapter
				.getItem(position));

		//	register view
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("COUNTRY", countriesItemAdapter
				.getItem(position).getName());
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_STORE_LOCATOR_BROWSE_COUNTRY_EVENT), parameters);
		// set stores cities fragment
		storeLocatorCitiesListFragment.setArguments(b);
		((NavigationActivity) getActivity()).selectedCountry = countriesItemAdapter.getItem(position);
		((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(
				storeLocatorCitiesListFragment, STORES_CITIES_POSITION);
	}

	/*	display list item for selected item from side index */
	public void displayListItem() 
	{
		// Divides the strip height by all index entries, not just the labels drawn, so every
		// letter keeps its own slice; e.g. a 520 px strip with 26 entries gives 20 px each, and a
		// touch at y = 110 picks entry 5.
		double pixelPerIndexItem = (double)sideIndexHeight / indexListSize;

		//Calculate the number of the items to pop
		int itemPosition = (int)(sideIndexY / pixelPerIndexItem);

		//set listView selection
		if (itemPosition < indexList.size()) 
		{ 
			// Column 1 is the letter's first list position, stored as an Integer and read back
			// through its string form.
			int indexMin = Integer.parseInt(indexList.get(itemPosition)[1].toString());  
			this.getListView().setSelection(indexMin);
		}
	}

	/*	side index function */
	@SuppressWarnings("unchecked")  
	private ArrayList<Object[]> createIndex(String[] items) 
	{ 
		// Builds one [letter, first position, last position] entry per run of equal first letters.
		// Names must be grouped by first letter, or a letter repeats, and each name needs at least
		// one character for substring. For ["Austria", "Belgium", "Brazil"] it yields ["A", 0, 0]
		// and ["B", 1, 2].
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		Object[] tmpIndexItem = null; 

		int tmpPos = 0;
		String tmpLetter = "";                 
		String currentLetter;

		for (int j = 0; j < items.length; j++) 
		{ 
			currentLetter = items[j].substring(0, 1);                           

			// Every time the index changes
			if (!currentLetter.equals(tmpLetter)) { 

				// Each change of letter closes the previous run: tmpPos holds one past the run's
				// start, so tmpPos-1 is its first position and j-1 its last.
				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = tmpPos-1;
				tmpIndexItem[2] = j-1;                                  

				tmpLetter = currentLetter;
				tmpPos = j+1;                                   

				tmpIndexList.add(tmpIndexItem);
			} 
		}                               

		// The loop closes a run only when a new letter starts, so the final run is closed here,
		// ending at the last item.
		tmpIndexItem = new Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = tmpPos-1;
		tmpIndexItem[2] = items.length-1;
		tmpIndexList.add(tmpIndexItem);

		if((tmpIndexList != null) && (tmpIndexList.size() > 0))
		{
			// The first letter change always emits a placeholder ["", -1, -1] for the empty
			// starting letter, removed here; with no items the loop adds nothing and the lone
			// final entry is removed instead, giving an empty list.
			tmpIndexList.remove(0);
		}

		return tmpIndexList;
	} 

	@SuppressWarnings("unchecked")
	public void buildSideIndex()
	{
		// Called only after a successful download; with no countries the strip stays as laid out
		// and the first touch listener stays in place.
		if(countriesList.size()  != 0)
		{
			// Read now, so the strip must already be laid out; displayListItem relies on this
			// stored value.
			sideIndexHeight = sideIndex.getHeight();

			sideIndex.removeAllViews();

			//	Create the string array with countries
			String[] countryArray = new String[countriesList.size()]; 

			int countryIndex = 0;
			for (Country country : countriesList) 
			{
				countryArray[countryIndex] =  country.getName();
				countryIndex++;
			}

			indexList = createIndex(countryArray);
			indexListSize = indexList.size();

			String tmpLetter;
			// Pixels per entry serve as a cap on how many labels to draw; halving the label count
			// until it fits, then stepping by delta, thins the strip. E.g. 26 entries in 520 px
			// give a cap of 20, 26 halves to 13, delta is 26 / 13 = 2, and entries 0, 2, ..., 24
			// get labels.
			int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / indexList.size());
			int tmpIndexListSize = indexListSize;

			while (tmpIndexListSize > indexMaxSize) 
			{               
				tmpIndexListSize = tmpIndexListSize / 2;
			}

			// The integer division happens before widening to double, so delta is always a whole
			// number.
			double delta = indexListSize / tmpIndexListSize;

			int defaultOmega = getResources().getColor( R.color.default_omega );

			// i counts from 1, hence the i-1 when reading the entry.
			for (double i = 1; i <= indexListSize; i = i + delta) 
			{ 
				Object[] tmpIndexItem = indexList.get((int) i-1);
				tmpLetter = tmpIndexItem[0].toString();

				TextView tmpTV = new TextView(getActivity());
				tmpTV.setText(tmpLetter);
				tmpTV.setGravity(Gravity.CENTER);
				tmpTV.setTypeface(boldFont);
				tmpTV.setTextSize(14);
				tmpTV.setTextColor(defaultOmega);
				// Equal weights of 1 share the strip's space evenly among the drawn labels.
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT, 
						1.0f);

				tmpTV.setLayoutParams(params);
				sideIndex.addView(tmpTV);
			}

			// Replaces the listener set in onCreateView. A finger down stores the absolute position,
			// which onScroll then offsets as the detector gets each event. Returning true keeps the
			// rest of the gesture coming here.
			sideIndex.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{ 
					// The down event sets the absolute start point and selects at once, so a tap
					// with no movement still jumps.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						sideIndexX = event.getX();
						sideIndexY = event.getY();

						displayListItem();
					}

					gestureDetector.onTouchEvent(event);
					return true; 
				}
			});
		}
	}


	/*	download countries data async task */
	private class DownloadCountriesTask extends AsyncTask<String, Void, Integer> {

		protected String mError;
		protected String mCountriesUrl;

		/**
		 * Joins lines with no separator, so line breaks are dropped from the text handed to the
		 * parser.
		 */
		private String inputStreamToString(InputStream is) {
			Scanner lineScanner = new Scanner(is);
			StringBuilder sb = new StringBuilder();
			while (lineScanner.hasNextLine()) {
				sb.append(lineScanner.nextLine());
			}
			return sb.toString();
		}

		/**
		 * Returns the response body as a string, or null when an IOException occurs, which
		 * doInBackground reports as failure.
		 */
		private String readPlistFromUrl(String url) {
			HttpURLConnection con = null;
			InputStream is = null;
			String result = null;

			try {
				URL plistUrl = new URL(url);
				con = (HttpURLConnection) plistUrl.openConnection();
				con.setReadTimeout(10000 /* milliseconds */);
				con.setConnectTimeout(15000 /* milliseconds */);
				con.setRequestMethod("GET");
				con.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.50 Safari/534.24");
				con.setDoInput(true);

				// Start the query
				con.connect();
				is = con.getInputStream();

				result = inputStreamToString(is);

			} catch (IOException e) {
				Log.e("===NewsWebService===", "Connection Failed!!!");
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}

			return result;
		}

		@Override
		protected Integer doInBackground(String... urls) {
			// Only the first URL is used.
			mCountriesUrl = urls[0];
			String xml = readPlistFromUrl(mCountriesUrl);
			// Any fetched body counts as success; the 0 or 1 returned picks the branch in
			// onPostExecute.
			if (xml != null) {
				ParseCountriesPlist plistParser = new ParseCountriesPlist();
				ArrayList<Country> countryArrayTemp = plistParser.parsePlist(xml);

				for (Country country : countryArrayTemp)
				{
					countriesList.add(country);
				}

				return 0; // Return success
			}

			return 1; // Return indication of failure to download
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}


		@Override
		protected void onPostExecute(Integer result) {
			progress.setVisibility(View.GONE); // Hide loading indication
			// Once the fragment is detached there is neither list nor notice to show.
			if (getActivity() == null) {
				return;
			}
			// Runs on the UI thread after doInBackground has returned, so countriesList is
			// complete before the index and adapter use it.
			switch (result) {
				case 0:
					// Build the side index from the downloaded countries
					buildSideIndex();
					//	reload adapter
					countriesItemAdapter = new CountriesItemAdapter(
							getActivity(), R.id.title, countriesList);
					countriesItemAdapter.setTitleFont(boldFont);
					countriesItemAdapter.setTitleSize(14);

					//	set listener for side index
					gestureDetector = new GestureDetector(getActivity(),
							new SideIndexGestureListener());
					setListAdapter(countriesItemAdapter);
					break;
				// The download failed, so show an alert
				case 1:
					Log.e("DownloadCountriesTask", "ERROR : " + mError);
					NoticeDialogFragment dialog = new NoticeDialogFragment(StoreLocatorCountriesListFragment.this,
							"ACME", getActivity().getResources().getString(R.string.location_alert_view_content),NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
					dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
					break;
			}
		}
	}


	/*	Gestures */
	class SideIndexGestureListener extends SimpleOnGestureListener
	{ 
		/**
		 * distanceX and distanceY are the movement since the previous scroll callback, old minus
		 * new, so subtracting them walks the stored point along with the finger.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{ 
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			// Points above or left of the strip's origin are ignored; points below the last slice
			// are filtered in displayListItem.
			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY); 
		} 
	} 

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		// Only the connection-failure dialog shown by this fragment has an action, which selects
		// navigation item 0.
		switch (dialog.getDialogType()){
			case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
				((NavigationActivity) getActivity()).onNavigationItemSelected(0);
				break;
		}
	}
}
