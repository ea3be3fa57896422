package se.talmevia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import se.talmevia.medley.R;

/**
 * Messages for the user: a dialog with one button, a question with two, or a toast.
 */
public final class MessageUtils {

	/**
	 * The one button runs listener, which may be null.
	 */
	public static void showMessage(Context context, CharSequence message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	/**
	 * The positive button and No both call listener, which tells them apart by the button. The
	 * question cannot be dismissed without an answer.
	 */
	public static void showConfirm(Context context, String question, String positive,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(question).setCancelable(false)
				.setPositiveButton(positive, listener).setNegativeButton(R.string.no, listener).show();
	}

	public static void showToast(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
