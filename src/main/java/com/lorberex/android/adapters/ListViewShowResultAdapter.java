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
import com.lorberex.android.objects.Watch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for watch results. Items stay in insertion order until one of the sort methods runs.
 */
public class ListViewShowResultAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Watch> watchArrayList;
	private Context context;
	private Typeface boldFont;
	private Typeface regularFont;

	static class ViewHolder {
		TextView title;
		TextView detail;
		ImageView image;
	}

	public ListViewShowResultAdapter(final Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.watchArrayList = new ArrayList<Watch>();
		// Both fonts are loaded from assets once per adapter rather than for each row.
		// createFromAsset throws if a font file is not in assets.
		this.boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OmegaCT-Bold.ttf");
		this.regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OmegaCT-Regular.ttf");
		this.context = context;
	}

	/**
	 * Every add notifies the list, so adding n items one by one sends n change notifications.
	 */
	public void addItem(final Watch watch) {
		this.watchArrayList.add(watch);
		notifyDataSetChanged();
	}

	/**
	 * Final order is collection, then sub-collection, then sub-sub-collection, all ascending, with
	 * higher flagship first among full ties. This works because Collections.sort is stable, so
	 * each later pass keeps earlier orderings among equal keys. The name getters must not return
	 * null, or compareTo throws.
	 */
	public void sortByCollection() {

		// Sorts are stable, so the last one applied is the primary key.

		// First order by Flagship DESC
		Collections.sort(this.watchArrayList, new Comparator<Watch>() {
			@Override
			public int compare(final Watch w1, final Watch w2) {
				// Higher flagship comes first, e.g. 2 before 1 before 0.
				return (w1.getFlagship() > w2.getFlagship()) ? -1
						: (w1.getFlagship() < w2.getFlagship()) ? 1 : 0;
			}
		});

		// Then order by Sub-sub collection name ASC
		Collections.sort(this.watchArrayList, new Comparator<Watch>() {
			@Override
			public int compare(final Watch w1, final Watch w2) {
				return w1.getSubsubcollection_name().compareTo(
						w2.getSubsubcollection_name());
			}
		});

		// Then order by Sub-collection name ASC
		Collections.sort(this.watchArrayList, new Comparator<Watch>() {
			@Override
			public int compare(final Watch w1, final Watch w2) {
				return w1.getSubcollection_name().compareTo(
						w2.getSubcollection_name());
			}
		});

		// Then order by collection name ASC
		Collections.sort(this.watchArrayList, new Comparator<Watch>() {
			@Override
			public int compare(final Watch w1, final Watch w2) {
				return w1.getCollection_name().compareTo(w2.getCollection_name());
			}
		});

		notifyDataSetChanged();
	}

	/**
	 * Final order is flagship descending, with ties ordered by watch_status ascending.
	 */
	public void sortByDate() {

		// First order by watch_status ASC
		Collections.sort(this.watchArrayList, new Comparator<Watch>() {
			@Override
			public int compare(final Watch w1, final Watch w2) {
				return w1.getWatch_status().compareTo(w2.getWatch_status());
			}
		});

		// Then order by Flagship DESC
		Collections.sort(this.watchArrayList, new Comparator<Watch>() {
			@Override
			public int compare(final Watch w1, final Watch w2) {
				return (w1.getFlagship() > w2.getFlagship()) ? -1
						: (w1.getFlagship() < w2.getFlagship()) ? 1 : 0;
			}
		});

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.watchArrayList.size();
	}

	@Override
	public Watch getItem(final int position) {
		return this.watchArrayList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so an item's id changes after a sort.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When the view is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the view supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.list_view_cell_show_result, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.description_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.detail = (TextView) convertView
					.findViewById(R.id.description);

			// Bind the data efficiently with the holder.
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		final Watch watch = this.watchArrayList.get(position);

		// The title reads "<case> on <bracelet>", and the detail joins sub-collection and
		// sub-sub-collection with a space.
		holder.title.setText(new StringBuilder().append(watch.getCase_name())
				.append(" on ").append(watch.getBracelet_name()).toString());
		holder.title.setTypeface(this.boldFont);

		holder.detail
				.setText(new StringBuilder()
						.append(watch.getSubcollection_name()).append(" ")
						.append(watch.getSubsubcollection_name()).toString());
		holder.detail.setTypeface(this.regularFont);

		// The thumbnail is looked up as a drawable named after the file
		// without its extension.
		final String imageName = watch.getImage_thumb();
		// A non-empty thumbnail name must contain a dot, or lastIndexOf returns -1 and substring
		// throws. For example, "abc.png" looks up the drawable "abc". getIdentifier returns 0 when
		// no drawable matches.
		if (imageName.length() > 0) {
			final String fileName = imageName.substring(0,
					imageName.lastIndexOf('.'));
			final int resID = this.context.getResources().getIdentifier(
					fileName, "drawable", this.context.getPackageName());
			holder.image.setImageResource(resID);
		} else {
			// A recycled row would otherwise keep the thumbnail of the watch it showed before.
			holder.image.setImageDrawable(null);
		}

		return convertView;
	}
}
