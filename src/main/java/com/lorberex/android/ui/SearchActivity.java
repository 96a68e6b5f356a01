/*
 * Hosts the search flow in a single container, R.id.navigation_container, swapping between a
 * search form, a result list and a result-detail pager. navigationPosition holds the shown step: 0
 * for the form, SearchFragment.SEARCH_RESULT_POSITION for the list, and
 * SearchResultListFragment.SEARCH_RESULT_DETAILS_POSITION for details. Fragments move forward
 * through replaceCurrentFragmentWithFragment and store the query in searchCondition. onBackPressed
 * rebuilds the previous step from that query and leaves the activity from the form. Both values
 * survive recreation through onSaveInstanceState. createMenu installs a custom action bar whose
 * close button leaves the activity directly.
 */
package com.lorberex.android.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;

import net.hockeyapp.android.CrashManager;

public class SearchActivity extends FragmentActivity  {
	
	public int navigationPosition;		// page en cours
	public String searchCondition;
	/**
	 * Per-app memory limit in megabytes from ActivityManager; onNavigationItemSelected uses it to
	 * choose between recreating and detaching fragments.
	 */
	private int memClass;
	/**
	 * Last fragment this class put in the container. It is not saved with the instance state, so
	 * after recreation it is null until the next switch.
	 */
	private Fragment currentFragment;
	private Typeface boldFont;
	private static final String STATE_NAVIGATION_POSITION = "navigationPosition";
	private static final String STATE_SEARCH_CONDITION = "searchCondition";
	 
	// mode deux panneaux
	boolean isDualPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.boldFont = Typeface.createFromAsset(this.getAssets(), "fonts/OmegaCT-Bold.ttf");

		// Verifier si on tourne sur une tablette ou sur un mobile
		// Ceci détermine si on va passer sur le mode deux Pannels
		isDualPane = getResources().getBoolean(R.bool.dual_pane);

		// Set main container content
		 setContentView(R.layout.activity_navigation);
		// createMenu ends by calling resetNavigationBarForSearchView, so the title and close
		// button are set up before any fragment is shown.
		createMenu();
		// memory class decides whether fragments are recreated or retained
		memClass = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Restore state if it exists
		if (savedInstanceState != null) {
			navigationPosition = savedInstanceState
					.getInt(STATE_NAVIGATION_POSITION);
			searchCondition = savedInstanceState.getString(STATE_SEARCH_CONDITION);
		}
		// With saved state, the fragment manager has already restored the shown form, list or
		// details with their arguments. Otherwise navigationPosition is 0 and the form is built.
		// searchCondition stays null until a fragment sets it.
		if (savedInstanceState == null) changeFragmentAndRecreate(navigationPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers crash reporting with the app id string on every resume.
		CrashManager.register(this, this.getResources().getString(
				R.string.hockey_app_id));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save position (restored in onCreate)
		outState.putInt(STATE_NAVIGATION_POSITION, navigationPosition);
		// searchCondition may still be null here; a null string is stored and read back as null in
		// onCreate.
		outState.putString(STATE_SEARCH_CONDITION, searchCondition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Flurry agent onStart method
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, this.getResources().getString(
				R.string.flurry_agent_key));
		FlurryAgent.logEvent(this.getResources().getString(
				R.string.VIEW_SEARCH_MAIN_EVENT));

	}

	/**
	 * Flurry agent onStop method
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override

	public void onBackPressed() {
		
		// Steps back one screen. From details (position 2) it rebuilds the list. From the form (0)
		// it leaves the activity with the exit animation. Any other position, such as the list,
		// rebuilds the form.
		if (navigationPosition == 0) {
			
			super.onBackPressed();
			this.overridePendingTransition(0, R.anim.top_to_bottom_animation);
		}
		else if (navigationPosition == SearchResultListFragment.SEARCH_RESULT_DETAILS_POSITION) {
			// The condition goes under "search_condition", the key
			// SearchResultListFragment.getSearchCondition reads; a null condition reads back there
			// as the empty-string default.
			SearchResultListFragment searchResultListFragment = new SearchResultListFragment();
			Bundle args = new Bundle();
			args.putString("search_condition", this.searchCondition);
			searchResultListFragment.setArguments(args);
			this.replaceCurrentFragmentWithFragment(searchResultListFragment, SearchFragment.SEARCH_RESULT_POSITION);
			// Re-applies the search action bar layout and close-button listener when returning to
			// the list.
			resetNavigationBarForSearchView();
		}
		else {
			SearchFragment searchFragment = new SearchFragment();
			Bundle args = new Bundle();
			// The form receives the condition under a different key, "conditions", than the list
			// does.
			args.putString("conditions", this.searchCondition);
			searchFragment.setArguments(args);
			this.replaceCurrentFragmentWithFragment(searchFragment, 0);

		}
	}
	

	/**
	 * Centres the section title by clearing its RIGHT_OF rule (an anchor of 0 removes it) and
	 * adding CENTER_IN_PARENT. It also hides the logo and shows a close button.
	 */
	private void resetNavigationBarForSearchView(){
		View menuView = this.getActionBar().getCustomView();
		ImageView applicationLogo = (ImageView) menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) menuView.findViewById(R.id.application_section);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) applicationSection.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		applicationSection.setLayoutParams(params);
		applicationSection.setText("Watchfinder");
		applicationSection.setTypeface(this.boldFont);
		applicationSection.setVisibility(View.VISIBLE);
		applicationLogo.setVisibility(View.GONE);
		ImageView closeButton = (ImageView) menuView.findViewById(R.id.close_search_button);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// SearchActivity.super skips this class's onBackPressed override, so the close
					// button leaves the activity from any step instead of stepping back.
					SearchActivity.super.onBackPressed();
					SearchActivity.this.overridePendingTransition(0, R.anim.top_to_bottom_animation);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					
				}
				// DOWN and CANCEL do nothing, but returning true for every event keeps the UP of
				// the same gesture coming here.
				return true;
			}
		});
	}

	/**
	 * Creation du menu en ActionBar par chargement d'un layout
	 */
	private void createMenu() {

		getActionBar().setDisplayShowCustomEnabled(true); // show the custom
															// view in the
															// ActionBar

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// layout creation
		View v = inflater.inflate(R.layout.actionbar_custom_style, null);
		// The view is inflated with a null parent because the action bar becomes its parent
		// through setCustomView.
		getActionBar().setCustomView(v); // set custom view

		this.resetNavigationBarForSearchView();
	}

	/**
	 * A constant's ordinal is its navigation position, so SEARCH is 0, SEARCH_LIST 1 and
	 * SEARCH_DETAILS 2; all three build SearchFragment.
	 */
	private enum Panel {
			SEARCH(R.string.panel_search_home, SearchFragment.class),
			SEARCH_LIST(R.string.panel_search_list, SearchFragment.class),
			SEARCH_DETAILS(R.string.panel_search_details, SearchFragment.class);
		
		private final Class<?> javaClass;
		Panel(int titleId, Class<?> javaClass) {
			this.javaClass = javaClass;
		}
		private String getTagName() {
			// Tag of the form "NavigationFragment-SEARCH_LIST" for position 1;
			// changeFragmentAndRetain relies on it to find a fragment added earlier.
			return "NavigationFragment-" + name();
		}
	}

	private Fragment createFragmentByPosition(int position) {

		// position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
		Panel panel = Panel.values()[position];
		
		Fragment fragment = null;
		// Reflective creation needs a public no-argument constructor; on failure the trace is
		// printed and null is returned, which both callers check.
		try {
			fragment = (Fragment) panel.javaClass.newInstance();
		}catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fragment;
	}

	/**
	 * Replaces the container content with a fresh fragment, discarding the old one's state. With a
	 * null fragment it only removes the current one. The tag is set so a later retain switch can
	 * look it up.
	 */
	private void changeFragmentAndRecreate(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment fragment = createFragmentByPosition(position);

		if (fragment == null) {
			if (currentFragment != null) {
				fragmentTransaction.remove(currentFragment);
			}
		}
		else {
			fragmentTransaction.replace(R.id.navigation_container, fragment,
					Panel.values()[position].getTagName());
		}

		fragmentTransaction.commit();
		currentFragment = fragment;
		navigationPosition = position;
	}

	/**
	 * Detaches the current fragment rather than removing it, then reattaches a tagged fragment if
	 * the manager still holds one, keeping its state; otherwise it adds a new one.
	 * navigationPosition is updated by the caller, not here.
	 */
	private void changeFragmentAndRetain(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (currentFragment != null) fragmentTransaction.detach(currentFragment);

		// is navigation fragment already saved
		String tagName = Panel.values()[position].getTagName();
		Fragment fragment = fragmentManager.findFragmentByTag(tagName);
		if (fragment == null) {
			fragment = createFragmentByPosition(position);
			if (fragment != null) {
				fragmentTransaction.add(R.id.navigation_container, fragment, tagName);
			}
		}
		else {
			fragmentTransaction.attach(fragment);
		}

		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		currentFragment = fragment;
		fragmentTransaction.commit();
	}


	public void onNavigationItemSelected(int itemPosition) {
		// Limits of 24 MB or less, such as 16, recreate fragments on each switch; larger limits,
		// such as 32, keep detached fragments in memory.
		if (memClass <= 24) {
			changeFragmentAndRecreate(itemPosition);
		}
		else {

			changeFragmentAndRetain(itemPosition);
		}
		navigationPosition = itemPosition;
	}

	public void replaceCurrentFragmentWithFragment(Fragment fragment, int position) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Fragments placed here get no tag, so changeFragmentAndRetain's tag lookup cannot find
		// them.
		transaction.replace(R.id.navigation_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		currentFragment = fragment;
		// Recorded before commit so onBackPressed sees the new step as soon as this returns.
		navigationPosition = position;
		transaction.commit();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

}
