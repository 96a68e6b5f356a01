/*
 * Shows the details of one Store taken from the fragment arguments under "store". It picks one of
 * two layouts depending on whether the store has images, and wires touch listeners to the email,
 * call and map buttons. onCreateView fills the text views and hides any button whose data is
 * missing. onActivityCreated then sets the action bar header and, when images exist, starts an
 * AsyncTask that downloads the first image into the address image view. Each listener changes the
 * button's look on down, up and cancel and acts on up; the call goes through a yes/no dialog, and
 * a failed download shows a notice whose OK callback navigates away. The view fields are set in
 * onCreateView and later read by the listeners and the task, so onCreateView must run before
 * either.
 */
package com.lorberex.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Store;
import com.lorberex.android.objects.YesNoDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both dialog listener interfaces so the notice and yes/no dialogs created here report
 * their clicks back to this fragment through the callbacks at the end of the class.
 */
public class StoreNearMeDetailsFragment extends Fragment implements NoticeDialogFragment.NoticeDialogListener,
		YesNoDialogFragment.YesNoDialogListener {

	public static final String TAG = "StoreNearMeDetailsFragment";
	/**
	 * Passed to NavigationActivity.replaceCurrentFragmentWithFragment when the map fragment
	 * replaces this one.
	 */
	public static final int STORES_NEAR_ME_MAP_DETAILS_POSITION = 5211;
	
	private Typeface boldFont;
	private Typeface regularFont;
	
	private Button storeSendByMailButton;
	private Button storeCallButton;
	private Button storeShowOnMapButton;
	private ImageView storeBrowseResultAddressImageView;
	private ProgressBar progress;

	private RelativeLayout storeLocatorBrowseResultLayout;
	private RelativeLayout storeNearMeDetailsStoreLayout;

	/**
	 * Reads the Serializable back from the arguments on every call rather than caching it, so the
	 * arguments must be set before any lifecycle method or listener runs.
	 */
	public Store getStore() {
		return (Store) getArguments().getSerializable("store");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.store_near_me_details_fragment, container,false);
		// Both typefaces are kept in fields because onActivityCreated also uses boldFont for the
		// action bar header, after this method has set it.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Regular.ttf");
		
		progress = (ProgressBar) view.findViewById(R.id.progressStoreNearMeDetails);
		progress.setVisibility(View.GONE);
		
		Store store = getStore();
		
		// A store with at least one image uses the browse-result layout, which has an image view
		// and opening hours; a store with none uses the simpler boutique layout. In both cases the
		// other layout is hidden.
		if(store.getStoreImages().size() > 0) {
			storeNearMeDetailsStoreLayout = (RelativeLayout) view.findViewById(R.id.StoreNearMeDetailsStoreLayout);
			storeNearMeDetailsStoreLayout.setVisibility(View.GONE);
			
			TextView storeBrowseResultTitleTextView = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultTitleTextView);
			storeBrowseResultTitleTextView.setTypeface(boldFont);
			// This branch shows a fixed title, while the no-image branch shows the store name.
			storeBrowseResultTitleTextView.setText("OMEGA Boutique");
			
			TextView storeBrowseResultDistanceTextView = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultDistanceTextView);
			storeBrowseResultDistanceTextView.setTypeface(boldFont);
			// The distance line exists in the shared layout but is always hidden on this screen.
			storeBrowseResultDistanceTextView.setVisibility(View.GONE);
			
			TextView storeBrowseResultAddressLabel = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultAddressLabel);
			storeBrowseResultAddressLabel.setTypeface(boldFont);
			
			TextView storeBrowseResultAddressTextView = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultAddressTextView);
			storeBrowseResultAddressTextView.setTypeface(regularFont);
			storeBrowseResultAddressTextView.setText(store.getStoreAddress());
			
			storeBrowseResultAddressImageView = (ImageView) view.findViewById(R.id.StoreLocatorBrowseResultAddressImageView);
			storeBrowseResultAddressImageView.setOnTouchListener(storeImageOnTouchListener);
			// The Store is kept as the view's tag so that storeImageOnTouchListener can read the
			// full-image list from the touched view.
			storeBrowseResultAddressImageView.setTag(getStore());
			
	        TextView storeBrowseResultContactLabel = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultContactLabel);
	        storeBrowseResultContactLabel.setTypeface(boldFont);

	        TextView storeBrowseResultContactTextView = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultContactTextView);
	        storeBrowseResultContactTextView.setTypeface(regularFont);
	        String phoneText = "";
	        // Example: phone "123" and no fax gives "T. 123\n"; with both set the fax follows on a
	        // second line; with neither the text stays empty and the label below is hidden.
	        if(store.getStorePhone() != null) phoneText += "T. " + store.getStorePhone() + "\n"; 
	        if(store.getStoreFax() != null) phoneText += "F. " + store.getStoreFax();
	        if(store.getStorePhone() == null && store.getStoreFax() == null) storeBrowseResultContactLabel.setVisibility(View.GONE);
	        storeBrowseResultContactTextView.setText(phoneText);
	        
	        TextView storeBrowseResultOpenHoursLabel = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultOpenHoursLabel);
	        storeBrowseResultOpenHoursLabel.setTypeface(boldFont);
	       
	        TextView storeBrowseResultOpenHoursTextView = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultOpenHoursTextView);
	        storeBrowseResultOpenHoursTextView.setTypeface(regularFont);
	        String openingHoursText = "";
	        // The loop runs once per opening day but reads opening times by the same index, so the
	        // times list must have at least as many entries as the days list.
	        for(int i = 0; i < store.getStoreOpeningDays().size() ; i++) {
	        	openingHoursText += store.getStoreOpeningTimes().get(i) + "\n";
	        }
	        storeBrowseResultOpenHoursTextView.setText(openingHoursText);
	        
	        // With no opening days both strings stay empty and the hours label is hidden; the days
	        // text view simply shows nothing.
	        if(openingHoursText.equalsIgnoreCase("")) storeBrowseResultOpenHoursLabel.setVisibility(View.GONE);
	        else storeBrowseResultOpenHoursLabel.setVisibility(View.VISIBLE);
	        
	        TextView storeBrowseResultOpenDaysTextView = (TextView) view.findViewById(R.id.StoreLocatorBrowseResultOpenDaysTextView);
	        storeBrowseResultOpenDaysTextView.setTypeface(regularFont);
	        String openingDaysText = "";
	        for(int i = 0; i < store.getStoreOpeningDays().size() ; i++) {
	        	openingDaysText += store.getStoreOpeningDays().get(i) + "\n";
	        }
	        storeBrowseResultOpenDaysTextView.setText(openingDaysText);

	        // The three buttons are kept in fields because their touch listeners restyle them, and
	        // because the visibility checks after the if/else apply to whichever layout's buttons
	        // were assigned.
	        storeSendByMailButton = (Button) view.findViewById(R.id.StoreLocatorBrowseResultEmailButton);
	        storeSendByMailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
	        storeSendByMailButton.setTypeface(boldFont);
	        
	        storeCallButton = (Button) view.findViewById(R.id.StoreLocatorBrowseResultCallButton);
	        storeCallButton.setTypeface(boldFont);
	        storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
	        
	        storeShowOnMapButton = (Button) view.findViewById(R.id.StoreLocatorBrowseResultShowMapButton);
	        storeShowOnMapButton.setTypeface(boldFont);
			storeShowOnMapButton.setOnTouchListener(showStoreOnMapButtonOnTouchListener);
		}
		else {
			// The browse-result layout is hidden here; storeBrowseResultAddressImageView stays
			// null in this branch, which is why the image task only starts when images exist.
			storeLocatorBrowseResultLayout = (RelativeLayout) view.findViewById(R.id.StoreLocatorBrowseResultLayout);
	        storeLocatorBrowseResultLayout.setVisibility(View.GONE);
	        
	        TextView storeNameTextView = (TextView) view.findViewById(R.id.StoreNearMeBoutiqueNameTextView);
	        storeNameTextView.setTypeface(boldFont);
	        storeNameTextView.setText(store.getStoreName());
	        
	        TextView storeAdressLabel = (TextView) view.findViewById(R.id.StoreNearMeBoutiqueAddressLabel);
	        storeAdressLabel.setTypeface(boldFont);

	        TextView storeAdressTextView = (TextView) view.findViewById(R.id.StoreNearMeBoutiqueAddressTextView);
	        storeAdressTextView.setTypeface(regularFont);
	        storeAdressTextView.setText(store.getStoreAddress());
	        
	        TextView storeContactLabel = (TextView) view.findViewById(R.id.StoreNearMeBoutiqueContactLabel);
	        storeContactLabel.setTypeface(boldFont);
	        
	        TextView storeContactTextView = (TextView) view.findViewById(R.id.StoreNearMeBoutiqueContactTextView);
	        storeContactTextView.setTypeface(regularFont);
	        
	        String phoneText = "";
	        if(store.getStorePhone() != null) phoneText += "T. " + store.getStorePhone() + "\n"; 
	        if(store.getStoreFax() != null) phoneText += "F. " + store.getStoreFax();
	        // Same contact rule as the image branch: the label is hidden only when both phone and
	        // fax are null.
	        if(store.getStorePhone() == null && store.getStoreFax() == null) storeContactLabel.setVisibility(View.GONE);
	        storeContactTextView.setText(phoneText);
	        
	        storeCallButton = (Button) view.findViewById(R.id.StoreNearMeBoutiqueCallButton);
	        storeCallButton.setTypeface(boldFont);
	        storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
	        
	        storeShowOnMapButton = (Button) view.findViewById(R.id.StoreNearMeBoutiqueShowMapButton);
	        storeShowOnMapButton.setTypeface(boldFont);
			storeShowOnMapButton.setOnTouchListener(showStoreOnMapButtonOnTouchListener);
			
			storeSendByMailButton = (Button) view.findViewById(R.id.StoreNearMeBoutiqueEmailButton);
			storeSendByMailButton.setTypeface(boldFont);
			storeSendByMailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
		}

		// Hides the map button when both coordinates are exactly zero or the geocoding precision
		// is below 7. For example, precision 6 hides it even when the coordinates are set.
		if((store.getStoreLatitude() == 0.0f && store.getStoreLongitude() == 0.0f) ||
				(store.getStoreGeocodingPrecision() < 7)) storeShowOnMapButton.setVisibility(View.GONE);
		// A store without email or without a phone loses that button, so the mail and call
		// listeners can assume the value is non-null.
		if(store.getStoreEmail() == null) storeSendByMailButton.setVisibility(View.GONE);
		if(store.getStorePhone() == null) storeCallButton.setVisibility(View.GONE);

		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        
        // Requires the activity's action bar to have a custom view containing application_logo and
        // application_section; the logo is hidden and the section text shows this screen's title.
        View menuView  = this.getActivity().getActionBar().getCustomView();
        ImageView applicationLogo = (ImageView)menuView.findViewById(R.id.application_logo);
        TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
        applicationSection.setText(getResources().getString(R.string.store_near_me_details_title_header_text));
        applicationSection.setTypeface(boldFont);
        applicationLogo.setVisibility(View.GONE);
        applicationSection.setVisibility(View.VISIBLE);
        
        // Uses the same image-count test as onCreateView, so the task only runs when
        // storeBrowseResultAddressImageView was assigned.
        if(getStore().getStoreImages().size() > 0) {
	    	StoreBitmapDetailTask storeBitmapDetailTask = new StoreBitmapDetailTask();
	    	storeBitmapDetailTask.execute();
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Logs a Flurry view event with the store name each time the fragment starts, including on
		// return from another screen.
		HashMap<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("STORE_NAME", getStore().getStoreName());
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_STORE_LOCATOR_NEAR_ME_DETAIL_EVENT), flurryParameters);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Downloads the store's first image off the UI thread and reports 0 on success or 1 on a URL
	 * or I/O error, with the exception message kept in mError.
	 */
	private class StoreBitmapDetailTask extends AsyncTask<Object, Void, Integer> {
		protected Bitmap mBitmap;
		protected String mError;

		@Override
		protected Integer doInBackground(Object... params) {	

			try {
				// Only the first image URL is fetched. URL.getContent() is cast to InputStream,
				// and BitmapFactory.decodeStream returns null for data it cannot decode, in which
				// case the result is still 0 and a null bitmap is set.
				mBitmap = BitmapFactory.decodeStream((InputStream) new URL(getStore().getStoreImages().get(0)).getContent());
			} catch (MalformedURLException e) {
				mError = e.getMessage();
				return 1;
			} catch (IOException e) {
				mError = e.getMessage();
				return 1;
			}
			return 0;
		}

		@Override 
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress bar hidden in
			// onCreateView shows during the download.
			progress.setVisibility(View.VISIBLE);
		}

		@Override 
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so the progress bar and image view can be touched directly.
			progress.setVisibility(View.GONE);
			switch (result) {
			case 1:
				Log.e("StoresNearMeTask", "ERROR : " + mError);
				// Dialog type 0 is handled in onDialogOKClick, so confirming this notice navigates
				// to navigation item 0. No notice once the fragment is detached.
				if (StoreNearMeDetailsFragment.this.getActivity() != null) {
					NoticeDialogFragment notice = new NoticeDialogFragment(StoreNearMeDetailsFragment.this, "OMEGA", StoreNearMeDetailsFragment.this.getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
					notice.show(StoreNearMeDetailsFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
				break;
			case 0:
				// Reached only after a successful fetch; the image view exists because the task is
				// started only in the image branch.
				storeBrowseResultAddressImageView.setImageBitmap(mBitmap);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens the full-screen image pager when the finger lifts. Returning true for ACTION_DOWN as
	 * well is what makes the view deliver the later ACTION_UP.
	 */
	View.OnTouchListener storeImageOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Nothing...
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent(getActivity(), PagerStoreImages.class);
		    	// The extra carries the store's full-size image list, taken from the Store stored
		    	// in the view tag rather than from getStore().
		    	intent.putExtra("storeImagesArrayList", ((Store) v.getTag()).getStoreFullImages());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
			}
			return true;
		}
	};
	
	/**
	 * Styles the mail button as pressed on down and restores it on up or cancel. On up it picks an
	 * app for an e-mail addressed to the store.
	 */
	View.OnTouchListener sendByMailButtonOnTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	
	    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    		int colorWhiteOmega =  getResources().getColor(R.color.watch_background);
	            storeSendByMailButton.setTextColor(colorWhiteOmega);
	            storeSendByMailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result_selected));
	    	} else if(event.getAction() == MotionEvent.ACTION_UP) {
	    		int colorBlackOmega =  getResources().getColor(R.color.default_omega);
	    		storeSendByMailButton.setTextColor(colorBlackOmega);
	    		storeSendByMailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
	    		
	    		// Two queries are made, one for apps that send mail and one for apps that send
	    		// JPEG images; only packages present in both lists are considered below.
	    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
	    		emailIntent.setType("message/rfc822");
	    		List<ResolveInfo> mailApps = getActivity().getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    		Intent imageIntent = new Intent(android.content.Intent.ACTION_SEND);
	    		imageIntent.setType("image/jpeg");
	    		List<ResolveInfo> imageApps = getActivity().getPackageManager().queryIntentActivities(imageIntent, PackageManager.MATCH_DEFAULT_ONLY);
	            
	    		ResolveInfo chosenEmail = null;
	            ResolveInfo chosenGmail = null;
	            ResolveInfo chosenApp = null;
	            
	            // Look for the stock e-mail app or Gmail among apps that handle both mail and images
	            for(ResolveInfo imageApp:imageApps){
	    			for(ResolveInfo mailApp:mailApps){
	                    // Packages are matched by name, ignoring case; any app other than the two
	                    // checked packages is ignored even if it appears in both lists.
	                    if(mailApp.activityInfo.packageName.toString().equalsIgnoreCase(imageApp.activityInfo.packageName.toString())){
	                            if(imageApp.activityInfo.packageName.toString().equalsIgnoreCase("com.android.email")){
	                                    chosenEmail = imageApp;
	                            } else if(imageApp.activityInfo.packageName.toString().equalsIgnoreCase("com.google.android.gm")){
	                                    chosenGmail = imageApp;
	                            }
	                    }
	    			}
	    		}
	            // Gmail is only usable when a Google account is set up
	            if(chosenGmail != null){
	            	// Gmail is chosen only when AccountManager reports at least one account of
	            	// type "com.google".
	            	AccountManager accountManager = AccountManager.get(getActivity());
	        		Account[] accounts;
	        		accounts = accountManager.getAccountsByType("com.google");
	        		if(accounts.length > 0) chosenApp = chosenGmail;
	            }
	            // The stock e-mail app overrides Gmail because it is assigned last. Example: both
	            // apps present and a Google account set up gives chosenApp = chosenEmail.
	            if(chosenEmail != null) chosenApp = chosenEmail;
	            if(chosenApp == null){
	                    // With no preferred app, falls back to a plain-text chooser and returns
	                    // early so the explicit intent below is never built.
	                    sendTextEmail();
	                    return true;
	            }
	            
	            Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
	            // Setting the class name makes the intent explicit, so no chooser appears and the
	            // chosen activity opens directly.
	            intent.setClassName(chosenApp.activityInfo.packageName, chosenApp.activityInfo.name);
	            intent.setType("image/jpeg");
	            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getStore().getStoreEmail()});
	            // Subject is set to an empty string; the only filled field is the recipient, the
	            // store's e-mail address.
	            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	            try {
	                startActivity(intent);
					getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation); 
	            } catch (ActivityNotFoundException e) {
	        		NoticeDialogFragment notice = new NoticeDialogFragment(StoreNearMeDetailsFragment.this, "OMEGA", StoreNearMeDetailsFragment.this.getActivity().getResources().getString(R.string.email_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
	                notice.show(StoreNearMeDetailsFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
	            }
	            return true;
	    	} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	    		// Cancel only restores the idle look and sends nothing.
	    		int colorBlackOmega =  getResources().getColor(R.color.default_omega);
	    		storeSendByMailButton.setTextColor(colorBlackOmega);
	    		storeSendByMailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
	    	}
	        return true;
	    }

    };

    
    /**
     * Fallback mail path: a text/plain send intent wrapped in a system chooser, so any app that
     * handles text sharing can take it.
     */
    private void sendTextEmail() {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getStore().getStoreEmail()});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        try {
            // createChooser lets the user pick the app; if no activity can take the intent, the
            // same e-mail notice as the explicit path is shown.
            startActivity(Intent.createChooser(emailIntent, "Send mail by"));
        } catch (ActivityNotFoundException e) {
    		NoticeDialogFragment notice = new NoticeDialogFragment(StoreNearMeDetailsFragment.this, "OMEGA", StoreNearMeDetailsFragment.this.getActivity().getResources().getString(R.string.email_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
            notice.show(StoreNearMeDetailsFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
        }
    }
    
    /**
     * Swaps this screen for a map fragment focused on the store when the finger lifts, restyling
     * the button on down, up and cancel.
     */
    View.OnTouchListener showStoreOnMapButtonOnTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    		int colorWhiteOmega =  getResources().getColor(R.color.watch_background);
	    		storeShowOnMapButton.setTextColor(colorWhiteOmega);
	    		storeShowOnMapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result_selected));
	    	} 
	        else if(event.getAction() == MotionEvent.ACTION_UP) {
	        	
	        	int colorDefaultOmega =  getResources().getColor(R.color.default_omega);
	        	storeShowOnMapButton.setTextColor(colorDefaultOmega);
	        	storeShowOnMapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
	        	StoreLocatorMapFragment storeLocatorMapFragment = new StoreLocatorMapFragment();
	            
	            // The store goes under the same "store" key that getStore() reads, and it is also
	            // set on NavigationActivity.selectedStore before the swap, so both routes to the
	            // store are filled.
	            Bundle b = new Bundle();
	            b.putSerializable("store", getStore());
	            storeLocatorMapFragment.setArguments(b);
	            
				((NavigationActivity) getActivity()).selectedStore = getStore();
	            ((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(storeLocatorMapFragment, STORES_NEAR_ME_MAP_DETAILS_POSITION);
	        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
	        	int colorDefaultOmega =  getResources().getColor(R.color.default_omega);
	        	storeShowOnMapButton.setTextColor(colorDefaultOmega);
	        	storeShowOnMapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
	    	}
	        return true;
	    }
    };
   

    /**
     * Restyles the call button on down, up and cancel. On up it asks for confirmation with a
     * yes/no dialog instead of calling straight away.
     */
    View.OnTouchListener callStoreButtonOnTouchListener = new View.OnTouchListener() {
    	@Override
		public boolean onTouch(View v, MotionEvent event) {
    				
    		if(event.getAction() == MotionEvent.ACTION_DOWN) {
    			int colorWhiteOmega =  getResources().getColor(R.color.watch_background);
        		storeCallButton.setTextColor(colorWhiteOmega);
        		storeCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result_selected));
    		} else if(event.getAction() == MotionEvent.ACTION_UP) {
    			int colorDefaultOmega =  getResources().getColor(R.color.default_omega);
    			storeCallButton.setTextColor(colorDefaultOmega);
        		storeCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
        		
        		// Ignore further touches for a second to avoid opening the dialog twice
        		storeCallButton.setOnTouchListener(null);
        		
        		// The listener is detached on up and re-attached 1000 ms later on the button's own
        		// message queue, so a second tap within that second does nothing.
        		storeCallButton.postDelayed(new Runnable() {
        			
        			@Override
        			public void run() {
        				storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
        			}
        			
        		}, 1000);
    			// Dialog type 0 is the value onDialogPositiveClick checks to place the call, so
    			// the two must stay in step.
    			YesNoDialogFragment notice = new YesNoDialogFragment(StoreNearMeDetailsFragment.this, "OMEGA", StoreNearMeDetailsFragment.this.getActivity().getResources().getString(R.string.store_near_me_call_alert_view_content), 0);
        		notice.show(StoreNearMeDetailsFragment.this.getActivity().getSupportFragmentManager(), "YesNoDialogFragment");

    		} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
    			int colorDefaultOmega =  getResources().getColor(R.color.default_omega);
    			storeCallButton.setTextColor(colorDefaultOmega);
        		storeCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
    		}
    	    return true;
        }
    };
    
    @Override
	public void onDialogPositiveClick(DialogFragment dialog, int dialogType) {
    	switch (dialogType) {
		case 0:
			// ACTION_CALL starts the call without going through the dialer, which on Android needs
			// the CALL_PHONE permission. The phone number is non-null here because the call button
			// is hidden when it is null.
			Intent dial = new Intent("android.intent.action.CALL");
			dial.setData(Uri.parse("tel:"+getStore().getStorePhone()));
			startActivity(dial);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int dialogType) {}

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		// Only the connection notice from a failed image download leads anywhere, to navigation
		// item 0; the e-mail notice falls to the default branch.
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
			((NavigationActivity) getActivity()).onNavigationItemSelected(0);
			break;
		default:
			break;
		}
	}
	
}
