/*
 * Base for every screen of the game. It fixes the lifecycle each screen implements: init, update,
 * draw, touch, the back key and freeing resources. It also keeps, in static fields, the state all
 * screens share: sound players, text and shape paints, menu bitmaps, screen size, touch
 * coordinates and localized texts. initResources fills most of these fields. It reads resources,
 * screenW, screenH, u and screenD, so those must be set before it runs. Screens then reach sounds
 * and paints through the index constants. makeBitmap scales drawables to the display density, the
 * recycle overloads free bitmap arrays up to four levels deep, and createToastMessage passes a
 * toast request to the UI thread's handler.
 */
package de.alvolia.energylite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;

/**
 * abstract class for all screens
 * all screen must extend this class
 * @category screens
 */
abstract class Screen{
	/**
	 * Screen IDs, the kind of value held in lastScreenID.
	 */
	public final static int MAINMENU = 0, EDITOR = 1, CUSTOM = 2, GAME = 3, LEVELS = 4;
	public final static int CHANGE_NO_INIT = 0, CHANGE_CATCH_LEVEL_DATA = 1, CHANGE_LOAD_LEVEL = 2, CHANGE_NEW_LEVEL_SIZE = 3;
	/**
	 * Indices into sounds. initResources fills each slot from 0 to 12, which matches the array
	 * length of 13.
	 */
	public final static int SOUND_ACTION = 0, SOUND_SHUTDOWN = 1, SOUND_EXPLODE = 2, SOUND_SWITCH = 3, SOUND_WIN = 4,
			SOUND_CHARGE = 5, SOUND_TELE = 6, SOUND_EMP = 7, SOUND_SHIELD = 8, SOUND_SHIELD_R = 9, SOUND_ABSORBER = 10,
			SOUND_MAGNET = 11, SOUND_DETECTOR = 12;
	/**
	 * Indices into textPaint, slots 0 to 13 of its 14. Each name gives the size, alignment and
	 * colour that initResources builds for that slot.
	 */
	public static int PAINT_SMALL_LEFT_WHITE = 0,
			PAINT_SMALL_RIGHT_WHITE = 1,
			PAINT_SMALL_RIGHT_GREEN = 2,
			PAINT_SMALL_CENTER_RED = 3,
			PAINT_SMALL_CENTER_YELLOW = 4,
			PAINT_MEDIUM_LEFT_WHITE = 5,
			PAINT_MEDIUM_LEFT_DARKYELLOW = 6,
			PAINT_MEDIUM_LEFT_GREEN = 7,
			PAINT_MEDIUM_LEFT_RED = 8,
			PAINT_MEDIUM_LEFT_BLUE = 9,
			PAINT_MEDIUM_CENTER_WHITE = 10,
			PAINT_MEDIUM_CENTER_DARKYELLOW = 11,
			PAINT_GREAT_CENTER_DARKYELLOW = 12,
			PAINT_GREAT_RIGHT_GRAY = 13;

	// Resources:
	public static Resources resources; // for getting fonts/drawables
	// Sounds:
	public static MediaPlayer[] sounds = new MediaPlayer[13]; // all sounds, referred by the SOUND_ID
	public static MediaPlayer music; // the background music during the game
	/**
	 * Sized to match the 14 PAINT_ indices above. Every slot is null until initResources runs.
	 */
	public static Paint[] textPaint = new Paint[14]; // paints for drawing text
	public static Paint blackPaint, whitePaint; // paints that are used most
	/**
	 * Six separate copies of the medium white text paint, so one key's colour can change without
	 * touching the others.
	 */
	public static Paint[] loadNamePaint; // paints for level-load-keys at load-screen
	public static Paint saveOverwritePaint; // paint for level-save-key at save-screen which notifies overwriting existing level
	public static Paint loadMarkPaint; // paint for backgrounds of selected levels and marked prev./next-keys
	public static Paint[] linkObjectsPaint; // paints for lines including ObjectStrings in infomenu
	/**
	 * Two beam colours and one shadow paint, all built at the end of initResources.
	 */
	public static Paint laserbeamPaint[], laserbeamShadowPaint;
	// Bitmaps:
	public static Bitmap bmpBackground,
			bmpSubmenuEdgeTop, bmpSubmenuEdgeBottom, bmpSubmenuEdgeLeft, bmpSubmenuEdgeRight,
			bmpSubmenuCornerLT, bmpSubmenuCornerRT, bmpSubmenuCornerLB, bmpSubmenuCornerRB,
			bmpSubmenuInside, bmpButtonPressed, bmpButtonActivated;
	// Dimensions:
	public static int screenW, screenH, screenD, backgroundWidth, u;
	// Level-IDs:
	public static int campaignLevelID; // the ID of the campaign-level which is currently open/loaded
	public static int lastScreenID; // ID of the previous active screen
	public static boolean levelFromServer = false; // specifies if the loaded campaign-level origins from the server
	public static boolean touchEnabled = true; // (temporarily) disables touch
	// Touch-handling:
	public static int event1Touch = -1, event2Touch = -1;
	/**
	 * Combined with touchX and touchY to record where and when a touch began or ended.
	 */
	protected static long touchPressTime; // time in ms when touch-action started
	/**
	 * -1 is the starting value before any touch position is recorded.
	 */
	protected static int touchX = -1, touchY = -1; // touch has just started or ended at this position
	public static int event1TouchX, event1TouchY, event2TouchX, event2TouchY; // coordinates of touch 1/2
	/**
	 * -1 is the starting value until a hardkey is recorded.
	 */
	public static int hardkeyID = -1; // last pressed hardkey's ID
	// Text by items:
	public static String label_levelname, label_new_size, label_energy, label_charges,
	                     label_laser, label_laser_on, label_laser_off,
			label_emp, label_win, label_exit_line1, label_exit_line2,
			label_restart_line1, label_restart_line2,
			label_rate_line1, label_rate_line2,
			label_quality, label_difficulty, label_rate_yes, label_rate_no,
			label_level_sort, label_settings_switch_type;
	// Info-texts:
	public static String info_screen_loading,
			info_overwrite_line1, info_overwrite_line2,
			info_save_successful,
			info_no_levels,
			info_load_successful,
			info_changes_get_lost_line1, info_changes_get_lost_line2, info_changes_get_lost_line3,
			info_delete_level,
			info_level_deleted,
			info_upload_level,
			info_level_uploaded,
			info_no_connection;
	// Warning-texts:
	public static String warning_invalid_levelname,
			warning_save_failed,
			warning_load_failed,
			warning_no_server_connection,
			warning_server_error;

	// Methods:

	public abstract void init (int change); // initiates the screen (should be called whenever it gets active)
	public abstract void freeResources (); // recycles all bitmaps, etc. to free RAM
	public abstract void update (); // updates all things related to the game
	public abstract void draw (Canvas canvas); // draws the whole content of the screen
	public abstract void touch (int event, int x, int y); // calls when a touch happens
	public abstract int getScreenID (); // returns the ID of the current screen
	public abstract void keyBackPressed (); // calls when the key BACK is pressed
	
	/**
	 * Creates every shared sound, string, paint and bitmap. The text sizes come from u and the
	 * background size from screenW and screenH. makeBitmap reads screenD, so all of these values
	 * must be set first. Each call replaces the previous objects held in the fields.
	 */
	public static void initResources () {
		sounds[SOUND_ACTION] = MediaPlayer.create(Energy.activity, R.raw.action);
		sounds[SOUND_SHUTDOWN] = MediaPlayer.create(Energy.activity, R.raw.shutdown);
		sounds[SOUND_EXPLODE] = MediaPlayer.create(Energy.activity, R.raw.explode);
		sounds[SOUND_SWITCH] = MediaPlayer.create(Energy.activity, R.raw.switches);
		sounds[SOUND_WIN] = MediaPlayer.create(Energy.activity, R.raw.win);
		sounds[SOUND_CHARGE] = MediaPlayer.create(Energy.activity, R.raw.charge);
		sounds[SOUND_TELE] = MediaPlayer.create(Energy.activity, R.raw.tele);
		sounds[SOUND_EMP] = MediaPlayer.create(Energy.activity, R.raw.emp);
		sounds[SOUND_SHIELD] = MediaPlayer.create(Energy.activity, R.raw.shield);
		sounds[SOUND_SHIELD_R] = MediaPlayer.create(Energy.activity, R.raw.shield_r);
		sounds[SOUND_ABSORBER] = MediaPlayer.create(Energy.activity, R.raw.absorber);
		sounds[SOUND_MAGNET] = MediaPlayer.create(Energy.activity, R.raw.magnet);
		sounds[SOUND_DETECTOR] = MediaPlayer.create(Energy.activity, R.raw.detector);
		// Every player is created even when sound is turned off. Muting only sets the volume to 0,
		// so callers can play any slot without checking the setting.
		for (int i=0; i<sounds.length; i++) {
			if (Energy.playingSounds) sounds[i].setVolume(1,1);
			else sounds[i].setVolume(0,0);
		}
		music = MediaPlayer.create(Energy.activity, R.raw.music);
		// Looping makes the music repeat until it is stopped. Its volume follows
		// Energy.playingMusic in the same way the sounds follow Energy.playingSounds.
		music.setLooping(true);
		if (Energy.playingMusic) music.setVolume(1,1);
		else music.setVolume(0,0);
		
		// Looks up each localized text once here, so screens read the plain fields while drawing.
		label_levelname = resources.getString(R.string.label_levelname);
		warning_invalid_levelname = resources.getString(R.string.warning_invalid_levelname);
		info_overwrite_line1 = resources.getString(R.string.info_overwrite_line1);
		info_overwrite_line2 = resources.getString(R.string.info_overwrite_line2);
		info_save_successful = resources.getString(R.string.info_save_successful);
		warning_save_failed = resources.getString(R.string.warning_save_failed);
		info_no_levels = resources.getString(R.string.info_no_levels);
		info_load_successful = resources.getString(R.string.info_load_successful);
		warning_load_failed = resources.getString(R.string.warning_load_failed);
		info_changes_get_lost_line1 = resources.getString(R.string.info_changes_get_lost_line1);
		info_changes_get_lost_line2 = resources.getString(R.string.info_changes_get_lost_line2);
		info_changes_get_lost_line3 = resources.getString(R.string.info_changes_get_lost_line3);
		label_exit_line1 = resources.getString(R.string.label_exit_line1);
		label_exit_line2 = resources.getString(R.string.label_exit_line2);
		label_new_size = resources.getString(R.string.label_new_size);
		label_energy = resources.getString(R.string.label_energy);
		info_screen_loading = resources.getString(R.string.info_screen_loading);
		label_charges = resources.getString(R.string.label_charges);
		label_laser = resources.getString(R.string.label_laser);
		label_laser_on = resources.getString(R.string.label_laser_on);
		label_laser_off = resources.getString(R.string.label_laser_off);
		label_emp = resources.getString(R.string.label_emp);
		info_delete_level = resources.getString(R.string.info_delete_level);
		info_level_deleted = resources.getString(R.string.info_level_deleted);
		info_upload_level = resources.getString(R.string.info_upload_level);
		info_level_uploaded = resources.getString(R.string.info_level_uploaded);
		warning_no_server_connection = resources.getString(R.string.warning_no_server_connection);
		warning_server_error = resources.getString(R.string.warning_server_error);
		label_restart_line1 = resources.getString(R.string.label_restart_line1);
		label_restart_line2 = resources.getString(R.string.label_restart_line2);
		label_rate_line1 = resources.getString(R.string.label_rate_line1);
		label_rate_line2 = resources.getString(R.string.label_rate_line2);
		label_quality = resources.getString(R.string.label_quality);
		label_difficulty = resources.getString(R.string.label_difficulty);
		label_rate_yes = resources.getString(R.string.label_rate_yes);
		label_rate_no = resources.getString(R.string.label_rate_no);
		label_level_sort = resources.getString(R.string.label_level_sort);
		info_no_connection = resources.getString(R.string.info_no_connection);
		label_win = resources.getString(R.string.label_win);

		// The base text paint: white, half of u in size, antialiased, with the asset font. Every
		// later text paint copies it directly or through a chain, so they all keep the font and
		// antialiasing. With u = 48 the sizes are 24 for small, 32 for medium, 48 for great and 72
		// for the great gray paint. With u = 50, integer division gives 25, 33, 50 and 75.
		textPaint[PAINT_SMALL_LEFT_WHITE] = new Paint();
		textPaint[PAINT_SMALL_LEFT_WHITE].setColor(Color.WHITE);
		textPaint[PAINT_SMALL_LEFT_WHITE].setTextSize(u/2);
		textPaint[PAINT_SMALL_LEFT_WHITE].setAntiAlias(true);
		textPaint[PAINT_SMALL_LEFT_WHITE].setTypeface(Typeface.createFromAsset(resources.getAssets(), "contf.ttf"));
		// The Paint copy constructor copies the source's settings at this moment. Each source must
		// therefore be fully set up before it is copied, and the order of these lines matters.
		textPaint[PAINT_SMALL_RIGHT_WHITE] = new Paint(textPaint[PAINT_SMALL_LEFT_WHITE]);
		textPaint[PAINT_SMALL_RIGHT_WHITE].setTextAlign(Paint.Align.RIGHT);
		textPaint[PAINT_SMALL_RIGHT_GREEN] = new Paint(textPaint[PAINT_SMALL_RIGHT_WHITE]);
		textPaint[PAINT_SMALL_RIGHT_GREEN].setColor(Color.GREEN);
		textPaint[PAINT_SMALL_CENTER_RED] = new Paint(textPaint[PAINT_SMALL_LEFT_WHITE]);
		textPaint[PAINT_SMALL_CENTER_RED].setColor(Color.RED);
		textPaint[PAINT_SMALL_CENTER_RED].setTextAlign(Paint.Align.CENTER);
		textPaint[PAINT_SMALL_CENTER_YELLOW] = new Paint(textPaint[PAINT_SMALL_CENTER_RED]);
		textPaint[PAINT_SMALL_CENTER_YELLOW].setColor(Color.YELLOW);
		textPaint[PAINT_MEDIUM_LEFT_WHITE] = new Paint(textPaint[PAINT_SMALL_LEFT_WHITE]);
		textPaint[PAINT_MEDIUM_LEFT_WHITE].setTextSize(u*2/3);
		textPaint[PAINT_MEDIUM_LEFT_DARKYELLOW] = new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]);
		textPaint[PAINT_MEDIUM_LEFT_DARKYELLOW].setColor(0xffc0c000);
		textPaint[PAINT_MEDIUM_LEFT_GREEN] = new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]);
		textPaint[PAINT_MEDIUM_LEFT_GREEN].setColor(Color.GREEN);
		textPaint[PAINT_MEDIUM_LEFT_RED] = new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]);
		textPaint[PAINT_MEDIUM_LEFT_RED].setColor(Color.RED);
		textPaint[PAINT_MEDIUM_LEFT_BLUE] = new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]);
		textPaint[PAINT_MEDIUM_LEFT_BLUE].setColor(Color.BLUE);
		textPaint[PAINT_MEDIUM_CENTER_WHITE] = new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]);
		textPaint[PAINT_MEDIUM_CENTER_WHITE].setTextAlign(Paint.Align.CENTER);
		textPaint[PAINT_MEDIUM_CENTER_DARKYELLOW] = new Paint(textPaint[PAINT_MEDIUM_CENTER_WHITE]);
		textPaint[PAINT_MEDIUM_CENTER_DARKYELLOW].setColor(0xffc0c000);
		textPaint[PAINT_GREAT_CENTER_DARKYELLOW] = new Paint(textPaint[PAINT_MEDIUM_CENTER_DARKYELLOW]);
		textPaint[PAINT_GREAT_CENTER_DARKYELLOW].setTextSize(u);
		// Built from the small right-aligned paint, so it keeps right alignment and the font while
		// taking its own colour and its size of u*3/2.
		textPaint[PAINT_GREAT_RIGHT_GRAY] = new Paint(textPaint[PAINT_SMALL_RIGHT_WHITE]);
		textPaint[PAINT_GREAT_RIGHT_GRAY].setColor(0xff303030);
		textPaint[PAINT_GREAT_RIGHT_GRAY].setTextSize(u*3/2);
		
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		// All six start as the same medium white text paint.
		loadNamePaint = new Paint[] {new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]),
									new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]),
									new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]),
									new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]),
									new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]),
									new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE])};
		saveOverwritePaint = new Paint(textPaint[PAINT_MEDIUM_LEFT_WHITE]);
		saveOverwritePaint.setColor(Color.YELLOW);
		// The top byte of an ARGB colour is alpha, and 0x80 makes this fill about half transparent
		// so content under a selection stays visible.
		loadMarkPaint = new Paint();
		loadMarkPaint.setColor(0x80808000);
		linkObjectsPaint = new Paint[3];
		linkObjectsPaint[0] = new Paint(loadMarkPaint);
		// The stroke width scales with u. For example, u = 48 gives 4 and u = 30 gives 2 after
		// integer division. Entries 1 and 2 copy this paint, so all three share width and
		// antialiasing and differ only in colour.
		linkObjectsPaint[0].setStrokeWidth(u/12);
		linkObjectsPaint[0].setAntiAlias(true);
		linkObjectsPaint[1] = new Paint(linkObjectsPaint[0]);
		linkObjectsPaint[1].setColor(0x800000ff);
		linkObjectsPaint[2] = new Paint(linkObjectsPaint[0]);
		linkObjectsPaint[2].setColor(0x30808000);
		laserbeamPaint = new Paint[2];
		// Copies linkObjectsPaint[0], so both beam paints draw with the same stroke width and
		// antialiasing and differ only in colour.
		laserbeamPaint[0] = new Paint(linkObjectsPaint[0]);
		laserbeamPaint[0].setColor(0x80fff000);
		laserbeamPaint[1] = new Paint(laserbeamPaint[0]);
		laserbeamPaint[1].setColor(0x60ffc000);
		// A fresh paint, not a copy, so it keeps the default stroke width.
		laserbeamShadowPaint = new Paint();
		laserbeamShadowPaint.setAntiAlias(true);
		laserbeamShadowPaint.setColor(0x80500000);

		bmpBackground = BitmapFactory.decodeResource(resources, R.drawable.background);
		// The background is stretched to exactly screenW by screenH and does not use the density
		// scaling in makeBitmap.
		bmpBackground = Bitmap.createScaledBitmap(bmpBackground, screenW, screenH, true);
		// Each menu piece is decoded and then scaled by display density.
		bmpSubmenuEdgeTop = makeBitmap(R.drawable.menu_design_edge_t);
		bmpSubmenuEdgeBottom = makeBitmap(R.drawable.menu_design_edge_b);
		bmpSubmenuEdgeLeft = makeBitmap(R.drawable.menu_design_edge_l);
		bmpSubmenuEdgeRight = makeBitmap(R.drawable.menu_design_edge_r);
		bmpSubmenuCornerLT = makeBitmap(R.drawable.menu_design_corner_lt);
		bmpSubmenuCornerRT = makeBitmap(R.drawable.menu_design_corner_rt);
		bmpSubmenuCornerLB = makeBitmap(R.drawable.menu_design_corner_lb);
		bmpSubmenuCornerRB = makeBitmap(R.drawable.menu_design_corner_rb);
		bmpSubmenuInside = makeBitmap(R.drawable.menu_design_fill);
		bmpButtonPressed = makeBitmap(R.drawable.button_pressed);
		bmpButtonActivated = makeBitmap(R.drawable.button_activated);
	}
	
	/**
	 * Decodes a bitmap and resized it according to the screen density.
	 * @param drawableID the bitmaps drawable resource ID
	 * @return the generated scaled bitmap
	 */
	public static Bitmap makeBitmap(int drawableID) {
		// Decodes at the size BitmapFactory picks for the drawable, then hands the result to the
		// Bitmap overload for density scaling.
		Bitmap bmp = BitmapFactory.decodeResource(resources, drawableID);
		return makeBitmap(bmp);
	}

	/**
	 * Resizes a bitmap according to the screen density.
	 * @param bmp the bitmap to scale
	 * @return the generated scaled bitmap
	 */
	public static Bitmap makeBitmap(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Only low and medium density shrink the bitmap. Every other screenD value keeps the
		// decoded width and height.
		switch (screenD) {
			case DisplayMetrics.DENSITY_LOW : width /= 2; height /= 2; break;
			// Multiplying before dividing keeps integer precision. A 64-pixel side becomes 40, and
			// a 100-pixel side becomes 8000/128 = 62, while low density would give 50.
			case DisplayMetrics.DENSITY_MEDIUM : width = width*80/128; height = height*80/128; break;
			// other densities take the original size
		}
		// The filter flag set to true smooths the result when the bitmap is shrunk.
		Bitmap newBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		// The passed bitmap is recycled here, so callers must not draw or reuse it after this
		// call. Where the size stays, createScaledBitmap hands back the same bitmap, which is kept.
		if (newBmp != bmp) bmp.recycle();
		return newBmp;
	}
	
	/**
	 * Each overload steps one array level down and calls the next overload. Every bitmap at the
	 * bottom level must be non-null, because recycle(Bitmap) calls bmp.recycle() directly and a
	 * null would throw NullPointerException.
	 */
	public static void recycle(Bitmap[] bmpArray) {
		for (Bitmap b : bmpArray) recycle(b);
	}
	
	public static void recycle(Bitmap[][] bmpArray) {
		for (Bitmap[] b : bmpArray) recycle(b);
	}
	
	public static void recycle(Bitmap[][][] bmpArray) {
		for (Bitmap[][] b : bmpArray) recycle(b);
	}
	
	public static void recycle(Bitmap[][][][] bmpArray) {
		for (Bitmap[][][] b : bmpArray) recycle(b);
	}
	
	/**
	 * After this call the bitmap can no longer be drawn, so any field that still refers to it must
	 * be reloaded before use.
	 */
	public static void recycle(Bitmap bmp) {
		bmp.recycle();
	}
	
	/**
	 * Sends a toast notification request to the UI-thread's message handler.
	 * @param text the text of the notification
	 * @param length the duration how long the toast is displayed
	 */
	public static void createToastMessage(String text, int length) {
		// Takes a message tied to Energy.msgHandler, so sendMessage below sends it to that
		// handler.
		Message msg = Energy.msgHandler.obtainMessage();
		Bundle bundle = new Bundle();
		// The receiving handler reads these keys: "action", "toastText" and "toastLength". Their
		// names and the action value 2 must match what it expects.
		bundle.putInt("action", 2); // toast action
		bundle.putString("toastText", text);
		bundle.putInt("toastLength", length);
		msg.setData(bundle);
		// Only queues the message and returns. The toast is shown when the handler processes it,
		// so this method can be called from a thread other than the UI thread.
		Energy.msgHandler.sendMessage(msg);
	}
}
