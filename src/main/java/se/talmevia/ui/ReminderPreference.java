/*
 * A custom preference row with a checkbox that turns a reminder on or off and a spinner that picks
 * a ReminderOffset. Both are saved together as one string "enabled;ordinal", e.g. "1;2" for an
 * enabled reminder at the third offset, and loadReminder parses the same format. The views are
 * created in onCreateView and wired in onBindView; switching the checkbox off tells dependent
 * preferences to disable. The spinner is disabled while the reminder is off or while this
 * preference is itself disabled.
 */
package se.talmevia.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import se.talmevia.medley.R;
import se.talmevia.service.ReminderOffset;
import se.talmevia.util.CommonUtils;

public class ReminderPreference extends Preference implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Created in onCreateView and null until then, which setEnabled checks for.
     */
    CheckBox checkBox;
    Spinner spinner;
    ReminderOffset reminder;
    boolean reminderEnabled;
    /**
     * Set by onDependencyChanged and setEnabled; onBindView combines it with reminderEnabled to
     * enable the spinner.
     */
    boolean dependencyDisabled;


    public ReminderPreference(Context context) {
        super(context);
    }

    public ReminderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReminderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the stored reminder without needing a preference instance. It returns null when the
     * reminder is stored as disabled or nothing is stored, as the preference shows it. The
     * ordinals must match the ReminderOffset order used when saving.
     */
    public static ReminderOffset loadReminder(Context context, String key) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String savedPreference = p.getString(key, "");
        ReminderOffset reminder;
        if (savedPreference.length() > 0) {
            String[] fields = savedPreference.split(";");
            reminder = "1".equals(fields[0]) ? ReminderOffset.values()[Integer.parseInt(fields[1])] : null;
        } else {
            reminder = null;
        }
        return reminder;
    }

    private void saveReminder() {
        // Writes, e.g., "0;1": the offset is kept while the reminder is disabled, so enabling it
        // again restores the same offset.
        persistString((reminderEnabled ? "1" : "0") + ";" + reminder.ordinal());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        boolean enabled = reminderEnabled && !dependencyDisabled;
        checkBox.setOnClickListener(this);
        checkBox.setChecked(reminderEnabled);
        spinner.setEnabled(enabled);
        spinner.setOnItemSelectedListener(this);
        // Without an offset, the spinner falls back to ONEMINUTE's position, which matches the
        // default in onSetInitialValue.
        spinner.setSelection(reminder == null ? ReminderOffset.ONEMINUTE.ordinal() : reminder.ordinal());
    }

    @Override
    public void onClick(View v) {
        if (v == checkBox) {
            boolean newValue = checkBox.isChecked();
            if (reminderEnabled != newValue) {
                reminderEnabled = newValue;
                saveReminder();
                // notifyDependencyChange(true) disables the preferences that depend on this one
                // when the reminder is switched off.
                notifyDependencyChange(!reminderEnabled);
                // notifyChanged asks for a rebind, which runs onBindView again and refreshes the
                // spinner's enabled state.
                notifyChanged();
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reminder_preference, parent, false);
        checkBox = (CheckBox) view.findViewById(R.id.reminder_preference_checkbox);
        spinner = (Spinner) view.findViewById(R.id.reminder_preference_spinner);
        return view;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        dependencyDisabled = disableDependent;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
        // The selected item id, not the position, is used as the ordinal, so spinner item ids must
        // follow ReminderOffset order.
        reminder = ReminderOffset.values()[(int) spinner.getSelectedItemId()];
        saveReminder();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // Ignores restore and defaultValue and reads the persisted string directly; with nothing
        // stored, the reminder is off at ONEMINUTE.
        String savedValue = getPersistedString(null);
        if (CommonUtils.isNotEmpty(savedValue)) {
            String[] fields = savedValue.split(";");
            reminderEnabled = fields[0].equals("1");
            reminder = ReminderOffset.values()[Integer.parseInt(fields[1])];
        } else {
            reminderEnabled = false;
            reminder = ReminderOffset.ONEMINUTE;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
        // Only the row view currently shown as selected is changed, and only once the spinner has
        // created it.
        if (spinner != null && spinner.getSelectedView() != null) {
            spinner.getSelectedView().setEnabled(enabled);
        }
        // Sets the same flag that onDependencyChanged sets, so the next bind disables the spinner.
        dependencyDisabled = !enabled;
    }
}
