package se.talmevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.talmevia.medley.R;
import se.talmevia.ui.BaseActivity;
import standin.BookingServer;

/**
 * Starts the stand-in booking server for each test, in a time zone where it is morning, so that
 * today's activities have not started yet; starts the app as a user does and waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected BookingServer server;
	/** The controller of the activity that start() began. */
	protected ActivityController<BaseActivity> controller;

	@Before
	public final void startServer() throws Exception {
		int offset = 8 - (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset)));
		app = RuntimeEnvironment.getApplication();
		server = new BookingServer(app.getString(R.string.url));
	}

	@After
	public final void stopServer() {
		server.stop();
	}

	/** Sends a request to the booking server as another client of it would; returns the status. */
	protected final int request(String credentials, String method, String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				app.getString(R.string.url).replaceAll("/$", "") + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
		return connection.getResponseCode();
	}

	/** Saves a returning user's settings, as Settings does. */
	protected final void signedIn(String username, String password) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", username)
				.putString("password", password).putBoolean("menuUsed", true).commit();
	}

	/** Starts the app and waits until its loading has finished. */
	protected final BaseActivity start() {
		return start(true);
	}

	/** Starts the app; with loaded, waits until its loading has finished, else until Settings opens. */
	protected final BaseActivity start(boolean loaded) {
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = controller.get();
		waitUntil(() -> loaded ? activity.getSupportFragmentManager().findFragmentByTag("currentFragment") != null
				&& activity.activeTasks.isEmpty() : shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Waits for a message or question other than a progress dialog, and returns it. */
	protected static AlertDialog dialog() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button of the dialog and lets what it starts run. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Draws the screen frame by frame for a second of the app's time, so that what slides comes to rest. */
	protected static void slide(Activity activity) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Taps an item of the drawer: 0 schedule, 1 my bookings, 2 info, 3 history. */
	protected static void drawerItem(BaseActivity activity, int position) {
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		idle();
	}

	/** The row of the shown list whose product is named so, as the list's adapter makes it. */
	protected static View row(View screen, String product) {
		ListView list = screen.findViewById(R.id.gaList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.gaProduct);
			if (name != null && name.getText().toString().equals(product)) {
				return row;
			}
		}
		throw new AssertionError("no row " + product);
	}

	/** Taps the row whose product is named so. */
	protected static void tapRow(View screen, String product) {
		row(screen, product).findViewById(R.id.groupActivityLayout).performClick();
	}

	/** The texts of a row's shown views, e.g. "|Spinning|15|AVAILABLE". */
	protected static String rowText(View screen, String product) {
		StringBuilder text = new StringBuilder();
		texts(row(screen, product), text);
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			text.append('|').append(((TextView) view).getText());
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
