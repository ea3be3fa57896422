/*
 * Applies a unit tapped in the info picker. id is the tapped row, which matches its index in units
 * because the rows were built in list order. The unit label is then updated, a new info load
 * starts, and pickerOpen is cleared.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

import java.util.List;

import se.talmevia.model.BusinessUnit;

final class UnitChoiceListener implements DialogInterface.OnClickListener {
	final InfoFragment fragment;
	final List<BusinessUnit> units;

	UnitChoiceListener (final InfoFragment fragment, final List<BusinessUnit> units) {
		this.fragment = fragment;
		this.units = units;
	}

	public final void onClick (final DialogInterface dialog, final int id) {
		fragment.selectedUnit = units.get (id);
		fragment.updateUnitText ();

		fragment.appInfoTask = new AppInfoLoadTask (fragment);
		fragment.appInfoTask.execute (new BusinessUnit[] {fragment.selectedUnit});
		fragment.pickerOpen = false;
	}
}
