package se.talmevia.ui;

import android.content.DialogInterface;

import java.util.List;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.model.GroupActivity;

/**
 * Handles the answer to the debook question about the first of items.
 */
final class SyncConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final boolean useCalendar;
    final List items;
    final GroupActivity callback;
    private CalendarSyncTask syncTask;


    @Override
    public final void onClick(DialogInterface dialog, int position) {
        // Yes starts CalendarSyncTask, which works through items starting from the first.
        if (position == DialogInterface.BUTTON_POSITIVE) {
            syncTask = new CalendarSyncTask(activity, useCalendar, (byte) 0);
            syncTask.execute(items.toArray(new GroupActivity[items.size()]));
        } else if (!useCalendar) {
            items.remove(0);
            activity.showDebookConfirmation(items);
        }

        // The calendar log entry for callback is removed whichever button was pressed.
        CalendarDatabase database = new CalendarDatabase(activity);
        database.deleteEvent(callback);
        database.close();
    }

    SyncConfirmListener(BaseActivity activity, boolean flag, List list, GroupActivity activity1) {
        this.activity = activity;
        useCalendar = flag;
        items = list;
        callback = activity1;
    }
}
