/*
 * Shows a home screen of three buttons drawn in a bold font loaded from the app's assets, and logs
 * a view event each time the fragment starts. Each button has its own touch listener: pressing
 * turns its text red, and releasing restores the default colour and asks the hosting
 * NavigationActivity to select navigation item 1, 2 or 5. The listeners read the button fields
 * that onCreateView assigns, so they only work once the view has been created. The host activity
 * must be a NavigationActivity, or the release cast throws ClassCastException.
 */
package com.lorberex.android.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;

public class BookmarksFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "BookmarksFragment";

	/**
	 * Loaded in onCreateView and applied to all three buttons.
	 */
	private Typeface boldFont;

    /**
     * Assigned in onCreateView; the touch listeners change the colour of these same button
     * objects.
     */
    private Button collectionsButton;
    private Button omegaNewsButton;
    private Button storeLocatorButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bookmarks_fragment, container, false);

        // The font is created again from the asset each time the view is inflated, for example
        // after the fragment returns from the back stack.
        this.boldFont = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");

        // Each button gets the bold font and its own touch listener rather than a click listener.
        collectionsButton = (Button) root.findViewById(R.id.collectionsButton);
        collectionsButton.setTypeface(boldFont);
        collectionsButton.setOnTouchListener(this.collectionsButtonOnTouchListener);

        omegaNewsButton = (Button) root.findViewById(R.id.OmegaNewsButton);
        omegaNewsButton.setTypeface(boldFont);
        omegaNewsButton.setOnTouchListener(this.omegaNewsButtonOnTouchListener);

        storeLocatorButton = (Button) root.findViewById(R.id.StoreLocatoreButton);
        storeLocatorButton.setTypeface(boldFont);
        storeLocatorButton.setOnTouchListener(this.storeLocatorButtonOnTouchListener);

        return root;
    }

    /**
     * Runs on every start, not only the first one, so returning to this screen logs the event
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();

        // log event
        FlurryAgent.logEvent(this.getResources().getString(R.string.VIEW_HOME_EVENT));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    /**
     * Field initialisers run when the fragment is constructed, so this listener already exists
     * when onCreateView attaches it.
     */
    private final View.OnTouchListener collectionsButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press and release give visual feedback by hand; MOVE and other actions leave the
            // colour as it is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int color = getResources().getColor(R.color.red_omega);
                collectionsButton.setTextColor(color);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                int color = getResources().getColor(R.color.default_omega);
                collectionsButton.setTextColor(color);
                ((NavigationActivity)getActivity()).onNavigationItemSelected(1);
            }
            // Returning true consumes every event, so the button's own onTouchEvent never runs and
            // no standard click or pressed state occurs.
            return true;
        }
    };

    private final View.OnTouchListener omegaNewsButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int color = getResources().getColor(R.color.red_omega);
                omegaNewsButton.setTextColor(color);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                int color = getResources().getColor(R.color.default_omega);
                omegaNewsButton.setTextColor(color);
                ((NavigationActivity)getActivity()).onNavigationItemSelected(2);
            }
            return true;
        }
    };

    private final View.OnTouchListener storeLocatorButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int color = getResources().getColor(R.color.red_omega);
                storeLocatorButton.setTextColor(color);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                int color = getResources().getColor(R.color.default_omega);
                storeLocatorButton.setTextColor(color);
                ((NavigationActivity)getActivity()).onNavigationItemSelected(5);
            }
            return true;
        }
    };
}
