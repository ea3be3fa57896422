/*
 * Handles the yes button of the booking terms dialogs by starting a BookingTask with the values
 * the AcceptTermsTask carries, and storing it as the fragment's bookingTask.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

final class AcceptTermsListener implements DialogInterface.OnClickListener {
	private final AcceptTermsTask task;

	AcceptTermsListener (final AcceptTermsTask task) {
		this.task = task;
	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which) {
		task.owner.fragment.bookingTask =
				new BookingTask (task.owner, task.question, task.positive, task.result, task.type, task.booking).execute (new String[] {""});

	}

}
