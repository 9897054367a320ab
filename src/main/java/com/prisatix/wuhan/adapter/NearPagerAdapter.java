/*
 * Pairs each added fragment class with its argument Bundle in two lists that addTab keeps in step.
 * getItem builds the fragment by class name with those arguments when the pager asks for that
 * position.
 */
package com.prisatix.wuhan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages of a ViewPager: one fragment of each added class, made when the pager first needs it. */
public class NearPagerAdapter extends FragmentPagerAdapter {
	private final FragmentActivity activity;
	private final List<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
	private final List<Bundle> args = new ArrayList<Bundle>();

	public NearPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	/**
	 * Both lists grow together, so position n always points at the nth class and its own
	 * arguments, which may be null.
	 */
	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		classes.add(clss);
		this.args.add(args);
	}

	@Override
	public Fragment getItem(int position) {
		// Fragment.instantiate creates the class by reflection, so every added fragment class
		// needs a public no-argument constructor.
		return Fragment.instantiate(activity, classes.get(position).getName(), args.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
