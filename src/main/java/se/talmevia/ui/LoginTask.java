/*
 * Runs the user-profile fetch of its base task and, once done, shows one toast on the Settings
 * screen telling whether a Person came back.
 */
package se.talmevia.ui;

import se.talmevia.medley.R;
import se.talmevia.model.Person;
import se.talmevia.ui.tasks.UserProfileTask;

/**
 * Tells the user in Settings whether the entered username and password log in.
 */
final class LoginTask extends UserProfileTask {
    final Preferences preferences;


    @Override
    protected final void onPostExecute(Object result) {
        Person person = (Person) result;
        // Nothing shows after a cancel; an expired session is checked first, so serverError wins
        // even when person is null, and configError shows only for a null result without it.
        if (!isCancelled()) {
            if (sessionExpired) {
                MessageUtils.showToast(preferences, preferences.getText(R.string.serverError));
            } else if (person == null) {
                MessageUtils.showToast(preferences, preferences.getText(R.string.configError));
            } else {
                MessageUtils.showToast(preferences, preferences.getText(R.string.loginOK));
            }
        }
    }

    private LoginTask(Preferences preferences) {
        super();
        this.preferences = preferences;
    }

    LoginTask(Preferences preferences, byte byte0) {
        this(preferences);
    }
}
