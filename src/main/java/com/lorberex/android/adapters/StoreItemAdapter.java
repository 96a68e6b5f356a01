/*
 * Shows a growing list of Store objects in a ListView, one row per store. The first line gives the
 * distance to one decimal place followed by " km", and the second gives the name plus the postal
 * code when there is one. Stores arrive one at a time through addItem, which tells the list to
 * refresh. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.Store;

import java.util.ArrayList;

public class StoreItemAdapter extends BaseAdapter {

	/**
	 * Set only when the constructor receives a non-null Context; getView inflates through it.
	 */
	private LayoutInflater mInflater;
	private ArrayList<Store> storeArrayList;
	/**
	 * Bold is used for the detail line and regular for the distance line.
	 */
	private Typeface boldFont;
	private Typeface regularFont;
	
	public StoreItemAdapter(Context context) {
		super();

		// With a null Context, the inflater and fonts stay null, but the list is still created
		// below.
		if (context != null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Bold.ttf");
			regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Regular.ttf");
		}

		// Created regardless of the Context, so addItem and getCount work from the start.
		storeArrayList = new ArrayList<Store>();
	}

	public void addItem(final Store item) {
		storeArrayList.add(item);
		// Refreshes after every add, so adding n stores triggers n refreshes.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return storeArrayList.size();
	}

	@Override
	public Store getItem(int position) {
		return storeArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// store.
		return position;
	}
	
	/**
	 * Holds the two TextViews of a row so a recycled row skips findViewById; it travels with the
	 * row as its tag.
	 */
	static class ViewHolder {
		
		TextView title;
		TextView detail;
	}

	static class FirstViewHolder {
		
		TextView storeDistance;
		TextView storeAddress;
		TextView storePhone;
		TextView storeFax;
		TextView storeOpening;
		ImageView storeImage;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Store currentRowStore;
		ViewHolder viewHolder;

		if (convertView == null) {
			
			// Inflated with a null parent and tagged with a fresh holder; only rows made here
			// carry a ViewHolder tag.
			convertView = mInflater.inflate(R.layout.list_view_cell_store_locator, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.description);
			
			convertView.setTag(viewHolder);
		} else {
			// A recycled row brings back the holder set when it was first inflated.
			viewHolder = (StoreItemAdapter.ViewHolder) convertView.getTag();
		}
		currentRowStore = storeArrayList.get(position);
		
		// The holder is null only if a recycled row had no tag, and such a row is returned without
		// binding.
		if(viewHolder != null) {
			
			// The value is rounded to one decimal using the default locale, so 2.345 shows as "2.3
			// km", or "2,3 km" where a comma is the decimal separator.
			viewHolder.title.setText(String.format("%.1f", currentRowStore.getStoreDistance()) + " km");
			viewHolder.title.setTypeface(regularFont);
			
			String detailCell;
			
			// A store with postal code "1000" and name "Central" reads "Central, 1000"; a null
			// postal code leaves only the name.
			if(currentRowStore.getStorePostalCode() != null) {
				
				detailCell = currentRowStore.getStoreName() + ", " + currentRowStore.getStorePostalCode();
			}
			else {
				
				detailCell = currentRowStore.getStoreName();
			}
			
			viewHolder.detail.setText(detailCell);
			// Fonts are set on every bind because a recycled row could have been styled elsewhere.
			viewHolder.detail.setTypeface(boldFont);
		}
		
		return convertView;
	}
}
