/*
 * Fetches the group-activity bookings for a username and password on a background thread,
 * returning the list or null. A NotFoundException from the fetch sets the inherited sessionExpired
 * flag instead of being logged. Any other failure is logged and also yields null.
 */
package se.talmevia.ui.tasks;

import android.util.Log;

import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.util.CommonUtils;

public class BookedGroupActivitiesTask extends SessionAwareTask {

    private List loadBookedGroupActivities(String... params) {
        List activities = null;

        try {
            String url = BaseActivity.getApiUrl();

            // With no API URL, or with an empty username or password, no request is made and the
            // result stays null.
            if (url != null) {
                String username = params[0];
                String password = params[1];
                if (!CommonUtils.isEmpty(username) && !CommonUtils.isEmpty(password)) {
                    activities = GroupActivity.fetchBookings(url, username, password);
                }
            }
        } catch (NotFoundException ex) {
            sessionExpired = true;
        } catch (Exception e) {
            Log.e("brpdebug", "could not load booked groupactivities", e);
        }

        return activities;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Expects a String[] holding the username, then the password. A short array is caught
        // inside and yields null.
        return loadBookedGroupActivities((String[])objects);
    }
}
