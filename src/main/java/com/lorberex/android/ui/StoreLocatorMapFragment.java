/*
 * Shows one store, read from the fragment arguments under "store", as a pin on a Google map with a
 * details overlay that offers call, email and directions buttons. onCreateView picks one of two
 * overlay layouts, depending on whether the store has full-size images, fills it, and starts a
 * location request. The GpsManager callback builds urldirection and posts a message to handler,
 * which enables the directions button. onActivityCreated then sets up the map, the marker, the
 * listeners that show and hide the overlay, and the image download. The lifecycle methods forward
 * to the MapView and keep the GPS status listener registered only while the fragment is resumed.
 */
package com.lorberex.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.lorberex.android.R;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Store;
import com.lorberex.android.objects.YesNoDialogFragment;
import com.lorberex.android.utils.GPSStatusChangeReceiver;
import com.lorberex.android.utils.GpsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoreLocatorMapFragment extends Fragment implements YesNoDialogFragment.YesNoDialogListener, NoticeDialogFragment.NoticeDialogListener{
	
	public static final String TAG = "StoreLocatorMapFragment";
    public static final int LOCATION_IS_AVAILABLE = 1;
    public static final int LOCATION_IS_NULL = 2;
	
	/**
	 * Created in onCreateView on the main thread; locationResult posts LOCATION_IS_AVAILABLE or
	 * LOCATION_IS_NULL to it, so button state changes run on that thread.
	 */
	private Handler handler;
	private MapView mapView;
	private static GeoPoint storeGeoPoint;
	private static MapController mapController;
	private TextView shopNameTextView;
	private TextView shopAddressTextView;
	private ImageView shopImageView;
	private TextView shopOpeningDaysTextView;
	private TextView shopOpeningHoursTextView;
	private TextView shopContactTextView;
	private Button shopCallButton;
	private Button shopGetDirectionsButton;
	private ProgressBar getDirectionsProgress;
	private Button shopEmailButton;
	/**
	 * Stays null until locationResult receives a non-null location; the directions listener shows
	 * a location notice instead of opening a route while it is null.
	 */
	private String urldirection;
	private Dialog connexionAlertDialog;
	private RelativeLayout connexionOkButton;
	private TextView connexionOkButtonTextView;
	private RelativeLayout okButton;
	private TextView okButtonTextView;
	private Dialog mailAlertDialog;
	private RelativeLayout storeDetailsOverlay;
	private Typeface boldFont;
	private Typeface regularFont;
	private GpsManager gpsManager;
	/**
	 * Both a GPS enable and a GPS disable re-run myLocationRequest, so the directions button and
	 * progress bar follow the current provider state. It is registered in onResume and cleared in
	 * onPause.
	 */
	private GPSStatusChangeReceiver.OnGpsStatusChangedListener onGpsStatusChangedListener = new GPSStatusChangeReceiver.OnGpsStatusChangedListener() {
		
		@Override
		public void onGpsBecomeEnable() {
			myLocationRequest();
		}
		
		@Override
		public void onGpsBecomeDisable() {
			myLocationRequest();
		}
	};
	private GoogleMap map;
	
	public Store getStore(){
		// Requires the arguments bundle to hold a Serializable Store under "store"; every store
		// lookup in this class goes through this call.
		return (Store) getArguments().getSerializable("store");
	}
	
	/**
	 * Downloads the first entry of getStoreImages. The result is 0 on success and 1 on a malformed
	 * URL or an I/O error. It is started only when that list is non-empty and the overlay has an
	 * image view.
	 */
	private class StoreBitmapDetailTask extends AsyncTask<Object, Void, Integer> {
		
        // AsyncTask Variable
        protected Bitmap mBitmap;
        protected String mError;

		@Override
		protected Integer doInBackground(Object... params) {

            try {
                // create url
                URL url = new URL(getStore().getStoreImages().get(0));

                // get decoded bitmap
            	mBitmap = BitmapFactory.decodeStream((InputStream) url.getContent());

            } catch (MalformedURLException ex) {
                mError = ex.getMessage();
                return 1;
            } catch (IOException ex) {
                mError = ex.getMessage();
                return 1;
            }
			return 0;
		}
		
        @Override
        protected void onPreExecute() {
        }
		
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so the image view and dialogs can be touched here.
            switch (result) {
                case 0:
                    shopImageView.setImageBitmap(mBitmap);
                    break;
				 case 1 :
					 Log.e ("StoresNearMeTask", "ERROR : "+mError);

					 // No notice once the fragment is detached.
					 if (getActivity()!=null){
						 NoticeDialogFragment connexionErrorAlert = new NoticeDialogFragment(StoreLocatorMapFragment.this,"OMEGA",getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_LOCATION_DIALOG);
		                 connexionErrorAlert.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
					 }
					 break;
				 default: break;
            }
        }
    };
    
    /**
     * Gives the button press feedback on ACTION_DOWN. On ACTION_UP it dismisses
     * connexionAlertDialog and asks the host to select navigation item 0, which requires the host
     * activity to be a NavigationActivity.
     */
    OnTouchListener connexionOkButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				int redColor =  getResources().getColor(R.color.red_omega);
		  		connexionOkButtonTextView.setTextColor(redColor);
		  		connexionOkButton.setBackgroundResource(R.drawable.main_menu_button_solo_selected);
		  	} else if (event.getAction() == MotionEvent.ACTION_UP){
		  		int defaultColor =  getResources().getColor(R.color.default_omega);
		  		connexionOkButton.setBackgroundResource(R.drawable.main_menu_button_solo);
		  		connexionOkButtonTextView.setTextColor(defaultColor);
		  		connexionAlertDialog.dismiss();
		  		((NavigationActivity)getActivity()).onNavigationItemSelected(0);

			}
			// Returning true on ACTION_DOWN is what lets this view go on receiving the matching
			// ACTION_UP.
			return true;
		}
	};
    
    OnTouchListener storeImageOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN does nothing visible, but it must still be consumed (return true) for
			// the ACTION_UP that opens the gallery to arrive.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
		  	} else if (event.getAction() == MotionEvent.ACTION_UP){
		  		Intent pagerImagesIntent = new Intent(getActivity(), PagerStoreImages.class);
		  		// The pager receives the full-size image list, not the thumbnail list that
		  		// StoreBitmapDetailTask downloads.
		  		pagerImagesIntent.putExtra("storeImagesArrayList", getStore().getStoreFullImages());
		  		getActivity().startActivity(pagerImagesIntent);
		  		getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
			}
			return true;
		}
	};
	
	OnTouchListener sendByMailButtonOnTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shows white text on the selected drawable while pressed; ACTION_UP and ACTION_CANCEL
			// both restore the normal look.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				int whiteColor =  getResources().getColor(R.color.watch_background);
		  		shopEmailButton.setTextColor(whiteColor);
		  		shopEmailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result_selected));
		  	} else if (event.getAction() == MotionEvent.ACTION_UP){
		  		int defaultColor =  getResources().getColor(R.color.default_omega);
		  		shopEmailButton.setTextColor(defaultColor);
		  		shopEmailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
				
		  		// Prefer the Email app, else Gmail when a Google account exists, else fall back to a plain text chooser
				
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				List < ResolveInfo > mailApps = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				
				
				intent.setType("image/jpeg");
				List < ResolveInfo > imageApps = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				
				ResolveInfo applicationGmail = null;
				ResolveInfo applicationEmail = null;
				ResolveInfo chosenApplication = null;
				
				// Keeps only packages present in both lists, matched case-insensitively by package
				// name. Of those, only the stock Email app and Gmail are recorded; any other match
				// is ignored.
				for (ResolveInfo imageApp:imageApps){
					for (ResolveInfo mailApp:mailApps){
						if (mailApp.activityInfo.packageName.toString().equalsIgnoreCase(imageApp.activityInfo.packageName.toString())){
							if (imageApp.activityInfo.packageName.toString().equalsIgnoreCase("com.android.email")){
								applicationEmail = imageApp;
							} else if (imageApp.activityInfo.packageName.toString().equalsIgnoreCase("com.google.android.gm")){
								applicationGmail = imageApp;
							}
						}
					}
				}
				
				// Gmail is chosen only when the device has at least one account of type
				// "com.google".
				if (applicationGmail!=null){
					AccountManager accountManager = AccountManager.get(getActivity()); 
				    Account[] accounts = accountManager.getAccountsByType("com.google");
				    if (accounts.length>0){
				    	chosenApplication = applicationGmail;
				    } else {
				    	chosenApplication = null;
				    }
				}

				// The Email app is checked after Gmail and overrides it, so Email wins when both
				// qualify.
				if (applicationEmail!=null){
					chosenApplication = applicationEmail;
				}
				if (chosenApplication != null){
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					// setClassName targets that exact activity, so no chooser is shown and the
					// recipient is prefilled with the store address.
					emailIntent.setClassName(chosenApplication.activityInfo.packageName,chosenApplication.activityInfo.name);
					emailIntent.setType("image/jpeg");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getStore().getStoreEmail()});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

					try {
						startActivity(emailIntent);
						getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
					} catch (android.content.ActivityNotFoundException ex) {
						NoticeDialogFragment emailErrorAlert = new NoticeDialogFragment(StoreLocatorMapFragment.this,"OMEGA",getActivity().getResources().getString(R.string.email_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
		                emailErrorAlert.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		                
					}
				} else {
					storeDetailsOverlay.setVisibility(View.GONE);
					sendTextEmail();
				}
		  	} else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
		  		int defaultColor =  getResources().getColor(R.color.default_omega);
		  		shopEmailButton.setTextColor(defaultColor);
		  		shopEmailButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));		  		
		  	}
			return true;
		}
	};
	
	/**
	 * Same press styling as the other solo button; on release it closes mailAlertDialog.
	 */
	OnTouchListener okButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				int redColor =  getResources().getColor(R.color.red_omega);
		  		okButtonTextView.setTextColor(redColor);
		  		okButton.setBackgroundResource(R.drawable.main_menu_button_solo_selected);
		  	} else if (event.getAction() == MotionEvent.ACTION_UP){
		  		int defaultColor =  getResources().getColor(R.color.default_omega);
		  		okButton.setBackgroundResource(R.drawable.main_menu_button_solo);
		  		okButtonTextView.setTextColor(defaultColor);
				mailAlertDialog.dismiss();
			}
			return true;
		}
	};
	
	
    
    OnTouchListener callStoreButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				int whiteColor =  getResources().getColor(R.color.watch_background);
		  		shopCallButton.setTextColor(whiteColor);
		  		shopCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result_selected));
		  	} else if (event.getAction() == MotionEvent.ACTION_UP){
		  		int defaultColor =  getResources().getColor(R.color.default_omega);
		  		shopCallButton.setTextColor(defaultColor);
		  		shopCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
		  		// The listener is detached at release and reattached 1000 ms later from the
		  		// Timer's own thread, so a quick second tap cannot open a second call dialog.
		  		shopCallButton.setOnTouchListener(null);
		  		
		  		Timer t = new Timer();
		  		t.schedule(new TimerTask() {
					
					@Override
					public void run() {
						shopCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
					}
				}, 1000); 
		  		
		  		// Dialog type 0 is the value onDialogPositiveClick switches on to place the call.
		  		YesNoDialogFragment callStoreAlert = new YesNoDialogFragment(StoreLocatorMapFragment.this,"OMEGA",getActivity().getResources().getString(R.string.store_near_me_call_alert_view_content), 0);
                callStoreAlert.show(getActivity().getSupportFragmentManager(), "YesNoDialogFragment");
				
			} else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
		  		int defaultColor =  getResources().getColor(R.color.default_omega);
		  		shopCallButton.setTextColor(defaultColor);
		  		shopCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
		  	}
			return true;
		}
	};
	
	OnTouchListener getDirectionsButtonOnTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				int whiteColor =  getActivity().getResources().getColor(R.color.watch_background);
		  		shopGetDirectionsButton.setTextColor(whiteColor);
		  		shopGetDirectionsButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_result_selected));
		  	} else if (event.getAction() == MotionEvent.ACTION_UP){
		  		int defaultColor =  getActivity().getResources().getColor(R.color.default_omega);
		  		shopGetDirectionsButton.setTextColor(defaultColor);
		  		shopGetDirectionsButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_result));
		  		
		  		// urldirection is only non-null after a location fix; the button itself is enabled
		  		// by the handler when that fix arrives.
		  		if(urldirection!=null){
		  			storeDetailsOverlay.setVisibility(View.GONE);
			  		// ACTION_VIEW on the maps URL leaves it to the system to choose the app that
			  		// displays the route.
			  		final Intent getDirectionsIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(urldirection));
			  		getActivity().startActivity(getDirectionsIntent);
		  		} else {
					NoticeDialogFragment locationErrorAlert = new NoticeDialogFragment(StoreLocatorMapFragment.this,"OMEGA",getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_LOCATION_DIALOG);
	                locationErrorAlert.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
                }
		  	}
			return true;
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View contentView = inflater.inflate(R.layout.omega_store_map_fragment, container, false);
    	
    	// Both typefaces are loaded from the app's assets for every view creation and applied to
    	// the labels and buttons below.
    	boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
    	regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Regular.ttf");
        
    	mapView = (MapView) contentView.findViewById(R.id.OmegaStoreMapView);
    	// MapView requires onCreate to be forwarded before use; the other lifecycle overrides
    	// forward the remaining callbacks.
    	mapView.onCreate(savedInstanceState);
    	
    	final Store store = getStore();
    	
    	// The choice of layout depends on getStoreFullImages. Only the with-image branch assigns
    	// shopImageView, so it stays null otherwise, and onActivityCreated checks for that before
    	// downloading.
    	if (store.getStoreFullImages().size()>0){
    		// Store Details Dialog View (includind store's image picture)
    		storeDetailsOverlay = (RelativeLayout) contentView.findViewById(R.id.StoreMapDetailsDialogLayout);
    		
	    	shopImageView = (ImageView)contentView.findViewById(R.id.StoreMapDetailsDialogAddressImageView);
	    	shopImageView.setOnTouchListener(storeImageOnTouchListener);
	    	
	    	shopNameTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogTitleTextView);
	    	shopNameTextView.setTypeface(boldFont);
	    	shopNameTextView.setText(store.getStoreName());
	    	
	    	shopAddressTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogAddressTextView);
	    	shopAddressTextView.setTypeface(regularFont);
	    	shopAddressTextView.setText(store.getStoreAddress());
	    	
	    	shopOpeningDaysTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogOpenDaysTextView);
	    	shopOpeningDaysTextView.setTypeface(regularFont);
	    	String storeDay = "";
	    	// Each day gets its own line; for example ["Mon","Tue"] gives "Mon\nTue\n".
	    	for (int i=0 ; i < store.getStoreOpeningDays().size() ; i++){
	    		String day = store.getStoreOpeningDays().get(i);
	    		storeDay = storeDay + day + "\n";
	    	}
	    	shopOpeningDaysTextView.setText(storeDay);
	    	
	    	shopOpeningHoursTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogOpenHoursTextView);
	    	shopOpeningHoursTextView.setTypeface(regularFont);
	    	String storeHour = "";
	    	// Hours are paired with days by index, and the loop is bounded by the opening-days
	    	// count, so getStoreOpeningTimes needs at least that many entries.
	    	for (int j = 0 ; j < store.getStoreOpeningDays().size() ; j++){
	    		String hour = store.getStoreOpeningTimes().get(j);
	    		storeHour = storeHour + hour + "\n";
	    	}
	    	shopOpeningHoursTextView.setText(storeHour);
	    	
	    	TextView storeContactLabel = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogContactLabel);
	    	storeContactLabel.setTypeface(boldFont);
	    	
	    	shopContactTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogContactTextView);
	    	shopContactTextView.setTypeface(regularFont);
	    	
	    	// A phone gives "T. <phone>\n" and a fax gives "F. <fax>". When both are null the text
	    	// is empty and the Contact label is removed from the layout.
	    	String storeContact = "";
			if (store.getStorePhone()!=null){
				storeContact = storeContact + "T. " + store.getStorePhone() + "\n";
			}
			if (store.getStoreFax()!=null){
				storeContact = storeContact + "F. " + store.getStoreFax();
			}
			if (store.getStorePhone() == null && store.getStoreFax() == null){
				storeContactLabel.setVisibility(View.GONE);
	    	}	    	
	    	shopContactTextView.setText(storeContact);
	    	
	    	
	    	shopCallButton = (Button)contentView.findViewById(R.id.StoreMapDetailsDialogCallButton);
	    	shopCallButton.setTypeface(boldFont);
	    	shopCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
	    	if (store.getStorePhone() == null){
	    		shopCallButton.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	shopGetDirectionsButton = (Button)contentView.findViewById(R.id.StoreMapDetailsDialogGetDirectionsButton);
	    	shopGetDirectionsButton.setTypeface(boldFont);
	    	shopGetDirectionsButton.setOnTouchListener(getDirectionsButtonOnTouchListener);
	    	// Directions are hidden when both coordinates are exactly 0, or when the geocoding
	    	// precision is below 7; for example, a precision of 6 hides the button.
	    	if ((store.getStoreLatitude()==0 && store.getStoreLongitude() == 0) || store.getStoreGeocodingPrecision() < 7){
	    		shopGetDirectionsButton.setVisibility(View.INVISIBLE);
	    	}
	        getDirectionsProgress = (ProgressBar)contentView.findViewById(R.id.progressGetDirectionsButton);
	    	
	    	shopEmailButton = (Button)contentView.findViewById(R.id.StoreMapDetailsDialogEmailButton);
	    	shopEmailButton.setTypeface(boldFont);
	    	shopEmailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
	    	if (store.getStoreEmail() == null){
	    		shopEmailButton.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	TextView storeAddressLabel = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogAddressLabel);
	    	storeAddressLabel.setTypeface(boldFont);
	    	
	    	TextView storeHoursLabel = (TextView)contentView.findViewById(R.id.StoreMapDetailsDialogOpenHoursLabel);
	    	storeHoursLabel.setTypeface(boldFont);
    	} else {
    		// Store Details Dialog View (no store's image picture)
    		storeDetailsOverlay = (RelativeLayout) contentView.findViewById(R.id.StoreMapDetailsWithoutImageDialogLayout);
    		
	    	shopNameTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsWithoutImageNameShopTextView);
	    	shopNameTextView.setTypeface(boldFont);
	    	shopNameTextView.setText(store.getStoreName());
	    	
	    	shopAddressTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsWithoutImageAddressTextView);
	    	shopAddressTextView.setTypeface(regularFont);
	    	shopAddressTextView.setText(store.getStoreAddress());
	    	
	    	TextView storeContactLabel = (TextView)contentView.findViewById(R.id.StoreMapDetailsWithoutImageContactLabel);
	    	storeContactLabel.setTypeface(boldFont);
	    	
	    	shopContactTextView = (TextView)contentView.findViewById(R.id.StoreMapDetailsWithoutImageContactTextView);
	    	shopContactTextView.setTypeface(regularFont);
	    	
	    	String storeContact = "";
			if (store.getStorePhone()!=null){
				storeContact = storeContact + "T. " + store.getStorePhone() + "\n";
			}
			if (store.getStoreFax()!=null){
				storeContact = storeContact + "F. " + store.getStoreFax();
			}
			if (store.getStorePhone() == null && store.getStoreFax() == null){
				storeContactLabel.setVisibility(View.GONE);
	    	}	    	
	    	shopContactTextView.setText(storeContact);
	    	
	    	shopCallButton = (Button)contentView.findViewById(R.id.StoreMapDetailsWithoutImageCallButton);
	    	shopCallButton.setTypeface(boldFont);
	    	shopCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
	    	if (store.getStorePhone() == null){
	    		shopCallButton.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	shopGetDirectionsButton = (Button)contentView.findViewById(R.id.StoreMapDetailsWithoutImageGetDirectionsButton);
	    	shopGetDirectionsButton.setTypeface(boldFont);
	    	shopGetDirectionsButton.setOnTouchListener(getDirectionsButtonOnTouchListener);
	    	if ((store.getStoreLatitude()==0 && store.getStoreLongitude() == 0) ||  store.getStoreGeocodingPrecision() < 7){
	    		shopGetDirectionsButton.setVisibility(View.INVISIBLE);
	    	}
	        getDirectionsProgress = (ProgressBar)contentView.findViewById(R.id.progressWithoutImageGetDirectionsButton);
	    	
	    	shopEmailButton = (Button)contentView.findViewById(R.id.StoreMapDetailsWithoutImageEmailButton);
	    	shopEmailButton.setTypeface(boldFont);
	    	shopEmailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
	    	if (store.getStoreEmail() == null){
	    		shopEmailButton.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	TextView storeAddressLabel = (TextView)contentView.findViewById(R.id.StoreMapDetailsWithoutImageAddressLabel);
	    	storeAddressLabel.setTypeface(boldFont);
    	}

    	
    	
    	// These run after both branches and turn INVISIBLE into GONE for a missing email or phone,
    	// so the buttons also stop taking up space.
    	if (store.getStoreEmail() == null){
    		shopEmailButton.setVisibility(View.GONE);
    	} 
    	if (store.getStorePhone() == null){
    		shopCallButton.setVisibility(View.GONE);
    	}
         
    	// Starts the location lookup and shows the progress bar. The answer arrives later through
    	// locationResult.
    	myLocationRequest();
        
        // The directions button starts disabled and grey; only a LOCATION_IS_AVAILABLE message
        // re-enables it.
        shopGetDirectionsButton.setEnabled(false);
        shopGetDirectionsButton.setTextColor(Color.GRAY);
        // Create Handler Object for Handling Thread //
        handler = new Handler () {
            @Override
            public void handleMessage (Message msg) {
                switch (msg.what){
                case LOCATION_IS_AVAILABLE :
					getDirectionsProgress.setVisibility(View.GONE);
		        	shopGetDirectionsButton.setEnabled(true);
		        	// The colour lookup needs a host activity, so it is skipped when the fragment
		        	// is detached. Enabling the button does not need it.
		        	if (getActivity()!=null){
		        		shopGetDirectionsButton.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		        	}
                	break;
                case LOCATION_IS_NULL :
                	getDirectionsProgress.setVisibility(View.GONE);
                	shopGetDirectionsButton.setEnabled(false);
                	shopGetDirectionsButton.setTextColor(Color.GRAY);
                	break;
                default :  break;
                }
            }
        };
        
    	return contentView;
    }
    
    /**
     * Reuses a single GpsManager per fragment instance and can be called again on each GPS status
     * change. A false return from getLocation means no request is pending, so the spinner is
     * hidden and directions stay disabled.
     */
    private void myLocationRequest(){
    	getDirectionsProgress.setVisibility(View.VISIBLE);
    	// Starts gpsManager to find user Location
        if (gpsManager==null){
        	gpsManager = new GpsManager();
        }
		boolean gpsLocationRequestStatus = gpsManager.getLocation(getActivity(), locationResult);
		if (!gpsLocationRequestStatus){
			getDirectionsProgress.setVisibility(View.GONE);
        	shopGetDirectionsButton.setEnabled(false);
        	shopGetDirectionsButton.setTextColor(Color.GRAY);
		}
    }
    
	/**
	 * Given to GpsManager.getLocation. A non-null location posts LOCATION_IS_AVAILABLE and builds
	 * a maps URL from the user's position to the store; for example, a fix at 48.1,2.3 for a store
	 * at 48.2,2.4 gives saddr=48.1,2.3&daddr=48.2,2.4.
	 */
	public GpsManager.LocationResult locationResult = new GpsManager.LocationResult(){
        @Override
        public void gotLocation(Location location){
            if (location!=null){
            	handler.sendEmptyMessage(LOCATION_IS_AVAILABLE);
                urldirection = "http://maps.google.com/maps?saddr="+location.getLatitude()+","+location.getLongitude()+"&daddr="+getStore().getStoreLatitude()+","+getStore().getStoreLongitude();
            } else {
            	handler.sendEmptyMessage(LOCATION_IS_NULL);
            }
            
        }
    };
	@Override
	public void onStart() {
		super.onStart();
		// Logs the map view event to Flurry every time the fragment starts, including when it
		// returns from the background.
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_STORE_LOCATOR_SHOW_STORE_ON_MAP_EVENT));
	}

	@Override
    public void onResume() {
        super.onResume();
        // Registers the listener in a static slot on GPSStatusChangeReceiver; onPause clears it
        // again.
        GPSStatusChangeReceiver.setOnGpsStatusChangedListener(onGpsStatusChangedListener);
        mapView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        GPSStatusChangeReceiver.clearOnGpsStatusChangedListener(onGpsStatusChangedListener);
        mapView.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
	
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Needed so that onCreateOptionsMenu is called and the navigation menu is inflated for
	        // this fragment.
	        this.setHasOptionsMenu(true);
	        
	        map = mapView.getMap();
	        // MapsInitializer.initialize runs before BitmapDescriptorFactory and
	        // CameraUpdateFactory are used below, since those factories need Maps to be
	        // initialised.
	        MapsInitializer.initialize(this.getActivity());
	        
	        MarkerOptions storeMarkerOptions = new MarkerOptions();
	        storeMarkerOptions.position(new LatLng(getStore().getStoreLatitude(),getStore().getStoreLongitude()));
	        storeMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
	        
	        // Zoom level 17 centred on the store's stored latitude and longitude. The marker click
	        // handler repeats this move before shifting.
	        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getStore().getStoreLatitude(),getStore().getStoreLongitude()), 17));
	        map.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					storeDetailsOverlay.setVisibility(View.VISIBLE);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getStore().getStoreLatitude(),getStore().getStoreLongitude()), 17));
					// Scrolling by minus half the overlay height moves the camera up, which pushes
					// the pin down the screen; for a 400 px overlay that is scrollBy(0, -200).
					// Returning true consumes the click, so the map's default marker handling does
					// not run.
					map.moveCamera(CameraUpdateFactory.scrollBy(0, (storeDetailsOverlay.getHeight()/2)*-1));
					return true;
				}
			});
	        map.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					// Any tap on the map outside the marker hides the overlay again.
					storeDetailsOverlay.setVisibility(View.GONE);
				}
			});
	        map.addMarker(storeMarkerOptions);
	        
	        // The download is started only with at least one image URL, which the task's get(0)
	        // relies on, and only when the overlay chosen in onCreateView has an image view.
	        if (getStore().getStoreImages().size()>0 && shopImageView!=null){
		    	StoreBitmapDetailTask storeBitmapDetailTask = new StoreBitmapDetailTask();
		    	storeBitmapDetailTask.execute();
	    	}
	    }
	    
	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	       // Inflates the host's navigation menu into this fragment's options menu.
	       inflater.inflate(R.menu.activity_navigation, menu);
	       super.onCreateOptionsMenu(menu, inflater);    
	    }
	    
	    public static void centerMapOnItem(){
	    	mapController.setCenter(storeGeoPoint);
	    }
    
    /**
     * Used when no Email or Gmail app qualifies. It sends a text/plain intent with the store
     * address as recipient and an empty subject and body, and a missing handler shows the email
     * notice.
     */
    private void sendTextEmail(){
		Intent sendEmail = new Intent(Intent.ACTION_SEND);
		
		/* Fill it with Data */
		sendEmail.setType("text/plain");
		sendEmail.putExtra (android.content.Intent.EXTRA_EMAIL, new String[] { getStore().getStoreEmail()}); 
		sendEmail.putExtra(Intent.EXTRA_SUBJECT, "");
		sendEmail.putExtra(Intent.EXTRA_TEXT, "");

		/* Send it off to the Activity-Chooser */ 
		try {
			// createChooser makes the user pick from every app that accepts text/plain.
			startActivity(Intent.createChooser(sendEmail, "Send mail by"));
		} catch (android.content.ActivityNotFoundException e) {
			NoticeDialogFragment emailErrorAlert = new NoticeDialogFragment(StoreLocatorMapFragment.this,"OMEGA",getActivity().getResources().getString(R.string.email_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
            emailErrorAlert.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		}
    }
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int dialogType) {
		// Only type 0, the call confirmation from the call button, has an action; it dials the
		// store's phone number with ACTION_CALL.
		switch (dialogType) {
		case 0:
			final Intent callStoreIntent = new Intent(android.content.Intent.ACTION_CALL);
	        callStoreIntent.setData(Uri.parse("tel:" + getStore().getStorePhone()));
	        startActivity(callStoreIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * A "no" on the call confirmation needs nothing further; the dialog closes itself.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int dialogType) {
	}

	/**
	 * Acknowledging a location or email notice requires no follow-up in this fragment.
	 */
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
	}



	
}
