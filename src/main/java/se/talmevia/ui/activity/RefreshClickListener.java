package se.talmevia.ui.activity;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;

	RefreshClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A tap opens the date picker, the same as RetryClickListener.
	 */
	public final void onClick (final View v) {
		fragment.showDatePicker ();
	}
}
