/*
 * Runs as the activity's login task with the username and password. Unless it was cancelled or the
 * activity is finishing, it passes the returned Person to BaseActivity.onCompanyConfigLoaded; an
 * expired session shows the network error instead.
 */
package se.talmevia.ui;

import se.talmevia.model.Person;
import se.talmevia.ui.tasks.UserProfileTask;

final class SyncResultTask extends UserProfileTask {
    final BaseActivity activity;


    @Override
    protected final void onPostExecute(Object result) {
        Person person = (Person) result;
        if (!isCancelled() && !activity.isFinishing()) {
            if (sessionExpired) {
                activity.showNetworkError();
            } else {
                BaseActivity.onCompanyConfigLoaded(activity, person);
            }
        }
    }

    private SyncResultTask(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    SyncResultTask(BaseActivity activity, byte byte0) {
        this(activity);
    }
}
