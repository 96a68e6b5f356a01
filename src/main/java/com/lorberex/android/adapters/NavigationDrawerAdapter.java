/*
 * Fills the navigation drawer rows from a DrawerItem list. The row at activePosition gets its
 * active icon and the red color, and every other row gets its default icon and color. A
 * LoadFavoritesTask reads the favorite watches from the SQLite helper on a background thread, once
 * at construction and again on each notifyFavoritesChanged. It then calls notifyDataSetChanged so
 * that getView shows their count on the fifth row. watchesList is the state shared between that
 * task and getView.
 */
package com.lorberex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.DrawerItem;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.util.List;

/**
 * Adapter for the left drawer list
 * 
 */
public class NavigationDrawerAdapter extends ArrayAdapter<DrawerItem> {
	private List<DrawerItem>	drawerItemList;
	private List<Watch> watchesList;
	private int					layoutResID;
	private Context				context;
	/**
	 * This is the row drawn as active. setActivePosition only stores the value and does not redraw
	 * any row.
	 */
	private int activePosition = 0;

	public NavigationDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
		
		LoadFavoritesTask loadFavoritesTask = new LoadFavoritesTask ();
		loadFavoritesTask.execute ();

	}
	
	public void setActivePosition (int activePosition) {
		this.activePosition = activePosition;
	}
	
	public void notifyFavoritesChanged() {
		LoadFavoritesTask loadFavoritesTask = new LoadFavoritesTask ();
		loadFavoritesTask.execute ();
	}
	
	/**
	 * Load all favorites watches for display into navigation drawer
	 */
	private class LoadFavoritesTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected Integer doInBackground(Object... objects) {
			// load sqlite database
			OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper (context);
			
            try {
            	dbHelper.openDataBase ();
            	watchesList = dbHelper.getAllFavoriteWatch ();
            }
            catch (SQLException sqle) {
            }
            finally {
            	dbHelper.close ();
            }
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) { 
			// Runs on the UI thread, so getView runs again and reads the newly loaded watchesList.
			notifyDataSetChanged ();
			}
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DrawerItemHolder drawerHolder;
		
		if (view == null) {
			// The context must be an Activity for this cast to work.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.itemName = (TextView) view.findViewById(R.id.drawer_item_name);
			drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
			drawerHolder.nbFavorites = (TextView) view.findViewById(R.id.drawer_item_favorite);

			view.setTag(drawerHolder);
		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		DrawerItem dItem = drawerItemList.get(position);

		drawerHolder.itemName.setText(dItem.getItemName());
		// The count is cleared first because a recycled view may still show a count set for
		// another row.
		drawerHolder.nbFavorites.setText("");

		// Only row index 4 shows the count, and only when at least one favorite was loaded.
		if ((position == 4) && (watchesList != null) && (watchesList.size() > 0))
			drawerHolder.nbFavorites.setText("" + watchesList.size());

		if (activePosition == position) {
			drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getImgResIDActive()));
			drawerHolder.itemName.setTextColor(context.getResources().getColor(R.color.red_omega));
			drawerHolder.nbFavorites.setTextColor(context.getResources().getColor(R.color.red_omega));
		} else {
			drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getImgResID()));
			drawerHolder.itemName.setTextColor(context.getResources().getColor(R.color.default_omega));
			drawerHolder.nbFavorites.setTextColor(context.getResources().getColor(R.color.default_omega));
		}
		return view;

	}

	private static class DrawerItemHolder {
		TextView	itemName;
		ImageView	icon;
		TextView	nbFavorites;
	}

}
