package android.support.v4.a;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stand-in for the support library's dialog fragment under its obfuscated name: c(Bundle) builds
 * the dialog, which shows once the fragment is started in its activity; closing it removes the
 * fragment.
 */
public class r extends s {
	private Dialog dialog;

	public Dialog c(Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (dialog == null) {
			dialog = c(null);
			dialog.setOnDismissListener(d -> getFragmentManager().beginTransaction().remove(this).commit());
			dialog.show();
		}
	}
}
