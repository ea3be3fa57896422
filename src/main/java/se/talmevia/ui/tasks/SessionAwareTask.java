/*
 * Base for background tasks that flags when a call throws NotFoundException.
 */
package se.talmevia.ui.tasks;

import android.os.AsyncTask;

public abstract class SessionAwareTask extends AsyncTask {
    public boolean sessionExpired = false;
}
