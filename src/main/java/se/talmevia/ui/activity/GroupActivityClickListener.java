/*
 * Turns a tap or long press on a row into a confirmation flow for the booking the adapter bound
 * last. onClick picks an action from the booking state, coded 1 to cancel a booking, 3 to leave a
 * queue, 0 to book and 2 to join a queue. confirmBooking then either reports missing credentials,
 * starts an AcceptTermsTask when booking terms are not yet accepted, or marks the activity busy
 * and opens a confirm dialog that hands the result string and code to a ConfirmClickListener.
 * insertLog and updateLog share logId, so insertLog must run first for the same action.
 */
package se.talmevia.ui.activity;

import android.view.View;

import java.util.Date;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.model.BusinessUnit;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.MessageUtils;
import se.talmevia.util.CommonUtils;

final class GroupActivityClickListener implements View.OnClickListener, View.OnLongClickListener {
    final GroupActivityListFragment fragment;
    /**
     * Set by the adapter on each bind; it is null until the row is first bound.
     */
    GroupActivity booking;
    long logId;

    private GroupActivityClickListener(GroupActivityListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte is ignored; this is the constructor the view holder calls.
     */
    GroupActivityClickListener(GroupActivityListFragment fragment, byte unused) {
        this(fragment);
    }

    final void confirmBooking(int question, int positive, int result, int type) {
        if(((BaseActivity)fragment.getActivity()).isMissingCredentials()) {
            MessageUtils.showMessage(fragment.getActivity(), fragment.getText(R.string.configError), null);
        } else if(!BaseActivity.getAcceptedBookingTerms()) {
            // The running task is stored in the fragment's termsTask and receives the same
            // question, answer, result and code, plus the booking's business unit.
            fragment.termsTask = new AcceptTermsTask(this, question, positive, result, type, booking).execute(new BusinessUnit[]{booking.businessUnit});
        } else {
            // The booking is marked busy before the dialog opens.
            GroupActivityListFragment.setActivityBusy(fragment, booking, true);
            final StringBuilder builder = new StringBuilder(fragment.getString(question));
            // The message is the question, a blank line, the product name, then the start date and
            // time, for example question + "\n\nYoga\n" + the formatted start.
            builder.append("\n\n").append(booking.productName).append("\n").append(GroupActivity.dateTimeFormat.format(new Date(booking.startTime)));
            MessageUtils.showConfirm(fragment.getActivity(), builder.toString(), fragment.getString(positive), new ConfirmClickListener(this, booking, positive, result, type));
        }
    }

    static void insertLog(GroupActivityClickListener listener, int type) {
        // The id is kept so updateLog rewrites the same history row.
        listener.logId = CalendarDatabase.insertLog(listener.fragment.getActivity(), listener.booking, type, ((BaseActivity) listener.fragment.getActivity()).username);
    }

    static void updateLog(GroupActivityClickListener listener, CharSequence message) {
        CalendarDatabase.updateLog(listener.fragment.getActivity(), listener.logId, message, null, null);
    }

    @Override
    public final void onClick(View v) {
        // Taps do nothing while suppressUpdate is set or on cancelled bookings, and a booking that
        // matches none of the four states also does nothing.
        if (!fragment.suppressUpdate && !booking.cancelled) {
            if (CommonUtils.isNotEmpty(booking.ordinaryBookingId)) {
                confirmBooking(R.string.sureToCancel, R.string.debook, R.string.cancellationOK,
                        1);
            } else if (CommonUtils.isNotEmpty(booking.waitingListBookingId)) {
                confirmBooking(R.string.sureToCancelQueue, R.string.leaveQueue, R.string.queueCancellationOK,
                        3);
            } else if (booking.hasBookableSlots()) {
                confirmBooking(R.string.sureToBook, R.string.book, R.string.bookingOKWithExtra, 0);
            } else if (booking.isWaitingList()) {
                confirmBooking(R.string.sureToBookQueue, R.string.queue, R.string.queueBookingOK,
                        2);
            }
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // A long press runs the same path as a tap.
        onClick(v);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
