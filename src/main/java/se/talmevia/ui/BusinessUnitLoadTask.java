/*
 * Fetches the business units on a background thread, then on the UI thread stores them on the
 * activity, chooses which are selected and starts the product group load. The selection comes from
 * a semicolon-separated list of ids stored in default shared preferences under businessUnitId. A
 * NotFoundException from the fetch sets sessionExpired, and onPostExecute then shows the network
 * error instead. Any other failure leaves the result null, which is handled like an empty map:
 * loading is turned off and nothing else happens.
 */
package se.talmevia.ui;

import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.talmevia.model.BusinessUnit;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.tasks.SessionAwareTask;

final class BusinessUnitLoadTask extends SessionAwareTask {
    final BaseActivity activity;


    /**
     * Returns null when no API URL is set or the fetch throws; otherwise the map from
     * fetchBusinessUnits, whose keys are looked up with the saved id strings.
     */
    private Map loadBusinessUnits() {
        Map businessUnits = null;
        try {
            String apiUrl = BaseActivity.getApiUrl();
            if (apiUrl != null) {
                businessUnits = BusinessUnit.fetchBusinessUnits(apiUrl, activity.username,
                        activity.password);
            }
        } catch (NotFoundException e) {
            sessionExpired = true;
        } catch (Exception e) {
            Log.e("brpdebug", "could not load businessunits", e);
        }
        return businessUnits;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBusinessUnits();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Map map = (Map) result;
        super.onPostExecute(map);
        // Results are dropped when the task was cancelled or the activity is finishing, so no
        // activity state is touched after it goes away.
        if (!isCancelled() && !activity.isFinishing()) {
            if (sessionExpired) {
                activity.showNetworkError();
            } else {
                activity.businessUnits = map;
                if (map == null || map.size() == 0) {
                    activity.setLoading(false, activity);
                    return;
                } else if (map.size() > 1) {
                    activity.setBusinessUnits(new ArrayList(map.values()));
                    String s = PreferenceManager.getDefaultSharedPreferences(activity).getString("businessUnitId", null);
                    String[] saved = new String[0];
                    if (s != null) {
                        // For example "12;40" gives the ids 12 and 40; ids that are not keys of
                        // the map are skipped without notice.
                        saved = s.split(";");
                    }
                    List selected = new ArrayList();
                    activity.selectedBusinessUnits = selected;
                    boolean found = false;
                    for (String uid : saved) {
                        if (activity.businessUnits.containsKey(uid)) {
                            selected.add(activity.businessUnits.get(uid));
                            found = true;
                        }
                    }

                    if (!found) {
                        // Falls back to index 0 of sortedBusinessUnits; e.g. a saved "7;9" with
                        // neither key present selects that first unit.
                        selected.add(activity.sortedBusinessUnits.get(0));
                    }
                } else {
                    // With exactly one unit it is selected without reading the saved preference.
                    activity.selectedBusinessUnits = new ArrayList();
                    activity.selectedBusinessUnits.add((BusinessUnit) map.values().iterator().next());
                }
                // Loading stays on while the product group task runs, since ProductGroupLoadTask
                // turns it off when it finishes; syncCalendar is called right away, not after the
                // product groups arrive.
                activity.setLoading(true, activity);
                activity.productGroupsTask = new ProductGroupLoadTask(activity, (byte) 0);
                activity.productGroupsTask.execute(new String[] { "" });
                activity.syncCalendar();
            }
        }
    }

    private BusinessUnitLoadTask(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    BusinessUnitLoadTask(BaseActivity activity, byte byte0) {
        this(activity);
    }
}
