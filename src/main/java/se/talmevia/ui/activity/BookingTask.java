package se.talmevia.ui.activity;

import se.talmevia.model.GroupActivity;
import se.talmevia.model.Person;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.tasks.SessionAwareTask;

/**
 * Accepts the booking terms on the server once the user has accepted them, then goes on with the
 * booking question.
 */
final class BookingTask extends SessionAwareTask {
	private final GroupActivityClickListener owner;
	private final int question;
	private final int positive;
	private final int result;
	private final int type;
	private final GroupActivity booking;

	BookingTask (final GroupActivityClickListener owner, final int question, final int positive, final int result,
			final int type, final GroupActivity booking) {
		this.owner = owner;
		this.question = question;
		this.positive = positive;
		this.result = result;
		this.type = type;
		this.booking = booking;
	}

	@Override
	protected final Object doInBackground (final Object[] params) {
		final BaseActivity activity = (BaseActivity) owner.fragment.getActivity ();
		try {
			Person.acceptBookingTerms (activity.username, activity.password);
		} catch (final NotFoundException e) {
			sessionExpired = true;
		}
		return null;
	}

	@Override
	protected final void onPostExecute (final Object ignored) {
		if (!isCancelled () && owner.fragment.isAdded ()) {
			if (sessionExpired) {
				((BaseActivity) owner.fragment.getActivity ()).showNetworkError ();
			} else {
				BaseActivity.setAcceptedBookingTerms (true);
				// The row's listener may be bound to another row by now.
				owner.booking = booking;
				owner.confirmBooking (question, positive, result, type);
			}
		}
	}
}
