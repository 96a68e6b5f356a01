/*
 * Shows watch details in a swipeable ViewPager, backed by a local SQLite database and by
 * AsyncTasks that read and write favorites. The "favorite_position" argument picks the mode. At
 * -1, WatchDetailsDataLoader loads the watches of a sub-sub-collection, a sub-collection or a
 * reference. Any other value makes FavoritesWatchesDataLoader build the pager from the favorites
 * list and open it at that index. The tasks share the fields adapter, favoriteWatchList and
 * currentWatchIsInFavorite, and each change ends with checkIfCurrentWatchIsFavorite then
 * updateFavoritesMenu, which keep the action-bar favorite item in step. watchPosition is the page
 * index used by the favorites check and by the menu actions. When the pager settles, favorites
 * reload and a Flurry view event is logged once per watch id.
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.WatchesDetailsPageControllerAdapter;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewWatchDetailsFragment extends Fragment implements WatchesDetailsPageControllerAdapter.PagerAdapterListener
{
    public static final String TAG = "WatchDetailsFragment";
    /**
     * Watches shown in collection mode, filled by WatchDetailsDataLoader on its background thread.
     */
    private List<Watch> watchesList;
    /**
     * Latest favorites read from the database, or null before the first load and after the view is
     * destroyed; the add and remove tasks also edit it in place.
     */
    private List<Watch> favoriteWatchList;
    private WatchesDetailsPageControllerAdapter adapter;
    private ViewPager mPager;
    private Menu menu;
    /**
     * Whether the watch at watchPosition is a favorite; it drives the icon and title of the
     * favorites menu item.
     */
    private boolean currentWatchIsInFavorite = false;
    /**
     * Watch ids already reported to Flurry for this view, so a watch is logged once however often
     * the user returns to it.
     */
    private List<Long> loggedWatchIds;
    /**
     * True until the favorites-mode pager has been built; RemoveWatchFromFavorites sets it again
     * to force a rebuild.
     */
    private boolean firstFavoriteLoading = true;
    private int watchPosition;

    public long getSubSubCollectionUid()
    {
        // A value of 0, the default, means no sub-sub-collection, so WatchDetailsDataLoader falls
        // through to the sub-collection uid.
        return getArguments().getLong("sub_sub_collection_uid", 0);
    }

    public long getSubCollectionUid()
    {
        // A value of 0, the default, sends WatchDetailsDataLoader on to the watch reference.
        return getArguments().getLong("sub_collection_uid", 0);
    }

    public String getTitleHeader()
    {
        return getArguments().getString("title_header", "");
    }

    public String getWatchReference()
    {
        // Used only when both collection uids are 0; the default is an empty string.
        return getArguments().getString("watch_reference", "");
    }

    public int getFavoritePosition()
    {
        // The default -1 selects collection mode; any other value is both the favorites-mode flag
        // and the page to open.
        return getArguments().getInt("favorite_position", -1);
    }

    /**
     * Drops view-scoped state so it is not kept past the view. Loaders that finish afterwards see
     * null and skip list updates, because they check favoriteWatchList, or the activity, for null.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        menu = null;
        mPager = null;
        favoriteWatchList = null;
        watchesList = null;
        adapter = null;
        loggedWatchIds = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Setup the Pager with its layout.
        View rootView = inflater.inflate(R.layout.new_watch_details_fragment, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        //Setup default pager options
        mPager.setOffscreenPageLimit(1);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        //Enable onCreateOptionsMenu callback
        this.setHasOptionsMenu(true);
        // Recreated each time the activity is set up, so the once-per-watch logging starts over
        // with a new view.
        loggedWatchIds = new ArrayList<>();
        //When the pager settles, track the current page, reload favorites and log the viewed model once.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                if(state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // watchPosition is the single index used by the favorites check and the menu
                    // actions. It is set here and where the favorites pager opens on its page.
                    watchPosition = mPager.getCurrentItem();
                    FavoritesWatchesDataLoader loader = new FavoritesWatchesDataLoader();
                    loader.execute();
                    if(adapter != null)
                    {
                        // The id is boxed to Long, so contains compares by value through equals
                        // rather than by reference.
                        Long currentWatchId = adapter.getItem(mPager.getCurrentItem()).getWatch_id();
                        if (!loggedWatchIds.contains(currentWatchId))
                        {
                            HashMap map = new HashMap<String, String>();
                            // Appending an empty string turns the reference into a String, giving
                            // "null" when the reference is null.
                            map.put("WATCH_REFERENCE", adapter.getItem(mPager.getCurrentItem()).getReference() + "");
                            FlurryAgent.logEvent(getResources().getString(R.string.VIEW_MODEL_EVENT), map);
                            loggedWatchIds.add(currentWatchId);
                        }
                    }
                }
            }
        });

        // In favorites mode no collection data is loaded; the favorites loader below builds the
        // pager instead.
        if(getFavoritePosition() == -1)
        {
            //Retrieve Watches data
            WatchDetailsDataLoader dataLoader = new WatchDetailsDataLoader();
            dataLoader.execute();
        }
        // Runs in both modes: in collection mode it only supplies the favorites list for the menu
        // check.
        FavoritesWatchesDataLoader loader = new FavoritesWatchesDataLoader();
        loader.execute();
        // Until a loader has built the adapter, the check leaves the flag false; the favorites
        // loader calls both methods again when it finishes.
        checkIfCurrentWatchIsFavorite();
        updateFavoritesMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.watch_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so that updateFavoritesMenu can change the item later; until this runs, that method
        // does nothing.
        this.menu = menu;
    }

    private void updateFavoritesMenu()
    {
        // Both guards are needed: the menu may not be created yet, and the fragment may be
        // detached when a task finishes.
        if(menu != null && getActivity() != null)
        {
            MenuItem favoritesMenuItem = menu.findItem(R.id.menu_favorites);

            if(favoritesMenuItem != null)
            {
                if(currentWatchIsInFavorite)
                {
                    favoritesMenuItem.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_favorite_active));

                    favoritesMenuItem.setTitle(getActivity().getResources().getString(R.string.remove_from_favorites));
                }
                else
                {
                    favoritesMenuItem.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_favorites));

                    favoritesMenuItem.setTitle(getActivity().getResources().getString(R.string.add_to_favorites));
                }
            }
        }
    }

    private void checkIfCurrentWatchIsFavorite()
    {
        // Reset first, so a missing list or adapter reads as "not a favorite".
        currentWatchIsInFavorite = false;

        if(favoriteWatchList != null && adapter != null)
        {
            for(Watch watch : favoriteWatchList)
            {
                // A linear scan by uid, ignoring case, against the watch at watchPosition;
                // watchPosition must be a valid adapter index.
                if(adapter.getItem(watchPosition).getWatch_uid().equalsIgnoreCase(watch.getWatch_uid()))
                {
                    currentWatchIsInFavorite = true;
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.menu_favorites:

                // No watch to act on until a loader has built the adapter.
                if(adapter == null)
                {
                    break;
                }

                // Re-checked here because the flag may be stale, for example after the favorites
                // list was reloaded.
                checkIfCurrentWatchIsFavorite();

                if(currentWatchIsInFavorite)
                {
                    RemoveWatchFromFavorites removeWatchFromFavorites = new RemoveWatchFromFavorites();

                    removeWatchFromFavorites.execute(adapter.getItem(watchPosition));

                    // The flag is flipped before the task finishes so the menu changes at once; if
                    // the database write fails, the task only logs the error.
                    currentWatchIsInFavorite = false;
                }
                else
                {
                    AddWatchToFavorites addWatchToFavorites = new AddWatchToFavorites();

                    addWatchToFavorites.execute(adapter.getItem(watchPosition));

                    currentWatchIsInFavorite = true;
                }

                updateFavoritesMenu();

                break;
            case R.id.menu_share:
                // Sharing also needs a watch, so it is skipped the same way before the adapter
                // exists.
                if(adapter == null)
                {
                    break;
                }
                FragmentManager fm = getFragmentManager();
                ShareWatchAppListFragment shareWatchAppListFragment = new ShareWatchAppListFragment();
                // Uses watchPosition, not the pager's current item, so it shares the page the
                // pager last settled on.
                shareWatchAppListFragment.setCurrentWatch(adapter.getItem(watchPosition));
                shareWatchAppListFragment.show(fm, "ShareWatchAppListFragment");
                break;
            default:
                // Items this fragment does not handle go to the default handling, and its result
                // is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
    /*
    ########### Helpers ###########
     */
    private List<Watch> getWatchesWithSubSubCollectionUid(long subSubCollectionUid, OmegaSQLiteHelper dbHelper)
    {
        // Thin wrappers over the helper; the caller must have opened the database.
        return dbHelper.getWatchesFromSubSubCollection(subSubCollectionUid);
    }

    private List<Watch> getWatchesWithSubCollectionUid(long subCollectionUid, OmegaSQLiteHelper dbHelper)
    {
        return dbHelper.getWatchesFromSubCollection(subCollectionUid);
    }

    private List<Watch> getWatchesWithWatchReference(String watchReference, OmegaSQLiteHelper dbHelper)
    {
        return dbHelper.getWatchesFromReference(watchReference);
    }

    @Override
    public void onRightArrowTouchUp(int position)
    {
        // Both arrow callbacks move the pager with smooth scrolling, and reaching idle then runs
        // the page-change listener.
        mPager.setCurrentItem(position, true);
    }

    @Override
    public void onLeftArrowTouchUp(int position)
    {
        mPager.setCurrentItem(position, true);
    }

    /*
    ########### AsyncTask ###########
     */

    private class AddWatchToFavorites extends AsyncTask<Watch, Void, Integer>
    {
        protected String mError;

        /**
         * Set on the background thread and read in onPostExecute, which runs after it on the UI
         * thread.
         */
        protected Watch mWatch;

        // Taken when the task is made, since the fragment may leave its activity before it runs.
        private final Context mContext = getActivity();

        /**
         * Returns 0 on success or 1 after an SQLException, whose message is kept in mError for
         * onPostExecute to log.
         */
        @Override
        protected Integer doInBackground(Watch... watches)
        {
            Integer result = 0;
            mWatch = watches[0];
            try
            {
                OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(mContext);
                dbHelper.openDataBase();
                dbHelper.insertWatchToFavorite(mWatch);

                dbHelper.close();
            }
            catch (SQLException sqle)
            {
                mError = sqle.getMessage();
                result = 1;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            switch (result)
            {
                case 0:
                    // The drawer is refreshed first; the in-memory list and the adapter are
                    // updated only while favoriteWatchList still exists, so no list is edited
                    // after the view has gone.
                    if(NewWatchDetailsFragment.this.getActivity() != null)
                    {
                        ((NavigationActivity) getActivity()).refreshNavigationDrawerAdapter();

                        if(favoriteWatchList != null)
                        {
                            // Appends the watch locally instead of reloading, so the pages show
                            // the new favorite state at once.
                            favoriteWatchList.add(mWatch);

                            adapter.setFavoriteWatchList(favoriteWatchList);
                            adapter.notifyDataSetChanged();
                            HashMap map = new HashMap<String, String>();
                            map.put("WATCH_REFERENCE", mWatch.getReference());
                            // The add event is logged only together with the in-memory update.
                            FlurryAgent.logEvent(getResources().getString(R.string.ADD_FAVORITE), map);
                        }
                    }
                    break;
                case 1:
                    Log.e("dbHelper ERROR :", mError + "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads every favorite with its highlights, then rechecks the current watch and refreshes
     * the menu; in favorites mode its first load also builds the pager.
     */
    private class FavoritesWatchesDataLoader extends AsyncTask<Object, Void, Integer>
    {
        protected String mError;

        @Override
        protected Integer doInBackground(Object... params)
        {
            Integer result = 0;

            // Needs a live activity for the database context; otherwise it reports 1 with a fixed
            // message.
            if(getActivity() != null)
            {
                try
                {
                    OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(getActivity());
                    dbHelper.openDataBase();
                    // Replaces the shared field from the background thread, so any list the
                    // adapter held earlier is no longer this field.
                    favoriteWatchList = dbHelper.getAllFavoriteWatch();
                    for(Watch watch : favoriteWatchList)
                    {
                        // Long.parseLong needs watch_uid to hold a decimal number, for example
                        // "1042" gives 1042.
                        watch.setHighlights(dbHelper.getHighlightsForWatchId(Long.parseLong(watch.getWatch_uid())));
                    }
                    dbHelper.close();
                }
                catch (SQLException sqle)
                {
                    mError = sqle.getMessage();
                    result = 1;
                }
            }
            else
            {
                mError = "Activity is dead.";
                result = 1;
            }


            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            switch (result)
            {
                case 0:
                    // Builds the pager once per favorites-mode load. Later reloads, such as the
                    // one on every pager settle, must not reset the adapter and current page.
                    // RemoveWatchFromFavorites sets the flag again to force a rebuild.
                    // Skipped when the fragment has left its activity while the task ran.
                    if(getFavoritePosition() != -1 && firstFavoriteLoading && getActivity() != null)
                    {
                        if(favoriteWatchList != null)
                        {
                            if(favoriteWatchList.size() > 0)
                            {
                                // In favorites mode the adapter's pages and its favorite list are
                                // the same list.
                                adapter = new WatchesDetailsPageControllerAdapter(getActivity(), favoriteWatchList, NewWatchDetailsFragment.this);
                                adapter.setFavoriteWatchList(favoriteWatchList);

                                View menuView = NewWatchDetailsFragment.this.getActivity().getActionBar().getCustomView();
                                ImageView applicationLogo = (ImageView) menuView.findViewById(R.id.application_logo);
                                TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
                                // The header shows the first favorite's sub-sub-collection name.
                                applicationSection.setText(favoriteWatchList.get(0).getSubsubcollection_name());
                                applicationLogo.setVisibility(View.GONE);
                                applicationSection.setVisibility(View.VISIBLE);

                                firstFavoriteLoading = false;

                                // The flag was cleared just before, so the reload on the next
                                // pager settle skips this block.
                                mPager.setAdapter(adapter);
                                mPager.setCurrentItem(getFavoritePosition());
                                // Read back from the pager rather than reusing the argument, so
                                // watchPosition matches the page actually shown; the scroll
                                // listener only sets it when a scroll ends.
                                watchPosition = mPager.getCurrentItem();
                            }
                            else
                            {
                                ((NavigationActivity)getActivity()).onNavigationItemSelected(4);
                            }
                        }
                    }
                    // Runs after every successful load in both modes, so the menu follows the
                    // fresh favorites list.
                    checkIfCurrentWatchIsFavorite();
                    updateFavoritesMenu();
                    break;
                case 1:
                    // Failures only log; the pager and menu keep their earlier state.
                    Log.e("dbHelper ERROR :", mError + "");
                    break;
                default:
                    break;
            }
        }
    }

    private class RemoveWatchFromFavorites extends AsyncTask<Watch, Void, Integer>
    {
        protected String mError;

        protected Watch mWatch;

        // Taken when the task is made, since the fragment may leave its activity before it runs.
        private final Context mContext = getActivity();

        /**
         * Mirrors AddWatchToFavorites: 0 on success, 1 after an SQLException, with the message in
         * mError.
         */
        @Override
        protected Integer doInBackground(Watch... watches)
        {
            Integer result = 0;
            mWatch = watches[0];
            try
            {
                OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(mContext);
                dbHelper.openDataBase();
                dbHelper.deleteWatchFromFavorite(mWatch);

                dbHelper.close();
            }
            catch (SQLException sqle)
            {
                mError = sqle.getMessage();
                result = 1;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            switch (result)
            {
                case 0:

                    if(favoriteWatchList != null)
                    {
                        // The break after removal is needed: changing the list during a for-each
                        // would make the next step of the iteration throw
                        // ConcurrentModificationException.
                        for(Watch watch : favoriteWatchList)
                        {
                            if(watch.getWatch_uid().equalsIgnoreCase(mWatch.getWatch_uid()))
                            {
                                favoriteWatchList.remove(watch);
                                adapter.setFavoriteWatchList(favoriteWatchList);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    // In favorites mode the pager holds the favorites themselves, so it is rebuilt
                    // from a fresh load; if that load is empty, the loader navigates away.
                    if(getFavoritePosition() != -1)
                    {
                        firstFavoriteLoading = true;
                        FavoritesWatchesDataLoader loader = new FavoritesWatchesDataLoader();
                        loader.execute();
                    }

                    if(NewWatchDetailsFragment.this.getActivity() != null)
                    {
                        ((NavigationActivity) getActivity()).refreshNavigationDrawerAdapter();
                    }

                    break;
                case 1:
                    Log.e("dbHelper ERROR :", mError + "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the collection-mode pager: the lists and the adapter are made in the background, and
     * onPostExecute sets the header and attaches the adapter.
     */
    private class WatchDetailsDataLoader extends AsyncTask<Integer, WatchesDetailsPageControllerAdapter, Integer>
    {
        @Override
        protected Integer doInBackground(Integer... integers)
        {
            // Stays 1 unless the adapter gets built; a missing activity also leaves it at 1.
            int result = 1;

            if(NewWatchDetailsFragment.this.getActivity() != null)
            {
                try
                {
                    OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(getActivity());
                    dbHelper.openDataBase();
                    // Source order: sub-sub-collection uid if non-zero, else sub-collection uid if
                    // non-zero, else watch reference; for example 0 and 7 load sub-collection 7.
                    if(getSubSubCollectionUid() != 0)
                    {
                        watchesList = getWatchesWithSubSubCollectionUid(getSubSubCollectionUid(), dbHelper);
                    }
                    else if(getSubCollectionUid() != 0)
                    {
                        watchesList = getWatchesWithSubCollectionUid(getSubCollectionUid(), dbHelper);
                    }
                    else
                    {
                        watchesList = getWatchesWithWatchReference(getWatchReference(), dbHelper);
                    }

                    for(Watch watch : watchesList)
                    {
                        // Highlights are looked up by the numeric watch_id here, while the
                        // favorites loader parses watch_uid.
                        watch.setHighlights(dbHelper.getHighlightsForWatchId(watch.getWatch_id()));
                    }

                    // Favorites come from the same open database, so the new adapter knows them
                    // from the start.
                    favoriteWatchList = dbHelper.getAllFavoriteWatch();
                    dbHelper.close();
                }
                catch (SQLException sqle)
                {
                    // Returns before building the adapter, so the adapter field keeps its earlier
                    // value.
                    return 1;
                }
                // Built here, off the UI thread, and only attached to the pager in onPostExecute.
                adapter = new WatchesDetailsPageControllerAdapter(getActivity(), watchesList, NewWatchDetailsFragment.this);
                if(favoriteWatchList != null)
                {
                    adapter.setFavoriteWatchList(favoriteWatchList);
                }
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer aInteger)
        {
            // The fragment may have left its activity, and its pager, while the task ran.
            if(getActivity() == null)
            {
                return;
            }
            if(watchesList != null && watchesList.size() > 0)
            {
                View menuView = NewWatchDetailsFragment.this.getActivity().getActionBar().getCustomView();
                ImageView applicationLogo = (ImageView) menuView.findViewById(R.id.application_logo);
                TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
                // The header prefers the sub-sub-collection name and uses the sub-collection name
                // when that is empty.
                if(watchesList.get(0).getSubsubcollection_name().isEmpty())
                {
                    applicationSection.setText(watchesList.get(0).getSubcollection_name());
                }
                else
                {
                    applicationSection.setText(watchesList.get(0).getSubsubcollection_name());
                }
                applicationLogo.setVisibility(View.GONE);
                applicationSection.setVisibility(View.VISIBLE);
            }
            // Attaches whatever adapter the background step left, including when the list is
            // empty.
            mPager.setAdapter(adapter);
        }
    }
}
