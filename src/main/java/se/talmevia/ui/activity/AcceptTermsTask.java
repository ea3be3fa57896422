package se.talmevia.ui.activity;

import android.app.AlertDialog;

import se.talmevia.network.api.NotFoundException;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.model.BusinessUnit;
import se.talmevia.model.Message;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.tasks.SessionAwareTask;

/**
 * Fetches a business unit's booking terms in the background, then asks the user to accept them
 * before the booking is made.
 */
final class AcceptTermsTask extends SessionAwareTask {
	int question;
	int positive;
	int result;
	int type;
	GroupActivity booking;
	final GroupActivityClickListener owner;

	public AcceptTermsTask (final GroupActivityClickListener owner, final int question, final int positive, final int result,
			final int type, final GroupActivity booking) {
		this.owner = owner;
		this.question = question;
		this.positive = positive;
		this.result = result;
		this.type = type;
		this.booking = booking;
	}

	@Override
	protected Object doInBackground (final Object[] centers) {
		return loadTerms ((BusinessUnit[]) centers);
	}

	/**
	 * Only the first center is used. A missing center or a NotFoundException returns "serverError"
	 * and sets sessionExpired. Otherwise the result is the terms text cached in
	 * activeCenter.bookingTerms.
	 */
	private String loadTerms (final BusinessUnit... center) {
		try {
			if (center != null && center.length != 0 && center[0] != null) {
				final BusinessUnit activeCenter = center[0];
				final String username = ((BaseActivity) owner.fragment.getActivity ()).username;
				final String password = ((BaseActivity) (owner.fragment.getActivity ())).password;
				// The terms are fetched once and then kept on the business unit
				if (activeCenter.bookingTerms == null) {
					activeCenter.bookingTerms =
							Message.fetchMessages (BaseActivity.getApiUrl (), "internetBookingTerms",
									activeCenter.id, username, password).get (0).body;
				}
			} else {
				sessionExpired = true;
				return "serverError";
			}
		} catch (final NotFoundException e) {
			sessionExpired = true;
			return "serverError";
		}

		return center[0].bookingTerms;
	}

	@Override
	protected void onPostExecute (final Object message) {
		// sessionExpired takes precedence. The dialog appears only if the task was not cancelled
		// and owner.fragment.isAdded() holds.
		if (sessionExpired) {
			((BaseActivity) owner.fragment.getActivity ()).showNetworkError ();
		} else if (!isCancelled () && owner.fragment.isAdded ()) {
			final AlertDialog.Builder acceptDialog = new AlertDialog.Builder (owner.fragment.getActivity ());
			acceptDialog.setCancelable (true);
			acceptDialog.setTitle (R.string.acceptBookingTerms);
			// One listener serves Yes here and in the full-terms dialog, so accepting from either
			// starts the same booking.
			final AcceptTermsListener acceptListener = new AcceptTermsListener (this);
			acceptDialog.setPositiveButton (R.string.yes, acceptListener);
			acceptDialog.setNegativeButton (R.string.no, null);
			acceptDialog.setNeutralButton (R.string.show, new ShowTermsListener (this, (String) message, acceptListener));
			acceptDialog.show ();
		}

	}
}
