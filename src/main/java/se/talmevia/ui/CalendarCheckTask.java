/*
 * Runs as a BookedGroupActivitiesTask whose result is cast to a list of GroupActivity bookings,
 * with a progress dialog shown while it works. On completion it indexes the bookings whose numeric
 * activityId is in activityIds, then walks activityIds in order to build the list passed to
 * showDebookConfirmation, so the confirmation follows the caller's order rather than the order of
 * the bookings. The dialog is dismissed on session expiry, on normal completion and in
 * onCancelled.
 */
package se.talmevia.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.tasks.BookedGroupActivitiesTask;

/**
 * Matches the user's booked activities against activityIds and offers to cancel the matches.
 */
final class CalendarCheckTask extends BookedGroupActivitiesTask {
    final BaseActivity activity;
    final List activityIds;
    /**
     * Created in onPreExecute; onPostExecute and onCancelled both dismiss it, so they rely on
     * onPreExecute having run first.
     */
    Dialog dialog;


    @Override
    protected final void onPostExecute(Object result) {
        List bookings = (List) result;
        if (!isCancelled() && !activity.isFinishing()) {
            if (sessionExpired) {
                dialog.dismiss();
                activity.showNetworkError();
            } else {
                LongSparseArray bookingsById = new LongSparseArray();
                for (Iterator iterator = bookings.iterator(); iterator.hasNext();) {
                    GroupActivity groupActivity = (GroupActivity) iterator.next();
                    // activityId is a string, so Long.parseLong throws NumberFormatException if it
                    // is not numeric; boxing to Long lets contains match the Long elements of
                    // activityIds by value.
                    Long id = Long.parseLong(groupActivity.activityId);
                    if (activityIds.contains(id)) {
                        // When two bookings share an activity id, only the last one seen is kept.
                        bookingsById.put(id.longValue(), groupActivity);
                    }
                }

                // Only ids present in both lists reach defunctBookings. An activity id with no
                // booking is skipped.
                ArrayList defunctBookings = new ArrayList();
                Iterator iterator1 = activityIds.iterator();
                while (iterator1.hasNext()) {
                    Long l = (Long) iterator1.next();
                    GroupActivity booking = (GroupActivity) bookingsById.get(l.longValue());
                    if (booking != null) {
                        defunctBookings.add(booking);
                    }
                }
                // With no matches the dialog is simply dismissed and nothing else is shown.
                if (defunctBookings.size() > 0) {
                    activity.showDebookConfirmation(defunctBookings);
                }
                dialog.dismiss();

            }
        }
    }

    @Override
    protected final void onCancelled() {
        dialog.dismiss();
    }

    @Override
    protected final void onPreExecute() {
        dialog = ProgressDialog.show(activity, activity.getText(R.string.checkingCalendar),
                activity.getText(R.string.checkingCalendar));
    }

    private CalendarCheckTask(BaseActivity activity, List activityIds) {
        super();
        this.activity = activity;
        this.activityIds = activityIds;
    }

    CalendarCheckTask(BaseActivity activity, List activityIds, byte byte0) {
        this(activity, activityIds);
    }
}
