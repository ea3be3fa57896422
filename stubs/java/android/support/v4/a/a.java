package android.support.v4.a;

import android.app.Activity;

/**
 * Stand-in for the support library's activity permission helpers under their obfuscated name.
 */
public class a {
	/** The request code under which the app reads the answer in onRequestPermissionsResult. */
	private static final int REQUEST_CODE = 17;

	public static boolean a(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void a(Activity activity, String[] permissions) {
		activity.requestPermissions(permissions, REQUEST_CODE);
	}
}
