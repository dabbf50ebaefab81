/*
 * Takes the same fragment list and parallel title array as the pager adapter, but is built on
 * FragmentStatePagerAdapter. The titles array must again be at least as long as the fragment list.
 */
package com.zenvirix.carguard.adapter5;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabFragmentStateAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;
	private String[] titles;

	public TabFragmentStateAdapter(FragmentManager fm, Context context,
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
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
		// so pages are rebuilt from getItem and list changes show up.
		return POSITION_NONE;
	}
}
