/*
 * Settings screen built from the preferences XML. It keeps each preference's summary in step with
 * its stored value and reacts to edits while it is in the foreground. The change listener is
 * registered in onResume and removed in onPause, where a running LoginTask is also cancelled.
 * Editing the username or password marks the credentials as changed and starts a LoginTask when
 * both are non-empty; finish then sets RESULT_OK only if no credential was edited. Turning on
 * useCalendar either shows a warning or requests calendar permission, and the permission result
 * either fills the calendar list or turns the option back off.
 */
package se.talmevia.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Map;
import java.util.Set;

import se.talmevia.medley.R;
import se.talmevia.service.CalendarManager;
import se.talmevia.util.CommonUtils;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Once set, it stays true for the life of this activity instance, so finish leaves the default
	 * result and the caller receives RESULT_CANCELED.
	 */
	private boolean credentialsChanged = false;
	private LoginTask loginTask;
	/**
	 * Looked up in onCreate and cast to ListPreference wherever it is used.
	 */
	private Preference calendarPreference;


	/**
	 * Labels come from the map values and stored values from the map keys; both arrays are taken
	 * from the one map, so they pair up by its iteration order. With no calendars, a single entry
	 * labelled with the none string and the value "-1" is offered instead.
	 */
	private void updateCalendarEntries() {
		if (calendarPreference != null) {
			Map<String, String> calendars = CalendarManager.listCalendars(this);
			if (calendars.size() > 0) {
				((ListPreference) calendarPreference).setEntries(calendars
						.values().toArray(
								new CharSequence[calendars.values().size()]));
				((ListPreference) calendarPreference)
						.setEntryValues(calendars
								.keySet()
								.toArray(
										new CharSequence[calendars.entrySet()
												.size()]));
			} else {
				((ListPreference) calendarPreference)
						.setEntries(new CharSequence[] { getText(R.string.none) });
				((ListPreference) calendarPreference)
						.setEntryValues(new CharSequence[] { "-1" });
			}
		}
	}

	/**
	 * Recurses into categories. A password field shows five asterisks for any non-empty value
	 * whatever its length, other text fields show their text, and lists show the chosen entry's
	 * label or the none string when nothing is chosen.
	 */
	@SuppressWarnings("deprecation")
	private void updateSummary(Preference preference) {
		if (preference instanceof PreferenceCategory) {
			PreferenceCategory category = (PreferenceCategory) preference;
			for (int i = 0; i < category.getPreferenceCount(); i++) {
				Preference subpref = category.getPreference(i);
				updateSummary(subpref);
			}
		} else {
			if (preference != null) {
				String key = preference.getKey();
				if (preference instanceof EditTextPreference) {
					String text = ((EditTextPreference) preference).getText();
					if ("password".equals(key)) {
						preference.setSummary(text.length() == 0 ? "" : "*****");
					} else if (text != null) {
						preference.setSummary(text);
					}
				} else if (preference instanceof ListPreference) {
					CharSequence entry = ((ListPreference) preference).getEntry();
					if (entry == null || entry.equals("")) {
						entry = getText(R.string.none);
					}
					preference.setSummary(entry);
				}
			}
		}
	}

	@Override
	public void finish() {
		if (!credentialsChanged) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getText(R.string.settings));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new FinishClickListener(this));
		addPreferencesFromResource(R.xml.preferences);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		calendarPreference = findPreference("calendar");
		// Only keys already stored in shared preferences get a summary here; a stored key with no
		// preference on the screen makes findPreference return null, and updateSummary ignores
		// that.
		Set<String> keys = sharedPreferences.getAll().keySet();
		for (String key : keys) {
			Preference preference = findPreference(key);
			updateSummary(preference);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		return false;
	}

	/**
	 * Cancels with interruption, so a login started by an edit does not report back after the
	 * screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 17 is the calendar permission request code
		if (requestCode == 17) {
			boolean granted = true;
			// Results are checked only when exactly two come back; with any other length, granted
			// stays true.
			if (grantResults.length == 2) {
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_DENIED) {
						granted = false;
					}
				}
			}
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			if (granted) {
				MessageUtils.showMessage(this, getText(R.string.calendarWarning), null);
				updateCalendarEntries();
			} else {
				// The stored flag and the checkbox are both reset so that the screen matches the
				// saved value.
				sharedPreferences.edit().putBoolean("useCalendar", false).commit();
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("useCalendar");
				if (checkBoxPreference != null) {
					checkBoxPreference.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The calendar list is read only while the permission is held.
		if (CommonUtils.hasCalendarPermission(this)) {
			updateCalendarEntries();
			updateSummary(findPreference("calendar"));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
		Preference pref = findPreference(key);
		updateSummary(pref);
		// Every committed change to either credential starts a new LoginTask if both fields are
		// filled, and the field then holds only the newest task.
		if (key.equals("username") || key.equals("password")) {
			credentialsChanged = true;
			EditTextPreference usernamePreference = (EditTextPreference) findPreference("username");
			EditTextPreference passwordPreference = (EditTextPreference) findPreference("password");
			if (usernamePreference.getText() != null
					&& !usernamePreference.getText().equals("")
					&& passwordPreference.getText() != null
					&& !passwordPreference.getText().equals("")) {
				String username = usernamePreference.getText();
				String password = passwordPreference.getText();
				loginTask = new LoginTask(this, (byte) 0);
				loginTask.execute(new String[] { username, password });
			}
		} else if (key.equals("useCalendar")) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("useCalendar");
			// Only switching the option on is handled; switching it off shows nothing.
			if (checkBoxPreference != null && checkBoxPreference.isChecked()) {
				if (CommonUtils.hasCalendarPermission(this)) {
					MessageUtils.showMessage(this, getText(R.string.calendarWarning), null);
				} else {
					CommonUtils.requestCalendarPermission(this);
				}
			}
		}
	}

}
