package com.ellebex.net;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of values (asset or option ids), one page per value. Subclasses only
 * create the page for a position; the pages currently instantiated are kept by position, so
 * getItem and getRegisteredFragment return the page on screen when there is one.
 * notifyDataSetChanged rebuilds every page, since pages are created from the activity's current
 * settings (e.g. the chosen expiry time).
 */
public abstract class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	protected ArrayList<Integer> values;
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	/**
	 * The list is kept, not copied. After it changes, notifyDataSetChanged is needed before
	 * getCount and the pages follow it.
	 */
	public MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Integer> values) {
		super(fm);
		this.values = values;
	}

	public abstract Fragment createFragment(int position);

	@Override
	public Fragment getItem(int position) {
		// A page the pager has already instantiated is returned as is. Otherwise a new one is
		// built for the position.
		Fragment registered = registeredFragments.get(position);
		return registered != null ? registered : createFragment(position);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as gone, so each notifyDataSetChanged recreates all of them,
		// including pages whose value did not change.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Recorded after super, so the map holds the instance the pager actually shows, including
		// one it restored from saved state.
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only pages currently instantiated stay in the map. getRegisteredFragment returns null
		// for a page off screen.
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}
}
