/*
 * Handles the show button of the terms question by opening a second dialog that renders the terms
 * HTML in a WebView. Its yes button reuses the accept listener of the first dialog, so both
 * dialogs start the booking with the same task values. Its no button just closes the dialog.
 */
package se.talmevia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import se.talmevia.medley.R;

final class ShowTermsListener implements DialogInterface.OnClickListener {
	private final AcceptTermsTask task;
	private final String terms;
	private final DialogInterface.OnClickListener acceptListener;

	ShowTermsListener (final AcceptTermsTask task, final String terms, final DialogInterface.OnClickListener acceptListener) {
		this.task = task;
		this.terms = terms;
		this.acceptListener = acceptListener;
	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which) {

		final AlertDialog.Builder agreeDialog = new AlertDialog.Builder (task.owner.fragment.getActivity ());
		agreeDialog.setTitle (R.string.acceptBookingTerms);
		final WebView view = new WebView (task.owner.fragment.getActivity ());
		view.loadData (terms, "text/html; charset=UTF-8", "UTF-8");
		agreeDialog.setView (view);
		agreeDialog.setPositiveButton (R.string.yes, acceptListener);
		agreeDialog.setNegativeButton (R.string.no, null);
		agreeDialog.show ();
	}

}
