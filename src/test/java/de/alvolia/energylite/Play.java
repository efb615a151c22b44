package de.alvolia.energylite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the real app and drives it like a user, from a script (not part of the normal test run):
 * mvn -q test -Dtest=Play -Dscript=FILE -Dshots=DIR [-Dqualifiers=w800dp-h480dp-land-mdpi]
 * One command a line: tap X Y, down X Y, move X Y, up X Y, wait MS, back, menu ID, type TEXT,
 * shot NAME. Prints every toast and every change of screen as they happen, each activity that
 * the app starts (action and data) and when the activity finishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	private static final String[] SCREENS = { "main menu", "editor", "custom levels", "game", "campaign map" };
	private int screen = -1, toasts;
	private boolean finishing;

	@Test
	public void play() throws IOException {
		if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		Device.start();
		File shots = new File(System.getProperty("shots", "target/shots"));
		shots.mkdirs();
		try {
			idle(500);
			for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
				String[] w = line.trim().split("\\s+", 2);
				String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
				switch (w[0]) {
				case "tap":
					touch(MotionEvent.ACTION_DOWN, a);
					touch(MotionEvent.ACTION_UP, a);
					break;
				case "down":
					touch(MotionEvent.ACTION_DOWN, a);
					break;
				case "move":
					touch(MotionEvent.ACTION_MOVE, a);
					break;
				case "up":
					touch(MotionEvent.ACTION_UP, a);
					break;
				case "wait":
					idle(Integer.parseInt(a[0]));
					break;
				case "back":
					Device.back();
					break;
				case "menu":
					MenuItem item = Device.menu().findItem(Integer.parseInt(a[0]));
					if (item == null) System.out.println("no menu item " + a[0]);
					else {
						System.out.println("menu: " + item.getTitle());
						Device.activity.onOptionsItemSelected(item);
					}
					break;
				case "type":
					Energy.editorSavingEditText.setText(w.length > 1 ? w[1] : "");
					break;
				case "shot":
					Device.drawing.lock();
					try (FileOutputStream out = new FileOutputStream(new File(shots, a[0] + ".png"))) {
						Device.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						Device.drawing.unlock();
					}
					System.out.println("shot " + a[0]);
					break;
				default:
					if (!w[0].isEmpty() && !w[0].startsWith("#")) System.out.println("unknown command: " + line);
				}
				idle(100);
			}
		} finally {
			Device.stop();
		}
	}

	private void touch(int action, String[] a) {
		Device.touch(action, Integer.parseInt(a[0]), Integer.parseInt(a[1]));
		report();
	}

	/** Lets the app run for ms milliseconds, printing what happens. */
	private void idle(int ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Device.run(10);
			report();
		}
	}

	private void report() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Screen current = Panel.currentScreen;
		if (current != null && current.getScreenID() != screen) {
			screen = current.getScreenID();
			System.out.println("screen " + screen + ": " + SCREENS[screen]);
		}
		for (Intent i; (i = shadowOf(Device.activity).getNextStartedActivity()) != null;) {
			System.out.println("started activity: " + i.getAction() + " " + i.getData());
		}
		if (!finishing && Device.activity.isFinishing()) {
			finishing = true;
			System.out.println("activity finishing");
		}
	}
}
