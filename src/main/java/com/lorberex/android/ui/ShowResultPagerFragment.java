/*
 * Shows the watches that match a search condition in a swipeable pager, and lets the user add the
 * shown watch to favorites, remove it, or share it. Once the activity exists, a background task
 * reads the matching watches, their highlights and the favorites from the database, then builds
 * and sorts the adapter and opens the page passed in the arguments. watchPosition,
 * favoriteWatchList and currentWatchIsInFavorite are shared by every task and callback, and the
 * favorites menu item is redrawn from the flag. Add and remove tasks write the database off the
 * main thread, then patch the in-memory list and the adapter.
 */
package com.lorberex.android.ui;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.WatchesDetailsPageControllerAdapter;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.util.HashMap;
import java.util.List;

public class ShowResultPagerFragment extends Fragment implements WatchesDetailsPageControllerAdapter.PagerAdapterListener {
	public final static String 							TAG = "ShowResultPagerFragment";
	private ViewPager 									mPager;
	private List<Watch> 								watchList;
	private List<Watch> 								favoriteWatchList;
	/**
	 * Index of the page treated as current; every menu action reads the watch at this index from
	 * the adapter. It is refreshed after the adapter is set and on each scroll state change.
	 */
	private int 										watchPosition;
	private WatchesDetailsPageControllerAdapter 		adapter ;
	private ProgressBar 								resultWatchDetailsProgress;
	private Menu 										menu;
	/**
	 * Recomputed by checkIfCurrentWatchIsFavorite, but flipped at once in onOptionsItemSelected
	 * before the database task has finished.
	 */
	private boolean 									currentWatchIsInFavorite = false;

	public ShowResultPagerFragment(){

	}

	/**
	 * Each of these getters reads the arguments bundle, so the fragment must be created with
	 * arguments set; a missing key yields an empty string or 0.
	 */
	public String getSearchCondition() {
		return getArguments().getString("search_condition", "");
	}

	public int getWatchPosition() {
		return getArguments().getInt("cell_position", 0);
	}

	public String getTitleHeader() {
		return getArguments().getString("title_header", "");
	}

	public String getSortBy() {
		return getArguments().getString("sort_by", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.show_result_pager_fragment, container, false);
		mPager = (ViewPager) myFragmentView.findViewById(R.id.viewPager);
		// Keeps one page on each side of the current one alive, so a neighbouring page is already
		// built when the user swipes.
		mPager.setOffscreenPageLimit(1);
		resultWatchDetailsProgress = (ProgressBar) myFragmentView.findViewById(R.id.ResultWatchDetailsProgress);

		return myFragmentView;
	}


	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_SEARCH_DETAIL_EVENT));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_watch_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// Kept so that updateFavoritesMenu can change the icon later; until the menu is created,
		// those updates are skipped.
		this.menu = menu;
	}

	/**
	 * Resets the flag to false first, so it stays false when the favorites or the adapter are not
	 * loaded yet. A match is by watch uid, ignoring case.
	 */
	private void checkIfCurrentWatchIsFavorite() {
		currentWatchIsInFavorite = false;
		if(favoriteWatchList != null && adapter != null){
			for (Watch watch : favoriteWatchList) {
				if(adapter.getItem(watchPosition).getWatch_uid().equalsIgnoreCase(watch.getWatch_uid())) {
					currentWatchIsInFavorite = true;
				}
			}
		}

	}

	private void updateFavoritesMenu() {
		if(menu != null && getActivity() != null){
	        MenuItem favoritesMenuItem = menu.findItem(R.id.menu_favorites);
	        if(favoritesMenuItem != null) {
	        	if (currentWatchIsInFavorite) {
	        		favoritesMenuItem.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_favorite_active));
	        		favoritesMenuItem.setTitle(getActivity().getResources().getString(R.string.remove_from_favorites));
	        	} else {
	        		favoritesMenuItem.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_favorites));
	        		favoritesMenuItem.setTitle(getActivity().getResources().getString(R.string.add_to_favorites));
	        	}
        	}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled= true;
		switch (item.getItemId()) {
			case R.id.menu_favorites:

				// No watch to act on until the task has built the adapter.
				if(adapter == null) break;

				checkIfCurrentWatchIsFavorite();

				// The flag is flipped without waiting for the task, so the icon changes on tap.
				// The task itself writes the database and patches the in-memory list.
				if (currentWatchIsInFavorite) {
					RemoveWatchFromFavorites removeWatchFromFavorites = new RemoveWatchFromFavorites();
					removeWatchFromFavorites.execute(adapter.getItem(watchPosition));
					currentWatchIsInFavorite = false;
				} else {
					AddWatchToFavorites addWatchToFavorites = new AddWatchToFavorites();
					addWatchToFavorites.execute(adapter.getItem(watchPosition));
					currentWatchIsInFavorite = true;
				}

				updateFavoritesMenu();

				break;

			case R.id.menu_share:
				if(adapter == null) break;
				FragmentManager fm = getFragmentManager();
				ShareWatchAppListFragment appList = new ShareWatchAppListFragment();
				appList.setCurrentWatch(adapter.getItem(watchPosition));
				appList.show(fm,"ShareWatchAppListFragment");
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// Fires on every scroll state change (dragging, settling, idle), so one swipe can start
		// several favorite reloads. Each reload re-checks the watch now at the current item.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				watchPosition = mPager.getCurrentItem();
				FavoritesWatchesDataLoader favoritesWatchesDataLoader = new FavoritesWatchesDataLoader();
				favoritesWatchesDataLoader.execute();


			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {

			}
		});

		// Puts the section title in the custom action bar to the right of the close button, and
		// hides the logo in its place.
		View actionBarCustomView = getActivity().getActionBar().getCustomView();

		ImageView applicationLogo = (ImageView) actionBarCustomView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) actionBarCustomView.findViewById(R.id.application_section);
		applicationSection.setText(getTitleHeader());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)applicationSection.getLayoutParams();
		layoutParams.addRule(RelativeLayout.RIGHT_OF , R.id.close_search_button);

		applicationSection.setLayoutParams(layoutParams);
		applicationLogo.setVisibility(ImageView.GONE);
		applicationSection.setVisibility(TextView.VISIBLE);

		// Started last, so the pager listener and the title are in place before results arrive.
		WatchWithConditionsTask watchWithConditionsTask = new WatchWithConditionsTask();
		watchWithConditionsTask.execute();

	}

	/**
	 * Loads the search results and the favorites into the shared fields on a background thread.
	 * Result 0 means loaded and 1 means failed; onPostExecute builds the adapter only for 0.
	 */
	private class WatchWithConditionsTask extends AsyncTask<String, Void, Integer> {
		protected String mError;

		@Override
		protected void onPreExecute(){

		}

		@Override
		protected Integer doInBackground(String ... params) {
			Integer result;
			if(getActivity() != null){
				try {
					OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(getActivity());

					dbHelper.openDataBase();
					// Written on the worker thread and read only in onPostExecute, which runs
					// after doInBackground returns.
					watchList = dbHelper.getWatchWithConditions(getSearchCondition());
					for (Watch watch : watchList) {
						watch.setHighlights(dbHelper.getHighlightsForWatchId(watch.getWatch_id()));
					}
					favoriteWatchList = dbHelper.getAllFavoriteWatch();

					dbHelper.close();

					result = 0 ;
				}catch(SQLException sqle) {
					mError = sqle.getMessage();
					result = 1;
				}
			}else{
				mError = "Activity is dead.";
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result){
			// The fragment may have left its activity while the task ran.
			if(getActivity() == null) return;
			resultWatchDetailsProgress.setVisibility(ProgressBar.GONE);

			switch(result) {
				case 0:
					adapter = new WatchesDetailsPageControllerAdapter(getActivity(), watchList, ShowResultPagerFragment.this);
					adapter.setFavoriteWatchList(favoriteWatchList);
					if(getSortBy().equalsIgnoreCase("collection")) {
						// Same order as the result list, which sorts by collection from its date order
						adapter.sortByDate();
						adapter.sortByCollection();
					}else{
						adapter.sortByDate();
					}
					mPager.setAdapter(adapter);
					mPager.setCurrentItem(getWatchPosition());
					// Read back from the pager rather than reusing the argument, so watchPosition
					// always matches the page the pager really shows.
					watchPosition = mPager.getCurrentItem();
					checkIfCurrentWatchIsFavorite();
					updateFavoritesMenu();
					break;
				case 1:
					Log.e("dbHelper ERROR :",mError);
					break;

			}
		}
	}

	/**
	 * Called by the adapter's arrow controls with the page to move to; the move is animated.
	 */
	@Override
	public void onRightArrowTouchUp(int position) {
		mPager.setCurrentItem(position, true);
	}

	@Override
	public void onLeftArrowTouchUp(int position) {
		mPager.setCurrentItem(position, true);
	}

	/**
	 * Replaces favoriteWatchList with a fresh read from the database, then recomputes the flag and
	 * the menu icon for the current page.
	 */
	private class FavoritesWatchesDataLoader extends AsyncTask<Object, Void, Integer> {

		protected String mError;

		@Override
		protected Integer doInBackground(Object... objs) {

			Integer result;
			if(getActivity() != null){
				OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(getActivity());
				try {
					dbHelper.openDataBase();
					favoriteWatchList = dbHelper.getAllFavoriteWatch();
					dbHelper.close();
					result= 0;
				} catch(SQLException sqle)
				{
					mError = sqle.getMessage();
					result = 1;
				}
			}else{
				mError = "Activity is dead.";
				result = 1;
			}

			return result;

		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
				case 0:
					checkIfCurrentWatchIsFavorite();
					updateFavoritesMenu();

					break;

				case 1:
					Log.e("dbHelper ERROR :","" + mError);
					break;
			}
		}
	}

	/**
	 * Stores one watch as a favorite; only watches[0] is used. On success, the in-memory list, the
	 * adapter and the analytics event are updated on the main thread.
	 */
	private class AddWatchToFavorites extends AsyncTask<Watch, Void, Integer> {

		protected String mError;
		protected Watch mWatch;
		// Taken when the task is made, since the fragment may leave its activity before it runs.
		private final Context mContext = getActivity();

		@Override
		protected Integer doInBackground(Watch... watches) {
			mWatch = watches[0];
			OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(mContext);
			try {
				dbHelper.openDataBase();
			} catch(SQLException sqle)
			{
				mError = sqle.getMessage();
				return 1;
			}

			// Reached only if the database opened; an open failure returns 1 before any write.
			dbHelper.insertWatchToFavorite(mWatch);
			dbHelper.close();
			return 0;
		}



		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
				case 0:
					// The in-memory list and the analytics event are updated only when favorites
					// were already loaded, and the fragment is still in its activity.
					if(favoriteWatchList != null && getActivity() != null) {
						favoriteWatchList.add(mWatch);
						adapter.setFavoriteWatchList(favoriteWatchList);
						adapter.notifyDataSetChanged();

						HashMap<String, String> flurryParams =  new HashMap<String, String>();
						flurryParams.put("WATCH_REFERENCE", mWatch.getReference());
						FlurryAgent.logEvent(getResources().getString(R.string.ADD_FAVORITE), flurryParams);
					}

					break;

				case 1:

					Log.e("dbHelper ERROR :","" + mError);
					break;
			}

		}

	}


	/**
	 * Deletes one watch from the stored favorites, then drops its first uid match from the
	 * in-memory list.
	 */
	private class RemoveWatchFromFavorites extends AsyncTask<Watch, Void, Integer> {

		protected String mError;
		protected Watch mWatch;
		// Taken when the task is made, since the fragment may leave its activity before it runs.
		private final Context mContext = getActivity();

		@Override
		protected Integer doInBackground(Watch... watches) {
			mWatch = watches[0];
			OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(mContext);
			try {
				dbHelper.openDataBase();
			} catch(SQLException sqle)
			{
				mError = sqle.getMessage();
				return 1;
			}

			dbHelper.deleteWatchFromFavorite(mWatch);
			dbHelper.close();
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
				case 0:

					if(favoriteWatchList != null) {

						// The loop breaks right after the removal, because stepping the for-each
						// iterator on after remove would throw ConcurrentModificationException.
						for (Watch watch : favoriteWatchList) {

							if(watch.getWatch_uid().equalsIgnoreCase(mWatch.getWatch_uid())) {
								favoriteWatchList.remove(watch);
								adapter.setFavoriteWatchList(favoriteWatchList);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}

					// A reload from the database follows, so the list matches the stored favorites
					// even when no in-memory entry matched.
					FavoritesWatchesDataLoader favoritesWatchesDataLoader = new FavoritesWatchesDataLoader();
					favoritesWatchesDataLoader.execute();

					break;

				case 1:

					Log.e("dbHelper ERROR :","" + mError);
					break;

			}
		}
	}

}
