/*
 * Keeps a selection list in step with a multi-choice dialog: checking a row adds
 * choices.get(which), and unchecking removes one equal entry.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

import java.util.List;

final class GroupSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
  final ScheduleFragment fragment;
  final List selected;
  final List choices;
  
  GroupSelectionListener(ScheduleFragment fragment, List selected, List choices) {
    this.fragment = fragment;
    this.selected = selected;
    this.choices = choices;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
    if (isChecked) {
      // which indexes choices, so choices must list its items in the dialog's order.
      selected.add(choices.get(which));
    } else {
      selected.remove(choices.get(which));
    }
  }
}
