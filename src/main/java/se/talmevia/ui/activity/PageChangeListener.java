/*
 * Passes the index of each newly selected ViewPager page on to the schedule fragment's
 * onPageChanged.
 */
package se.talmevia.ui.activity;

import android.support.v4.view.ViewPager;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	final ScheduleFragment fragment;

	PageChangeListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPageSelected (final int position) {
		fragment.onPageChanged (position);
	}
}
