/*
 * Opens a multi-choice dialog of every business unit in the activity's sortedBusinessUnits, with
 * those in its selectedBusinessUnits checked. This happens only while the fragment's pending flag
 * is clear, and the flag is then set. UnitSelectionListener and UnitConfirmListener share one copy
 * of the selection, and ListDismissListener hears when the dialog closes.
 */
package se.talmevia.ui.activity;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import se.talmevia.medley.R;
import se.talmevia.model.BusinessUnit;
import se.talmevia.ui.BaseActivity;

final class CenterPickerClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;

	CenterPickerClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick (final View v) {
		if (!fragment.pending) {
			fragment.pending = true;
			final List<BusinessUnit> selectedUnits =
					new ArrayList<BusinessUnit> (((BaseActivity) fragment.getActivity ()).selectedBusinessUnits);

			final AlertDialog.Builder builder = new AlertDialog.Builder (fragment.getActivity ());
			builder.setTitle (fragment.getText (R.string.chooseCenters));
			builder.setCancelable (true);

			final List<BusinessUnit> units = ((BaseActivity) fragment.getActivity ()).sortedBusinessUnits;
			final List<String> unitNames = new ArrayList<String> (units.size ());
			for (final BusinessUnit unit : units) {
				unitNames.add (unit.name);
			}

			// Index i mirrors units index i; for example, units [A, B] with selection [B] give
			// [false, true]. contains relies on equals.
			final boolean[] selectedIndices = new boolean[units.size ()];
			for (int i = 0; i < units.size (); ++i) {
				selectedIndices[i] = selectedUnits.contains (units.get (i));
			}

			builder.setMultiChoiceItems (unitNames.toArray (new String[unitNames.size ()]), selectedIndices, new UnitSelectionListener (fragment, selectedUnits, units));

			builder.setPositiveButton (fragment.getText (R.string.done), new UnitConfirmListener (fragment, selectedUnits));

			final AlertDialog alert = builder.create ();

			alert.setOnDismissListener (new ListDismissListener (fragment));

			alert.show ();

		}
	}
}
