/*
 * Logs in with a username and password on a background thread and returns the Person, or null on
 * any failure.
 */
package se.talmevia.ui.tasks;

import android.util.Log;

import se.talmevia.model.Person;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.util.CommonUtils;

public abstract class UserProfileTask extends SessionAwareTask {

    private Person loadUserProfile(String... params) {
        Person person = null;

        try {
            String url = BaseActivity.getApiUrl();
            if (url != null) {
                String username = params[0];
                String password = params[1];
                if (!CommonUtils.isEmpty(username) && !CommonUtils.isEmpty(password)) {
                    person = Person.login(url, username, password);
                }
            }
        } catch (NotFoundException ex) {
            // NotFoundException counts as an expired session rather than an error, and callers can
            // tell it from other nulls only through this flag.
            sessionExpired = true;
        } catch (Exception e) {
            Log.e("brpdebug", "Could not very user", e);
        }

        return person;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Expects a String[] with the username first and the password second.
        return loadUserProfile((String[])objects);
    }
}
