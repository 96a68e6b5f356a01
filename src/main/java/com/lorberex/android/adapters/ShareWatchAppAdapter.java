/*
 * Lists sharing apps, one row per app, showing the app name in the bold asset font and the app
 * icon bitmap. Row views are reused through a ViewHolder. getItem returns null when no list was
 * given, and getView then leaves that row's views as they were.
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
import com.lorberex.android.objects.SharingApp;

import java.util.List;

public class ShareWatchAppAdapter extends BaseAdapter {

	private List<SharingApp>	sharingAppsList;
	private Context				context;
	private Typeface			boldFont;

	public ShareWatchAppAdapter(List<SharingApp> sharingAppsList, Context context) {
		this.sharingAppsList = sharingAppsList;
		this.context = context;
		// The font is loaded once here and applied to the name on every bind.
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Bold.ttf");
	}

	@Override
	public int getCount() {
		return sharingAppsList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;

		if (null == v) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_view_cell_sharing_app, null);
			holder = new ViewHolder();
			holder.socialNetworkNameTextView = (TextView) v.findViewById(R.id.socialNetworkNameTextView);
			holder.socialNetworkImageView = (ImageView) v.findViewById(R.id.socialNetworkImageView);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		SharingApp sharingApp = getItem(position);

		if (sharingApp != null) {
			holder.socialNetworkNameTextView.setText(sharingApp.getApplicationName());
			holder.socialNetworkNameTextView.setTypeface(boldFont);
			// The icon comes from SharingApp as a ready bitmap, and no decoding or scaling happens
			// here.
			holder.socialNetworkImageView.setImageBitmap(sharingApp.getApplicationIconBitmap());
		}
		return v;
	}
	
	@Override
	public SharingApp getItem(int position) {
		return (sharingAppsList != null) ? sharingAppsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the row rather than the app.
		return position;
	}

	private static class ViewHolder {
		private TextView	socialNetworkNameTextView;
		private ImageView	socialNetworkImageView;
	}
}
