/*
 * Lists every collection stored in the SQLite database and opens the next level when one is
 * tapped. onActivityCreated sets the action bar title and starts an AsyncTask. In the background
 * the task reads the collections, turns each name into a CellObject and builds the adapter;
 * onPostExecute then installs that adapter on the main thread. A tap maps the row position back to
 * collectionList by index. It then queries that collection's sub collections on the main thread
 * and replaces the current fragment. When there is exactly one sub collection it goes straight to
 * its sub-sub list; otherwise it shows the sub collection list.
 */
package com.lorberex.android.ui;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.ListViewRoundedAdapter;
import com.lorberex.android.objects.Collection;
import com.lorberex.android.objects.SubCollection;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;
import com.lorberex.android.utils.CellObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionFragment extends ListFragment {

    public static final String TAG = "CollectionFragment";
    /**
     * Both tap branches pass this value to replaceCurrentFragmentWithFragment.
     */
    public static final int SUB_COLLECTION_POSITION = 11;
    /**
     * Filled by the background task. Row i of the list corresponds to entry i here.
     */
    private List<Collection> collectionList;
    private List<CellObject> listItem;
    private Typeface boldFont;
    /**
     * The activity, kept for the loader's work: getActivity() is null once the fragment has left
     * it, and the loader may still be running then.
     */
    private Context context;

    private ListViewRoundedAdapter adapterList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.collection_fragment, container, false);

        this.context = this.getActivity();
        this.boldFont = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");

        // Each new view gets an empty list. onCreateView runs before onActivityCreated starts the
        // loader, so rows are appended only once per view.
        listItem = new ArrayList<CellObject>();
        return root;
    }

    private List<Collection> getCollections() {
        // Runs on the AsyncTask's worker thread, which is why it uses the stored context.
        OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(this.context);
        try {
            dbHelper.openDataBase();
        } catch (SQLException e) {
            Log.e("dbHelper ERROR :", e.getMessage());
        }
        List<Collection> list = dbHelper.getAllCollection();
        dbHelper.close();

        return list;
    }

    /**
     * Appends one cell per collection in the same order. For example, collections [A, B] give
     * cells "A" and "B", so tapping row 1 resolves to B.
     */
    private void initListItemWithListCollection(List<Collection> collectionList) {
        for (int i = 0; i < collectionList.size(); i++) {
            CellObject cell = new CellObject(collectionList.get(i).getName());
            listItem.add(cell);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // We have a menu item to show in action bar.
        setHasOptionsMenu(true);

        // Relies on the activity's action bar having a custom view that contains these two ids.
        // The logo is hidden and the title text is shown in its place.
        View customView = this.getActivity().getActionBar().getCustomView();
        ImageView image = (ImageView) customView.findViewById(R.id.application_logo);
        TextView title = (TextView) customView.findViewById(R.id.application_section);
        title.setText("Collection");
        title.setTypeface(this.boldFont);
        image.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);

        CollectionDataLoader collectionDataLoader = new CollectionDataLoader();
        collectionDataLoader.execute();
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it; the progress type is
     * never published.
     */
    private class CollectionDataLoader extends AsyncTask<Object, ListViewRoundedAdapter, ListViewRoundedAdapter> {

        @Override
        protected ListViewRoundedAdapter doInBackground(Object... arg0) {

            // Stored in the field so onListItemClick can use it later. Rows exist only after the
            // adapter is set, and that happens after this assignment.
            collectionList = getCollections();

            initListItemWithListCollection(collectionList);

            // Built on the worker thread but attached to the list only in onPostExecute.
            adapterList = new ListViewRoundedAdapter(context, listItem);
            adapterList.setTitleFont(boldFont);
            // return row layout adapter
            return adapterList;
        }

        @Override
        protected void onPostExecute(ListViewRoundedAdapter listAdapter){
            // Sets the adapterList field, which is the same object that doInBackground returned.
            refreshCollectionsListView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // log event
        FlurryAgent.logEvent(this.getResources().getString(R.string.VIEW_COLLECTION_HOME_EVENT));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_navigation, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    private void refreshCollectionsListView() {
        // Must run on the main thread because it changes the ListView.
        setListAdapter(this.adapterList);
    }

    /**
     * @return the list of subCollection object for a uid collection in the database
     */
    private List<SubCollection> getSubCollectionsForCollection(long uid) {
        // Called from the tap handler on the main thread, where getActivity() is still attached.
        OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(this.getActivity());
        try {
            dbHelper.openDataBase();
        } catch (SQLException e) {
            Log.e("dbHelper ERROR :", e.getMessage());
        }
        List<SubCollection> list = dbHelper.getSubCollectionFromCollection(uid);
        dbHelper.close();

        return list;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Position indexes collectionList directly; this works because both lists were built in
        // the same order.
        Collection collection = collectionList.get(position);

        // Logging de l'event du screen
        HashMap<String, String> collectionNameMap = new HashMap<String, String>();
        // The empty-string prefix turns a null name into the text "null" instead of a null map
        // value.
        collectionNameMap.put("COLLECTION", "" + collection.getName());
        FlurryAgent.logEvent(this.getResources().getString(R.string.VIEW_COLLECTION_EVENT), collectionNameMap);

        List<SubCollection> subCollectionList = getSubCollectionsForCollection(collection.getUid());

        // A single sub collection opens directly. Any other count shows the list, an empty one
        // for a collection without sub collections.
        if (subCollectionList.size() != 1) {
            // Loads a new fragment with the list of subcollections

            SubCollectionListFragment subcollectionListFragment = new SubCollectionListFragment();

            // The sub collection list receives the collection's uid and name. The same collection
            // is also recorded on the activity before the fragment swap.
            Bundle args = new Bundle();
            args.putLong("collection_uid", collection.getUid());
            args.putString("title_header", collection.getName());
            subcollectionListFragment.setArguments(args);

            ((NavigationActivity) this.getActivity()).selectedCollection = collection;
            ((NavigationActivity) this.getActivity()).replaceCurrentFragmentWithFragment(subcollectionListFragment,
                    CollectionFragment.SUB_COLLECTION_POSITION);
        } else {
            // Si il n'y a qu'une seule sous collection pas d'affichage de la liste de sous collection
            SubSubCollectionListFragment subSubCollectionListFragment = new SubSubCollectionListFragment();
            Bundle args = new Bundle();
            // This branch runs only when the size is exactly 1, so index 0 is the only entry. Its
            // uid is passed on, and the activity records it as the selected sub collection.
            args.putLong("sub_collection_uid", subCollectionList.get(0).getSub_collection_uid());
            args.putString("title_header", collection.getName());
            subSubCollectionListFragment.setArguments(args);

            ((NavigationActivity) this.getActivity()).selectedCollection = collection;
            ((NavigationActivity) this.getActivity()).selectedSubCollection = subCollectionList.get(0);
            ((NavigationActivity) this.getActivity()).replaceCurrentFragmentWithFragment(subSubCollectionListFragment,
                    CollectionFragment.SUB_COLLECTION_POSITION);
        }
    }
}
