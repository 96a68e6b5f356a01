/*
 * Shows a fixed set of 24 bundled wallpaper drawables in a swipeable pager, with a footer holding
 * previous and next arrows, an add-to-photos button and a watch-details button. onCreateView
 * inflates the views and builds the wallpaper list. onActivityCreated must run after it, because
 * it hands that list to the pager adapter, picks the start page from the arguments and wires the
 * listeners. The current pager index drives the rest: the "n of total" title in the action bar's
 * custom view, which arrows are drawn disabled, which drawable is saved to external storage and
 * which watch reference is passed on. Page taps arrive through pageIsTouchUp and toggle the
 * footer, shadow and action bar together.
 */
package com.lorberex.android.ui;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.WallPapersPageControllerAdapter;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The adapter calls back into pageIsTouchUp when a page is tapped, and the notice dialog calls
 * back into onDialogOKClick when OK is pressed.
 */
public class WallpapersFragment extends Fragment implements NoticeDialogFragment.NoticeDialogListener, WallPapersPageControllerAdapter.WallPapersPageControllerAdapterListener {
	
	public static final String TAG = "WallpapersFragment";
	/**
	 * Tracks whether the footer, shadow and action bar are visible; it starts true, so the first
	 * page tap hides them.
	 */
	private boolean isShown = true;
	private RelativeLayout wallpapersPagerFooter;
	private View shadow;
	private TextView addToPhotosTextView, watchDetailsTextView;
	private RelativeLayout addToPhotosLayout, watchDetailsLayout, leftArrowLayout, rightArrowLayout;
	private ImageView leftArrow, rightArrow;
	private ViewPager mPager;
	private WallPapersPageControllerAdapter wallPapersPageControllerAdapter;
	private List<Wallpaper> wallpapersList;
	private Typeface boldFont, regularFont;
	/**
	 * Passed as the second argument of NavigationActivity.replaceCurrentFragmentWithFragment when
	 * the watch details screen is opened.
	 */
	public static final int WATCH_DETAILS_WALLPAPER_POSITION = 82;

	/**
	 * Returns the "wallpaper_position" argument, or -1 when there are no arguments or the key is
	 * absent; -1 makes onActivityCreated start at page 0.
	 */
	public int getWallpaperPosition(){
		if (getArguments() != null)
			return getArguments().getInt("wallpaper_position", -1);
		else
			return -1;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = pInflater.inflate(R.layout.wallpapers_pager, pContainer, false);
		// The bold face is used for the action bar title and the regular face for the two footer
		// labels.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Regular.ttf");
		
		mPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// A limit of 1 keeps only the neighbouring page on each side alive, so at most three
		// wallpaper pages are held at once.
		mPager.setOffscreenPageLimit(1);
		
		wallpapersPagerFooter = (RelativeLayout) rootView.findViewById(R.id.WallpapersPagerFooter);
		shadow = rootView.findViewById(R.id.shadow2);
		addToPhotosTextView = (TextView) rootView.findViewById(R.id.AddPhotosTextView);
		addToPhotosTextView.setTypeface(regularFont);
		watchDetailsTextView = (TextView) rootView.findViewById(R.id.WatchDetailsTextView);
		watchDetailsTextView.setTypeface(regularFont);
		
		addToPhotosLayout = (RelativeLayout) rootView.findViewById(R.id.AddPhotosWallpapersPagerFooter);
		watchDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.WatchDetailsWallpapersPagerFooter);
		leftArrowLayout = (RelativeLayout) rootView.findViewById(R.id.LeftArrowWallpapersPagerFooter);
		rightArrowLayout = (RelativeLayout) rootView.findViewById(R.id.RightArrowWallpapersPagerFooter);
		leftArrow = (ImageView) rootView.findViewById(R.id.LeftArrowImageView);
		rightArrow = (ImageView) rootView.findViewById(R.id.RightArrowImageView);
		
		// Each wallpaper: drawable name, unused description, watch reference
		wallpapersList = new ArrayList<Wallpaper>();
		// The list index is the pager position, and the saved file number is that index plus one.
		// Some references repeat (positions 4 and 5, for example), so those wallpapers open the
		// same watch details.
		wallpapersList.add(0, new Wallpaper("wallpaper_01", "", "23113435203001"));
		wallpapersList.add(1, new Wallpaper("wallpaper_02", "", "43133412103001"));
		wallpapersList.add(2, new Wallpaper("wallpaper_03", "", "42535342055001"));
		wallpapersList.add(3, new Wallpaper("wallpaper_04", "", "12325272055005"));
		wallpapersList.add(4, new Wallpaper("wallpaper_05", "", "23110422101004"));
		wallpapersList.add(5, new Wallpaper("wallpaper_06", "", "23110422101004"));
		wallpapersList.add(6, new Wallpaper("wallpaper_07", "", "31130423001005"));
		wallpapersList.add(7, new Wallpaper("wallpaper_08", "", "23112422101003"));
		wallpapersList.add(8, new Wallpaper("wallpaper_09", "", "23112422101002"));
		wallpapersList.add(9, new Wallpaper("wallpaper_10", "", "23153422202001"));
		wallpapersList.add(10, new Wallpaper("wallpaper_11", "", "23230442203001"));
		wallpapersList.add(11, new Wallpaper("wallpaper_12", "", "23330412101001"));
		wallpapersList.add(12, new Wallpaper("wallpaper_13", "", "31192445101003"));
		wallpapersList.add(13, new Wallpaper("wallpaper_14", "", "31193445199001"));
		wallpapersList.add(14, new Wallpaper("wallpaper_15", "", "31130423001005"));
		wallpapersList.add(15, new Wallpaper("wallpaper_16", "", "43253402102002"));
		wallpapersList.add(16, new Wallpaper("wallpaper_17", "", "42527342063001"));
		wallpapersList.add(17, new Wallpaper("wallpaper_18", "", "42565342055008"));
		wallpapersList.add(18, new Wallpaper("wallpaper_19", "", "42457372055003"));
		wallpapersList.add(19, new Wallpaper("wallpaper_20", "", "12325272055005"));
		wallpapersList.add(20, new Wallpaper("wallpaper_21", "", "12315272003001"));
		wallpapersList.add(21, new Wallpaper("wallpaper_22", "", "23258422104001"));
		wallpapersList.add(22, new Wallpaper("wallpaper_23", "", "31130445101002"));
		wallpapersList.add(23, new Wallpaper("wallpaper_24", "", "12355312055001"));
		
		return rootView;
	}

	@Override 
	public void onActivityCreated(Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		setHasOptionsMenu(true);
		
		// Built here rather than in onCreateView because it needs the activity and the list that
		// onCreateView has just filled.
		wallPapersPageControllerAdapter = new WallPapersPageControllerAdapter(getActivity(), this, wallpapersList);
		mPager.setAdapter(wallPapersPageControllerAdapter);
		// For example, an argument of 5 opens the sixth wallpaper, and the title below reads "6 of
		// 24".
		if (getWallpaperPosition() != -1)
			mPager.setCurrentItem(getWallpaperPosition());
		else
			mPager.setCurrentItem(0);
		
		// Expects the activity's action bar to carry a custom view with application_logo and
		// application_section; the logo is hidden and the section shows the page counter instead.
		View v = getActivity().getActionBar().getCustomView();
		ImageView applicationLogo = (ImageView) v.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) v.findViewById(R.id.application_section);
		applicationSection.setText((mPager.getCurrentItem() + 1) + " of " + wallpapersList.size());
		applicationSection.setTypeface(boldFont);
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);
		
		// Sets the arrows for the start page here, because the page change listener is only
		// attached on the next statement.
		endListArrowsManager();
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The title view is looked up through the action bar on every page change instead
				// of being kept in a field.
				TextView applicationSection = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.application_section);
				applicationSection.setText((position + 1) + " of " + wallpapersList.size());
				endListArrowsManager();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		// Touch listeners are used instead of click listeners so the pressed look can be drawn on
		// DOWN and restored on UP or CANCEL.
		leftArrowLayout.setOnTouchListener(leftArrowButtonOnTouchListener);
		rightArrowLayout.setOnTouchListener(rightArrowButtonOnTouchListener);
		addToPhotosLayout.setOnTouchListener(addToPhotosOnTouchListener);
		watchDetailsLayout.setOnTouchListener(watchDetailOnTouchListener);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs the view event each time the fragment starts, so returning to this screen logs it
		// again.
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_WALLPAPERS_MAIN_EVENT));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Restores the action bar in case a page tap hid it, so the next screen does not open
		// without it.
		getActivity().getActionBar().show();
	}
	
	View.OnTouchListener rightArrowButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On the last page the gesture is ignored but still consumed, so the disabled arrow
			// set by endListArrowsManager stays in place.
			if (mPager.getCurrentItem() != wallpapersList.size() - 1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rightArrow.setImageResource(R.drawable.watch_details_right_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rightArrow.setImageResource(R.drawable.watch_details_right_arrow);
					// Moving the page fires onPageSelected, which updates the title and redraws
					// both arrows. A move onto the last page therefore replaces the normal arrow
					// set just above with the disabled one.
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					rightArrow.setImageResource(R.drawable.watch_details_right_arrow);
				}
			}
			return true;
		}
	};
	
	View.OnTouchListener leftArrowButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Mirrors the right arrow: on page 0 the touch is swallowed and the disabled left
			// arrow stays.
			if (mPager.getCurrentItem() != 0) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					leftArrow.setImageResource(R.drawable.watch_details_left_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
					mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
				}
			}
			return true;
		}
		
	};
	
	View.OnTouchListener addToPhotosOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The text turns red while the finger is down and goes back to the default colour
				// on UP or CANCEL.
				addToPhotosTextView.setTextColor(getResources().getColor(R.color.red_omega));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				addToPhotosTextView.setTextColor(getResources().getColor(R.color.default_omega));
				// Ignore further touches for a second to avoid saving twice
				addToPhotosLayout.setOnTouchListener(null);
				// After 1000 ms the task reattaches this same listener, which re-enables the
				// button.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						addToPhotosLayout.setOnTouchListener(addToPhotosOnTouchListener);
					}
				}, 1000);
				FlurryAgent.onEvent(getResources().getString(R.string.VIEW_WALLPAPERS_ADD_TO_PHOTO_EVENT));
				saveWallpaper();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				addToPhotosTextView.setTextColor(getResources().getColor(R.color.default_omega));
			}
			return true;
		}
		
	};
	
	View.OnTouchListener watchDetailOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				watchDetailsTextView.setTextColor(getResources().getColor(R.color.red_omega));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				watchDetailsTextView.setTextColor(getResources().getColor(R.color.default_omega));
				FlurryAgent.onEvent(getResources().getString(R.string.VIEW_WALLPAPERS_WATCH_DETAIL_EVENT));
				// The details screen gets the current wallpaper's watch reference under
				// "watch_reference". The activity keeps the current pager position before this
				// fragment is replaced.
				NewWatchDetailsFragment watchDetails = new NewWatchDetailsFragment();
				Bundle args = new Bundle();
				args.putString("watch_reference", wallpapersList.get(mPager.getCurrentItem()).getWatchReference());
				watchDetails.setArguments(args);
				((NavigationActivity) getActivity()).wallpaperPosition = mPager.getCurrentItem();
				((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(watchDetails, WATCH_DETAILS_WALLPAPER_POSITION);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				watchDetailsTextView.setTextColor(getResources().getColor(R.color.default_omega));
			}
			return true;
		}
	};
	
	/**
	 * The left arrow is drawn disabled on page 0 and the right one on the last page. With a single
	 * wallpaper, both would be disabled.
	 */
	private void endListArrowsManager() {
		if (mPager.getCurrentItem() == 0) {
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow_unabled);
		} else {
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
		}
		if (mPager.getCurrentItem() == wallpapersList.size() - 1) {
			rightArrow.setImageResource(R.drawable.watch_details_right_arrow_unabled);
		} else {
			rightArrow.setImageResource(R.drawable.watch_details_right_arrow);
		}
	}

	private void saveWallpaper() {
		// The drawable is resolved by name, so each name in wallpapersList must match a drawable
		// resource in this package.
		Drawable d = getResources().getDrawable(getActivity().getResources().getIdentifier(
				wallpapersList.get(mPager.getCurrentItem()).getName(), 
				"drawable", 
				getActivity().getPackageName()
				));
		// The cast expects the resource to be a bitmap drawable.
		Bitmap bm = ((BitmapDrawable)d).getBitmap();
		FileOutputStream fOut;
		if (bm != null) {
			try {
				// Files go into a folder directly under the external storage root. mkdirs' result
				// is not checked; if the folder is missing, the FileOutputStream constructor
				// throws into the catch below.
				String path = Environment.getExternalStorageDirectory().toString() + "/OmegaWallpapers/";
				
				File outputDirectory = new File(path);
				if (!outputDirectory.exists()) {
					// Create it!
					outputDirectory.mkdirs();
				}
				// The number is the 1-based position, so position 0 writes file number 1. Saving
				// the same wallpaper again overwrites that file.
				File file = new File(path, "OmegaWallpaper"+(mPager.getCurrentItem() + 1)+".jpg");
				fOut = new FileOutputStream(file);
				// Closed even when compressing or flushing fails.
				try {
					// JPEG at quality 100, the highest the encoder accepts.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
					fOut.flush();
				} finally {
					fOut.close();
				}
				// Inserts a MediaStore row that points at the file's path and uses its
				// last-modified time as the date taken. Observers of the file URI are then
				// notified so galleries can pick it up.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA,file.getPath() );
				values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());				 
					
				getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
				getActivity().getContentResolver().notifyChange(Uri.parse("file://"+ file.getPath()),null);
				// This dialog type makes onDialogOKClick start a media scan when OK is pressed.
				NoticeDialogFragment dialog = new NoticeDialogFragment(this, "OMEGA", getActivity().getResources().getString(R.string.wallpapers_added_to_photos), NoticeDialogFragment.NOTICE_WALLPAPERS_DIALOG);
				dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
			} catch (Exception e) {
				e.printStackTrace();
				// Type 0 does nothing on OK; the user is told the wallpaper was not saved.
				NoticeDialogFragment dialog = new NoticeDialogFragment(this, "OMEGA", getActivity().getResources().getString(R.string.wallpapers_not_added_to_photos), 0);
				dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
			}
		}
	}

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		// Only the success dialog triggers work; every other type, including 0, falls through to
		// default.
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_WALLPAPERS_DIALOG:
			// Scans the external storage root path rather than the saved file; the completion
			// callback does nothing.
			MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
				
				@Override
				public void onScanCompleted(String path, Uri uri) { }
			});
			break;
		default:
			break;
		}	
	}

	@Override
	public void pageIsTouchUp() {
		// Each tap flips all three views together and inverts isShown, so consecutive taps
		// alternate between hiding and showing them.
		if(isShown) {
			wallpapersPagerFooter.setVisibility(View.INVISIBLE);
			shadow.setVisibility(View.INVISIBLE);
			getActivity().getActionBar().hide();
			isShown = false;
		} else {
			wallpapersPagerFooter.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.VISIBLE);
			getActivity().getActionBar().show();
			isShown = true;
		}
	}
	
}
