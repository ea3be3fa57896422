/*
 * Date dialog for platforms whose picker has no built-in limits: each time the user moves the
 * date, onDateChanged checks it against the optional maxDate and minDate and snaps the picker back
 * to the limit that was crossed.
 */
package se.talmevia.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

final class CompatDatePickerDialog extends DatePickerDialog {
  final DatePickerFragment owner;
  final Calendar maxDate;
  final Calendar minDate;
  
  CompatDatePickerDialog(DatePickerFragment owner, Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, Calendar maxDate, Calendar minDate) {
    super(context, callBack, year, monthOfYear, dayOfMonth);
    this.owner = owner;
    this.maxDate = maxDate;
    this.minDate = minDate;
  }
  
  @Override
  public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Builds the chosen day at midnight; for example, with maxDate on 10 March, scrolling to 12
    // March resets the picker to 10 March, while 10 March itself is not after a maxDate later that
    // same day.
    GregorianCalendar selectedCal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
    Date selected = selectedCal.getTime();
    Log.d("brpdebug", selected.toString());
    if (maxDate != null && selected.after(maxDate.getTime())) {
      view.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
    } else if (minDate != null && selected.before(minDate.getTime())) {
      view.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
    } else {
      view.updateDate(year, monthOfYear, dayOfMonth);
    }
    
  }
}
