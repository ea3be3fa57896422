/*
 * Opens a multi-choice dialog of every product group in the activity's sortedProductGroups, with
 * those in its selectedProductGroups checked. The fragment's pending flag is set here, and while
 * it stays set a further tap does nothing. GroupSelectionListener and ProductGroupConfirmListener
 * receive the same copy of the selection, and CategoryPickerDismissListener reports when the
 * dialog closes.
 */
package se.talmevia.ui.activity;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import se.talmevia.medley.R;
import se.talmevia.model.ProductGroup;
import se.talmevia.ui.BaseActivity;

final class CategoryPickerClickListener implements View.OnClickListener {
	final ScheduleFragment fragment;

	CategoryPickerClickListener (final ScheduleFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick (final View v) {
		if (!fragment.pending) {
			fragment.pending = true;
			// A copy, so the ticks change this list and not the activity's list itself.
			final List<ProductGroup> selectedProductGroups =
					new ArrayList<ProductGroup> (((BaseActivity) fragment.getActivity ()).selectedProductGroups);

			final AlertDialog.Builder builder = new AlertDialog.Builder (fragment.getActivity ());
			builder.setTitle (fragment.getText (R.string.chooseCategories));
			builder.setCancelable (true);

			final List<ProductGroup> allProductGroups = ((BaseActivity) fragment.getActivity ()).sortedProductGroups;
			final List<String> productGroupNames = new ArrayList<String> (allProductGroups.size ());
			for (final ProductGroup group : allProductGroups) {
				productGroupNames.add (group.name);
			}

			// selected[i] mirrors allProductGroups index i; for example, groups [A, B, C] with
			// selection [B] give [false, true, false].
			final boolean[] selected = new boolean[allProductGroups.size ()];
			for (int i = 0; i < allProductGroups.size (); ++i) {
				selected[i] = selectedProductGroups.contains (allProductGroups.get (i));
			}

			builder.setMultiChoiceItems (productGroupNames.toArray (new String[productGroupNames.size ()]), selected,
					new GroupSelectionListener (fragment, selectedProductGroups, allProductGroups));

			builder.setPositiveButton (fragment.getText (R.string.done), new ProductGroupConfirmListener (fragment, selectedProductGroups));

			final AlertDialog alert = builder.create ();

			alert.setOnDismissListener (new CategoryPickerDismissListener (fragment));

			alert.show ();
		}

	}
}
