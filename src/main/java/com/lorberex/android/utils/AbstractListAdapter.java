package com.lorberex.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.android.R;

import java.util.List;

/**
 * List Adapter that adapts list that contains one element up too many. The
 * element could be heterogeneously typed. In the other words allows to differ
 * view appearance depending on element's index inside collection.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractListAdapter extends ArrayAdapter<CellObject>{

	protected final Context ctx;
	protected final List<? extends CellObject> values;
	
	private LayoutInflater inflater;

	protected abstract List<? extends CellObject> getCellObjects();
	
	/**
	 * Find resource id of layout that should be used for representing only
	 * element (top,bottom,middle) in collection.
	 */
	protected abstract int getSingleLayoutId();

	/**
	 * Find resource id of layout that should be used for representing top
	 * element in collection.
	 */
	protected abstract int getTopLayoutId();

	/**
	 * Find resource id of layout that should be used for representing middle
	 * element in collection.
	 */
	protected abstract int getMiddleLayoutId();

	/**
	 * Find resource id of layout that should be used for representing bottom
	 * element in collection.
	 */
	protected abstract int getBottomLayoutId();

	/**
	 * Set title of the cell given list item
	 * @param view - TextView where the title must be set
	 * @param listItem - The list item
	 * @return - true if the title is set correctly
	 */
	protected abstract boolean setTitle(TextView view, final Object listItem);
	
	/**
	 * Set description of the cell given list item
	 * @param view - TextView where the description must be set
	 * @param listItem - The list item
	 * @return - true if the description is set correctly
	 */
	protected abstract boolean setDescription(TextView view, final Object listItem);
	
	/**
	 * Set description icon of the cell given list item
	 * @param view - ImageView where the description icon must be set
	 * @param listItem - The list item
	 * @return - true if the description icon is set correctly
	 */
	protected abstract boolean setDescriptionIcon(ImageView view, final Object listItem);
	
	/**
	 * Set the Time of the last udpate of the item
	 * @param view - TextView where the time must be set
	 * @param listItem - The list item
	 * @return - true if the time is set correctly
	 */
	protected abstract boolean setDescriptionTime(TextView view, final Object listItem);
	
	/**
	 * Constructs list adapter and sets reference on Context, List and
	 * LayoutInflater.
	 * 
	 * @param context
	 * @param listItem
	 */
	public AbstractListAdapter(Context context, final List<? extends CellObject> listItem) {
		// providerListView is not used, so an empty string is passed.
		this(context, listItem, "");
	}

	/**
	 * Constructs list adapter and sets reference on Context, List and
	 * LayoutInflater.
	 * 
	 * @param context
	 * @param listItem
	 * @param providerListView - not used
	 */
	public AbstractListAdapter(
			Context context,
			final List<? extends CellObject> listItem,
			final String providerListView) {
		// The list is cast unchecked so it can back the ArrayAdapter and also be read through
		// values. R.id.title is passed as the resource id, but getView is overridden and never
		// inflates from it.
		super(context, R.id.title, (List<CellObject>)listItem);
		ctx = context;
		values = listItem;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType can return, which here is 0 to 3.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// The type follows the layout chooseLayout picks: single 0, top 1, bottom 2 and middle 3,
		// so a recycled view is only reused for a row of its own layout. Rows whose layouts are
		// the same share a type.
		int layoutId = chooseLayout(position);
		int res = layoutId == getSingleLayoutId() ? 0
				: layoutId == getTopLayoutId() ? 1
						: layoutId == getBottomLayoutId() ? 2
								: 3;
		return res;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		// Only a new view gets the layout for its position. A recycled view has the same type, so
		// the same layout, and its content is always refilled.
		if (convertView == null) {
			view = getInflatedView(position);
		}
		fillContent(view, position);
		return view;
	}

	private View getInflatedView(final int position) {
		int layoutId = chooseLayout(position);
		// With a null parent, the layout params of the layout's root are not applied against the
		// list.
		return inflater.inflate(layoutId, null);
	}

	private int chooseLayout(final int position) {
		// For a single element the single layout is used. For 3 elements the layouts are top,
		// middle and bottom. For 2 elements they are top and bottom, with no middle.
		return values.size() == 1 ? getSingleLayoutId()
				: position == 0 ? getTopLayoutId()
						: position == values.size() - 1 ? getBottomLayoutId()
								: getMiddleLayoutId();
	}

	private void fillContent(final View item, final int position) {
		final Object cellObject = values.get(position);
		// Every layout must contain R.id.title, because it is passed on without a null check. The
		// description and icon views are optional. The boolean results are ignored.
		final TextView titleView = (TextView) item.findViewById(R.id.title);
		setTitle(titleView, cellObject);
		
		final TextView descriptionView = (TextView) item.findViewById(R.id.description);
		if(descriptionView != null){
			setDescription(descriptionView, cellObject);
		}
		
		final ImageView descriptionIconView = (ImageView) item.findViewById(R.id.description_icon);
		if(descriptionIconView != null){
			setDescriptionIcon(descriptionIconView, cellObject);
		}
	}
}
