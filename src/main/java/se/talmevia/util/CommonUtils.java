/*
 * Static helpers: trailing slash removal, joining ids or objects into one string, checking and
 * requesting calendar permission with code 17, and null-aware emptiness checks.
 */
package se.talmevia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import se.talmevia.medley.R;
import se.talmevia.model.Identifiable;
import se.talmevia.ui.MessageUtils;

public final class CommonUtils {
	/**
	 * Removes every trailing '/' character: "a/b//" becomes "a/b". Null stays null.
	 */
	public static String stripTrailingSlashes(String s) {
		return s == null ? null : s.replaceAll("[\\/]*$", "");
	}

	/**
	 * Ids are separated by ';' with no trailing separator; an empty list gives "".
	 */
	public static String joinIds(List<? extends Identifiable> input) {
		StringBuilder sb = new StringBuilder();
		Iterator<? extends Identifiable> it = input.iterator();
		while (it.hasNext()) {
			Identifiable i = it.next();
			sb.append(i.getId());
			if (it.hasNext()) {
				sb.append(";");
			}
		}
		return sb.toString();
	}

	/**
	 * Each element's toString is used, so a null element throws NullPointerException.
	 */
	public static String join(List<? extends Object> input, String separator) {
		StringBuilder sb = new StringBuilder();
		Iterator<? extends Object> it = input.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			sb.append(o.toString());
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * When a rationale is due, a message is shown whose listener repeats the same request;
	 * otherwise permission is requested directly.
	 */
	public static void requestCalendarPermission(Activity context) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CALENDAR)
				|| ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_CALENDAR)) {
			MessageUtils.showMessage(context, context.getText(R.string.needsCalendarAccess),
					new CalendarPermissionListener(context));
		} else {
			// Request permission for both read and write access
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR}, 17);
		}
	}

	/**
	 * True only when both read and write calendar permission are granted.
	 */
	public static boolean hasCalendarPermission(Context c) {
		boolean permission = true;
		if (!(ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)) {
			permission = false;
		}
		return permission;
	}

	/**
	 * A collection counts by its element count and anything else by the length of its string form.
	 * Example: "" is empty, while " " is not.
	 */
	public static boolean isNotEmpty(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		} else {
			return o.toString().length() > 0;
		}
	}

	public static boolean isEmpty(Object o) {
		return !isNotEmpty(o);
	}
}
