/*
 * Lists the sub collections of one collection, read from the local SQLite database. onCreateView
 * saves the activity as context, loads the bold font and creates listItem. onActivityCreated sets
 * the action bar title and starts a background loader, which reads the sub collections, builds one
 * row per sub collection with a thumbnail and a count line, and creates the adapter; onPostExecute
 * then installs it. A click finds the sub collection at that position and opens either a sub-sub
 * collection list or the watch details.
 */
package com.lorberex.android.ui;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.lorberex.android.R;
import com.lorberex.android.adapters.ListViewNormalAdapter;
import com.lorberex.android.objects.SubCollection;
import com.lorberex.android.objects.SubSubCollection;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;
import com.lorberex.android.utils.CellObject;

import java.util.ArrayList;
import java.util.List;

public class SubCollectionListFragment extends ListFragment {
	public static final String TAG = "SubCollectionFragment";
	/**
	 * Passed to replaceCurrentFragmentWithFragment for both click destinations, the sub-sub list
	 * and the watch details.
	 */
	public static final int SUB_SUB_COLLECTION_POSITION = 12;
	/**
	 * Holds one row per sub collection, in the same order as subCollectionList; onListItemClick
	 * relies on the two lists matching index for index.
	 */
	private List<CellObject> listItem;
	private ListViewNormalAdapter adapterList;
	private List<SubCollection> subCollectionList;
	private Typeface boldFont;
	/**
	 * The activity, kept for the loader's work: getActivity() is null once the fragment has left
	 * it, and the loader may still be running then.
	 */
	private Context context;
	
	// Getters
	public long getCollectionUid() {
		// Falls back to 0 when the argument is missing.
		return this.getArguments().getLong("collection_uid", 0);
	}

	public String getTitleHeader() {
		// Falls back to an empty title when the argument is missing.
		return this.getArguments().getString("title_header", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_collection_fragment, container, false);
		// Context, font and list are set here before onActivityCreated uses the font and the loader
		// fills the list.
		this.context = this.getActivity();
		this.boldFont = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		this.listItem = new ArrayList<CellObject>();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);

		// Customize action bar
		View menuView =   this.getActivity().getActionBar().getCustomView();
		ImageView applicationLogo = (ImageView) menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) menuView.findViewById(R.id.application_section);
		applicationSection.setText(this.getTitleHeader());
		applicationSection.setTypeface(this.boldFont);
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);

		// Retrieve sub collections
		SubCollectionDataLoader subCollectionDataLoader = new SubCollectionDataLoader();
		// The loader uses the saved context rather than getActivity(), so its database and
		// resource work does not depend on the fragment still being attached.
		subCollectionDataLoader.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// PRIVATE CLASS
	private class SubCollectionDataLoader extends AsyncTask<Object, ListViewNormalAdapter, ListViewNormalAdapter> {

		@Override
		protected ListViewNormalAdapter doInBackground(Object... params) {
			// get from database
			SubCollectionListFragment.this.subCollectionList = SubCollectionListFragment.this.getSubCollections();
			SubCollectionListFragment.this.initListItemWithListSubCollection(SubCollectionListFragment.this.subCollectionList);

			// init adapter
			SubCollectionListFragment.this.adapterList = new ListViewNormalAdapter(SubCollectionListFragment.this.context, SubCollectionListFragment.this.listItem);
			SubCollectionListFragment.this.adapterList.setTitleFont(SubCollectionListFragment.this.boldFont);
			SubCollectionListFragment.this.adapterList.setDescriptionFont(SubCollectionListFragment.this.boldFont);
			// onPostExecute ignores this return value and installs the adapterList field, which
			// holds the same adapter.
			return SubCollectionListFragment.this.adapterList;
		}

		@Override
		protected void onPostExecute(ListViewNormalAdapter adapterList) {
			SubCollectionListFragment.this.refreshSubCollectionListView();
		}
	}

	/**
	 * Each of the three readers opens its own helper, reads, and closes it. A SQLException on open
	 * is only logged, and the read still runs.
	 */
	private List<SubCollection> getSubCollections() {
		// INIT DATABASE
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(this.context);
		try {
			dbHelper.openDataBase();
		}catch(SQLException sqle){
			Log.e("dbHelper ERROR :", sqle.getMessage());
		}

		// READ
		List<SubCollection> subCollectionList = dbHelper.getSubCollectionFromCollection(this.getCollectionUid());

		// CLOSE DATABASE
		dbHelper.close();

		return subCollectionList;
	}

	private List<Watch> getWatches(long subCollectionUid) {
		// INIT DATABASE
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(this.context);
		try {
			dbHelper.openDataBase();
		}catch(SQLException sqle){
			Log.e("dbHelper ERROR :", sqle.getMessage());
		}

		// READ
		List<Watch> watchesList = dbHelper.getWatchesFromSubCollection(subCollectionUid);

		// CLOSE DATABASE
		dbHelper.close();

		return watchesList;
	}

	private List<SubSubCollection> getSubSubCollectionsForSubCollection(long subCollectionUid) {
		// INIT DATABASE
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(this.context);
		try {
			dbHelper.openDataBase();
		}catch(SQLException sqle){
			Log.e("dbHelper ERROR :", sqle.getMessage());
		}

		// READ
		List<SubSubCollection> subSubCollectionList = dbHelper.getSubSubCollectionsForSubCollection(subCollectionUid);

		// CLOSE DATABASE
		dbHelper.close();

		return subSubCollectionList;
	}

	private void initListItemWithListSubCollection(List<SubCollection> subCollectionsList) {
		List<Watch> watchesList = null;
		List<SubSubCollection> subSubCollectionList = null;

		for (SubCollection subCollection : subCollectionsList) {
			// Each sub collection needs two more database round trips, so for example 5 sub
			// collections mean 1 + 2×5 = 11 open and close cycles.
			watchesList = this.getWatches(subCollection.getSub_collection_uid());
			subSubCollectionList = this.getSubSubCollectionsForSubCollection(subCollection.getSub_collection_uid());

			// get resource image
			String fileName = subCollection.getImageThumb().substring(0, subCollection.getImageThumb().lastIndexOf('.'));
			// getIdentifier returns 0 when no drawable has that name.
			int resId= this.context.getResources().getIdentifier(fileName, "drawable", this.context.getPackageName());
			Bitmap thumbnail = BitmapFactory.decodeResource(this.context.getResources(), resId);

			// More than 1 sub sub collection: show their count, otherwise the model count
			if (subSubCollectionList.size()>1) {
				this.listItem.add(new CellObject(subCollection.getName(), subSubCollectionList.size()+" subcollections", thumbnail));
			}else {
				this.listItem.add(new CellObject(subCollection.getName(), watchesList.size()+" models", thumbnail));
			}
		}
	}

	private void refreshSubCollectionListView() {
		this.setListAdapter(this.adapterList);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes subCollectionList directly, because listItem was built from it in
		// the same order.
		SubCollection selectedSubCollection = this.subCollectionList.get(position);
		// Queried again on each click, so the destination follows the current database contents
		// rather than the label shown in the row.
		List<SubSubCollection> subSubCollectionList = this.getSubSubCollectionsForSubCollection(selectedSubCollection.getSub_collection_uid());

		// Go to sub sub collections if exists
		if (subSubCollectionList.size() >1) { // more than one
			// Go to sub sub collection
			SubSubCollectionListFragment subSubCollectionListFragment = new SubSubCollectionListFragment();
			Bundle args = new Bundle();
			// The sub-sub list fragment reads this key and title_header from its arguments.
			args.putLong("sub_collection_uid", selectedSubCollection.getSub_collection_uid());
			args.putString("title_header", selectedSubCollection.getName());
			subSubCollectionListFragment.setArguments(args);
			((NavigationActivity)this.getActivity()).selectedSubCollection = selectedSubCollection;
			((NavigationActivity)this.getActivity()).replaceCurrentFragmentWithFragment(subSubCollectionListFragment, SubCollectionListFragment.SUB_SUB_COLLECTION_POSITION);
		}else {
			// Go to watch details
			NewWatchDetailsFragment watchDetailsFragment = new NewWatchDetailsFragment();
			Bundle args = new Bundle();
			args.putLong("sub_collection_uid", selectedSubCollection.getSub_collection_uid());
			// 0 is passed because no sub-sub collection level is chosen on this path.
			args.putLong("sub_sub_collection_uid", 0);
			args.putString("title_header", selectedSubCollection.getName());
			watchDetailsFragment.setArguments(args);
			((NavigationActivity)this.getActivity()).selectedSubCollection = selectedSubCollection;
			((NavigationActivity)this.getActivity()).replaceCurrentFragmentWithFragment(watchDetailsFragment, SubCollectionListFragment.SUB_SUB_COLLECTION_POSITION);
		}
	}
}
