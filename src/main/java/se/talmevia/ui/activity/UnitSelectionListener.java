/*
 * Keeps a unit selection list in step with a multi-choice dialog while forbidding an empty
 * selection.
 */
package se.talmevia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import se.talmevia.medley.R;
import se.talmevia.ui.MessageUtils;

final class UnitSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
  final ScheduleFragment fragment;
  final List selected;
  final List choices;
  
  UnitSelectionListener(ScheduleFragment fragment, List selected, List choices) {
    this.fragment = fragment;
    this.selected = selected;
    this.choices = choices;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
    AlertDialog alertDialog = (AlertDialog) dialog;
    // Unchecking the only selected unit shows a toast and checks the row again, leaving the list
    // unchanged; for example, with one unit picked, its uncheck is undone and the size stays 1.
    if (!isChecked && selected.size() == 1) {
      MessageUtils.showToast(fragment.getActivity(), fragment.getText(R.string.atleastOneMustBeSelected));
      alertDialog.getListView().setItemChecked(which, true);
    } else if (isChecked) {
      selected.add(choices.get(which));
    } else {
      selected.remove(choices.get(which));
    }
  }
}
