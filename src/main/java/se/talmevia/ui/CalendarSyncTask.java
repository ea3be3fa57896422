/*
 * Cancels one booking in the background behind a progress dialog and reports the outcome.
 * doInBackground takes the first GroupActivity from its parameters, writes a log row through
 * CalendarDatabase.insertLog and calls cancelBooking with that row's id. The remaining parameters
 * stay in items, and SyncDialogClickListener offers them next when single is false. A null result
 * from cancelBooking means success: the activity is refreshed in the fragments, and the log row is
 * then updated with the result.
 */
package se.talmevia.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;

final class CalendarSyncTask extends AsyncTask {
    final BaseActivity activity;
    /**
     * Holds the parameters not yet processed; SyncDialogClickListener reads it after the result
     * message is answered.
     */
    List items;
    private GroupActivity current;
    final boolean single;
    private long syncId;
    private ProgressDialog progressDialog;


    @Override
    protected final Object doInBackground(Object[] params) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, where
        // remove(0) would throw UnsupportedOperationException; at least one GroupActivity argument
        // is required.
        items = new ArrayList(Arrays.asList(params));
        current = (GroupActivity) items.remove(0);
        syncId = CalendarDatabase.insertLog(activity, current, 1, activity.username);
        publishProgress(new String[] { activity.getString(R.string.connecting) });
        return current.cancelBooking(syncId, activity, activity.username, activity.password);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String msg = (String) result;
        if (!isCancelled() && !activity.isFinishing()) {
            Object message;

            if (msg == null) {
                message = activity.getText(R.string.cancellationOK);
                BaseActivity.updateActivityInFragments(activity, current);
            } else {
                // The value "serverError" is mapped to a localized string; any other non-null text
                // is shown exactly as returned.
                if ("serverError".equals(msg)) {
                    message = activity.getText(R.string.serverError);
                } else {
                    message = msg;
                }
            }

            MessageUtils.showMessage(activity, ((CharSequence) (message)), new SyncDialogClickListener(this));

            // The log row created in doInBackground receives the result string, with null meaning
            // success.
            CalendarDatabase.updateLog(activity, syncId, msg, null, null);
            progressDialog.dismiss();
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.debook), activity.getText(R.string.preparing));
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // The String[] passed to publishProgress arrives here as values, so only its first element
        // is shown.
        String[] value = (String[]) values;
        progressDialog.setMessage(value[0]);
    }

    private CalendarSyncTask(BaseActivity activity, boolean single) {
        super();
        this.activity = activity;
        this.single = single;
    }

    CalendarSyncTask(BaseActivity activity, boolean single, byte byte0) {
        this(activity, single);
    }
}
