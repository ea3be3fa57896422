/*
 * Fetches one group activity in the background, using the first id passed to execute, the
 * fragment's apiUrl and the activity's credentials. On the UI thread it swaps the result into the
 * list through replaceActivity. If a session error occurs, it shows the network error instead.
 */
package se.talmevia.ui.activity;

import android.util.Log;

import se.talmevia.network.api.NotFoundException;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.tasks.SessionAwareTask;

/**
 * Loads information about group activities.
 * 
 */
final class GroupActivityLoadTask extends SessionAwareTask {

	final GroupActivityListFragment fragment;

	GroupActivityLoadTask (final GroupActivityListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground (final Object[] activityIds) {
		return loadGroupActivity ((String[]) activityIds);
	}
	
	private GroupActivity loadGroupActivity (final String... activityIds) {
		try {
			final String apiUrl = fragment.apiUrl;

			// A missing apiUrl or an already cancelled task gives null, which onPostExecute
			// ignores.
			if (apiUrl == null) {
				return null;
			} else if (!isCancelled ()) {
				return GroupActivity.fetchActivity (apiUrl, activityIds[0], ((BaseActivity) fragment.getActivity ()).username,
						((BaseActivity) fragment.getActivity ()).password);
			}
		} catch (final NotFoundException e) {
			// The flag is set and control falls through to return null; any other exception is
			// logged and also gives null.
			sessionExpired = true;
		} catch (final Exception e) {
			Log.e ("brpdebug", "could not load groupactivities", e);
			return null;
		}

		return null;
	}

	@Override
	protected final void onPostExecute (final Object loaded) {
		final GroupActivity loadedGroupActivity = (GroupActivity) loaded;
		// Once the fragment is detached nothing is shown, even for an expired session.
		if (fragment.isAdded ()) {
			if (sessionExpired) {
				((BaseActivity) fragment.getActivity ()).showNetworkError ();
			} else if (loadedGroupActivity != null) {
				GroupActivityListFragment.replaceActivity (fragment, loadedGroupActivity);
			}
		}
	}
}
