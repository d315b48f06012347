package pl.talronor.allwallpapersbase.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import pl.talronor.allwallpapersbase.entities.FragmentObject;

/**
 * Pager adapter over FragmentObjects: each page is that object's own fragment, so getItem gives
 * back the very page shown.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private final ArrayList<FragmentObject> fragments;

	public FragmentAdapter(FragmentManager fm, ArrayList<FragmentObject> fragments) {
		super(fm);
		// The list is held as given, not copied, so changes made through the caller's reference
		// change the pages.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Throws for a position outside the list.
		FragmentObject fragmentObject = fragments.get(position);
		Fragment fragment = fragmentObject.getFragment();
		// Arguments can be given only once, before the fragment is first added.
		if (fragment.getArguments() == null && fragmentObject.getArguments() != null)
			fragment.setArguments(fragmentObject.getArguments());
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is whatever the FragmentObject holds, null included.
		return fragments.get(position).getTitle();
	}
}
