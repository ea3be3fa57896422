/*
 * Main activity that hosts the navigation drawer and its fragments. App-wide configuration sits in
 * static fields: API url, key, company id, bookable days, slot flags, person id and accepted
 * terms. Other code reads these through static getters. onCreate loads that configuration from
 * resources and credentials from default shared preferences, builds the drawer, and on a fresh
 * start launches the licence check. Background work registers owners through setLoading into
 * activeTasks, which drives the progress bar, and onPause cancels each task. saveState and
 * restoreState carry the loaded business units, product groups and their selections across
 * recreation.
 */
package se.talmevia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.talmevia.database.CalendarDatabase;
import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.model.BusinessUnit;
import se.talmevia.model.Person;
import se.talmevia.model.ProductGroup;
import se.talmevia.ui.activity.GroupActivityListFragment;
import se.talmevia.ui.activity.HistoryFragment;
import se.talmevia.ui.activity.InfoFragment;
import se.talmevia.ui.activity.ScheduleFragment;
import se.talmevia.util.CommonUtils;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Shared statically by every instance; the pattern gives a four-digit year, then month and
	 * day, each separated by hyphens.
	 */
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Short weekday name, unpadded day of month and short month name, in the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat displayDateFormat = new SimpleDateFormat(
			"EEE d MMM");

	/**
	 * Configuration fields are static, so every instance and any caller of the static getters see
	 * the same values.
	 */
	private static String companyId;
	private static String apiKey;
	static String apiUrl;
	private static int bookableDays;
	/**
	 * Starts out true. saveState unboxes it, so it must not be null when state is saved.
	 */
	private static Boolean acceptedBookingTerms = true;
	private static boolean showAvailableSlots;
	private static boolean showTotalSlots;

	private static int personId;
	public String username;
	public String password;
	/**
	 * Looked up lazily in selectFragment, first by the tag "currentFragment" and then as the only
	 * fragment, if exactly one exists.
	 */
	Fragment currentFragment;
	public List<BusinessUnit> selectedBusinessUnits;
	public List<ProductGroup> selectedProductGroups;
	DrawerLayout drawerLayout;

	ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	public Map<String, BusinessUnit> businessUnits;
	Map<String, ProductGroup> productGroups;
	public List<BusinessUnit> sortedBusinessUnits;
	public List<ProductGroup> sortedProductGroups;
	/**
	 * These task references are cancelled in onPause; loginTask is also replaced in
	 * onActivityResult.
	 */
	ProductGroupLoadTask productGroupsTask;

	private LicenceCheckTask licenceCheckTask;
	SyncResultTask loginTask;
	BusinessUnitLoadTask businessUnitsTask;
	private CalendarCheckTask calendarCheckTask;

	/**
	 * Cleared by showNetworkError when no active network exists; the next onPause then finishes
	 * the activity.
	 */
	private boolean internetAvailable = true;
	/**
	 * Owners that are currently loading; the progress bar is visible while this is non-empty.
	 * setLoading also locks on it.
	 */
	public final Vector<Object> activeTasks = new Vector<Object>();
	/**
	 * -1 means no day has been recorded; any other value is handed to a new ScheduleFragment.
	 */
	public int lastViewedDay = -1;
	/**
	 * Keeps selectFragment from re-entering while a switch is under way.
	 */
	private boolean fragmentSwitching;

	/**
	 * The calendar id is stored as a string; the default "-1" means none chosen. A non-numeric
	 * value makes parseInt throw.
	 */
	public static int getCalendarId(Context context) {
		String temp = (String) getPreference(context, "calendar", "-1");

		int calendarId = Integer.parseInt(temp);

		return calendarId;
	}

	/**
	 * Returns the raw stored object, so the caller's cast must match the type that was written. A
	 * key that is absent or mapped to null yields deflt; a null settings object yields null.
	 * Example: reading "menuUsed" with default false before it was ever written returns Boolean
	 * false.
	 */
	private static Object getPreference(Context c, String key, Object deflt) {
		// Restore preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		if (settings != null) {
			Map<String, ?> matches = settings.getAll();
			Object o = matches.get(key);
			if (o != null) {
				return o;
			}
		} else {
			return null;

		}
		return deflt;
	}

	public static void setBookableDays(int bookableDays) {
		BaseActivity.bookableDays = bookableDays;
	}

	public static void setAcceptedBookingTerms(Boolean acceptedBookingTerms) {
		BaseActivity.acceptedBookingTerms = acceptedBookingTerms;
	}

	static void setApiUrl(String apiUrl) {
		BaseActivity.apiUrl = apiUrl;
	}

	/**
	 * Passes a changed activity on to the shown activity list(s).
	 */
	static void updateActivityInFragments(BaseActivity activity, GroupActivity changed) {
		if (activity.currentFragment != null) {
			if (activity.currentFragment instanceof GroupActivityListFragment) {
				((GroupActivityListFragment) activity.currentFragment).updateActivity(changed.activityId);
			} else if (activity.currentFragment instanceof ScheduleFragment) {
				DayPagerAdapter adapter = ((ScheduleFragment) activity.currentFragment).pagerAdapter;
				for (int i = 0; i < adapter.fragments.size(); i++) {
					int key = adapter.fragments.keyAt(i);
					adapter.fragments.get(key).updateActivity(changed.activityId);
				}
			}
		}
	}

	/**
	 * A null config shows an error and clears the credentials. Otherwise the config's business
	 * unit id is stored, but only when no businessUnitId preference exists yet, so an earlier
	 * choice is kept. In both cases the activity registers itself as a loading owner and starts
	 * the business unit load.
	 */
	static void onCompanyConfigLoaded(BaseActivity activity, Person config) {
		if (config == null) {
			MessageUtils.showMessage(activity, activity.getText(R.string.configError), null);
			activity.username = "";
			activity.password = "";
		} else {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(activity);
			if (settings.getString("businessUnitId", null) == null) {
				SharedPreferences.Editor prefsEditor = settings.edit();
				prefsEditor.putString("businessUnitId", config.businessUnit.id);
				prefsEditor.commit();
			}
		}
		activity.setLoading(true, activity);
		activity.businessUnitsTask = new BusinessUnitLoadTask(activity, (byte) 0);
		activity.businessUnitsTask.execute("");
	}

	public static void setShowAvailableSlots(boolean showAvailableSlots) {
		BaseActivity.showAvailableSlots = showAvailableSlots;
	}

	public static void setPersonId(int personId) {
		BaseActivity.personId = personId;
	}

	public static void setShowTotalSlots(boolean showTotalSlots) {
		BaseActivity.showTotalSlots = showTotalSlots;
	}

	/**
	 * Writes the flag only while the hint is due; after that, onStart stops opening the drawer.
	 */
	static void markMenuUsed(BaseActivity activity) {
		if (activity.isMenuHintDue()) {
			SharedPreferences.Editor prefsEditor = PreferenceManager
					.getDefaultSharedPreferences(activity).edit();
			prefsEditor.putBoolean("menuUsed", true);
			prefsEditor.commit();
		}
	}

	public static boolean isShowAvailableSlots() {
		return showAvailableSlots;
	}

	public static boolean isShowTotalSlots() {
		return showTotalSlots;
	}

	public static String getApiUrl() {
		return apiUrl;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static String getCompanyId() {
		return companyId;
	}

	public static int getPersonId() {
		return personId;
	}

	public static Boolean getAcceptedBookingTerms() {
		return acceptedBookingTerms;
	}

	public static int getBookableDays() {
		return bookableDays;
	}

	/**
	 * True until the "menuUsed" preference has been stored as true.
	 */
	final boolean isMenuHintDue() {
		return !(Boolean) getPreference(this, "menuUsed", false);
	}

	/**
	 * Spara variabler
	 */
	public final void saveState(Bundle outState) {

		// The casts expect a HashMap and an ArrayList; any other implementation throws
		// ClassCastException. Null maps or lists are stored as null. drawerList must exist and
		// hold a SelectableAdapter.
		outState.putBoolean("showAvailableSlots", showAvailableSlots);
		outState.putBoolean("showTotalSlots", showTotalSlots);
		outState.putSerializable("mapBusinessUnits", (HashMap<String, BusinessUnit>) businessUnits);
		outState.putSerializable("selectedBusinessUnits",
				(ArrayList<BusinessUnit>) selectedBusinessUnits);
		outState.putSerializable("mapProductGroups", (HashMap<String, ProductGroup>) productGroups);
		outState.putSerializable("selectedProductGroups", (ArrayList<ProductGroup>) selectedProductGroups);

		SelectableAdapter a = (SelectableAdapter) drawerList.getAdapter();
		outState.putInt("adapterSelectedPosition", a.selectedPosition);
		outState.putInt("lastViewedDay", lastViewedDay);
		outState.putCharSequence("title", getTitle());
		outState.putString("apiurl", apiUrl);
		outState.putInt("bookableDays", bookableDays);
		outState.putBoolean("acceptedBookingTerms", acceptedBookingTerms);
		outState.putInt("personId", personId);
	}

	/**
	 * Sorts the given list in place and keeps that same list, so the caller's list is reordered
	 * too.
	 */
	public final void setProductGroups(List<ProductGroup> productGroups) {
		this.sortedProductGroups = productGroups;
		Collections.sort(this.sortedProductGroups, new ProductGroupComparator(
				this));
	}

	/**
	 * Registers or unregisters a loading owner and shows the progress bar
	 * while any owner is loading.
	 */
	public final void setLoading(boolean loading, Object owner) {
		// Removing the owner first means each owner is counted at most once, and also pulls in
		// fragments that are no longer added. Example: with A and B loading, setLoading(false, A)
		// leaves B, so the bar stays visible; setLoading(false, B) then empties the list and hides
		// it.
		synchronized (activeTasks) {
			activeTasks.remove(owner);
			removeFinishedTasks();
			if (loading) {
				activeTasks.add(owner);
			}
			// The layout may lack the progress bar; in that case only the bookkeeping happens.
			ProgressBar progress = (ProgressBar) findViewById(R.id.loading_progress);
			if (progress != null) {
				if (activeTasks.size() > 0) {
					progress.setVisibility(View.VISIBLE);
					Log.d("appdebug", "visible");
				} else {
					progress.setVisibility(View.INVISIBLE);
					Log.d("appdebug", "invisible");
				}
			}
		}
	}

	/**
	 * A permission request is made only when the user has enabled the calendar, permission is
	 * missing and identifyUser is true. Its answer arrives in onRequestPermissionsResult with code
	 * 17. Returns true only when permission is held, the calendar is enabled and a calendar other
	 * than "-1" is chosen.
	 */
	public final boolean isCalendarAvailable(Context context, boolean identifyUser) {
		final boolean permission = CommonUtils.hasCalendarPermission(context);
		final boolean useCalendar = (Boolean) getPreference(context, "useCalendar", false);
		final String calendar = (String) getPreference(context, "calendar", "-1");
		if (useCalendar && !permission) {
			if (identifyUser) {
				CommonUtils.requestCalendarPermission(this);
			}
		}

		return permission && useCalendar && !calendar.equals("-1");
	}

	/**
	 * Positions 0 to 3 follow the drawer entries built in onCreate; any other position returns
	 * null. The title is set as a side effect.
	 */
	final Fragment createFragment(int position) {
		Fragment fragment = null;

		if (position == 0) {
			fragment = new ScheduleFragment();
			if (lastViewedDay != -1) {
				Bundle args = new Bundle();
				args.putInt("lastViewedDay", lastViewedDay);
				fragment.setArguments(args);
			}
			setTitle(R.string.mnuMain);
		} else if (position == 1) {
			fragment = GroupActivityListFragment.newInstance(apiUrl, true);
			setTitle(R.string.mnuMyBookings);
		} else if (position == 2) {
			fragment = new InfoFragment();
			setTitle(R.string.mnuInfo);
		} else if (position == 3) {
			fragment = HistoryFragment.newInstance(this.username);
			setTitle(R.string.mnuHistory);
		}
		return fragment;

	}

	/**
	 * Most fields are restored only when the business unit map was saved. personId and
	 * acceptedBookingTerms are read from every non-null bundle; a missing key reads as 0 or false.
	 */
	public final void restoreState(Bundle state) {

		if (state != null) {
			businessUnits = (Map<String, BusinessUnit>) state
					.getSerializable("mapBusinessUnits");

			if (businessUnits != null) {
				List<BusinessUnit> valueSet = new ArrayList<BusinessUnit>(businessUnits.values());
				setBusinessUnits(valueSet);
				selectedBusinessUnits = (List<BusinessUnit>) state
						.getSerializable("selectedBusinessUnits");
				productGroups = (Map<String, ProductGroup>) state
						.getSerializable("mapProductGroups");
				if (productGroups != null) {
					List<ProductGroup> valueSet2 = new ArrayList<ProductGroup>(
							productGroups.values());
					setProductGroups(valueSet2);
					selectedProductGroups = (List<ProductGroup>) state
							.getSerializable("selectedProductGroups");
				}

				// drawerList is null when the layout has no left_drawer view.
				if (drawerList != null) {
					SelectableAdapter a = (SelectableAdapter) drawerList.getAdapter();
					a.setSelectedPosition(state.getInt("adapterSelectedPosition"));
				}
				setTitle(state.getCharSequence("title"));
				lastViewedDay = state.getInt("lastViewedDay");
				showAvailableSlots = state.getBoolean("showAvailableSlots");
				showTotalSlots = state.getBoolean("showTotalSlots");
				bookableDays = state.getInt("bookableDays");

			}
			personId = state.getInt("personId");

			acceptedBookingTerms = state.getBoolean("acceptedBookingTerms");
			// onCreate already set apiUrl from resources, so the saved url is used only when that
			// value is null.
			if (apiUrl == null) {
				apiUrl = state.getString("apiurl");
			}
		}

	}

	/**
	 * Sorts in place, the same way setProductGroups does.
	 */
	final void setBusinessUnits(List<BusinessUnit> businessUnitList) {
		this.sortedBusinessUnits = businessUnitList;
		Collections.sort(this.sortedBusinessUnits,
				new BusinessUnitComparator(this));
	}

	/**
	 * The list must be non-empty, because get(0) throws otherwise. Only the first activity appears
	 * in the title, and single tells the listener whether one activity or several are being
	 * cancelled.
	 */
	final void showDebookConfirmation(final List<GroupActivity> activities) {
		GroupActivity activity = activities.get(0);
		final boolean single = activities.size() == 1;
		String title = "" + getText(R.string.cancellationRemovedCalendarEvent);
		title += "\n"
				+ activity.productName
				+ ", " + activity.date + " " + activity.formatStart();
		MessageUtils.showConfirm(this, title, getText(R.string.debook)
				.toString(), new SyncConfirmListener(this, single, activities,
				activity));

	}

	/**
	 * Here position is passed to ScheduleFragment.shiftDay rather than used as a drawer index.
	 * Nothing happens unless the current fragment is a ScheduleFragment.
	 */
	public final void selectFragment(int position) {
		if (!fragmentSwitching) {
			try {
				fragmentSwitching = true;

				if (currentFragment == null) {
					currentFragment = getSupportFragmentManager().findFragmentByTag(
							"currentFragment");
				}

				if (currentFragment == null
						&& getSupportFragmentManager().getFragments().size() == 1) {
					currentFragment = getSupportFragmentManager().getFragments().get(0);
				}

				if (currentFragment instanceof ScheduleFragment) {
					((ScheduleFragment) currentFragment).shiftDay(position);
					return;
				}

			} finally {
				// Runs on the early return and on exceptions too, so later calls are not locked
				// out.
				fragmentSwitching = false;
			}
		}

	}

	/**
	 * Only Fragment owners that are no longer added are dropped. Other owners stay until
	 * setLoading removes them. Iterator.remove avoids a ConcurrentModificationException during the
	 * walk.
	 */
	public final void removeFinishedTasks() {
		Iterator<Object> it = activeTasks.iterator();
		while (it.hasNext()) {
			Object task = it.next();
			if (task instanceof Fragment) {
				if (!((Fragment) task).isAdded()) {
					it.remove();
				}
			}
		}
	}

	/**
	 * With no active network the activity is marked for closing at the next onPause; otherwise a
	 * generic server error is shown.
	 */
	public final void showNetworkError() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = cm.getActiveNetworkInfo() != null;
		if (!isConnected) {
			MessageUtils.showMessage(this, getText(R.string.noInternetConnection),
					null);
			internetAvailable = false;
		} else {
			MessageUtils.showMessage(this, getText(R.string.serverError), null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 1 is the Preferences screen started from the options menu.
		if (requestCode == 1) {
			// Whatever the result, the login runs with the credentials that Preferences holds.
			username = (String) getPreference(this, "username", "");
			password = (String) getPreference(this, "password", "");
			if (loginTask != null) {
				// Cancels the earlier login before starting a new one, so only the latest
				// credentials are used.
				loginTask.cancel(false);
			}
			loginTask = new SyncResultTask(this, (byte) 0);
			loginTask.execute(new String[] {username, password});

			// Returns the drawer highlight to the first entry.
			SelectableAdapter a = (SelectableAdapter) drawerList.getAdapter();
			a.setSelectedPosition(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle reloads its up indicator unless a custom one is set, then syncs
		this.drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Date formats are set up and old calendar entries purged before any view or task uses
		// them.
		super.onCreate(savedInstanceState);
		GroupActivity.initDateFormats(this);
		CalendarDatabase.deleteOldEntries(this);
		apiUrl = CommonUtils
				.stripTrailingSlashes(getString(R.string.url));
		// On recreation the bookable days come from the bundle; otherwise the resource string is
		// parsed, which throws if it is not an integer.
		if (savedInstanceState != null) {
			bookableDays = savedInstanceState.getInt("bookableDays");
		} else {
			bookableDays = Integer.parseInt(getString(R.string.bookableDays));
		}
		apiKey = getString(R.string.apikey);
		companyId = getString(R.string.companyid);
		username = (String) getPreference(this, "username", "");
		password = (String) getPreference(this, "password", "");
		setTitle(R.string.mnuMain);

		setContentView(R.layout.base);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		if (drawerList != null) {

			SelectableAdapter a = new SelectableAdapter(this, Arrays.asList(
					getString(R.string.mnuMain),
					getString(R.string.mnuMyBookings),
					getString(R.string.mnuInfo), getString(R.string.mnuHistory)));
			a.setSelectedPosition(0);
			drawerList.setAdapter(a);
			this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (drawerLayout != null) {
				drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

				drawerList.setOnItemClickListener(new DrawerItemClickListener(this, a));
				drawerToggle = new DrawerToggleListener(this, this, drawerLayout, toolbar);
				// Replace the drawer's current listener with the toggle
				drawerLayout.setDrawerListener(drawerToggle);

			}

			drawerToggle.syncState();
			// The licence check runs only on a fresh start, not after recreation.
			if (savedInstanceState == null) {
				licenceCheckTask = new LicenceCheckTask(this, (byte) 0);
				licenceCheckTask.execute("");
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let the drawer toggle handle the home button
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {

		// Started with request code 1, which onActivityResult matches to reload the credentials.
		case R.id.mnuSettings:
			// Application preferences
			Intent preferences = new Intent(BaseActivity.this, Preferences.class);
			startActivityForResult(preferences, 1);
			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (productGroupsTask != null) {
			productGroupsTask.cancel(false);
		}
		if (licenceCheckTask != null) {
			licenceCheckTask.cancel(false);
		}
		if (loginTask != null) {
			loginTask.cancel(false);
		}
		if (businessUnitsTask != null) {
			businessUnitsTask.cancel(false);
		}
		if (calendarCheckTask != null) {
			calendarCheckTask.cancel(false);
		}
		// Drops the activity as a loading owner, in addition to the task cancellations above.
		activeTasks.remove(this);
		if (!internetAvailable && !isFinishing()) {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] results,
			int[] grantResults) {
		if (requestCode == 17) { // CAL_REQUEST
			// granted starts true and is only checked when exactly two results arrive, one for
			// read and one for write. Example: an empty result array keeps it true, so
			// syncCalendar runs and rechecks permission itself.
			boolean granted = true;
			if (grantResults.length == 2) {
				for (int i : grantResults) {
					if (i == PackageManager.PERMISSION_DENIED) {
						granted = false;
					}
				}
			}
			if (!granted) {
				// Turning useCalendar off makes isCalendarAvailable return false until the user
				// enables it again.
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor prefsEditor = settings.edit();
				prefsEditor.putBoolean("useCalendar", false);
				prefsEditor.commit();
			} else {
				syncCalendar();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// State is restored before the superclass restores the views. The activity is then removed
		// as a loading owner.
		restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		activeTasks.remove(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	@SuppressLint("RtlHardcoded")
	protected void onStart() {
		super.onStart();
		// Opens the drawer on each start until markMenuUsed records the first use; drawerLayout
		// must exist here.
		if (isMenuHintDue()) {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Checks calendar entries stored for the current user and starts a check task for their
	 * activity ids. This happens only when the calendar is usable (which may prompt for
	 * permission) and at least one event id exists.
	 */
	final void syncCalendar() {
		if (isCalendarAvailable(this, true)) {
			List<Long> eventIds = CalendarDatabase.getEventIds(this, username);
			for (Long id : eventIds) {
				Log.d("appdebug", "in db but not in cal: " + id);
			}
			if (eventIds.size() > 0) { // there are
				// events to check
				List<String> activityIds = CalendarDatabase.getActivityIds(
						this, eventIds);
				calendarCheckTask = new CalendarCheckTask(this, activityIds, (byte) 0);
				calendarCheckTask.execute(new String[] {username, password});
			}
		}
	}

	/**
	 * null and "" both count as missing, through CommonUtils.isEmpty.
	 */
	public final boolean isMissingCredentials() {
		return CommonUtils.isEmpty(username) || CommonUtils.isEmpty(password);
	}
}
