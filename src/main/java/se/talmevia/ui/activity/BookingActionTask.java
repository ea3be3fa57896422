/*
 * Performs one booking action in the background, chosen by the second Integer passed to execute: 0
 * books, 1 cancels the booking, 2 joins the waiting list and 3 leaves it. onPreExecute opens a
 * progress dialog, doInBackground reports its steps through publishProgress, which updates that
 * dialog, and onPostExecute dismisses it and shows either the network error or the outcome
 * message. The first Integer is the string resource shown on success. A null request result counts
 * as success, "serverError" marks the session as expired, and any other string is shown as it is.
 * The fragment then refreshes the activity, and its update suppression is reset in every case.
 */
package se.talmevia.ui.activity;

import android.app.ProgressDialog;

import se.talmevia.service.CalendarManager;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.MessageUtils;
import se.talmevia.ui.tasks.SessionAwareTask;
import se.talmevia.util.HttpMethod;

final class BookingActionTask extends SessionAwareTask {

	/**
	 * Resource id of the text shown when the action has been performed.
	 */
	private int messageResId;

	/**
	 * The activity acted on; its activityId and waitingListBookingId go into the requests, and its
	 * activityId is refreshed at the end.
	 */
	private GroupActivity booking;

	/**
	 * A resource id for a string to use as the title for the progress dialog
	 * displayed while the work is done to perform the task.
	 */
	private final int titleResId;

	/**
	 * The dialog that shows progress activity.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Related with the type of action
	 */
	private int action;

	/**
	 * Supplies the fragment, the logId sent with every request, and the target of the insertLog
	 * and updateLog calls.
	 */
	final GroupActivityClickListener owner;

	BookingActionTask (final GroupActivityClickListener owner, final int titleResId, final GroupActivity booking) {
		this.owner = owner;
		this.titleResId = titleResId;
		this.booking = booking;
	}

	@Override
	protected final Object doInBackground (final Object[] params) {
		// params must hold at least two Integers: the success message resource first and the
		// action code second.
		final Integer[] integers = (Integer[]) params;
		messageResId = integers[0];
		action = integers[1];
		String result;
		CharSequence message;

		// The action is logged before any request is made, and updateLog later records the result
		// for the same owner.
		GroupActivityClickListener.insertLog (owner, action);
		// A detached fragment only flags the task as cancelled; nothing here returns early, so the
		// request below still runs.
		if (owner.fragment.isAdded ()) {
			publishProgress (new String[] {owner.fragment.getString (R.string.connecting)});
		} else {
			cancel (true);
		}

		// Book and join use POST with the activityId, while leaving the waiting list uses DELETE
		// with the waitingListBookingId.
		switch (action) {
		case 0:
			result = GroupActivity.sendBookingRequest ("%s/api/ver2/activitybookings.json?apichannel=1&type=ordinary&activityid=%s", HttpMethod.POST,
					 booking.activityId, owner.logId, owner.fragment.getActivity (), ((BaseActivity) owner.fragment.getActivity ()).username, ((BaseActivity) (owner.fragment.getActivity ())).password);
			break;
		case 1:
			result = booking.cancelBooking (owner.logId, owner.fragment.getActivity (), ((BaseActivity) owner.fragment.getActivity ()).username, ((BaseActivity) (owner.fragment.getActivity ())).password);
			break;
		case 2:
			result = GroupActivity.sendBookingRequest ("%s/api/ver2/activitybookings.json?apichannel=1&type=waitinglist&activityid=%s", HttpMethod.POST,
					 booking.activityId, owner.logId, owner.fragment.getActivity (), ((BaseActivity) owner.fragment.getActivity ()).username, ((BaseActivity) (owner.fragment.getActivity ())).password);
			break;
		case 3:
			result = GroupActivity.sendBookingRequest ("%s/api/ver2/activitybookings/%s.json?apichannel=1&type=waitinglist", HttpMethod.DELETE,
					 booking.waitingListBookingId, owner.logId, owner.fragment.getActivity (), ((BaseActivity) owner.fragment.getActivity ()).username, ((BaseActivity) (owner.fragment.getActivity ())).password);
			break;
		// An unknown action code gives a null result, which the code below treats as success.
		default:
			result = null;
			break;
		}

		// Example: the result "serverError" leaves message null and skips updateLog, and
		// onPostExecute then shows the network error.
		if (result != null && result.equals ("serverError")) {
			sessionExpired = true;
			message = null;
		} else {
			// A null result means that the action succeeded
			if (result == null) {
				message = owner.fragment.getText (messageResId);
				// Calendar changes are made only when isCalendarAvailable returns true; otherwise
				// the message is just the success text.
				if (((BaseActivity) owner.fragment.getActivity ()).isCalendarAvailable (owner.fragment.getActivity (), false)) {
					publishProgress (new String[] {owner.fragment.getString (R.string.calendar)});
					// Only booking adds a calendar event. Only cancelling removes one, and only
					// after hasActivityEvent returns true.
					if (action == 0) {
						if (CalendarManager.addGroupActivityEvent (owner.fragment.getActivity (), booking, ((BaseActivity) owner.fragment.getActivity ()).username)) {
							// The message becomes the success text, a blank line, then the
							// calendar outcome.
							message = message + "\n\n" + owner.fragment.getText (R.string.addedToCalendar).toString ();
						} else {
							message = message + "\n\n" + owner.fragment.getText (R.string.failedToAddToCalendar).toString ();
						}
					} else if (action == 1 && CalendarManager.hasActivityEvent (owner.fragment.getActivity (), booking)) {
						if (CalendarManager.removeEvent (owner.fragment.getActivity (), booking)) {
							message = message + "\n\n" + owner.fragment.getText (R.string.removedFromCalendar).toString ();
						} else {
							message = message + "\n\n" + owner.fragment.getText (R.string.failedToRemoveFromCalendar).toString ();
						}
					}
				}
			} else {
				// Any other non-null result is shown to the user as the message, unchanged.
				message = result;
			}
			if (owner.fragment.isAdded ()) {
				publishProgress (new String[] {owner.fragment.getString (R.string.finishing)});
			}

			// updateLog runs on success and on any non-null result other than "serverError".
			GroupActivityClickListener.updateLog (owner, result);
		}
		return message;
	}

	@Override
	protected final void onPostExecute (final Object message) {
		try {
			// Don't do anything if we have not been added to an activity
			if (!owner.fragment.isAdded ()) {
				return;
			}

			// Dismissed first, so the outcome message replaces the progress dialog rather than
			// showing beneath it.
			progressDialog.dismiss ();

			if (sessionExpired) {
				((BaseActivity) owner.fragment.getActivity ()).showNetworkError ();
			} else {
				MessageUtils.showMessage (owner.fragment.getActivity (), (CharSequence) message, null);
			}
			// Refreshes the shown activity after success, failure or an expired session alike.
			owner.fragment.updateActivity (booking.activityId);
		} finally {
			// Runs even on the early return above, so the fragment's update suppression is always
			// lifted.
			GroupActivityListFragment.resetSuppressUpdate (owner.fragment);
		}
	}

	@Override
	protected final void onPreExecute () {
		if (owner.fragment.isAdded ()) {
			// The dialog starts with the caller's title and the preparing text, which the later
			// progress steps replace.
			progressDialog = ProgressDialog.show (owner.fragment.getActivity (), owner.fragment.getString (titleResId), owner.fragment.getText (R.string.preparing));
		} else {
			cancel (true);
		}
	}

	@Override
	protected final void onProgressUpdate (final Object[] messages) {
		final String[] fields = (String[]) messages;
		if (!owner.fragment.isAdded ()) {
			cancel (true);
		} else {
			// fields[0] is the message and an optional fields[1] replaces the title, though each
			// call in this class passes one element.
			progressDialog.setMessage (fields[0]);
			if (fields.length > 1) {
				progressDialog.setTitle (fields[1]);
			}
		}
	}
}
