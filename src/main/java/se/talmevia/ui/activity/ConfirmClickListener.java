/*
 * One listener handles both dialog buttons, holding the booking plus the values to hand on to the
 * booking action once confirmed.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

import se.talmevia.model.GroupActivity;

/**
 * The answer to the booking question: the positive button starts the booking action, No makes
 * the row usable again.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final GroupActivityClickListener listener;
	private final GroupActivity booking;
	private final int positive;
	private final int result;
	private final int type;

	ConfirmClickListener (final GroupActivityClickListener listener, final GroupActivity booking, final int positive,
			final int result, final int type) {
		this.listener = listener;
		this.booking = booking;
		this.positive = positive;
		this.result = result;
		this.type = type;
	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The running task is kept on the fragment; result and type go in as the task's
			// parameters, positive through its constructor.
			listener.fragment.bookingTask =
					new BookingActionTask (listener, positive, booking).execute (new Integer[] {result, type});
		} else {
			// Any button other than the positive one clears the row's busy state.
			GroupActivityListFragment.setActivityBusy (listener.fragment, booking, false);
		}
	}
}
