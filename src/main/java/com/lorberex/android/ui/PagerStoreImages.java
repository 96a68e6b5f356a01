/*
 * Shows a swipeable gallery of the image strings passed in the intent extra
 * "storeImagesArrayList", with a "N of M" header and left and right arrow buttons in a footer.
 * onCreate wires the ViewPager to NewsImagesPageControllerAdapter and registers this activity as
 * the adapter's listener. After every settled scroll, the header text and arrow drawables are
 * refreshed through endListArrowsManager. The arrow touch listeners move the pager one page at a
 * time. The listener callbacks toggle the header and footer (pageIsTouchUp), or show a connection
 * dialog whose OK closes the activity. A Flurry session runs from onStart to onStop.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.NewsImagesPageControllerAdapter;
import com.lorberex.android.application.OmegaAndroid;
import com.lorberex.android.objects.NoticeDialogFragment;

import java.util.ArrayList;

public class PagerStoreImages extends FragmentActivity implements
		NewsImagesPageControllerAdapter.NewsImagesPageControllerAdapterListener,
		NoticeDialogFragment.NoticeDialogListener {
	/**
	 * Cast from the serializable extra; the intent must carry it, since a missing extra leaves
	 * this null and the size() calls in onCreate throw.
	 */
	private ArrayList<String> storeImagesArrayList;
	private ImageView infosImage;
	private RelativeLayout infosRelativeLayout;
	private RelativeLayout headerRelativeLayout;
	private RelativeLayout footerRelativeLayout;
	private TextView titleHeaderTextView;
	private ViewPager mPager;
	private NewsImagesPageControllerAdapter adapter;
	/**
	 * Page count, fixed for the life of the activity; the arrow logic compares the current index
	 * against imageCount - 1.
	 */
	private int imageCount;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * Whether header and footer are visible; starts true to match the layout and is flipped by
	 * each pageIsTouchUp.
	 */
	private boolean isShown = true;
	private Typeface boldFont;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cast only holds when the application class declared for the app is OmegaAndroid;
		// otherwise it throws ClassCastException.
		OmegaAndroid application = (OmegaAndroid) this.getApplication();
		application.evictAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set view
		setContentView(R.layout.news_images_pager);
		// Loaded once here and applied to the header title further down.
		this.boldFont = Typeface.createFromAsset(this.getAssets(),
				"fonts/OmegaCT-Bold.ttf");

		this.storeImagesArrayList = (ArrayList<String>) getIntent()
				.getSerializableExtra("storeImagesArrayList");
		infosImage = ((ImageView) findViewById(R.id.WallpapersInfos));
		// The info image and its layout are hidden here and nothing in this class shows them
		// again.
		infosImage.setVisibility(View.INVISIBLE);
		infosRelativeLayout = ((RelativeLayout) findViewById(R.id.WallpapersInfoLayout));
		infosRelativeLayout.setVisibility(View.INVISIBLE);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps one page on each side of the current one alive, so a single swipe or arrow tap has
		// its neighbour ready.
		mPager.setOffscreenPageLimit(1);
		headerRelativeLayout = ((RelativeLayout) findViewById(R.id.WallpapersPagerHeader));
		footerRelativeLayout = ((RelativeLayout) findViewById(R.id.WallpapersPagerFooter));

		// create the adapter
		adapter = new NewsImagesPageControllerAdapter(this, this,
				this.storeImagesArrayList);
		// Read once, because the list is not changed here. The last index is imageCount - 1,
		// so 5 images give a last page of 4.
		this.imageCount = this.storeImagesArrayList.size();
		mPager.setAdapter(adapter);
		// open the pager with the current index
		mPager.setCurrentItem(0);
		// change the header text
		titleHeaderTextView = ((TextView) findViewById(R.id.TitleHeader));
		// getCurrentItem is zero-based, hence the +1: with 5 images on page 0 this reads "1 of 5".
		titleHeaderTextView.setText((mPager.getCurrentItem() + 1) + " of "
				+ this.storeImagesArrayList.size());
		titleHeaderTextView.setTypeface(this.boldFont);

		RelativeLayout leftArrowLayout = (RelativeLayout) findViewById(R.id.LeftArrowWallpapersPagerFooter);
		RelativeLayout rightArrowLayout = (RelativeLayout) findViewById(R.id.RightArrowWallpapersPagerFooter);
		leftArrow = (ImageView) findViewById(R.id.LeftArrowImageView);
		rightArrow = (ImageView) findViewById(R.id.RightArrowImageView);

		// Sets the arrows for the first page before any scroll happens; with a single image both
		// get the disabled drawable, since 0 == 0 and 0 == 1 - 1.
		this.endListArrowsManager();

		// Update header and arrows once a page change has settled.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Acting only on IDLE updates once per settled page rather than during a drag; the
				// smooth scroll started by an arrow tap also ends in IDLE, so both paths refresh
				// here.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					titleHeaderTextView.setText((mPager.getCurrentItem() + 1)
							+ " of " + storeImagesArrayList.size());
					endListArrowsManager();
				}

			}
		});

		leftArrowLayout.setOnTouchListener(leftArrowButtonOnTouchListener);
		rightArrowLayout.setOnTouchListener(rightArrowButtonOnTouchListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so it applies to the finishing transition: no enter
		// animation (0) and the top-to-bottom exit animation.
		this.overridePendingTransition(0, R.anim.top_to_bottom_animation);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location reporting is turned off before the session starts, and the gallery view event
		// is logged on every start, including returns from the background.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, this.getResources().getString(
				R.string.flurry_agent_key));
		FlurryAgent.logEvent(this.getResources().getString(
				R.string.VIEW_STORE_LOCATOR_GALLERY_EVENT));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Chooses disabled drawables at the two ends and normal ones elsewhere. Example with
	 * imageCount 5: at index 0 only the left arrow is disabled, at index 4 only the right one is,
	 * and at index 2 neither is.
	 */
	private void endListArrowsManager() {
		if (mPager.getCurrentItem() == 0)
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow_unabled);
		else
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow);

		if (mPager.getCurrentItem() == imageCount - 1)
			rightArrow
					.setImageResource(R.drawable.watch_details_right_arrow_unabled);
		else
			rightArrow.setImageResource(R.drawable.watch_details_right_arrow);
	}

	/**
	 * At the last page the touch does nothing. Otherwise DOWN shows the pressed drawable, UP
	 * restores it and smooth-scrolls one page forward, and CANCEL only restores it. The disabled
	 * look at the end comes later from the IDLE callback.
	 */
	View.OnTouchListener rightArrowButtonOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mPager.getCurrentItem() != imageCount - 1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow);
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow);
				}
			}
			// Consuming every event keeps the gesture coming to this listener, so UP and CANCEL
			// arrive after DOWN.
			return true;
		}
	};

	/**
	 * Mirror of the right arrow: inactive on the first page, and UP moves back one page.
	 */
	View.OnTouchListener leftArrowButtonOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mPager.getCurrentItem() != 0) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow);
					mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow);
				}
			}
			return true;
		}
	};

	@Override
	public void connexionError() {
		// The NOTICE_CONNECTION_DIALOG type travels with the dialog so onDialogOKClick can tell
		// which notice was confirmed.
		NoticeDialogFragment newFragment = new NoticeDialogFragment(this, "OMEGA",
				getResources().getString(R.string.connexion_alert_view_content),
				NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
		newFragment.show(this.getSupportFragmentManager(),
				"NoticeDialogFragment");

	}

	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		int dialogType = dialog.getDialogType();

		// Only the connection notice has an action, leaving the gallery; any other dialog type is
		// ignored.
		switch (dialogType) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG: {
			this.onBackPressed();
			break;
		}
			
		}

	}

	@Override
	public void pageIsTouchUp() {
		// Each call flips header and footer together between INVISIBLE and VISIBLE, keeping
		// isShown in step.
		if (isShown) {
			headerRelativeLayout.setVisibility(View.INVISIBLE);
			footerRelativeLayout.setVisibility(View.INVISIBLE);
			isShown = false;
		} else {
			headerRelativeLayout.setVisibility(View.VISIBLE);
			footerRelativeLayout.setVisibility(View.VISIBLE);
			isShown = true;
		}

	}

}
