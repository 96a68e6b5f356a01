/*
 * Shows the sub-sub-collections of one sub-collection as a list of cells, each with a name, a
 * count of its watches and a thumbnail of its first watch. The arguments give the sub-collection
 * uid and the action-bar title. onCreateView reads the parent sub-collection on the main thread
 * and may set the activity's navigationPosition. onActivityCreated sets the action bar and starts
 * a background loader that queries the database, builds listItem and the adapter, then installs
 * the adapter on the main thread. A click opens NewWatchDetailsFragment for the row at that
 * position.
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

public class SubSubCollectionListFragment extends ListFragment {

	public static final String TAG = "SubSubCollectionFragment";
	
	/**
	 * Filled by the loader in the same order as listItem, so a clicked list position indexes both.
	 */
	private List<SubSubCollection> subSubCollectionsList;
	/**
	 * Created empty in onCreateView and appended to by the loader, one cell per
	 * sub-sub-collection.
	 */
	private List<CellObject> listItem;
	private ListViewNormalAdapter adapterList;
	
	private Typeface boldFont;
	/**
	 * The activity, kept for the loader's work: getActivity() is null once the fragment has left
	 * it, and the loader may still be running then.
	 */
	private Context context;
	
	/**
	 * Navigation positions handed to NavigationActivity; what each one selects is decided by that
	 * activity.
	 */
	public static final int SUB_COLLECTION_POSITION = 11;
	public static final int WATCH_DETAILS_POSITION = 13;
	
	/**
	 * Falls back to 0 when the argument is missing.
	 */
	public long getSubCollectionUid() {
		return getArguments().getLong("sub_collection_uid", 0);
	}
	
	public String getTitleHeader() {
		return getArguments().getString("title_header", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_sub_collection_fragment, container, false);
		
		context = getActivity();
		// Loaded here so the font is ready before onActivityCreated and the loader apply it.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		
		listItem = new ArrayList<CellObject>();
		
		// Runs two database reads on the main thread before the view is returned.
		SubCollection subCollection = getSubCollectionForSubCollectionUid(getSubCollectionUid());
		
		//check uid subcollection, if have only one subcollection the listview displayed would be the parent list view
		List<SubCollection> subCollectionList = getSubCollectionsForCollection(subCollection.getCollection_uid());
		
		// Both 0 and 1 sub-collections in the parent collection trigger this; a collection with 2
		// sub-collections leaves navigationPosition unchanged.
		if (subCollectionList.size()<=1) {
			//same as clicking on a tab, display the SubListView
			((NavigationActivity)getActivity()).navigationPosition = SUB_COLLECTION_POSITION;
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);
		View menuView = getActivity().getActionBar().getCustomView();

		ImageView applicationLogo = (ImageView)menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
		
		applicationSection.setText(getTitleHeader());
		applicationSection.setTypeface(boldFont);
		
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);
		
		// The loader must start after onCreateView, which creates listItem and sets the context
		// and boldFont that it uses.
		SubSubCollectionDataLoader subSubCollectionDataLoader = new SubSubCollectionDataLoader();
		subSubCollectionDataLoader.execute();
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Each query helper opens its own database helper and closes it after a single read; an
	 * SQLException on open is only logged, and the query still runs.
	 */
	private List<SubSubCollection> getSubSubCollections () {
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(context);
		try {
			dbHelper.openDataBase();
		} catch (SQLException e) {
			Log.e("dbHelper ERROR :", e.getMessage());
		}

		List<SubSubCollection> subSubCollectionList = dbHelper.getSubSubCollectionsForSubCollection(getSubCollectionUid());
		dbHelper.close();

		return subSubCollectionList;

	}
	
	private List<Watch> getWatches (long subSubCollectionUid) {
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(context);
		try {
			dbHelper.openDataBase();
		} catch (SQLException e) {
			Log.e("dbHelper ERROR :", e.getMessage());
		}

		List<Watch> watchesList = dbHelper.getWatchesFromSubSubCollection(subSubCollectionUid);
		dbHelper.close();

		return watchesList;

	}
	
	/**
	 * Uses getActivity() rather than context; it is called only from onCreateView, while the
	 * fragment is attached.
	 */
	private List<SubCollection> getSubCollectionsForCollection (long collectionUid) {
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(getActivity());
		try {
			dbHelper.openDataBase();
		} catch (SQLException e) {
			Log.e("dbHelper ERROR :", e.getMessage());
		}

		List<SubCollection> subCollectionList = dbHelper.getSubCollectionFromCollection(collectionUid);
		dbHelper.close();

		return subCollectionList;

	}
	
	private SubCollection getSubCollectionForSubCollectionUid (long subCollectionUid) {
		OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(getActivity());
		try {
			dbHelper.openDataBase();
		} catch (SQLException e) {
			Log.e("dbHelper ERROR :", e.getMessage());
		}

		List<SubCollection> subCollectionList = dbHelper.getSubCollectionFromSubCollectionUid(subCollectionUid);
		dbHelper.close();

		// Returns the first matching row; the uid must match at least one row.
		return subCollectionList.get(0);

	}
	
	private class SubSubCollectionDataLoader extends AsyncTask<Object, ListViewNormalAdapter, ListViewNormalAdapter> {

		@Override
		protected ListViewNormalAdapter doInBackground(Object... params) {
			
			// Runs off the main thread and writes the fragment's fields, which onPostExecute then
			// reads.
			subSubCollectionsList = getSubSubCollections();
			initListItemWithListSubSubCollection(subSubCollectionsList);

			adapterList = new ListViewNormalAdapter(context, listItem);
			adapterList.setTitleFont(boldFont);
			adapterList.setDescriptionFont(boldFont);
			
			return adapterList;
		}
		
		@Override
		protected void onPostExecute(ListViewNormalAdapter adapterList) {
			// Ignores its argument and installs the adapterList field, the same object that
			// doInBackground returned.
			refreshSubSubCollectionListView();
		}
		
	}
	
	private void initListItemWithListSubSubCollection (List<SubSubCollection> subSubCollectionList) {
		
		for (SubSubCollection subSubCollection : subSubCollectionList) {
			
			// Adds one query per sub-sub-collection, so n rows cost n + 1 database opens in the
			// loader.
			List<Watch> watchesList = getWatches(subSubCollection.getSub_sub_collection_uid());
			
			// get image from res
			String fileName = watchesList.get(0).getImage_thumb().substring(0,
					watchesList.get(0).getImage_thumb().lastIndexOf('.'));
			// getIdentifier returns 0 when no drawable has that name.
			int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
			Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), resId);

			// The description is the watch count, so 3 watches give '3 models'.
			listItem.add(new CellObject(subSubCollection.getName(), watchesList.size()+" models", thumbnail));
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position maps straight into subSubCollectionsList because listItem was built from it
		// in order.
		SubSubCollection selectedSubSubCollection = subSubCollectionsList.get(position);
		
		NewWatchDetailsFragment watchDetailsFragment = new NewWatchDetailsFragment();
		Bundle args = new Bundle();
		// sub_collection_uid and title_header are the same keys this fragment reads from its own
		// arguments.
		args.putLong("sub_collection_uid", selectedSubSubCollection.getSub_collection_uid());
		args.putLong("sub_sub_collection_uid", selectedSubSubCollection.getSub_sub_collection_uid());
		args.putString("title_header", selectedSubSubCollection.getName());
		watchDetailsFragment.setArguments(args);
		
		((NavigationActivity)getActivity()).selectedSubSubCollection = selectedSubSubCollection;
		
		//load NewWatchDetailsFragment
		((NavigationActivity)getActivity()).replaceCurrentFragmentWithFragment(watchDetailsFragment,WATCH_DETAILS_POSITION);
	}
	
	private void refreshSubSubCollectionListView() {
		setListAdapter(adapterList);
	}
	
}
