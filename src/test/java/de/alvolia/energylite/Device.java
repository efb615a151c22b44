package de.alvolia.energylite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part of a run under Robolectric, and nothing of the game: a surface whose canvas
 * draws into one bitmap, mounted external storage and media info for MediaPlayer. Panel's own
 * surfaceCreated starts its own thread, which runs the game loop.
 */
public final class Device {
	/** The bitmap every frame is drawn into. */
	public static Bitmap frame;
	static final Holder holder = new Holder();
	public static Energy activity;

	/** Hands Panel the holder below instead of Robolectric's, which gives no canvas. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Locked from lockCanvas to unlockCanvasAndPost, so a reader of the frame sees it whole. */
	public static final ReentrantLock drawing = new ReentrantLock();

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			drawing.lock();
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			drawing.unlock();
		}
	}

	/** Starts Energy as a launcher would and hands its Panel the surface. */
	public static Energy start() {
		// an hour long: the shadow's playback events for short sounds, started again and again,
		// pile up on the main looper until it does nothing else
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// an 800x480 screen; its density comes from the qualifiers
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(800);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(480);
		activity = Robolectric.buildActivity(Energy.class).setup().get();
		frame = Bitmap.createBitmap(Screen.screenW, Screen.screenH, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		return activity;
	}

	/** Lets the last screen change end, then takes the surface away, which ends Panel's thread. */
	public static void stop() {
		// touch and screen changes are static: leave them settled for the next start
		await(() -> Screen.touchEnabled && Panel.toScreenID == -1, 5000);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
		holder.getCallbacks().clear();
	}

	/** Lets the main looper and the game loop run for about ms milliseconds. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds; false after ms milliseconds. */
	public static boolean await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(20);
		}
		return true;
	}

	/** Sends one touch event to the activity, as the device's screen does, once a frame has taken the last. */
	public static void touch(int action, int x, int y) {
		await(() -> Screen.event1Touch == -1 && Screen.event2Touch == -1, 2000);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.onTouchEvent(event);
		event.recycle();
		run(100);
	}

	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The back key, as the device hands it to the activity. */
	public static void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(100);
	}

	/** The options menu as the system builds it when it opens. */
	public static Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Chooses an item of the options menu. */
	public static void choose(int id) {
		activity.onOptionsItemSelected(menu().findItem(id));
	}
}
