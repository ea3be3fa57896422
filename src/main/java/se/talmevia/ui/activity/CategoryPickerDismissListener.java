/*
 * Passes the closing of the category picker dialog on to the schedule fragment's
 * onPickerDismissed, however the dialog was closed.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

final class CategoryPickerDismissListener implements DialogInterface.OnDismissListener {
	final ScheduleFragment fragment;

	CategoryPickerDismissListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	public final void onDismiss (final DialogInterface dialog) {
		fragment.onPickerDismissed ();
	}

}
