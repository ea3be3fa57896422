/*
 * Dialog click listener that asks for read and write calendar permission, ignoring which button
 * was pressed. It uses request code 17, which BaseActivity.onRequestPermissionsResult handles.
 */
package se.talmevia.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class CalendarPermissionListener implements DialogInterface.OnClickListener {
	final Activity activity;

	CalendarPermissionListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// Request permission for both read and write access
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR}, 17);
	}
}
