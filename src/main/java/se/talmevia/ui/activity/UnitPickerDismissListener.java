/*
 * Clears the info fragment's pickerOpen flag when the unit picker closes, so a later tap can open
 * it again.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

final class UnitPickerDismissListener implements DialogInterface.OnDismissListener {
	final InfoFragment fragment;

	UnitPickerDismissListener (final InfoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onDismiss (final DialogInterface dialog) {
		fragment.pickerOpen = false;
	}
}
