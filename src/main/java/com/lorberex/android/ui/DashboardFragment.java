package com.lorberex.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorberex.android.R;

/**
 * Home panel: the three buttons of BookmarksFragment laid over the cross-fading backgrounds of
 * SlideshowFragment, both hosted as child fragments.
 */
public class DashboardFragment extends Fragment {

	public DashboardFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dashboard_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The children outlive a detach of this panel and are restored with it after a process
		// death, so they are added only the first time.
		FragmentManager childFragmentManager = getChildFragmentManager();
		if (childFragmentManager.findFragmentByTag(SlideshowFragment.TAG) == null) {
			childFragmentManager.beginTransaction()
					.add(R.id.dashboard_slideshow_container, new SlideshowFragment(), SlideshowFragment.TAG)
					.add(R.id.dashboard_bookmarks_container, new BookmarksFragment(), BookmarksFragment.TAG)
					.commit();
		}
	}
}
