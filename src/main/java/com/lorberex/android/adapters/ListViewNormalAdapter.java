/*
 * Supplies AbstractListAdapter with the layouts and field binding for a list of CellObject rows,
 * giving every row role the same layout. Each set hook writes one CellObject field into its view
 * and returns true only when that field is non-null. The title and description hooks also apply
 * the font and size held here. A setter affects only rows bound after it is called.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.utils.AbstractListAdapter;
import com.lorberex.android.utils.CellObject;

import java.util.List;

public class ListViewNormalAdapter extends AbstractListAdapter {

	/**
	 * Null means setTitle leaves whatever typeface the inflated layout gives the title.
	 */
	private Typeface titleFont;
	/**
	 * Zero, the default, makes setTitle skip setTextSize and keep the layout's size; any other
	 * value, such as 18f, is passed straight to setTextSize.
	 */
	private float titleSize = 0f;
	private Typeface descriptionFont;
	private float descriptionSize = 0f;

	public ListViewNormalAdapter(final Context context,
			final List<CellObject> listItem) {
		super(context, listItem);
	}

	public ListViewNormalAdapter(final Context context,
			final List<CellObject> listItem, final String providerListView) {
		super(context, listItem, providerListView);
	}

	/**
	 * The top, middle, bottom and single layout hooks all return one layout, so a row's role never
	 * changes how it looks in this adapter.
	 */
	@Override
	protected int getBottomLayoutId() {
		return R.layout.list_view_cell_title_description_icon_solo;
	}

	@Override
	protected int getMiddleLayoutId() {
		return R.layout.list_view_cell_title_description_icon_solo;
	}

	@Override
	protected int getSingleLayoutId() {
		return R.layout.list_view_cell_title_description_icon_solo;
	}

	@Override
	protected int getTopLayoutId() {
		return R.layout.list_view_cell_title_description_icon_solo;
	}

	@Override
	protected boolean setTitle(final TextView title, final Object obj) {
		// Stays false when the CellObject has no title, and then the view is not written at all.
		boolean ret = false;
		if (((CellObject) obj).getTitle() != null) {
			title.setText(((CellObject) obj).getTitle());
			// The font and size are checked one at a time, so setting only a size still keeps the
			// layout's typeface.
			if (this.titleFont != null) {
				title.setTypeface(this.titleFont);
			}
			if (this.titleSize != 0) {
				title.setTextSize(this.titleSize);
			}
			ret = true;
		}

		return ret;
	}

	@Override
	protected boolean setDescription(final TextView description,
			final Object obj) {
		boolean ret = false;
		// obj is cast to CellObject, so passing any other type throws ClassCastException.
		if (((CellObject) obj).getDescription() != null) {
			description.setText(((CellObject) obj).getDescription());
			if (this.descriptionFont != null) {
				description.setTypeface(this.descriptionFont);
			}
			if (this.descriptionSize != 0) {
				description.setTextSize(this.descriptionSize);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Always reports false and never writes the view, so this adapter shows no time text.
	 */
	@Override
	protected boolean setDescriptionTime(final TextView descriptionTime,
			final Object obj) {
		return false;
	}

	@Override
	protected boolean setDescriptionIcon(final ImageView descriptionIcon,
			final Object obj) {
		boolean ret = false;
		// With no icon bitmap the ImageView is left untouched and false is returned.
		if (((CellObject) obj).getDescriptionIcon() != null) {
			descriptionIcon
					.setImageBitmap(((CellObject) obj).getDescriptionIcon());
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the values list inherited from AbstractListAdapter, the same list the rows are bound
	 * from.
	 */
	@Override
	protected List<? extends CellObject> getCellObjects() {
		return this.values;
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

	public void setDescriptionFont(final Typeface descriptionFont) {
		this.descriptionFont = descriptionFont;
	}

	public Typeface getDescriptionFont() {
		return this.descriptionFont;
	}

	public void setDescriptionSize(final float descriptionSize) {
		this.descriptionSize = descriptionSize;
	}

	public float getDescriptionSize() {
		return this.descriptionSize;
	}
}
