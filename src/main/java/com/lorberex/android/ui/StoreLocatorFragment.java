/*
 * Shows the store locator's start screen with two buttons, one leading to stores near the user and
 * one to the full country list. Each button's touch listener turns its text red on press and back
 * on release. On release only, it checks for an active network before asking NavigationActivity to
 * replace this fragment. With no network it shows a notice dialog and ignores that button for one
 * second. Fonts and header text are set in onCreateView and onActivityCreated, and the listeners
 * are attached in onActivityCreated, after the buttons exist.
 */
package com.lorberex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.objects.NoticeDialogFragment;

public class StoreLocatorFragment extends Fragment implements NoticeDialogFragment.NoticeDialogListener {
	public static final String TAG = StoreLocatorFragment.class.getSimpleName();
	public static final int STORE_NEAR_ME_POSITION = 52;
	public static final int STORES_COUNTRIES_POSITION = 53;

	/**
	private members
	 **/
	private Typeface boldFont;
	/** Button view **/
	private Button findStoresButton;
	private Button browseStoresButton;
	//	progress loading
	private ProgressBar progress;


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.store_locator_fragment,
				container, false);

		//	set bold font for TextViews
		boldFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OmegaCT-Bold.ttf");

		//	Progress
		progress = (ProgressBar) view.findViewById(R.id.progressStoreLocator);
		// Hidden at creation; nothing else in this fragment shows it.
		progress.setVisibility(View.GONE);

		//	find stores button
		findStoresButton = (Button) view.findViewById(R.id.FindStoresButton);
		findStoresButton.setTypeface(boldFont);

		//	browse all stores button
		browseStoresButton = (Button) view.findViewById(R.id.BrowseStoresButton);
		browseStoresButton.setTypeface(boldFont);
		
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
		applicationsection.setText(getActivity().getString(R.string.store_locator_menu_title_header_text));
		applicationsection.setTypeface(boldFont);
		applicationlogo.setVisibility(View.GONE);
		applicationsection.setVisibility(View.VISIBLE);

		//	button listener
		findStoresButton.setOnTouchListener(findStoresButtonOnTouchListener);
		browseStoresButton.setOnTouchListener(browseStoresButtonOnTouchListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		//	register view
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_STORE_LOCATOR_MAIN_EVENT));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * True only when an active network exists and reports itself both connected and available; a
	 * null NetworkInfo means no active network.
	 */
	private boolean connectionIsAvailable() {
		boolean isAvalabile = false;

		//	check if we are connected
		ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoNetwork = conMgr.getActiveNetworkInfo();

		if(infoNetwork!=null && infoNetwork.isConnected() && infoNetwork.isAvailable())
			isAvalabile = true;
		else
			isAvalabile = false;

		return isAvalabile;

	}

	//	 *  On Touch Listener for  find store button *
	private OnTouchListener findStoresButtonOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				//	set touch feedback
				int red_omega = getResources().getColor( R.color.red_omega );
				findStoresButton.setTextColor(red_omega);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				//	set touch feedback
				int default_omega = getResources().getColor( R.color.default_omega );
				findStoresButton.setTextColor(default_omega);

				// The connection is checked at release time, so a network lost after the screen
				// opened is still caught.
				if(connectionIsAvailable())
				{
					StoreNearMeListFragment storeNearMeListFragment = new StoreNearMeListFragment();
					((NavigationActivity) getActivity())
							.replaceCurrentFragmentWithFragment(
							storeNearMeListFragment, STORE_NEAR_ME_POSITION);
				}
				else
				{
					// Detaching the listener for 1000 ms drops further taps, so repeated presses
					// while offline do not stack dialogs. The button's handler runs the reattach
					// on the UI thread.
					findStoresButton.setOnTouchListener(null);
					findStoresButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							findStoresButton.setOnTouchListener(findStoresButtonOnTouchListener);
						}
					}, 1000);

					// onDialogOKClick below takes no action for this dialog type.
					NoticeDialogFragment dialog = new NoticeDialogFragment(StoreLocatorFragment.this,"ACME",
							getActivity().getResources().getString(R.string.location_alert_view_content),NoticeDialogFragment.NOTICE_LOCATION_DIALOG);
					dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
			}
			return true;
		}
	};

	//	 *  On Touch Listener for  browse all stores button *
	private OnTouchListener browseStoresButtonOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				//	set touch feedback
				int red_omega = getResources().getColor( R.color.red_omega );
				browseStoresButton.setTextColor(red_omega);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				//	set touch feedback
				int default_omega = getResources().getColor( R.color.default_omega );
				browseStoresButton.setTextColor(default_omega);

				// Same release-time check as the find-stores button, leading to the country list
				// instead.
				if(connectionIsAvailable())
				{
					StoreLocatorCountriesListFragment storeLocatorCountriesListFragment = new StoreLocatorCountriesListFragment();
					((NavigationActivity) getActivity())
							.replaceCurrentFragmentWithFragment(
							storeLocatorCountriesListFragment, STORES_COUNTRIES_POSITION);
				}
				else
				{
					// Same 1000 ms lockout as the find-stores button, posted to its own button.
					browseStoresButton.setOnTouchListener(null);
					browseStoresButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							browseStoresButton.setOnTouchListener(browseStoresButtonOnTouchListener);
						}
					}, 1000);

					NoticeDialogFragment dialog = new NoticeDialogFragment(StoreLocatorFragment.this,"ACME",
							getActivity().getResources().getString(R.string.location_alert_view_content),NoticeDialogFragment.NOTICE_LOCATION_DIALOG);
					dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
			}
			return true;
		}
	};

	/**
	 * Empty, so OK on either dialog shown here triggers nothing further in this fragment.
	 */
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {

	}
}
