package se.talmevia.ui.activity;

import se.talmevia.network.api.NotFoundException;
import se.talmevia.model.BusinessUnit;
import se.talmevia.model.Message;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.tasks.SessionAwareTask;

/**
 * Fetches a unit's app info HTML and loads it into the fragment's web view.
 */
final class AppInfoLoadTask extends SessionAwareTask {

	final InfoFragment fragment;

	AppInfoLoadTask (final InfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground (final Object[] params) {
		return loadAppInfo ((BusinessUnit[]) params);
	}

	/**
	 * Works like terms loading. Only the first unit is used and the text is cached in
	 * activeCenter.appInfo. A missing unit or a NotFoundException yields "serverError" and sets
	 * sessionExpired.
	 */
	private String loadAppInfo (final BusinessUnit... center) {
		try {
			if (center != null && center.length != 0 && center[0] != null) {
				final BusinessUnit activeCenter = center[0];
				final String username = ((BaseActivity) fragment.getActivity ()).username;
				final String password = ((BaseActivity) (fragment.getActivity ())).password;
				// The info text is fetched once and then kept on the business unit
				if (activeCenter.appInfo == null) {
					activeCenter.appInfo =
							Message.fetchMessages (BaseActivity.getApiUrl (), "appInfo", activeCenter.id,
									username, password).get (0).body;
				}
			} else {
				sessionExpired = true;
				return "serverError";
			}
		} catch (final NotFoundException e) {
			sessionExpired = true;
			return "serverError";
		}
		return center[0].appInfo;
	}

	@Override
	protected final void onPostExecute (final Object info) {
		// A cancelled task shows nothing, neither the error nor the info.
		if (!isCancelled ()) {
			if (sessionExpired) {
				if (((BaseActivity) fragment.getActivity ()) != null) {
					((BaseActivity) fragment.getActivity ()).showNetworkError ();
				}

			} else {
				if (fragment.isAdded ()) {
					fragment.webView.loadData ((String) info, "text/html; charset=UTF-8", "UTF-8");
				}
			}
		}
	}
}
