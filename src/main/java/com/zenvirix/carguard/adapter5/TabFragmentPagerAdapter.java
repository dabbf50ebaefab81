/*
 * Serves a fixed list of fragments to a ViewPager, taking tab titles from a parallel array. The
 * page count comes from the fragment list, so the titles array needs at least as many entries, or
 * getPageTitle throws for the extra pages.
 */
package com.zenvirix.carguard.adapter5;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter
{
	private List<Fragment> fragments;
	private String[] titles;

	public TabFragmentPagerAdapter(FragmentManager fm, Context context,
								   List<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
