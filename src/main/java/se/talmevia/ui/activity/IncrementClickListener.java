/*
 * Moves the schedule's day pager forward by one day on each tap of the attached view.
 */
package se.talmevia.ui.activity;

import android.view.View;

final class IncrementClickListener implements View.OnClickListener {

	final ScheduleFragment fragment;

	IncrementClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick (final View v) {
		fragment.getDayPager ().moveByDays (1);
	}
		
}
