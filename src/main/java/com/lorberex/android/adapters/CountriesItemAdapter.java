package com.lorberex.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.Country;

import java.util.List;

/**
 * Adapter for an alphabetical list of countries that shows a letter header above the first country
 * of each initial.
 */
public class CountriesItemAdapter extends ArrayAdapter<Country> {

	private List<Country> countriesList;
	private Context context;
	private Typeface titleFont;
	private float titleSize = 0f;

	public static class ViewHolder {
		public TextView titleCell;
		private LinearLayout header;
		private View cellSeparator;
	}

	public CountriesItemAdapter(final Context c, final int textViewResourceId,
			final List<Country> countries) {
		super(c, textViewResourceId, countries);
		this.countriesList = countries;
		this.context = c;
	}

	public void setTitleFont(final Typeface titleFont) {
		this.titleFont = titleFont;
	}

	public Typeface getTitleFont() {
		return this.titleFont;
	}

	public void setTitleSize(final float titleSize) {
		this.titleSize = titleSize;
	}

	public float getTitleSize() {
		return this.titleSize;
	}

	@Override
	public int getCount() {
		return this.countriesList.size();
	}

	/**
	 * The header's and the separator's visibility are set on every bind, because a recycled row
	 * may still carry the previous country's.
	 */
	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When the view is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the view supplied
		// by ListView is null.
		if (v == null) {
			final LayoutInflater vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_view_cell_stores, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.header = (LinearLayout) v.findViewById(R.id.section);
			holder.titleCell = (TextView) v.findViewById(R.id.title);
			holder.cellSeparator = v.findViewById(R.id.cellSeparator);

			// Font and size are applied only when a row is first inflated, so setTitleFont and
			// setTitleSize must be called before the list draws its first rows.
			holder.titleCell.setTypeface(this.titleFont);
			holder.titleCell.setTextSize(this.titleSize);

			// Bind the data efficiently with the holder.
			v.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) v.getTag();
		}

		// Bind the data efficiently with the holder.
		final Country country = getItem(position);

		if (country != null) {
			// Country names must be non-empty, since charAt(0) throws on an empty name. Initials
			// are upper-cased before comparing, so "austria" and "Australia" share a section.
			final char firstChar = country.getName().toUpperCase().charAt(0);

			// The first and last rows keep the separator of a newly inflated row.
			holder.cellSeparator.setVisibility(View.VISIBLE);

			// The first row always opens a section.
			if (position == 0) {
				setSection(holder.header, country.getName());
			} else {
				final String preLabel = getItem(position - 1).getName();
				String postLabel = null;
				char postFirstChar = 0;
				// The last row has no following item, so postLabel stays null there.
				if ((position + 1) < getCount()) {
					postLabel = getItem(position + 1).getName();
					postFirstChar = postLabel.toUpperCase().charAt(0);
				}

				// Does the post item start with the same letter as the current
				// one?
				// If it does, we don't want it to be separated
				if (postLabel != null) {
					if (firstChar != postFirstChar) {
						holder.cellSeparator.setVisibility(View.GONE);
					} else {
						holder.cellSeparator.setVisibility(View.VISIBLE);
					}
				}

				// Is the current item the first one to start with that letter?
				final char preFirstChar = preLabel.toUpperCase().charAt(0);
				// For example, "Chile" after "Canada" gets no header, while "Denmark" after
				// "Chile" opens a "D" section.
				if (firstChar != preFirstChar) {
					setSection(holder.header, country.getName());
				} else {
					holder.header.setVisibility(View.GONE);
				}
			}
			holder.titleCell.setText(country.getName());
		}
		return v;
	}

	/**
	 * Shows the header with label's upper-cased first character, so "japan" gives "J".
	 */
	private void setSection(final LinearLayout header, final String label) {
		final TextView text = (TextView) header
				.findViewById(R.id.sectionTextView);

		text.setTextColor(this.context.getResources().getColor(
				R.color.default_omega));
		text.setTypeface(this.titleFont);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setText(label.substring(0, 1).toUpperCase());
		header.setVisibility(View.VISIBLE);
	}
}
