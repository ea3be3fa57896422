/*
 * Answers a confirmation dialog for cancelling a booking. The positive button starts a
 * CalendarSyncTask over all items, which cancels the first and keeps the rest. Any other button in
 * a multi-item run drops the first item and shows the confirmation again for the rest; in a
 * single-item run it does nothing more.
 */
package se.talmevia.ui;

import android.content.DialogInterface;

import java.util.List;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.model.GroupActivity;

final class SyncConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final boolean single;
    final List items;
    final GroupActivity booking;
    private CalendarSyncTask syncTask;


    @Override
    public final void onClick(DialogInterface dialog, int position) {
        if (position == DialogInterface.BUTTON_POSITIVE) {
            syncTask = new CalendarSyncTask(activity, single, (byte) 0);
            syncTask.execute(items.toArray(new GroupActivity[items.size()]));
        } else if (!single) {
            // Removes the item from the shared list in place, so showDebookConfirmation receives
            // the same list object, one element shorter.
            items.remove(0);
            activity.showDebookConfirmation(items);
        }

        // The calendar log entry for booking is removed whichever button was pressed.
        CalendarDatabase database = new CalendarDatabase(activity);
        database.deleteEvent(booking);
        database.close();
    }

    SyncConfirmListener(BaseActivity activity, boolean single, List items, GroupActivity booking) {
        this.activity = activity;
        this.single = single;
        this.items = items;
        this.booking = booking;
    }
}
