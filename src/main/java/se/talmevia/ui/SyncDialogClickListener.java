package se.talmevia.ui;

import android.content.DialogInterface;

/**
 * After the result message, offers the bookings still left in the task when there was more than one.
 */
final class SyncDialogClickListener implements DialogInterface.OnClickListener {
    final CalendarSyncTask task;


    @Override
    public final void onClick(DialogInterface dialog, int position) {
        if (!task.single) {
            task.activity.showDebookConfirmation(task.items);
        }
    }

    SyncDialogClickListener(CalendarSyncTask task) {
        this.task = task;
    }
}
