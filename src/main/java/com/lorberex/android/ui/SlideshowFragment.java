/*
 * Runs a background slideshow by cross-fading between two stacked image views, and can also pulse
 * a download image. A Timer thread moves backgroundIndex through 1 to 5 every five seconds and
 * posts CHANGE_BACKGROUND to a main-thread Handler. The handler loads the drawable for that index
 * into the hidden view, fades it in and fades the other view out. The show flags tell the fade
 * listeners which view to make visible or invisible when the fade ends.
 */
package com.lorberex.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorberex.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class SlideshowFragment extends Fragment {

	public final static String TAG = "SlideshowFragment";
	private ImageView background1;
	private ImageView background2;
	private Animation fadeOut;
	private Animation fadeIn;
	private Timer timer;
	private int backgroundIndex = 0;
	/**
	 * 1 means the view is the one being shown and 0 means it is being hidden. The starting value 2
	 * matches neither listener test until onActivityCreated sets 1 and 0.
	 */
	private int background1Show = 2;
	private int background2Show = 2;

	private Handler handler;
	/**
	 * Static, so it is shared by every instance; CHANGE_IMAGE_DOWNLOAD needs downloadImageView to
	 * be set before that message arrives.
	 */
	public static Timer downloadImageTimer;
	public static ImageView downloadImageView;

	public static final int CHANGE_BACKGROUND = 1;
	public static final int CHANGE_IMAGE_DOWNLOAD = 2;
	private Boolean downloadImageStatus = false;

	public SlideshowFragment(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.slideshowfragment, container, false);

		background1 = (ImageView) myView.findViewById(R.id.MainMenuBackgroud1);
		background2 = (ImageView) myView.findViewById(R.id.MainMenuBackgroud2);
		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_transition);
		fadeIn.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				if (background1Show == 1){
					background1.setVisibility(ImageView.VISIBLE);
				}
				if (background2Show == 1){
					background2.setVisibility(ImageView.VISIBLE);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}});

		fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_transition);
		fadeOut.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				if (background1Show == 0){
					background1.setVisibility(ImageView.INVISIBLE);

				}
				if (background2Show == 0){
					background2.setVisibility(ImageView.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}});

		background1Show = 1;
		background2Show = 0;

		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case CHANGE_BACKGROUND:
						// The new image always goes to the view that is not on screen; for
						// example, while background1 is shown, background2 gets it and fades in.
						if (background1.isShown()) {
							background2Show = 1;
							background1Show = 0;

							String path = "omega_background";
							path = path + backgroundIndex;

							// For index 3 the name is omega_background3. A drawable must exist for
							// each index from 1 to 5, because a missing name gives identifier 0,
							// which getDrawable rejects.
							int drawableID = getActivity().getResources().getIdentifier(path, "drawable", getActivity().getPackageName());

							background2.setBackgroundDrawable(getActivity().getResources().getDrawable(drawableID));


							background2.setAlpha(0);
							background2.startAnimation(fadeIn);
							background1.startAnimation(fadeOut);

						}else {
							background2Show = 0;
							background1Show = 1;

							String path = "omega_background";
							path = path + backgroundIndex;

							int drawableID = getActivity().getResources().getIdentifier(path, "drawable", getActivity().getPackageName());
							background1.setBackgroundDrawable(getActivity().getResources().getDrawable(drawableID));

							background1.setAlpha(0);
							background1.startAnimation(fadeIn);
							background2.startAnimation(fadeOut);
						}
						break;

					case CHANGE_IMAGE_DOWNLOAD:

						// Alternates the two fades: false starts the fade-in and true starts the
						// fade-out, and each message flips the flag.
						if(downloadImageStatus)
						{
							Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_download);
							downloadImageView.startAnimation(fadeIn);
							downloadImageStatus=false;
						}
						else
						{
							Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_download);
							downloadImageView.startAnimation(fadeOut);
							downloadImageStatus=true;
						}
						break;

				}
			}
		};


		// With no delay the first tick runs at once, moving the index from 0 to 1, so
		// omega_background1 is the first image loaded.
		int delay = 0; // delay for 0 sec.
		int period = 5000; // repeat every 5 sec.

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				backgroundIndex++;

				// The index is changed on the timer thread and read by the handler on the main
				// thread; after 5 it wraps back to 1.
				if(backgroundIndex > 5) {
					backgroundIndex=1;
				}

				handler.sendEmptyMessage(CHANGE_BACKGROUND);

			}
		}, delay, period);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume follows onActivityCreated, which has already made the timer, so a new
		// timer is built only after onPause has cleared it.
		if (timer == null){

			int delay = 0; // delay for 0 sec.
			int period = 5000; // repeat every 5 sec.

			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					backgroundIndex++;

					if(backgroundIndex > 5) {
						backgroundIndex=1;
					}

					handler.sendEmptyMessage(CHANGE_BACKGROUND);
				}
			}, delay, period);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		if (timer != null){
			// Cancelling stops any further runs, and the null lets onResume know it must schedule
			// a new timer.
			timer.cancel();
			timer = null;
		}
		// A change already queued by the timer would run after the fragment has left its activity.
		handler.removeMessages(CHANGE_BACKGROUND);
	}

}
