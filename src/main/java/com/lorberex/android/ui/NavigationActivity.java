/*
 * Hosts the app's screens in one container behind a navigation drawer, and identifies the visible
 * screen by the integer navigationPosition. Drawer indices 0–9 pick a Panel, whose fragment is
 * built by reflection. Deeper screens are swapped in through replaceCurrentFragmentWithFragment
 * under multi-digit codes, and onBackPressed maps each code to its parent, rebuilding parent lists
 * from the selected* fields. Low-memory devices switch panels by replacing fragments; others
 * detach and reattach fragments kept by tag. The position and the selections go through the saved
 * instance state, and analytics and crash reporting are tied to lifecycle callbacks.
 */
package com.lorberex.android.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.NavigationDrawerAdapter;
import com.lorberex.android.objects.City;
import com.lorberex.android.objects.Collection;
import com.lorberex.android.objects.Country;
import com.lorberex.android.objects.DrawerItem;
import com.lorberex.android.objects.News;
import com.lorberex.android.objects.Newsletter;
import com.lorberex.android.objects.Store;
import com.lorberex.android.objects.SubCollection;
import com.lorberex.android.objects.SubSubCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;

/**
 * Drawer taps arrive through onItemClick; onItemSelected and onNothingSelected come from the
 * second listener interface.
 */
public class NavigationActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Built once when the class loads, from the OS release, default locale, device and build id,
	 * e.g. "Mozilla/5.0 (Linux; U; Android <release>;<locale>; <device>/<id>)".
	 */
	public final static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + ";" + Locale.getDefault().toString() + "; " + Build.DEVICE + "/" + Build.ID + ")";

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; each write and read must use the
	 * same key, or the value comes back as null or 0.
	 */
	private static final String STATE_NAVIGATION_POSITION = "navigationPosition";
	private static final String STATE_SELECTED_COLLECTION = "selectedCollection";
	private static final String STATE_SELECTED_SUB_COLLECTION = "selectedSubCollection";
	private static final String STATE_SELECTED_SUB_SUB_COLLECTION = "selectedSubSubCollection";
	private static final String STATE_SELECTED_NEWS = "selectedNews";
	private static final String STATE_WALLPAPER_POSITION = "wallpaperPosition";
	private static final String STATE_COUNTRY_POSITION = "selectedCountry";
	private static final String STATE_STORE_POSITION = "selectedStore";
	private static final String STATE_CITY_POSITION = "selectedCity";
	private static final String STATE_STORES_NEAR_ME = "storesNearMe";
	private static final String STATE_STORES_NEAR_ME_PAGE_NUMBER = "storesNearMePageNumber";
	private static final String STATE_NEWSLETTER = "newsletter";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private String[] mPanelTitles;

	/**
	 * Per-app heap limit in megabytes from ActivityManager.getMemoryClass;
	 * onNavigationItemSelected compares it against 24 to choose the switching strategy.
	 */
	private int memClass;

	/**
	 * Last fragment put in the container; the retain path detaches it and the recreate path
	 * removes it when no new fragment could be built.
	 */
	private Fragment currentFragment;
	/**
	 * Drawer index 0–9 for top-level panels, or a multi-digit code for sub-screens (11–14, 41, 52,
	 * 521, 5211, 53, 531, 5311, 53111, 61–63, 621, 82, 91) that onBackPressed dispatches on.
	 */
	public int navigationPosition;

	private NavigationDrawerAdapter navigationDrawerAdapter;

	/**
	 * Handed back to WallpapersFragment as "wallpaper_position" when leaving screen 82, and saved
	 * across recreation.
	 */
	public int wallpaperPosition;

	boolean isDualPane;

	/**
	 * Each constant's ordinal is its drawer index, so the order here must match the DrawerItem
	 * order in createMenu and the literal indices used elsewhere (e.g. 4 favorites, 5 store
	 * locator).
	 */
	private enum Panel {
		HOME(R.string.panel_home, DashboardFragment.class), 
		COLLECTION(R.string.panel_collection, CollectionFragment.class), 
		NEWS(R.string.panel_news, OmegaNewsListFragment.class), 
		/**
		 * onNavigationItemSelected opens SearchActivity for index 3 instead of showing this
		 * fragment.
		 */
		WATCHFINDER(R.string.panel_search, DashboardFragment.class),
		FAVORITES(R.string.panel_favorites, FavoritesListFragment.class),
		STORE_LOCATOR(R.string.panel_store_locator, StoreLocatorFragment.class),
		NEWSLETTER(R.string.panel_newsletter, NewsletterFragment.class),
		VIDEOS(R.string.panel_videos, OmegaVideosListFragment.class),
		WALLPAPERS(R.string.panel_wallpapers, WallpapersFragment.class),
		LINKS(R.string.panel_links, LinksFragment.class);

		private final int titleId;
		private final Class<?> javaClass;

		private Panel(int titleId, Class<?> javaClass) {
			this.titleId = titleId;
			this.javaClass = javaClass;
		}

		private String getTitle(Context context) {
			return context.getString(titleId);
		}

		/**
		 * Unique per constant, e.g. "NavigationFragment-FAVORITES", so the retain path can find an
		 * earlier instance with findFragmentByTag.
		 */
		private String getTagName() {
			return "NavigationFragment-" + name();
		}
	}

	/**
	 * Titles come out in ordinal order, so array index i is the title of Panel i.
	 */
	private static String[] getPanelNames(Context context) {
		String[] panelNames = new String[Panel.values().length]; 
		for (int i = 0; i < Panel.values().length; ++i) {
			panelNames[i] = Panel.values()[i].getTitle(context);
		}
		return panelNames;
	}

	/**
	 * Drawer rows with normal and active icons, in Panel ordinal order.
	 */
	private List<DrawerItem> dataList;

	/**
	 * Selection chain kept so onBackPressed can rebuild parent lists; all must be Serializable for
	 * the instance-state Bundle.
	 */
	public Collection selectedCollection;
	public SubCollection selectedSubCollection;
	public SubSubCollection selectedSubSubCollection;
	public News selectedNews;
	public Country selectedCountry;
	public Store selectedStore;
	public City selectedCity;
	public Newsletter newsletter;
	public ArrayList<Store> storesNearMe;
	public int storesNearMePageNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read from a resource boolean, so its value depends on the device's resource qualifiers.
		isDualPane = getResources().getBoolean(R.bool.dual_pane);	
		// Window features must be requested before setContentView, which would throw otherwise.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_navigation);

		// Must run before onPostCreate, which calls syncState on the toggle built here.
		createMenu();

		memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Null on a fresh launch, so every field keeps its default and navigationPosition stays 0
		// (Home).
		if (savedInstanceState != null) {
			navigationPosition = savedInstanceState.getInt(STATE_NAVIGATION_POSITION);
			selectedCollection = (Collection) savedInstanceState.getSerializable(STATE_SELECTED_COLLECTION);
			selectedSubCollection = (SubCollection) savedInstanceState.getSerializable(STATE_SELECTED_SUB_COLLECTION);
			selectedSubSubCollection = (SubSubCollection) savedInstanceState.getSerializable(STATE_SELECTED_SUB_SUB_COLLECTION);
			selectedNews = (News) savedInstanceState.getSerializable(STATE_SELECTED_NEWS);
			wallpaperPosition = savedInstanceState.getInt(STATE_WALLPAPER_POSITION);
			selectedCountry = (Country) savedInstanceState.getSerializable(STATE_COUNTRY_POSITION);
			selectedStore = (Store) savedInstanceState.getSerializable(STATE_STORE_POSITION);
			selectedCity = (City) savedInstanceState.getSerializable(STATE_CITY_POSITION);
			storesNearMe = (ArrayList<Store>) savedInstanceState.getSerializable(STATE_STORES_NEAR_ME);
			storesNearMePageNumber = savedInstanceState.getInt(STATE_STORES_NEAR_ME_PAGE_NUMBER);
			newsletter = (Newsletter) savedInstanceState.getSerializable(STATE_NEWSLETTER);
		} 

		// Positions above 10 encode a sub-screen by appending digits to its top-level panel index,
		// so the first digit recovers the panel; for example 5311 gives "5", the store locator.
		// Only the panel is rebuilt on restore, not the sub-screen itself. The news article, 14,
		// is the exception: it belongs to News.
		if(navigationPosition > 10){
			String navigationPositionString =  Integer.toString(navigationPosition);
			// Without this mapping, a code like 521 would index past Panel.values() in
			// createFragmentByPosition.
			int panelPosition = navigationPosition == 14 ? Panel.NEWS.ordinal() : Integer.parseInt(navigationPositionString.substring(0, 1));
			changeFragmentAndRecreate(panelPosition);
		}
		else{
			// Restores always take the recreate path, whatever memClass is.
			changeFragmentAndRecreate(navigationPosition); 
		}
	}

	@Override
	protected void onStart(){
		super.onStart();

		// Location reporting is turned off before the session starts so the session does not
		// include it.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_agent_key));  

		// One event per start, with manufacturer plus device name and the OS release.
		HashMap<String, String> androidInfosHM = new HashMap<String, String>();
		androidInfosHM.put("DEVICES", Build.MANUFACTURER+" "+Build.DEVICE);
		androidInfosHM.put("ANDROID_VERSION", Build.VERSION.RELEASE);

		FlurryAgent.logEvent(getResources().getString(R.string.ANDROID_INFOS_EVENT),androidInfosHM);
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Closes the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle refresh its drawer indicator after a configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the same values under the same keys that onCreate reads; sub-screen codes are
		// stored as they are and mapped to a panel on restore.
		outState.putInt(STATE_NAVIGATION_POSITION, navigationPosition);
		outState.putSerializable(STATE_SELECTED_COLLECTION, selectedCollection);
		outState.putSerializable(STATE_SELECTED_SUB_COLLECTION, selectedSubCollection);
		outState.putSerializable(STATE_SELECTED_SUB_SUB_COLLECTION, selectedSubSubCollection);
		outState.putSerializable(STATE_SELECTED_NEWS, selectedNews);
		outState.putInt(STATE_WALLPAPER_POSITION, wallpaperPosition);
		outState.putSerializable(STATE_COUNTRY_POSITION, selectedCountry);
		outState.putSerializable(STATE_STORE_POSITION, selectedStore);
		outState.putSerializable(STATE_CITY_POSITION, selectedCity);
		outState.putSerializable(STATE_STORES_NEAR_ME, storesNearMe);
		outState.putInt(STATE_STORES_NEAR_ME_PAGE_NUMBER, storesNearMePageNumber);
		outState.putSerializable(STATE_NEWSLETTER, newsletter);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Redraws the drawer's favorites state; a no-op before createMenu has built the adapter.
	 */
	public void refreshNavigationDrawerAdapter(){
		if(navigationDrawerAdapter != null){
			navigationDrawerAdapter.notifyFavoritesChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes favorites on each resume, since they may have changed while another activity
		// was in front.
		if(navigationDrawerAdapter != null){
			navigationDrawerAdapter.notifyFavoritesChanged();
		}

		SharedPreferences settings = getSharedPreferences("OmegaPrefsFiles", MODE_PRIVATE);
		// One-shot flag: it is cleared with a synchronous commit before navigating, so the jump to
		// Favorites (index 4) happens once per time the flag is set.
		if(settings.getBoolean("seeMyFavorites", false)){
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("seeMyFavorites", false);
			editor.commit();
			onNavigationItemSelected(4);
		}

		// Registered on every resume with the id from resources.
		CrashManager.register(this, getResources().getString(R.string.hockey_app_id)); 
	}

	@Override
	public void onBackPressed() {
		// Only the Home panel lets the system handle Back, which finishes the activity; every
		// other code is mapped to a parent screen below.
		if(navigationPosition == 0){
			super.onBackPressed();
		}
		else if(navigationPosition == 11){
			onNavigationItemSelected(1);
		}
		else if(navigationPosition == 12){
			SubCollectionListFragment subCollectionListFragment = new SubCollectionListFragment();
			Bundle args = new Bundle();
			args.putLong("collection_uid", selectedCollection.getUid());
			args.putString("title_header", selectedCollection.getName());
			subCollectionListFragment.setArguments(args);
			replaceCurrentFragmentWithFragment(subCollectionListFragment, 11);
		}
		else if(navigationPosition == 13){
			SubSubCollectionListFragment subSubCollectionListFragment = new SubSubCollectionListFragment();
			Bundle args = new Bundle();
			args.putLong("sub_collection_uid", selectedSubCollection.getSub_collection_uid());
			args.putString("title_header", selectedSubCollection.getName());
			subSubCollectionListFragment.setArguments(args);
			replaceCurrentFragmentWithFragment(subSubCollectionListFragment, 12);
		}
		else if(navigationPosition == 14){
			Log.e("","GO BACK");
			onNavigationItemSelected(2);
		}
		else if(navigationPosition == 82){
			WallpapersFragment wallpapersFragment = new WallpapersFragment();
			Bundle args = new Bundle();
			args.putInt("wallpaper_position", wallpaperPosition);
			wallpapersFragment.setArguments(args);
			replaceCurrentFragmentWithFragment(wallpapersFragment, 8);
		}
		
		//Store locator sub-sections
		else if(navigationPosition == 52 || navigationPosition == 53){
			onNavigationItemSelected(5);
		}
		
		//Store Locator Near Me
		else if(navigationPosition == 521){
			StoreNearMeListFragment storeNearMeListFragment = new StoreNearMeListFragment();
			replaceCurrentFragmentWithFragment(storeNearMeListFragment, 52);
		}
		else if(navigationPosition == 5211){
			StoreNearMeDetailsFragment storeNearMeDetailsFragment = new StoreNearMeDetailsFragment();
			Bundle args = new Bundle();
			args.putSerializable("store", selectedStore);
			storeNearMeDetailsFragment.setArguments(args);
			replaceCurrentFragmentWithFragment(storeNearMeDetailsFragment, 521);
		}
		
		//Store locator
		else if(navigationPosition == 531){
			StoreLocatorCountriesListFragment storeLocatorCountriesListFragment = new StoreLocatorCountriesListFragment();
			replaceCurrentFragmentWithFragment(storeLocatorCountriesListFragment, 53);
		}
		else if(navigationPosition == 5311){
			StoreLocatorCitiesListFragment storeLocatorCitiesListFragment = new StoreLocatorCitiesListFragment();
			Bundle args = new Bundle();
			args.putSerializable("country", selectedCountry);
			storeLocatorCitiesListFragment.setArguments(args);
			replaceCurrentFragmentWithFragment(storeLocatorCitiesListFragment, 531);
		}
		else if(navigationPosition == 53111){
			StoreLocatorStoresListFragment storeLocatorStoresListFragment = new StoreLocatorStoresListFragment();
			Bundle args = new Bundle();
			args.putSerializable("city", selectedCity);
			storeLocatorStoresListFragment.setArguments(args);
			replaceCurrentFragmentWithFragment(storeLocatorStoresListFragment, 5311);
		}
		//Favorites
		else if(navigationPosition == 41){
			onNavigationItemSelected(4);
		}
		
		//Newsletter
		else if(navigationPosition == 61){
			onNavigationItemSelected(6);
		}
		else if(navigationPosition == 62){
			onNavigationItemSelected(6);
		}
		else if(navigationPosition == 621){
			onNavigationItemSelected(6);
		}
		else if(navigationPosition == 63){
			onNavigationItemSelected(6);
		}

		//Links
		else if(navigationPosition == 91){
			onNavigationItemSelected(9);
		}

		//Go to dashboard
		else{
			onNavigationItemSelected(0);
		}		
	}

	private void resetNavigationBarForHomePage(){
		// Needs the custom action bar view that createMenu installs; shows the logo and hides the
		// section title.
		View navigationBar = getActionBar().getCustomView();
		ImageView applicationLogo = (ImageView) navigationBar.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) navigationBar.findViewById(R.id.application_section);
		applicationLogo.setVisibility(View.VISIBLE);
		applicationSection.setVisibility(View.GONE);
	}

	private void createMenu(){
		mPanelTitles = getPanelNames(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Set the adapter for the list view
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mPanelTitles));
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(this);

		// The shadow is drawn on the start edge, where the drawer opens.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		getActionBar().setDisplayShowCustomEnabled(true);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v =li.inflate(R.layout.actionbar_custom_style, null); 

		getActionBar().setCustomView(v);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Rows must follow Panel ordinal order, because a clicked row's position indexes
		// Panel.values().
		dataList = new ArrayList<DrawerItem>();
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_home),  R.drawable.ic_homepage, R.drawable.ic_homepage_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_collection),  R.drawable.ic_collection, R.drawable.ic_collection_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_news),  R.drawable.ic_omega_news, R.drawable.ic_omega_news_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_search),  R.drawable.ic_watchfinder, R.drawable.ic_watchfinder_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_favorites),  R.drawable.ic_favorite, R.drawable.ic_favorite_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_store_locator),  R.drawable.ic_store_locator, R.drawable.ic_store_locator_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_newsletter),  R.drawable.ic_newsletter, R.drawable.ic_newsletter_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_videos),  R.drawable.ic_videos_youtube, R.drawable.ic_videos_youtube_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_wallpapers),  R.drawable.ic_wallpapers, R.drawable.ic_wallpapers_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.panel_links),  R.drawable.ic_links, R.drawable.ic_links_active));

		navigationDrawerAdapter = new NavigationDrawerAdapter(this, R.layout.list_view_cell_navigation_drawer, dataList);
		mDrawerList.setAdapter(navigationDrawerAdapter);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
				) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// The toggle listens to drawer open and close events to animate the action bar indicator.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the current panel only closes the drawer. From a sub-screen (e.g. 11) no drawer
		// index matches, so tapping Collection reloads the panel.
		if(position != navigationPosition){
			onNavigationItemSelected(position);
		}
		else{
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		createFragmentByPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		boolean result = true;
		// The toggle consumes the home/up item first; only items it rejects reach the switch.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.menu_search:
				callSearchModalActivity();
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	private void callSearchModalActivity(){
		Intent searchIntent = new Intent(this, SearchActivity.class);
		// overridePendingTransition must follow startActivity directly so the slide-up applies to
		// this transition.
		startActivity(searchIntent);

		//_________ Slide vertical animation
		this.overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation); 
	}

	private Fragment createFragmentByPosition(int position) {
		// Valid only for 0–9; larger codes would throw ArrayIndexOutOfBoundsException, so callers
		// pass panel indices.
		Panel panel = Panel.values()[position];

		Fragment fragment = null;
		try {
			// Each call makes a new instance through the class's public no-argument constructor;
			// on a reflection failure the trace is printed and null is returned.
			fragment = (Fragment) panel.javaClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return fragment;
	}

	/**
	 * Especes avec une faible quantite de RAM. On recréé le fragment à chaque fois quitte à perdre les données
	 */
	private void changeFragmentAndRecreate(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment fragment = createFragmentByPosition(position);
		// When no fragment could be built, the old one is removed, leaving the container empty.
		if(fragment == null) {
			if(currentFragment != null) {
				fragmentTransaction.remove(currentFragment);
			}
		} 
		else {
			// Replace drops whatever is in the container, so a low-memory device holds one panel
			// at a time and loses its state.
			fragmentTransaction.replace(R.id.navigation_container, fragment, Panel.values()[position].getTagName());
		}

		fragmentTransaction.commit();
		// Position is recorded even when the fragment is null.
		currentFragment = fragment;
		navigationPosition = position;
	}

	/**
	 * On conserve la quantité de données si on devait revenir en arrière
	 */
	private void changeFragmentAndRetain(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Detach keeps the fragment instance and its state but tears down its view.
		if(currentFragment != null) {
			fragmentTransaction.detach(currentFragment);
		}

		Fragment fragment;

		String tagName = Panel.values()[position].getTagName();
		// A fragment shown before under this panel's tag is reattached; otherwise a new one is
		// added under that tag, so each panel has at most one retained instance.
		if ((fragment = fragmentManager.findFragmentByTag(tagName)) == null) {
			fragment = createFragmentByPosition(position);
			if (fragment != null) {
				fragmentTransaction.add(R.id.navigation_container, fragment, tagName);
			}
		}
		else {
			fragmentTransaction.attach(fragment);
		}

		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// navigationPosition is left unchanged here; onNavigationItemSelected sets it afterwards.
		currentFragment = fragment;
		fragmentTransaction.commit();
	}

	public void onNavigationItemSelected(int itemPosition) {
		
		//Call Search Modal Activity
		if(itemPosition == 3){
			callSearchModalActivity();
		}
		else{
			navigationDrawerAdapter.setActivePosition(itemPosition);
			// The adapter is set again so the list redraws with the new active row.
			mDrawerList.setAdapter(navigationDrawerAdapter);
			if(itemPosition == 0){
				resetNavigationBarForHomePage();
			}
			// Example: memClass 16 recreates on each switch; memClass 64 keeps panels detached for
			// reuse.
			if (memClass <= 24) {
				changeFragmentAndRecreate(itemPosition);
			} 
			else {
				changeFragmentAndRetain(itemPosition);
			}

			// Needed for the retain path, which does not set the position itself.
			navigationPosition = itemPosition;
		}
		// Runs on both paths, so the drawer closes after the search activity opens as well.
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Shows a sub-screen under a code of the caller's choice. The fragment gets no tag and no
	 * back-stack entry; Back is handled entirely by onBackPressed through that code.
	 */
	public void replaceCurrentFragmentWithFragment(Fragment fragment, int fragmentNumber){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.navigation_container, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		currentFragment = fragment;

		// This code is what onBackPressed dispatches on and what gets saved for restore, so it
		// must match one of the codes handled there.
		navigationPosition = fragmentNumber;
		fragmentTransaction.commit();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
}
