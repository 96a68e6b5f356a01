/*
 * Shows a screen of five link buttons, each opening a web page inside WebActivity, plus a
 * background tap area that switches to a watch details screen. onCreateView inflates the layout,
 * loads a bold font from assets and wires each button to its own touch listener. onActivityCreated
 * then reuses that font for the action bar title, so it relies on onCreateView having run first.
 * Each listener tints its button on press, restores the color on release and starts WebActivity
 * with a WebItem under the "web_item" extra. onStart logs an analytics event each time the
 * fragment starts, and the loader callbacks do no work.
 */
package com.lorberex.android.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.activities.WebActivity;
import com.lorberex.android.objects.WebItem;

public class LinksFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "LinksFragment";
	
	/**
	 * Passed to NavigationActivity.replaceCurrentFragmentWithFragment when the details screen
	 * replaces this one.
	 */
	public static final int WATCH_DETAILS_LINKS_POSITION = 91;
	
	private RelativeLayout linksLayout;
	
	private Button omegaWebsiteButton;
	private Button facebookPageButton;
	private Button twitterAccountButton;
	private Button youTubeChannelButton;
	private Button instagramButton;
	
	/**
	 * Set in onCreateView and read again in onActivityCreated for the title, so it is null before
	 * the view is created.
	 */
	private Typeface boldFont;
	
	/**
	 * Handles the raw touch stream: DOWN sets the pressed color, UP restores the default color and
	 * opens the page, and other actions such as MOVE are ignored. Returning true consumes every
	 * event, so the button's own click and pressed-state handling never runs.
	 */
	private final View.OnTouchListener omegaWebsiteButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	int color = getResources().getColor(R.color.red_omega);
            	omegaWebsiteButton.setTextColor(color);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	int color = getResources().getColor(R.color.default_omega);
            	omegaWebsiteButton.setTextColor(color);
            	
            	// The host activity serves as the Context, so this runs only while the fragment is
            	// attached.
            	Intent intent = new Intent(getActivity(), WebActivity.class);
            	
            	WebItem webItem = new WebItem();
            	webItem.setName("OMEGA Watches");
            	webItem.setUrl("http://m.omegawatches.com/");
            	
            	// Every listener uses this same "web_item" key, and passing WebItem as an extra
            	// requires it to be Parcelable or Serializable.
            	intent.putExtra("web_item", webItem);
            	
            	startActivity(intent);
            }
            return true;
        }
    };
	
	/**
	 * Same press-and-release pattern as the website listener, opening the Facebook page with the
	 * same title.
	 */
	private final View.OnTouchListener facebookPageButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	int color = getResources().getColor(R.color.red_omega);
            	facebookPageButton.setTextColor(color);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	int color = getResources().getColor(R.color.default_omega);
            	facebookPageButton.setTextColor(color);
            	
            	Intent intent = new Intent(getActivity(), WebActivity.class);
            	
            	WebItem webItem = new WebItem();
            	webItem.setName("OMEGA Watches");
            	webItem.setUrl("http://m.facebook.com/omega");
            	
            	intent.putExtra("web_item", webItem);
            	
            	startActivity(intent);
            }
            return true;
        }
    };
	
	/**
	 * Same pattern again, opening the Twitter account.
	 */
	private final View.OnTouchListener twitterAccountButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	int color = getResources().getColor(R.color.red_omega);
            	twitterAccountButton.setTextColor(color);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	int color = getResources().getColor(R.color.default_omega);
            	twitterAccountButton.setTextColor(color);
            	
            	Intent intent = new Intent(getActivity(), WebActivity.class);
            	
            	WebItem webItem = new WebItem();
            	webItem.setName("OMEGA Watches");
            	webItem.setUrl("http://mobile.twitter.com/omegawatches");
            	
            	intent.putExtra("web_item", webItem);
            	
            	startActivity(intent);
            }
            return true;
        }
    };
	
	/**
	 * Same pattern, but the page title is "YouTube".
	 */
	private final View.OnTouchListener youTubeChannelButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	int color = getResources().getColor(R.color.red_omega);
            	youTubeChannelButton.setTextColor(color);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	int color = getResources().getColor(R.color.default_omega);
            	youTubeChannelButton.setTextColor(color);
            	
            	Intent intent = new Intent(getActivity(), WebActivity.class);
            	
            	WebItem webItem = new WebItem();
            	webItem.setName("YouTube");
            	webItem.setUrl("http://www.youtube.com/omega");
            	
            	intent.putExtra("web_item", webItem);
            	
            	startActivity(intent);
            }
            return true;
        }
    };
    
    /**
     * Same pattern, with its own profile title for the Instagram page.
     */
    private final View.OnTouchListener instagramButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	int color = getResources().getColor(R.color.red_omega);
            	instagramButton.setTextColor(color);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	int color = getResources().getColor(R.color.default_omega);
            	instagramButton.setTextColor(color);
            	
            	Intent intent = new Intent(getActivity(), WebActivity.class);
            	
            	WebItem webItem = new WebItem();
            	webItem.setName("Omega's Profile");
            	webItem.setUrl("http://instagram.com/omega");
            	
            	intent.putExtra("web_item", webItem);
            	
            	startActivity(intent);
            }
            return true;
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself, while
		// passing container still lets the layout parameters resolve.
		View view = inflater.inflate(R.layout.links_fragment, container, false);
		
		// The font file is read from the assets each time the view is created, and the same
		// Typeface is shared by all five buttons.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		
		// Each button is looked up by id in the inflated view, and a missing id would give null
		// and throw on the next line.
		omegaWebsiteButton = (Button) view.findViewById(R.id.OmegaWebsiteButton);
		omegaWebsiteButton.setTypeface(boldFont);
		omegaWebsiteButton.setOnTouchListener(omegaWebsiteButtonOnTouchListener);
		
		facebookPageButton = (Button) view.findViewById(R.id.FacebookPageButton);
		facebookPageButton.setTypeface(boldFont);
		facebookPageButton.setOnTouchListener(facebookPageButtonOnTouchListener);
		
		twitterAccountButton = (Button) view.findViewById(R.id.TwitterAccountButton);
		twitterAccountButton.setTypeface(boldFont);
		twitterAccountButton.setOnTouchListener(twitterAccountButtonOnTouchListener);
		
		youTubeChannelButton = (Button) view.findViewById(R.id.YouTubeChannelButton);
		youTubeChannelButton.setTypeface(boldFont);
		youTubeChannelButton.setOnTouchListener(youTubeChannelButtonOnTouchListener);
		
		instagramButton = (Button) view.findViewById(R.id.InstagramButton);
		instagramButton.setTypeface(boldFont);
		instagramButton.setOnTouchListener(instagramButtonOnTouchListener);
		
		// Touches on the buttons are consumed by their touch listeners, so this click listener
		// fires only for taps on the layout's background.
		linksLayout = (RelativeLayout) view.findViewById(R.id.linksLayout);
		
		linksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// opens the details of a fixed watch reference
        		NewWatchDetailsFragment watchDetailsFragment = new NewWatchDetailsFragment();
                Bundle args = new Bundle();
                // The reference is fixed, so every tap on the background opens the same details
                // screen.
                args.putString("watch_reference", "31192445101003");
                watchDetailsFragment.setArguments(args);

                // The cast requires the host to be a NavigationActivity, and any other host throws
                // a ClassCastException here.
                NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                navigationActivity.replaceCurrentFragmentWithFragment(watchDetailsFragment, WATCH_DETAILS_LINKS_POSITION);
            }
		});
		
		return view;
	}
	
	@Override
	public void onStart() {
		 super.onStart();
		 // Runs on every start, so returning from WebActivity to this screen logs the event a
		 // second time.
		 FlurryAgent.logEvent(getResources().getString(R.string.VIEW_LINKS_MAIN_EVENT));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		
		// A custom view must already be set on the action bar, or menuView is null and the lookups
		// below throw.
		View menuView = getActivity().getActionBar().getCustomView();
		
		ImageView applicationLogo = (ImageView) menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) menuView.findViewById(R.id.application_section);
		applicationSection.setText("Links");
		applicationSection.setTypeface(boldFont);
		
		// Hides the logo and shows the section title in its place, so the bar reads "Links" while
		// this screen is shown.
		applicationLogo.setVisibility(ImageView.GONE);
		applicationSection.setVisibility(TextView.VISIBLE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the shared navigation menu into the host's menu before the default handling
		// runs.
		inflater.inflate(R.menu.activity_navigation, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * No loader is started in this class, so these callbacks return null or do nothing.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {	
	}
}
