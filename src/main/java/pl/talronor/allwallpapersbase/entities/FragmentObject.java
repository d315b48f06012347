package pl.talronor.allwallpapersbase.entities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One pager page: the fragment, its title and the arguments it is given.
 */
public class FragmentObject
{
	/**
	 * The same fragment instance is handed to the pager every time.
	 */
	private final Fragment fragment;
	private final String title;
	/**
	 * May be null; the fragment then gets no arguments from here.
	 */
	private final Bundle arguments;

	public FragmentObject(Fragment fragment, String title, Bundle arguments)
	{
		this.fragment = fragment;
		this.title = title;
		this.arguments = arguments;
	}

	public Fragment getFragment()
	{
		return fragment;
	}

	public String getTitle()
	{
		return title;
	}

	public Bundle getArguments()
	{
		return arguments;
	}
}
