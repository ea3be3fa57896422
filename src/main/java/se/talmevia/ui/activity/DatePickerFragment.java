/*
 * Shows a date picker dialog that opens on a given day and keeps the choice between optional
 * minimum and maximum dates. newInstance stores the three dates as arguments and keeps the
 * listener in a field; onCreateDialog reads them back. On platform level 11 and up it sets the
 * limits on the built-in picker, and below that it uses CompatDatePickerDialog to clamp. Both
 * dialogs get a FormatSafeContext, so their strings are formatted through FormatSafeResources.
 */
package se.talmevia.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment {
  private DatePickerDialog.OnDateSetListener dateSetListener;
  
  /**
   * Any of the dates may be null; the listener is not put in the arguments, so only a fragment
   * made here starts out with it.
   */
  public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener callback, Calendar startDate, Calendar minDate, Calendar maxDate) {
    DatePickerFragment datePicker = new DatePickerFragment();
    Bundle args = new Bundle();
    args.putSerializable("startDate", startDate);
    args.putSerializable("minDate", minDate);
    args.putSerializable("maxDate", maxDate);
    datePicker.setArguments(args);
    datePicker.dateSetListener = callback;
    return datePicker;
  }
  
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    Calendar startDate = (Calendar) args.getSerializable("startDate");
    // A missing start date opens the picker on today.
    if (startDate == null) {
      startDate = Calendar.getInstance();
    }
    // A picker that the system made anew has lost its listener; it is made again for the
    // schedule that opened the picker, from the day that was shown.
    if (dateSetListener == null) {
      // getTargetFragment must be a ScheduleFragment, or this cast throws.
      dateSetListener = new DayOffsetDateSetListener((ScheduleFragment) getTargetFragment(), startDate);
    }
    
    Calendar minDate = (Calendar) args.getSerializable("minDate");
    Calendar maxDate = (Calendar) args.getSerializable("maxDate");
    DatePickerDialog pickerDialog;
    if (Build.VERSION.SDK_INT >= 11) {
      pickerDialog = new DatePickerDialog(formatSafeContext(), dateSetListener, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
      if (minDate != null) {
        pickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
      }
      
      if (maxDate != null) {
        pickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
      }
    } else {
      // Older platforms have no min/max on the picker, so the dialog clamps the date itself
      pickerDialog = new CompatDatePickerDialog(this, formatSafeContext(), dateSetListener, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), maxDate, minDate);
    }
    
    return pickerDialog;
  }
  
  private ContextWrapper formatSafeContext() {
    return new FormatSafeContext(this, getActivity());
  }
}
