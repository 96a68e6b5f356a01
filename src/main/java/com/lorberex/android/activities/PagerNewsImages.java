/*
 * Full-screen pager that shows the images of one news item, read from the "currentNews" intent
 * extra, opening on the "position" extra. A "N of M" header, the optional caption and the arrow
 * state are refreshed whenever paging settles, whether the user swiped or tapped an arrow. Arrow
 * taps, the info button and page taps (reported back by the adapter) toggle or move the view.
 * Connection errors raised by the adapter open a notice dialog whose OK closes the gallery.
 */
package com.lorberex.android.activities;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorberex.android.objects.NewsDetails;
import com.lorberex.android.objects.NoticeDialogFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.CrashManager;

/**
 * Implements the adapter's callbacks (page taps, connection errors) and the dialog's OK callback,
 * so both report back here.
 */
public class PagerNewsImages extends FragmentActivity implements
		NewsImagesPageControllerAdapter.NewsImagesPageControllerAdapterListener,
		NoticeDialogFragment.NoticeDialogListener {

	private ViewPager viewPager;
	private NewsImagesPageControllerAdapter adapter;
	private Typeface boldFont;
	private Typeface regularFont;
	private ImageView leftArrow;
	private TextView nextTextView;
	private TextView previousTextView;
	private ImageView rightArrow;
	/**
	 * Kept in step with the caption layout's visibility; onCreate sets it true when it hides that
	 * layout.
	 */
	private boolean infosIsHide = false;
	private RelativeLayout headerRelativeLayout;
	private RelativeLayout footerRelativeLayout;

	/**
	 * Starts true because header and footer are visible when the layout is inflated; pageIsTouchUp
	 * flips it with them.
	 */
	private boolean isShown = true;

	private Handler handler;
	private NewsDetails currentNewsDetails;

	private static final int CHANGE_ORIENTATION_DONE = 0;
	private static final int SET_VIEWFLOW_ADAPTER = 1;

	private TextView wallpapersInfoTextView;
	private ImageView wallpaperInfos;
	private TextView titleHeaderTextView;
	private RelativeLayout wallpapersInfoLayout;
	/**
	 * Static, so one background thread is shared by every instance and only schedules the delayed
	 * messages sent after a configuration change.
	 */
	private static final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Image count, set in onCreate before the arrows are first updated; the last page index is
	 * this minus one.
	 */
	private int VIEW_MAX_COUNT;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((OmegaAndroid) getApplication()).evictAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_images_pager);

		boldFont = Typeface.createFromAsset(getAssets(),
				"fonts/OmegaCT-Bold.ttf");

		regularFont = Typeface.createFromAsset(getAssets(),
				"fonts/OmegaCT-Regular.ttf");

		currentNewsDetails = (NewsDetails) getIntent().getSerializableExtra(
				"currentNews");

		previousTextView = (TextView) findViewById(R.id.LeftArrowTextView);
		previousTextView.setTypeface(boldFont);
		nextTextView = (TextView) findViewById(R.id.RightArrowTextView);
		nextTextView.setTypeface(boldFont);

		wallpaperInfos = (ImageView) findViewById(R.id.WallpapersInfos);

		wallpapersInfoLayout = (RelativeLayout) findViewById(R.id.WallpapersInfoLayout);
		wallpapersInfoLayout.setVisibility(View.INVISIBLE);
		infosIsHide = true;
		wallpapersInfoTextView = (TextView) findViewById(R.id.WallpapersInfoTextView);

		// With no captions the info button is hidden, so the caption layout can never be opened.
		if (currentNewsDetails.getNewsImagesComment().size() == 0) {
			wallpaperInfos.setVisibility(View.INVISIBLE);
		} else {
			// The start position is clamped to the last caption index, e.g. position 5 with 3
			// captions shows caption 2.
			wallpapersInfoTextView.setText(currentNewsDetails
					.getNewsImagesComment().get(Math.min(getIntent().getIntExtra("position", 0),
							currentNewsDetails.getNewsImagesComment().size() - 1)));
			wallpapersInfoTextView.setTypeface(regularFont);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps one page on each side of the current one alive, so neighbouring images are ready
		// when paging.
		viewPager.setOffscreenPageLimit(1);

		headerRelativeLayout = (RelativeLayout) findViewById(R.id.WallpapersPagerHeader);
		footerRelativeLayout = (RelativeLayout) findViewById(R.id.WallpapersPagerFooter);

		adapter = new NewsImagesPageControllerAdapter(this, this,
				currentNewsDetails.getNewsImages());

		// Must be set before endListArrowsManager and the arrow listeners run, since both compare
		// the current item with it.
		VIEW_MAX_COUNT = currentNewsDetails.getNewsImages().size();

		viewPager.setAdapter(adapter);

		if (getIntent() != null) {
			// Defaults to the first image when no position extra was passed.
			viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		}

		titleHeaderTextView = (TextView) findViewById(R.id.TitleHeader);
		// The pager index is zero-based, so item 0 of 5 images reads "1 of 5".
		titleHeaderTextView.setText((viewPager.getCurrentItem() + 1) + " of "
				+ currentNewsDetails.getNewsImages().size());
		titleHeaderTextView.setTypeface(boldFont);

		RelativeLayout leftArrowLayout = (RelativeLayout) findViewById(R.id.LeftArrowWallpapersPagerFooter);
		RelativeLayout rightArrowLayout = (RelativeLayout) findViewById(R.id.RightArrowWallpapersPagerFooter);

		leftArrow = (ImageView) findViewById(R.id.LeftArrowImageView);
		rightArrow = (ImageView) findViewById(R.id.RightArrowImageView);

		endListArrowsManager();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Waiting for the idle state updates the header, caption and arrows once per
				// settled page, not on every scroll frame.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					titleHeaderTextView.setText((viewPager.getCurrentItem() + 1)
							+ " of "
							+ currentNewsDetails.getNewsImages().size());
					// Pages beyond the caption list keep the previous caption, e.g. 4 images with
					// 2 captions leave page 3 showing caption 2.
					if (currentNewsDetails.getNewsImagesComment().size() > viewPager
							.getCurrentItem()) {
						wallpapersInfoTextView.setText(currentNewsDetails.getNewsImagesComment().get(
								viewPager.getCurrentItem()));

					}
					endListArrowsManager();
				}
			}
		});

		// Created on the UI thread in onCreate, so messages posted from the worker thread are
		// handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_VIEWFLOW_ADAPTER:

					break;
				case CHANGE_ORIENTATION_DONE:

					break;
				default:
					break;
				}
			}
		};

		wallpaperInfos.setOnTouchListener(infosButtonOnTouchListener);
		leftArrowLayout.setOnTouchListener(leftArrowButtonOnTouchListener);
		rightArrowLayout.setOnTouchListener(rightArrowButtonOnTouchListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashManager.register(this,
				getResources().getString(R.string.hockey_app_id));
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Session start here is paired with the session end in onStop.
	    FlurryAgent.setReportLocation(false);
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_agent_key));
	    FlurryAgent.logEvent(getResources().getString(R.string.VIEW_NEWS_GALLERY_EVENT));
	}

	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		{
			// Two delayed tasks, at 200 ms and 2000 ms, post their message codes through the
			// handler rather than touching views from the worker thread.
			Runnable preTask = new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SET_VIEWFLOW_ADAPTER);
				}
			};
			worker.schedule(preTask, 200, TimeUnit.MILLISECONDS);
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(CHANGE_ORIENTATION_DONE);
			}
		};

		worker.schedule(task, 2000, TimeUnit.MILLISECONDS);
	}

	View.OnTouchListener rightArrowButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On the last page every touch is ignored, so the arrow neither highlights nor moves.
			if (viewPager.getCurrentItem() != VIEW_MAX_COUNT - 1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow);
					// Only the release pages forward; down shows the pressed image and cancel
					// restores the normal one without moving.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					rightArrow
							.setImageResource(R.drawable.watch_details_right_arrow);
				}
			}
			// Consuming every event is what lets the later up or cancel of the same touch reach
			// this listener.
			return true;
		}
	};

	View.OnTouchListener infosButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release toggles, so a single tap shows or hides the caption layout once.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (infosIsHide == true) {
					infosIsHide = false;
					wallpapersInfoLayout.setVisibility(View.VISIBLE);
				} else {
					infosIsHide = true;
					wallpapersInfoLayout.setVisibility(View.INVISIBLE);
				}

			}

			return true;
		}
	};

	View.OnTouchListener leftArrowButtonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Mirrors the right arrow: ignored on the first page, steps back one page on release.
			if (viewPager.getCurrentItem() != 0) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow_selected);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow);
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1,
							true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					leftArrow
							.setImageResource(R.drawable.watch_details_left_arrow);
				}
			}

			return true;
		}
	};

	/**
	 * Dims the left arrow and its label on the first page and the right ones on the last, using
	 * the regular font for a disabled side and bold for an enabled one.
	 */
	private void endListArrowsManager() {
		if (viewPager.getCurrentItem() == 0) {
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow_unabled);
			previousTextView.setTypeface(regularFont);
		} else {
			leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
			previousTextView.setTypeface(boldFont);
		}

		if (viewPager.getCurrentItem() == VIEW_MAX_COUNT - 1) {
			rightArrow
					.setImageResource(R.drawable.watch_details_right_arrow_unabled);
			nextTextView.setTypeface(regularFont);
		} else {
			rightArrow.setImageResource(R.drawable.watch_details_right_arrow);
			nextTextView.setTypeface(boldFont);
		}

		// With a single image the current item is both first and last, so both sides stay
		// disabled; otherwise all arrows and labels are made visible.
		if (viewPager.getCurrentItem() == 0
				&& viewPager.getCurrentItem() == VIEW_MAX_COUNT - 1) {
			rightArrow
					.setImageResource(R.drawable.watch_details_right_arrow_unabled);
			nextTextView.setTypeface(regularFont);
			leftArrow
					.setImageResource(R.drawable.watch_details_left_arrow_unabled);
			previousTextView.setTypeface(regularFont);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			nextTextView.setVisibility(View.VISIBLE);
			previousTextView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void connexionError() {
		// The dialog carries its type so onDialogOKClick can tell which notice was confirmed.
		NoticeDialogFragment dialog = new NoticeDialogFragment(this, "OMEGA",
				getResources().getString(R.string.connexion_alert_view_content), NoticeDialogFragment.NOTICE_CONNECTION_DIALOG);
		dialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
	}
	
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {
		switch (dialog.getDialogType()) {
		case NoticeDialogFragment.NOTICE_CONNECTION_DIALOG:
			// Confirming a connection error leaves the gallery, as no images can be loaded.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void pageIsTouchUp() {
		// Each page tap flips header and footer together, keeping isShown matching their
		// visibility.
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
