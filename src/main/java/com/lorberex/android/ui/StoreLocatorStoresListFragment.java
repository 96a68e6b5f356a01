/*
 * Shows the stores of one city in a list. The city comes from the fragment arguments, and its
 * url-encoded form is appended to the stores URL. A background task downloads the plist text,
 * parses it into Store objects and fills storesList. Back on the UI thread, the task either
 * installs the adapter and logs one analytics event per store, or shows a connection notice whose
 * OK button navigates to item 0. The adapter calls back callThisNumber, which remembers the number
 * and asks yes/no; a positive answer starts a phone call to it.
 */
package com.lorberex.android.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.BrowseStoresItemAdapter;
import com.lorberex.android.objects.City;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Store;
import com.lorberex.android.objects.YesNoDialogFragment;
import com.lorberex.android.parser.ParseStorePlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class StoreLocatorStoresListFragment extends ListFragment implements NoticeDialogFragment.NoticeDialogListener, YesNoDialogFragment.YesNoDialogListener, BrowseStoresItemAdapter.BrowseStoresItemAdapterListener {
	/**
	 * The city value is appended directly to this string, so the city query parameter must stay
	 * last.
	 */
	public static final String STORES_URL = "https://www.watchbrand.example/index.php?eID=stores_stores_mobile&key=YOUR_API_KEY&city=";
	public static final String TAG = "StoreLocatorStoresListFragment";
	/**
	 * Recreated empty in onActivityCreated before each download and filled by the background task,
	 * which appends to it rather than replacing it.
	 */
	private List<Store> storesList;
	private ProgressBar progress;
	private BrowseStoresItemAdapter browseStoresItemAdapter;
	private Typeface boldFont;
	/**
	 * Set by callThisNumber and read by onDialogPositiveClick; while it is null, a positive answer
	 * places no call.
	 */
	private String storeNumberToCall;

	// GETTERS / SETTERS
	public City getCity() {
		// Requires a Serializable "city" argument; a fragment created without arguments fails here
		// because getArguments() returns null.
		return (City)this.getArguments().getSerializable("city");
	}

	// LIFECYCLE

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_locator_stores_fragment, container, false);
		// Loaded here because onActivityCreated applies it to the action bar title, and
		// onActivityCreated runs after this method.
		this.boldFont = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		this.progress = (ProgressBar)view.findViewById(R.id.progressStoreLocatorStores);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);

		// Customize action bar
		View menuView =   this.getActivity().getActionBar().getCustomView();
		ImageView applicationLogo = (ImageView) menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) menuView.findViewById(R.id.application_section);
		applicationSection.setText(this.getResources().getString(R.string.store_locator_city_list_header_title)+" "+this.getCity().getName());
		applicationSection.setTypeface(this.boldFont);
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);

		// retrieve stores list
		this.storesList = new ArrayList<Store>();
		StoreLocatorStoresListFragment.DownloadStoresTask downloadStoresTask = new StoreLocatorStoresListFragment.DownloadStoresTask();
		// doInBackground reads only the first element of this array.
		downloadStoresTask.execute(new String[] {StoreLocatorStoresListFragment.STORES_URL+this.getCity().getUrlencoded()});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		// Only the connection notice reacts to OK; the email notice shown by
		// noEmailAdressForThisStore just closes.
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
			((NavigationActivity)this.getActivity()).onNavigationItemSelected(0);
			break;
		}
	}

	@Override
	public void noEmailAdressForThisStore() {
		NoticeDialogFragment alertDialog = new NoticeDialogFragment(this, "OMEGA", this.getActivity().getResources().getString(R.string.email_no_address_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
		alertDialog.show(this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
	}

	@Override
	public void callThisNumber(String number) {
		// Save phone to call
		this.storeNumberToCall = number;

		// Propose to call
		YesNoDialogFragment alertDialog = new YesNoDialogFragment(this, "OMEGA", this.getActivity().getResources().getString(R.string.store_near_me_call_alert_view_content), 0);
		alertDialog.show(this.getActivity().getSupportFragmentManager(), "YesNoDialogFragment");
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int dialogType) {
		switch (dialogType) {
		case 0: // Call phone number
			// Check if exist
			if (this.storeNumberToCall != null) {
				// Init call
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// ACTION_CALL dials directly instead of opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				callIntent.setData(Uri.parse("tel:"+this.storeNumberToCall));
				startActivity(callIntent);

			}
			break;
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int dialogType) {
	}

	// PRIVATE CLASS

	private class DownloadStoresTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Holds the message of the last IOException, which onPostExecute logs when the download
		 * fails.
		 */
		protected String mError;
		protected String mStoresUrl;

		private String inputStreamToString(InputStream is) {
			// Scanner drops line terminators, so the lines are joined without breaks. Literal
			// two-character backslash-n sequences are then turned into real newlines, for example
			// the text a\nb becomes a, a newline, b.
			Scanner s = new Scanner(is);
			StringBuilder sb = new StringBuilder();
			while (s.hasNextLine())
				sb.append(s.nextLine());

			return sb.toString().replace("\\n", "\n");
		}

		// Read plist from Url
		private String readPlistFromUrl(String xmlURL) {
			String result = null;
			HttpURLConnection con = null;
			try {
				URL plistUrl = new URL(xmlURL);

				con = (HttpURLConnection) plistUrl.openConnection();
				// If the 10-second read timeout or the 15-second connect timeout is exceeded, an
				// IOException is raised and caught below.
				con.setReadTimeout(10000);
				con.setConnectTimeout(15000);
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.50 Safari/534.24");
				con.setDoInput(true);

				// Starts the query
				con.connect();
				InputStream is = con.getInputStream();

				// The whole body is read here, before the finally block disconnects.
				result = this.inputStreamToString(is);
			} catch (IOException e) {
				// Any I/O failure leaves result null, and doInBackground turns null into code 1.
				this.mError = e.getMessage();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return result;
		}

		// Always executed in background thread
		@Override
		protected Integer doInBackground(String... urls) {
			// Code 0 means the stores loaded and code 1 means the download failed; onPostExecute
			// switches on these two values.
			int resultCode = 0;
			this.mStoresUrl = urls[0];

			String xml = this.readPlistFromUrl(this.mStoresUrl);

			if (xml != null) { // RETRIEVE XML OK
				// Call PLIST Parser
				ParseStorePlist plistParser = new ParseStorePlist();
				ArrayList<Store> storeArrayTemp = plistParser.parsePlist(xml);
				// This runs on the background thread; the UI only sees the list after
				// onPostExecute hands it to the adapter.
				for (Store store : storeArrayTemp) {
					// Add to stores list
					StoreLocatorStoresListFragment.this.storesList.add(store);
				}

				resultCode = 0; // Stores loaded correctly
			} else {
				resultCode = 1; // Download failed
			}

			return resultCode;
		}

		@Override
		protected void onPreExecute() {
			// Show progress bar
			StoreLocatorStoresListFragment.this.progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hide progress bar
			StoreLocatorStoresListFragment.this.progress.setVisibility(View.GONE);

			switch (result) {
			case 0: // Stores loaded
				// The fragment may have left its activity during the download; getActivity() is
				// then null and no UI is touched.
				if (StoreLocatorStoresListFragment.this.getActivity() != null) {
					StoreLocatorStoresListFragment.this.browseStoresItemAdapter = new BrowseStoresItemAdapter(
							StoreLocatorStoresListFragment.this.getActivity(), StoreLocatorStoresListFragment.this,
							R.id.title, StoreLocatorStoresListFragment.this.storesList);
					StoreLocatorStoresListFragment.this.setListAdapter(StoreLocatorStoresListFragment.this.browseStoresItemAdapter);

					// log in flurry
					HashMap<String, String> flurryParameters = null;
					for (Store store : StoreLocatorStoresListFragment.this.storesList) {
						// A fresh map for each store means each event carries exactly one store
						// name.
						flurryParameters = new HashMap<String, String>();
						flurryParameters.put("STORE_NAME", store.getStoreName());
						FlurryAgent.logEvent(StoreLocatorStoresListFragment.this.getResources().getString(R.string.VIEW_STORE_LOCATOR_BROWSE_STORE_EVENT), flurryParameters);
					}
				}
				break;
			case 1: // Download error
				Log.e("DownloadCitiesTask", "ERROR : "+this.mError);
				if (StoreLocatorStoresListFragment.this.getActivity() != null) {
					// Custom Alert Dialog
					NoticeDialogFragment noticeDialogFragment = new NoticeDialogFragment(StoreLocatorStoresListFragment.this, "OMEGA", StoreLocatorStoresListFragment.this.getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
					noticeDialogFragment.show(StoreLocatorStoresListFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
				break;
			}
		} // onPostExecute
	}// Download Stores DownloadStoresTask
}
