/*
 * Fetches product groups in the background. On the UI thread it stores them on the activity, works
 * out the selected groups, shows the first fragment in content_frame and turns loading off;
 * BusinessUnitLoadTask starts it. The selection reads semicolon-separated ids stored under
 * productGroupId in default shared preferences. Unlike the business unit step there is no
 * fallback, so when no saved id matches, selectedProductGroups stays empty. A NotFoundException
 * sets sessionExpired and leads to the network error; other failures give a null map, which only
 * turns loading off.
 */
package se.talmevia.ui;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.talmevia.model.ProductGroup;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.tasks.SessionAwareTask;

final class ProductGroupLoadTask extends SessionAwareTask {

    final BaseActivity activity;

    /**
     * Returns null when no API URL is set or the fetch throws.
     */
    private Map loadProductGroups() {
        Map productGroups = null;
        try {
            String apiUrl = BaseActivity.getApiUrl();
            if (apiUrl != null) {
                productGroups = ProductGroup.fetchProductGroups(apiUrl, activity.username,
                        activity.password);
            }
        } catch (NotFoundException e) {
            sessionExpired = true;
        } catch (Exception e) {
            Log.e("brpdebug", "could not load productgroups", e);
        }
        return productGroups;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadProductGroups();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Map map = (Map)result;
        if (!isCancelled() && !activity.isFinishing()) {
            if (sessionExpired) {
                activity.showNetworkError();
            } else {
                activity.productGroups = map;
                // An empty or missing map turns loading off without replacing the fragment.
                if (map == null || map.size() == 0) {
                    activity.setLoading(false, activity);
                } else if (map.size() > 1) {
                    activity.setProductGroups(new ArrayList(map.values()));
                    String s = PreferenceManager.getDefaultSharedPreferences(activity).getString("productGroupId", null);
                    String[] saved = new String[0];
                    if (s != null) {
                        // E.g. "3;8" selects groups 3 and 8, in that order, for each id that is a
                        // key of the map.
                        saved = s.split(";");
                    }
                    List selected = new ArrayList();
                    activity.selectedProductGroups = selected;
                    for (String uid : saved) {
                        if (activity.productGroups.containsKey(uid)) {
                            selected.add(activity.productGroups.get(uid));
                        }
                    }

                } else {
                    // A single group is selected whatever is saved.
                    activity.selectedProductGroups = new ArrayList();
                    activity.selectedProductGroups.add((ProductGroup) map.values().iterator().next());
                }
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The fragment for drawer position 0 is shown under the tag "currentFragment".
                activity.currentFragment = activity.createFragment(0);
                transaction.replace(se.talmevia.medley.R.id.content_frame, activity.currentFragment, "currentFragment");
                // If the commit throws IllegalStateException, the activity is finished and
                // setLoading is skipped.
                try {
                    transaction.commit();
                } catch (IllegalStateException e) {
                    activity.finish();
                    return;
                }
                activity.setLoading(false, activity);
            }
        }
    }

    private ProductGroupLoadTask(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    ProductGroupLoadTask(BaseActivity activity, byte byte0) {
        this(activity);
    }
}
