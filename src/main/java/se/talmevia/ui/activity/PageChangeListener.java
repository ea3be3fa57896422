package se.talmevia.ui.activity;

import android.support.v4.view.cy;

final class PageChangeListener implements cy {

	final ScheduleFragment fragment;

	PageChangeListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Passes the position given here straight to the fragment's onPageChanged.
	 */
	@Override
	public final void a (final int position) {
		fragment.onPageChanged (position);
	}
}
