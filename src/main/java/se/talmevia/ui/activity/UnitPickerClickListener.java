/*
 * Opens a single-choice list of the activity's sorted business units for the info fragment, unless
 * pickerOpen shows that one is already open. The rows keep the list order, which
 * UnitChoiceListener relies on to map a tap back to its unit. UnitPickerDismissListener clears the
 * flag when the dialog closes.
 */
package se.talmevia.ui.activity;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import se.talmevia.medley.R;
import se.talmevia.model.BusinessUnit;
import se.talmevia.ui.BaseActivity;

final class UnitPickerClickListener implements View.OnClickListener {
	final InfoFragment fragment;

	UnitPickerClickListener (final InfoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick (final View v) {
		if (!fragment.pickerOpen) {
			fragment.pickerOpen = true;
			final List<BusinessUnit> units = ((BaseActivity) fragment.getActivity ()).sortedBusinessUnits;
			final List<String> unitNames = new ArrayList<String> (units.size ());

			final AlertDialog.Builder builder = new AlertDialog.Builder (fragment.getActivity ());
			builder.setTitle (fragment.getText (R.string.chooseCenters));
			builder.setCancelable (true);

			for (final BusinessUnit unit : units) {
				unitNames.add (unit.name);
			}

			builder.setItems (unitNames.toArray (new String[unitNames.size ()]),
					new UnitChoiceListener (fragment, units));
			final AlertDialog a = builder.create ();
			a.setOnDismissListener (new UnitPickerDismissListener (fragment));
			a.show ();
		}
	}

}
