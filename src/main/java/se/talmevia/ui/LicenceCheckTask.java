/*
 * Decides in the background whether the app can reach a working API server, then on the UI thread
 * either starts login or shows the network error. When the licenceid string resource is "-1", the
 * check is skipped and passes. Otherwise the current API URL is probed first. If that fails,
 * GrailsServerFinder is asked for another server using the licence id and credentials, and a
 * server that also answers the probe becomes the new API URL. If the check passes but the username
 * or password is empty, Preferences is opened for a result with request code 1; otherwise a
 * SyncResultTask is started with the credentials.
 */
package se.talmevia.ui;

import android.content.Intent;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import se.talmevia.medley.R;
import se.talmevia.network.GrailsServerFinder;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.util.CommonUtils;

final class LicenceCheckTask extends AsyncTask {

    final BaseActivity activity;

    /**
     * Counts a 200 or any 3xx final status as reachable; every other status and any exception,
     * including a connect timeout of 5 s or a read timeout of 6 s, counts as unreachable.
     */
    private static boolean isServerReachable(String server) {
        boolean result;
        HttpURLConnection connection = null;
        try {
            // setFollowRedirects is static and changes the default for every HttpURLConnection in
            // the process.
            HttpURLConnection.setFollowRedirects(true);
            URL url = new URL(server + "/api/ver2/resourcetypes.json?apikey=" + BaseActivity.getApiKey());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(6 * 1000);
            int status = connection.getResponseCode();
            // On a 3xx status, BaseActivity.apiUrl is set to the connection's URL with everything
            // from /api/ver2/ onward removed; e.g. a URL ending
            // /app/api/ver2/resourcetypes.json?apikey=k becomes one ending /app.
            if (status >= 300 && status < 400) {
                result = true;
                BaseActivity.apiUrl = connection.getURL().toString().replaceAll("/api/ver2/.*", "");
            } else {
                result = status == 200;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private Boolean checkLicence() {
        boolean hasLicence = false;
        String licenceId = activity.getString(R.string.licenceid);
        if (licenceId.equals("-1")) {
            hasLicence = true;
        } else {
            String apiUrl = BaseActivity.getApiUrl();
            // Strips one trailing slash so that joining the probe path does not produce a double
            // slash.
            String server = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
            hasLicence = isServerReachable(server);
            if (!hasLicence) {
                try {
                    String grailsServer = GrailsServerFinder.fetchGrailsServer(licenceId, activity.username, activity.password);
                    // The fallback server is adopted only if it also answers the probe; a
                    // NotFoundException from the lookup leaves the result false.
                    if (grailsServer != null && isServerReachable(grailsServer)) {
                        hasLicence = true;
                        BaseActivity.setApiUrl(grailsServer);
                    }
                } catch (NotFoundException e) {
                    // Ignore
                }
            }

        }
        return hasLicence;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkLicence();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean licenceOK = (Boolean) result;
        if (!isCancelled() && !activity.isFinishing()) {
            if (licenceOK) {
                if (CommonUtils.isEmpty(activity.username) || CommonUtils.isEmpty(activity.password)) {
                    // Login credentials unknown, redirect to Preferences.
                    Intent intent = new Intent(activity, Preferences.class);
                    activity.startActivityForResult(intent, 1);
                } else {
                    activity.loginTask = new SyncResultTask(activity, (byte) 0);
                    activity.loginTask.execute(new String[]{activity.username, activity.password});
                }
            } else {
                activity.setLoading(false, activity);
                activity.showNetworkError();
            }
        }
    }

    private LicenceCheckTask(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    LicenceCheckTask(BaseActivity activity, byte byte0) {
        this(activity);
    }
}
