package android.support.v4.b;

import android.content.Context;

/**
 * Stand-in for the support library's context permission check under its obfuscated name.
 */
public class a {
	public static int a(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
