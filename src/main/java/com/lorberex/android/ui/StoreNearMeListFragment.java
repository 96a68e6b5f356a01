/*
 * Shows stores near the device's position as a list whose header describes the nearest store and
 * whose footer loads further pages. On start it either reuses the store list and page count cached
 * on the hosting NavigationActivity, or asks GpsManager for a location; the location callback
 * builds a paged query URL and starts StoresNearMeTask, which downloads and parses a plist,
 * replaces or extends storesArrayList and loads the first store's image. Element 0 of
 * storesArrayList becomes the header store, and the adapter gets the entries whose indexOf is not
 * 0, so list positions are shifted by one. storeNearMeUrl, storesPageNumber and storesArrayList
 * are shared between the location callback, the footer listener and the background tasks. Failures
 * show a notice dialog whose OK switches the activity to navigation item 5.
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
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.StoreItemAdapter;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Store;
import com.lorberex.android.objects.YesNoDialogFragment;
import com.lorberex.android.parser.ParseStorePlist;
import com.lorberex.android.utils.GpsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both dialog listener interfaces so that notice dialogs and the yes/no call
 * confirmation report their buttons back to this fragment.
 */
public class StoreNearMeListFragment extends ListFragment implements NoticeDialogFragment.NoticeDialogListener, YesNoDialogFragment.YesNoDialogListener {
	
	/**
	 * Created in onActivityCreated without a Looper argument, so it is bound to the thread that
	 * creates it. The location callback posts ERROR_CONNECTION here instead of building the dialog
	 * itself.
	 */
	private Handler handler;
	/**
	 * Message code handled by the handler. It shows the connection notice dialog.
	 */
	public static final int ERROR_CONNECTION = 2;
	/**
	 * Stays null until a location arrives. It ends with "&page=", so callers append
	 * storesPageNumber to get a full request, and the footer listener uses null to decide whether
	 * it must locate the device first.
	 */
	private String storeNearMeUrl;
	/**
	 * Position code passed to replaceCurrentFragmentWithFragment when a list row opens the store
	 * details.
	 */
	public static final int STORES_NEAR_ME_DETAILS_POSITION = 521;
	/**
	 * Position code passed to replaceCurrentFragmentWithFragment when the header's map button
	 * opens the map.
	 */
	public static final int STORES_NEAR_ME_MAP_DETAILS_POSITION = 5211;
	public static final String TAG = "StoreNearMeListFragment";

	private TextView storeDistanceTextView, storeAddressTextView, storePhoneTextView, storeOpeningDaysTextView, storeOpeningTextView;
	private ImageView storeImageView;
	private Button storeCallButton, storeShowOnMapButton, storeSendByMailButton;
	/**
	 * The nearest store shown in the header. getFirstStoreImage sets it to element 0 of
	 * storesArrayList, and the call, mail, map and image handlers read it.
	 */
	private Store store;
	/**
	 * Last visible row saved by the footer listener before a new page loads, restored with
	 * setSelection once that page is shown.
	 */
	private int listViewPosition = 0;
	/**
	 * Set to null and then decoded only when the store has at least one image URL; otherwise it
	 * keeps its previous value.
	 */
	private Bitmap firstStoreBitmap;
	
	private TextView moreStoreTextView;
	private View footerStoresListView;
	
	/**
	 * May be the same list object as the activity's storesNearMe, so appending here also grows
	 * that cached list.
	 */
	private ArrayList<Store> storesArrayList;
	private StoreItemAdapter adapterList;
	
	private Typeface boldFont, regularFont;
	/**
	 * Only the task started from the location callback is kept here. Footer page loads use a local
	 * task, so onStop cancels only the kept one.
	 */
	private StoresNearMeTask storesNearMeTask;
	
	private ProgressBar progress;
	private GpsManager gpsManager;
	/**
	 * Zero until the footer asks for more. StoresNearMeTask replaces the list on page 0 and
	 * appends on any other page.
	 */
	private int storesPageNumber;
	
	private View headerListView;
	
	/**
	 *  
	 * Listener for gps location
	 * 
	 */
	private GpsManager.LocationResult locationResult = new GpsManager.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			
			if (location != null) {
				// The query carries longitude before latitude and leaves the page number off the
				// stored URL so that later pages can reuse it.
				StoreNearMeListFragment.this.storeNearMeUrl = "http://www.store-locator.example/index.php?eID=stores_closest&lng=" + location.getLongitude() +
						"&lat=" + location.getLatitude() +"&page=";
				storesNearMeTask = new StoresNearMeTask();
				storesNearMeTask.execute(storeNearMeUrl + storesPageNumber);
			}
			else {
				// A null location is reported through the handler as a connection error and no
				// request is made.
				handler.sendEmptyMessage(ERROR_CONNECTION);
			}
		}
	};
	
	/**
	 * 
	 * OnTouchListeners TouchListeners
	 * 
	 */
	View.OnTouchListener sendByMailButtonOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int baige = StoreNearMeListFragment.this.getResources().getColor(R.color.watch_background);
				StoreNearMeListFragment.this.storeSendByMailButton.setTextColor(baige);
				StoreNearMeListFragment.this.storeSendByMailButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result_selected));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.storeSendByMailButton.setTextColor(black);
				StoreNearMeListFragment.this.storeSendByMailButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result));
				
				// Ignore further touches for one second
				StoreNearMeListFragment.this.storeSendByMailButton.setOnTouchListener(null);
				// The TimerTask runs on the Timer's own thread after 1000 ms and puts this same
				// listener back on the button.
				Timer buttonTimer = new Timer();
				buttonTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						StoreNearMeListFragment.this.storeSendByMailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
					}
				}, 1000);
					
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822");
				// Activities that accept message/rfc822 are treated as mail clients; the second
				// query finds those that also accept JPEG sends.
				List<ResolveInfo> emailAppList = getActivity().getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
				
				Intent imageIntent = new Intent(android.content.Intent.ACTION_SEND);
				imageIntent.setType("image/jpeg");
				List<ResolveInfo> emailImageList = getActivity().getPackageManager().queryIntentActivities(imageIntent, PackageManager.MATCH_DEFAULT_ONLY);
				
				ResolveInfo resEmail = null;
				ResolveInfo resGmail = null;
				ResolveInfo res = null;
				// on verifie si prend en compte les images
				for (ResolveInfo imageInfo : emailImageList) {
					for (ResolveInfo sendInfo : emailAppList) {
						if (sendInfo.activityInfo.packageName.toString().equalsIgnoreCase(imageInfo.activityInfo.packageName.toString())) {
							if (imageInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.android.email")) {
								resEmail = imageInfo;
							}
							else if (imageInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.google.android.gm")) {
								resGmail = imageInfo;
							}
						}
					}
				}
				
				// The second candidate is used only when at least one account of type "com.google"
				// is registered on the device.
				if (resGmail != null) {
					AccountManager accountManager = AccountManager.get(StoreNearMeListFragment.this.getActivity());
					Account[] accounts = accountManager.getAccountsByType("com.google");
					if (accounts.length > 0) {
						res = resGmail;
					}
				}
				// Checked after resGmail, so when both candidates exist resEmail wins.
				if (resEmail != null) {
					res = resEmail;
				}
				
				if(res != null) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// Setting the class name targets the chosen activity directly, so no chooser is
				// shown.
				emailIntent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
				emailIntent.setType("image/jpeg");
				// The store's email is wrapped in a one-element array because EXTRA_EMAIL expects
				// a list of recipients.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { StoreNearMeListFragment.this.store.getStoreEmail() });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				try {
					StoreNearMeListFragment.this.startActivity(emailIntent);
					StoreNearMeListFragment.this.getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
				}
				// Si notre appli email n'exstie pas
				catch (ActivityNotFoundException anf) {
					// Shows a NOTICE_EMAIL_DIALOG. onDialogOKClick takes no action for that type,
					// so OK only dismisses it.
					NoticeDialogFragment noticeFragment = new NoticeDialogFragment(StoreNearMeListFragment.this, "CATALOG", StoreNearMeListFragment.this.getActivity().getResources().getString(R.string.email_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
					noticeFragment.show(StoreNearMeListFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
				}
				else
					sendTextEmail();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.storeSendByMailButton.setTextColor(black);
				StoreNearMeListFragment.this.storeSendByMailButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result));
			}
			// Returning true consumes every event, so the button's own click handling never runs
			// and this listener alone drives it.
			return true;
		}
	};
	
	/**
	 * 
	 * OnTouchListener for store image to open view pager with store
	 * 
	 */
	View.OnTouchListener storeImageOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent storeImagesViewPagerIntent = new Intent(StoreNearMeListFragment.this.getActivity(), PagerStoreImages.class);
				storeImagesViewPagerIntent.putExtra("storeImagesArrayList", StoreNearMeListFragment.this.store.getStoreFullImages());
				StoreNearMeListFragment.this.getActivity().startActivity(storeImagesViewPagerIntent);
				StoreNearMeListFragment.this.getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
			}
			return true;
		}
	};
	
	/**
	 * 
	 * OnTouchListener of call button 
	 * 
	 */
	View.OnTouchListener callStoreButtonOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int baige = StoreNearMeListFragment.this.getResources().getColor(R.color.watch_background);
				StoreNearMeListFragment.this.storeCallButton.setTextColor(baige);
				StoreNearMeListFragment.this.storeCallButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result_selected));
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.storeCallButton.setTextColor(black);
				StoreNearMeListFragment.this.storeCallButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result));
				
				// Ignore further touches for one second
				StoreNearMeListFragment.this.storeCallButton.setOnTouchListener(null);
				Timer buttonTimer = new Timer();
				buttonTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						StoreNearMeListFragment.this.storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
					}
				}, 1000);
				YesNoDialogFragment noticeDialog = new YesNoDialogFragment(StoreNearMeListFragment.this, "CATALOG", StoreNearMeListFragment.this.getActivity().getResources().getString(R.string.store_near_me_call_alert_view_content), 0);
				noticeDialog.show(StoreNearMeListFragment.this.getActivity().getSupportFragmentManager(), "YesNoDialogFragment");

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.storeCallButton.setTextColor(black);
				StoreNearMeListFragment.this.storeCallButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result));
			}
			return true;
		}
	};
	
	/**
	 * 
	 * OnTouchListener of show store on map button 
	 * 
	 */
	View.OnTouchListener showStoreOnMapButtonOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int baige = StoreNearMeListFragment.this.getResources().getColor(R.color.watch_background);
				StoreNearMeListFragment.this.storeShowOnMapButton.setTextColor(baige);
				StoreNearMeListFragment.this.storeShowOnMapButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result_selected));
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.storeShowOnMapButton.setTextColor(black);
				StoreNearMeListFragment.this.storeShowOnMapButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result));

				//Ouvre la carte
				StoreLocatorMapFragment storeLocatorMapFragment = new StoreLocatorMapFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("store", StoreNearMeListFragment.this.store);
				storeLocatorMapFragment.setArguments(bundle);
				((NavigationActivity) StoreNearMeListFragment.this.getActivity()).selectedStore = StoreNearMeListFragment.this.store;
				((NavigationActivity) StoreNearMeListFragment.this.getActivity()).replaceCurrentFragmentWithFragment(storeLocatorMapFragment, STORES_NEAR_ME_MAP_DETAILS_POSITION);

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.storeShowOnMapButton.setTextColor(black);
				StoreNearMeListFragment.this.storeShowOnMapButton.setBackgroundDrawable(StoreNearMeListFragment.this.getResources().getDrawable(R.drawable.show_result));
			}
			return true;
		}
	};
	
	/**
	 * 
	 * OnTouchListener of the more store textView of the footer of the listView
	 * 
	 */
	View.OnTouchListener moreStoresOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int red = StoreNearMeListFragment.this.getResources().getColor(R.color.red_omega);
				StoreNearMeListFragment.this.moreStoreTextView.setTextColor(red);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int black = StoreNearMeListFragment.this.getResources().getColor(R.color.default_omega);
				StoreNearMeListFragment.this.moreStoreTextView.setTextColor(black);
				StoreNearMeListFragment.this.footerStoresListView.setOnTouchListener(null);
				StoreNearMeListFragment.this.progress.setVisibility(View.VISIBLE);
				// On enregistre su posistion de la list pour y retourner apres avoir ajouter les nouveaux items
				StoreNearMeListFragment.this.listViewPosition = StoreNearMeListFragment.this.getListView().getLastVisiblePosition();
				
				// Incremented before the request, so from page 0 the first tap requests page 1,
				// and StoresNearMeTask then appends instead of replacing.
				StoreNearMeListFragment.this.storesPageNumber++; 
				
				if (StoreNearMeListFragment.this.storeNearMeUrl != null) {
					StoresNearMeTask newStoreTask = new StoresNearMeTask();
					newStoreTask.execute(StoreNearMeListFragment.this.storeNearMeUrl + StoreNearMeListFragment.this.storesPageNumber);
				}
				// Si on à pas encore le gps du user
				else {
					// With no URL yet, a new location lookup is started; locationResult then
					// requests the page number already incremented above.
					gpsManager = new GpsManager();
					gpsManager.getLocation(StoreNearMeListFragment.this.getActivity(), StoreNearMeListFragment.this.locationResult);
				}

			}
			return true;
		}
	};

	/**
	 * Inflates the layout, loads the bold and regular typefaces from assets and prepares the
	 * footer. The footer is attached in onActivityCreated, where getListView is available.
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.store_near_me_fragment, container, false);
		
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Regular.ttf");
		
		progress = (ProgressBar) root.findViewById(R.id.progressStoreNearMe);
		footerStoresListView = getActivity().getLayoutInflater().inflate(R.layout.footer_news_listview, null, false);
		moreStoreTextView = (TextView) footerStoresListView.findViewById(R.id.more_news_textview);
		
		return root;
	}
	@Override 
	public void onActivityCreated(Bundle savedInstanceState){
		// Header and footer are both added before any adapter is set, which ListView requires on
		// older platform versions.
		super.onActivityCreated(savedInstanceState);
		// rappel de onCreateOptionsMenu()
		setHasOptionsMenu(true);
		
		// set le text du footer de la listView et sa police
		String moreStoreText = getResources().getString(R.string.list_view_footer_stores_text_view);
		moreStoreTextView.setText(moreStoreText);
		moreStoreTextView.setTypeface(boldFont);
		getListView().addFooterView(footerStoresListView);
		
		
		// On initialise le header de la listView
		initHeaderView();
		getListView().addHeaderView(headerListView);
		
		// The action bar's custom view is shared by the activity; here its logo is hidden and its
		// section title is set and shown.
		View v = getActivity().getActionBar().getCustomView();
		ImageView omegaLogo = (ImageView) v.findViewById(R.id.application_logo);
		TextView textViewHeader = (TextView) v.findViewById(R.id.application_section);
		// set le nom de la section
		textViewHeader.setText(getActivity().getString(R.string.store_locator_menu_title_header_text));
		textViewHeader.setTypeface(boldFont);
			
		// on cache le logo et on affiche le texte de section
		omegaLogo.setVisibility(View.GONE);
		textViewHeader.setVisibility(View.VISIBLE);
		
		/**
		 * 
		 * 	Handler for error dialog
		 * 
		 * 
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ERROR_CONNECTION:
					if (StoreNearMeListFragment.this != null) {
						if (StoreNearMeListFragment.this.getActivity() != null) {
				        	NoticeDialogFragment noticeDialog = new NoticeDialogFragment(StoreNearMeListFragment.this, "CATALOG", StoreNearMeListFragment.this.getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
				        	noticeDialog.show(StoreNearMeListFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");	
						}
					}
				}
			}
		};
				
		// Chooses between the cached list on the activity and a fresh location lookup.
		if (getActivity() != null) {
			// on associe a notre arrayList locale l'arraylist pre chargé
			if (((NavigationActivity) this.getActivity()).storesNearMe != null) {
				progress.setVisibility(View.GONE);
				// This shares the activity's list rather than copying it, so stores appended by
				// later pages also extend the cached list. The page counter goes on from the pages
				// that list already holds.
				storesArrayList = ((NavigationActivity) this.getActivity()).storesNearMe;
				storesPageNumber = ((NavigationActivity) this.getActivity()).storesNearMePageNumber;
				
				// The adapter receives every store except the one at index 0, which the header
				// shows; for example, a cached list of 10 stores gives 9 rows below the header.
				adapterList = new StoreItemAdapter(getActivity());
				for (Store store : storesArrayList) {
					if ((storesArrayList.indexOf(store)) != 0) {
						adapterList.addItem(store);
					}
				}
				// Cached data means at least one page has loaded, so the footer can request more
				// right away.
				this.footerStoresListView.setOnTouchListener(moreStoresOnTouchListener);
				this.setListAdapter(adapterList);
				
				// The cached path has not set store or firstStoreBitmap, so this task picks
				// element 0 and downloads its image off the main thread before the header is
				// filled.
				FirstStoreImage firstImageTask = new FirstStoreImage();
				firstImageTask.execute();
			}
			else {
				gpsManager = new GpsManager();
				// When getLocation returns false, the error dialog is shown at once and no
				// callback is awaited.
				boolean locManagerAvailable = gpsManager.getLocation(this.getActivity(), locationResult);
				if (!locManagerAvailable) {
					handler.sendEmptyMessage(ERROR_CONNECTION);
				}
			}
		}
	}
	
	/**
	 * Logs the near-me view event with Flurry each time the fragment starts, including when
	 * returning to it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Log Flurry event
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_STORE_LOCATOR_NEAR_ME_EVENT));
	}
	
	/**
	 * Inflates the activity's navigation menu into the options menu; setHasOptionsMenu in
	 * onActivityCreated triggers this call.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Position 0 is the header and the adapter leaves out the nearest store, so position - 1 maps
	 * the tapped row to the adapter item; for example, row 1 opens adapter item 0, the
	 * second-nearest store.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
			StoreNearMeDetailsFragment storesDetails = new StoreNearMeDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("store", adapterList.getItem(position - 1));
			storesDetails.setArguments(bundle);
			((NavigationActivity) getActivity()).selectedStore = adapterList.getItem(position - 1);
			((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(storesDetails, STORES_NEAR_ME_DETAILS_POSITION);
	}
	
	/**
	 * Stops the first-page task when the fragment is no longer visible; cancel(true) also
	 * interrupts its background thread.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (storesNearMeTask != null)
			storesNearMeTask.cancel(true);
	}

	/**
	 * Falls back to a chooser titled "Send mail by" with a plain-text message to the store's
	 * address, an empty subject and an empty body. The email notice is shown if no activity can
	 * handle it.
	 */
	private void sendTextEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { this.store.getStoreEmail() });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		try {
			this.startActivity(Intent.createChooser(emailIntent, "Send mail by"));
		}
		catch (ActivityNotFoundException anf) {
			NoticeDialogFragment noticeFragment = new NoticeDialogFragment(StoreNearMeListFragment.this, "CATALOG", this.getActivity().getResources().getString(R.string.email_alert_view_content), NoticeDialogFragment.NOTICE_EMAIL_DIALOG);
			noticeFragment.show(this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		}
	}

	/**
	 * 
	 * Initialize the header of the listview with
	 * all informations of the nearest store
	 * 
	 */
	private View initHeaderView() {
		headerListView = getActivity().getLayoutInflater().inflate(R.layout.list_view_first_cell_store_locator, null, false);

		storeImageView = (ImageView) headerListView.findViewById(R.id.FirstOmegaStoreAddressImageView);

		TextView storeTitleTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreTitleTextView);
		storeTitleTextView.setTypeface(boldFont);

		TextView storeNearMeListViewTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreListViewTextView);
		storeNearMeListViewTextView.setTypeface(boldFont);

		storeDistanceTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreDistanceTextView);
		storeDistanceTextView.setTypeface(regularFont);

		storeAddressTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreAddressTextView);
		storeAddressTextView.setTypeface(regularFont);

		storePhoneTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreContactTextView);
		storePhoneTextView.setTypeface(regularFont);

		storeOpeningDaysTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreOpenDaysTextView);
		storeOpeningDaysTextView.setTypeface(regularFont);

		storeOpeningTextView = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreOpenHoursTextView);
		storeOpeningTextView.setTypeface(regularFont);

		TextView storeAddressTextViewLabel = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreAddressLabel);
		storeAddressTextViewLabel.setTypeface(boldFont);

		TextView storePhoneTextViewLabel = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreContactLabel);
		storePhoneTextViewLabel.setTypeface(boldFont);

		TextView storeOpeningTextViewLabel = (TextView) headerListView.findViewById(R.id.FirstOmegaStoreOpenHoursLabel);
		storeOpeningTextViewLabel.setTypeface(boldFont);

		storeCallButton = (Button) headerListView.findViewById(R.id.FirstOmegaStoreCallButton);
		storeCallButton.setTypeface(boldFont);
		storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
		
		storeShowOnMapButton = (Button) headerListView.findViewById(R.id.FirstOmegaStoreShowMapButton);
		storeShowOnMapButton.setTypeface(boldFont);
		storeShowOnMapButton.setOnTouchListener(showStoreOnMapButtonOnTouchListener);
		
		storeSendByMailButton = (Button) headerListView.findViewById(R.id.FirstOmegaStoreEmailButton);
		storeSendByMailButton.setTypeface(boldFont);
		storeSendByMailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
		
		return headerListView;
	}
	
	/**
	 * Fills the header from store and firstStoreBitmap, so getFirstStoreImage must have run first.
	 * It runs on the main thread from onPostExecute.
	 */
	private void initializeFirstStore() {
		this.storeImageView.setImageBitmap(firstStoreBitmap);
		this.storeImageView.setOnTouchListener(storeImageOnTouchListener);
		
		// on limite le nombre de chiffre apres la virgule
		this.storeDistanceTextView.setText(String.format("%.1f", this.store.getStoreDistance()) + " km");

		this.storeAddressTextView.setText(this.store.getStoreAddress());
		// Phone and fax go on two lines, for example "T. " plus the phone, a newline, then "F. "
		// plus the fax.
		this.storePhoneTextView.setText("T. " + this.store.getStorePhone() + "\n" + "F. " + this.store.getStoreFax());
		// On remplie les textView des horaires
		String openTimes = "";
		// Each entry is followed by a newline, including the last. This loop and the next both run
		// once per opening day, so three days give three lines in each text view.
		for (int i = 0; i < this.store.getStoreOpeningDays().size(); i++) {
			openTimes += this.store.getStoreOpeningTimes().get(i) + "\n";
		}
		this.storeOpeningTextView.setText(openTimes);
		String openingDays = "";
		for (int i = 0; i < this.store.getStoreOpeningDays().size(); i++) {
			openingDays += this.store.getStoreOpeningDays().get(i) + "\n";
		}
		this.storeOpeningDaysTextView.setText(openingDays);
	}
	
	/**
	 * Returns 0 on success or when the store has no image URLs, and 1 when the first image URL is
	 * malformed or cannot be read. It is called on background threads from both tasks and assumes
	 * the list is not empty, since get(0) would throw otherwise.
	 */
	private int getFirstStoreImage() {
		this.store = storesArrayList.get(0);
		if (this.store.getStoreImages().size() > 0) {
			firstStoreBitmap = null;
			try {
				// URL.getContent for an image URL is cast to InputStream and decoded; a stream the
				// decoder cannot read leaves the bitmap null without an error code.
				firstStoreBitmap = BitmapFactory.decodeStream((InputStream) new URL(this.store.getStoreImages().get(0)).getContent());
			} catch (MalformedURLException e) {
				return 1;
			} catch (IOException e) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 
	 * OnDialogPositiveClick of Dialog fragments
	 * 
	 */
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG :
			((NavigationActivity) StoreNearMeListFragment.this.getActivity()).onNavigationItemSelected(5);
			break;
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int dialogType) {
		// Type 0 is the call confirmation created by the call button.
		switch (dialogType) {
		case 0:
			Intent dial = new Intent();
			// ACTION_CALL places the call directly to "tel:" plus the store phone, rather than
			// opening the dialer for the user to confirm.
			dial.setAction("android.intent.action.CALL");
			dial.setData(Uri.parse("tel:" + this.store.getStorePhone()));
			startActivity(dial);
			break;
		}
	}

	/**
	 * Declining the call confirmation does nothing beyond closing the dialog.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int dialogType) {
	}
	
	
	
	/**
	 * 
	 * AsyncTask to get the first store
	 * 
	 */
	private class FirstStoreImage extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {

			if (getFirstStoreImage() == 1) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			progress.setVisibility(View.GONE);
			
			switch (result) {
			// Result 0 fills the header unless the task was cancelled; result 1 shows the
			// connection notice while the fragment is attached.
			case 0:
				if (!isCancelled()) {
					StoreNearMeListFragment.this.initializeFirstStore();
				}
				break;
			case 1:
				if (StoreNearMeListFragment.this.getActivity() != null) {
		        	NoticeDialogFragment noticeDialog = new NoticeDialogFragment(StoreNearMeListFragment.this, "CATALOG", StoreNearMeListFragment.this.getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
		        	noticeDialog.show(StoreNearMeListFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
	        	
				break;
			default:
				break;
			}

		}
	}
	
	
	/**
	 * 
	 * AsyncTask to get stores near me
	 * 
	 *
	 */
	private class StoresNearMeTask extends AsyncTask<String, Void, Integer>{
		
		protected String mError;
		/**
		 * Keeps the URL this task requested, taken from the first execute argument.
		 */
		protected String mStoresUrl;
		
		
		/**
		 * Joins all lines without separators and then turns each literal backslash-n pair into a
		 * real newline; for example, the lines "<a>" and "Mon\nTue" become "<a>Mon", a newline,
		 * then "Tue".
		 */
		private String inputStreamToString(InputStream in)
		{
			Scanner s = new Scanner(in);
			StringBuilder stringBuilder = new StringBuilder();
			while (s.hasNextLine()){
				stringBuilder.append(s.nextLine());
			}
			return stringBuilder.toString().replace("\\n", "\n");
		}
		
		/**
		 * Performs a GET with a 15 s connect timeout, a 10 s read timeout and a browser
		 * User-Agent. It returns the body as text, or null when any IOException occurs, including
		 * HTTP error statuses that make getInputStream throw.
		 */
		private String readPlistFromUrl(String url)
		{
			String xmlToBeParsed = null;
			
			try
			{
				URL plistUrl = new URL(url);
				HttpURLConnection httpConnection = (HttpURLConnection) plistUrl.openConnection();
				
				httpConnection.setReadTimeout(10000);
				httpConnection.setConnectTimeout(15000);
				httpConnection.setRequestMethod("GET");
				httpConnection.setRequestProperty("User-Agent", 
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.50 Safari/534.24");
				//je veux recevoir des données de la connexion
				httpConnection.setDoInput(true);
				
				httpConnection.connect();
				InputStream isr = httpConnection.getInputStream();
				xmlToBeParsed = inputStreamToString(isr);
			}
			
			catch (IOException e)
			{
				Log.e("===NewsWebService===","Connection Failed!!!");
				
			}
			return xmlToBeParsed;
		}
		
		@Override
		protected Integer doInBackground(String... params) {

			mStoresUrl = params[0];
			String xmlToBeParse = readPlistFromUrl(mStoresUrl);
			
			if (xmlToBeParse != null) {
				ParseStorePlist plistParser = new ParseStorePlist();
				// c'est la première fois
				if (StoreNearMeListFragment.this.storesPageNumber == 0) {
					storesArrayList = plistParser.parsePlist(xmlToBeParse);
				}
				else {
					ArrayList<Store> moreStoresArrayList = plistParser.parsePlist(xmlToBeParse);
					for (Store store : moreStoresArrayList) {
						storesArrayList.add(store);
					}
				}
				// This runs for every page. It resets this.store to the first entry and reloads
				// the header image. A failed image download therefore reports the whole page as
				// failed, and so does an empty list, since there is no nearest store to show.
				if (storesArrayList.isEmpty() || getFirstStoreImage() == 1) {
					return 1;
				}
			}
			else {
				// A failed download (null body) is reported as result 1, the same code used for an
				// empty list or a failed image.
				return 1;
			}
			return 0;
		}
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		/**
		 * Result 0 publishes the list and page number to the activity and rebuilds the adapter
		 * from the whole list; result 1 logs the error and shows the connection notice.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			progress.setVisibility(View.GONE);
			
			switch (result) {
			case 0:
				if (!isCancelled()) {
					if (StoreNearMeListFragment.this.getActivity() != null) {
						((NavigationActivity) StoreNearMeListFragment.this.getActivity()).storesNearMe = storesArrayList;
						((NavigationActivity) StoreNearMeListFragment.this.getActivity()).storesNearMePageNumber = storesPageNumber;
						// A new adapter is built from the full list on every page instead of only
						// adding the new stores, again leaving out index 0.
						adapterList = new StoreItemAdapter(getActivity());
						for (Store store : storesArrayList) {
							if ((storesArrayList.indexOf(store)) != 0) {
								adapterList.addItem(store);
							}
						}
						// Attaching the footer listener again here is what re-enables "more
						// stores" after a successful load.
						footerStoresListView.setOnTouchListener(moreStoresOnTouchListener);
						setListAdapter(adapterList);
					}
					// Only the first page fills the header, because store and firstStoreBitmap
					// already belong to element 0 at this point.
					if (StoreNearMeListFragment.this.storesPageNumber == 0) {
						StoreNearMeListFragment.this.initializeFirstStore();
					}
					else if (StoreNearMeListFragment.this.getActivity() != null) {
						// For pages after the first, the header stays as it was and the list
						// returns to the row saved before loading, while the fragment is attached.
						getListView().setSelection(listViewPosition);
					}
				}
				break;
			case 1:
				// mError is only logged here; the user sees the location alert text in a
				// connection notice.
				Log.e("StoresNearMeTask", "ERROR : " + mError);
				if (StoreNearMeListFragment.this.getActivity() != null) {
		        	NoticeDialogFragment noticeDialog = new NoticeDialogFragment(StoreNearMeListFragment.this, "CATALOG", StoreNearMeListFragment.this.getActivity().getResources().getString(R.string.location_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
		        	noticeDialog.show(StoreNearMeListFragment.this.getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
				}
	        	
				break;
			default:
				break;
			}	
		}
	}
}
