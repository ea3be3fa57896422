package se.talmevia.ui.activity;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;

	RetryClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A tap opens the date picker, the same as RefreshClickListener.
	 */
	public final void onClick (final View v) {
		fragment.showDatePicker ();
	}
}
