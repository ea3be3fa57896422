package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import se.talmevia.medley.R;
import se.talmevia.ui.BaseActivity;

/**
 * The start, with Robolectric as the app's host: the stand-in booking server and calendar come
 * up, BaseActivity starts as Android starts the launcher activity, and once loading has finished
 * the screen's title and the rows of its list are printed and the screen is saved as
 * target/screen.png. -Dusername and -Dpassword start it as a returning user who signed in before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		BookingServer server = new BookingServer(RuntimeEnvironment.getApplication().getString(R.string.url));
		try {
			CalendarStub.register();
			String username = System.getProperty("username");
			if (username != null) {
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
						.putString("username", username).putString("password", System.getProperty("password", ""))
						.putBoolean("menuUsed", true).commit();
			}
			BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
			long end = System.currentTimeMillis() + 20000;
			do {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			} while ((activity.getSupportFragmentManager().findFragmentByTag("currentFragment") == null
					|| !activity.activeTasks.isEmpty()) && shadowOf(activity).peekNextStartedActivity() == null
					&& System.currentTimeMillis() < end);
			if (shadowOf(activity).peekNextStartedActivity() != null) {
				System.out.println("Started: " + shadowOf(activity).peekNextStartedActivity().getComponent());
			}
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();

			View screen = activity.getWindow().getDecorView();
			System.out.println("Title: " + activity.getTitle());
			print(screen);
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved as " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Prints each shown row of each list on the screen: the texts of its visible views, in order. */
	private static void print(View view) {
		if (view instanceof ListView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getChildAt(i), row);
				if (row.length() > 0) {
					System.out.println("Row:" + row);
				}
			}
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void texts(View view, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			row.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
