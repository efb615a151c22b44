/*
 * Runs the game as a fullscreen landscape activity: onCreate reads the display density into
 * Screen.u, loads preferences and resources, and stacks a Panel under a layout holding a
 * SavingEditText. Static fields expose the activity, audio, vibration and settings to other
 * classes. Touch and key input are not acted on here but stored in Screen fields for the game loop
 * to read. The options menu toggles music, sounds and vibration, persisting each in
 * SharedPreferences, and adds import/export items whose meaning depends on Panel.currentScreen;
 * progress import and export go through a one-byte file on external storage.
 */
package de.alvolia.energylite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public final class Energy extends Activity {
	
	public static final int VIBRATION_INTENSITY = 10;
	public SharedPreferences prefs;
	static String marketLink = "market://details?id=de.alvolia.energy";
	/**
	 * oldUser is filled from preferences in onCreate; licensed starts out true.
	 */
	static boolean oldUser, licensed = true; 
	/**
	 * Set to the newest instance in onCreate so static code can show Toasts and reach the
	 * activity.
	 */
	public static Energy activity;
	public static Random random = new Random();
	public static MessageHandler msgHandler;
	private Panel panel;
	public static boolean playingSounds, playingMusic, vibration;
	public static AudioManager audioManager;
	public static Vibrator vibrator;
	public static SavingEditText editorSavingEditText;
	/**
	 * Filled from fileList() in onCreate; when it is empty, export on the CUSTOM screen shows a
	 * notice instead of opening a dialog.
	 */
	public static String[] levelFileNames;
	private RelativeLayout innerLayout;
	private FrameLayout mainLayout;
	
	public static int getRndInt(int bound) {
		// Gives a value from 0 to bound inclusive: the unsigned shift clears the sign bit so the
		// remainder is never negative. For bound 3 the result is (nextInt() >>> 1) % 4, one of 0
		// to 3. A bound of -1 divides by zero.
		return (random.nextInt() >>> 1) % (bound + 1);
	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        
        //Fullscreen ohne Titel
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //Einlesen von Aufloesung und Dichte
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Screen.screenW = metrics.widthPixels;
        Screen.screenH = metrics.heightPixels;
        Screen.screenD = metrics.densityDpi;
        // Only low, medium and high densities set Screen.u; any other density leaves it at
        // whatever value it already held.
        switch(Screen.screenD) {
        case DisplayMetrics.DENSITY_MEDIUM:
        	Screen.u = 40;
        	break;
        case DisplayMetrics.DENSITY_LOW:
        	Screen.u = 32;
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	Screen.u = 64;
        }
        
        //SharedPreferences einlesen
        prefs = getPreferences(MODE_PRIVATE);
        // A missing %progress key is read as a fresh install, so %oldUser is written false; when
        // progress exists but %oldUser was never written, the getBoolean below falls back to true.
        if (!prefs.contains("%progress")) {
        	Editor editor = prefs.edit();
        	editor.putBoolean("%oldUser", false);
        	editor.commit();
        }
        Energy.oldUser = prefs.getBoolean("%oldUser", true);
        playingMusic = prefs.getBoolean("%playingMusic", true);
        playingSounds = prefs.getBoolean("%playingSounds", true);
        vibration = prefs.getBoolean("%vibration", true);
        
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
	    //Grafiken und Sounds/Musik laden
        Screen.resources = getResources();
        // Must follow the assignment of Screen.resources, which the loading uses.
        Screen.initResources();
        
        // Lists the app's private files.
        levelFileNames = fileList(); 
        msgHandler = new MessageHandler(getApplication());
        
        //GUI initialisieren
        this.innerLayout = new RelativeLayout(getApplication());
        this.innerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Fills the width and a bit more than half the screen height, with its content placed at
        // bottom centre.
        this.innerLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Screen.screenH / 2 + Screen.u / 3));
        editorSavingEditText = new SavingEditText(getApplication());
        this.innerLayout.addView(editorSavingEditText);
        this.mainLayout = new FrameLayout(getApplication());
        panel = new Panel(getApplication());
        // The panel is added first so the inner layout is drawn above it in the FrameLayout.
        this.mainLayout.addView(panel);
        this.mainLayout.addView(this.innerLayout);
        setContentView(this.mainLayout);
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Only paused here; onResume starts it again, and onDestroy releases it.
    	Screen.music.pause();
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// After release the music and every sound player are unusable, so this must be the last
    	// use of them.
    	Screen.music.stop();
    	Screen.music.release();
    	for (int i = 0; i < Screen.sounds.length; i++) {
    		Screen.sounds[i].stop();
    		Screen.sounds[i].release();
    	}
    }
    
    
    @Override
    protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, before music restarts.
		panel.createNewThread();
		Screen.music.start();
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Ids 0 to 2 choose the message; any other id yields a dialog with no message. It cannot
    	// be cancelled by the user, so it must be dismissed from code.
    	ProgressDialog dialog = new ProgressDialog(this);
    	switch(id) {
    	case 0:
    		dialog.setMessage(getResources().getString(R.string.info_network_connection));
    		break;
    	case 1:
    		dialog.setMessage(getResources().getString(R.string.info_importing));
    		break;
    	case 2:
    		dialog.setMessage(getResources().getString(R.string.info_exporting));
    	}
    	dialog.setCancelable(false);
    	return dialog;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids 0 to 2 match the cases in onOptionsItemSelected; their titles and icons are set
    	// again in onPrepareOptionsMenu.
    	menu.add(0, 0, 0, R.string.menu_music_off);
    	menu.add(0, 1, 0, R.string.menu_sounds_off);
    	menu.add(0, 2, 0, R.string.menu_vibration_off);
    	return true;
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// getItem uses positions, which match ids 0 to 2 only because those items are added first
    	// and never removed.
    	if(playingMusic) {
    		menu.getItem(0).setTitle(R.string.menu_music_off);
    		menu.getItem(0).setIcon(R.drawable.ic_menu_music_off);
    	} else {
    		menu.getItem(0).setTitle(R.string.menu_music_on);
    		menu.getItem(0).setIcon(R.drawable.ic_menu_music_on);
    	}
    	if(playingSounds) {
    		menu.getItem(1).setTitle(R.string.menu_sounds_off);
    		menu.getItem(1).setIcon(R.drawable.ic_menu_sounds_off);
    	} else {
    		menu.getItem(1).setTitle(R.string.menu_sounds_on);
    		menu.getItem(1).setIcon(R.drawable.ic_menu_sounds_on);
    	}
    	if(vibration) {
    		menu.getItem(2).setTitle(R.string.menu_vibration_off);
    		menu.getItem(2).setIcon(R.drawable.ic_menu_vibration_off);
    	} else {
    		menu.getItem(2).setTitle(R.string.menu_vibration_on);
    		menu.getItem(2).setIcon(R.drawable.ic_menu_vibration_on);
    	}
    	// Falls through on purpose: with five items both 4 and 3 are removed, with four only 3, so
    	// the per-screen items below never pile up across menu openings.
    	switch(menu.size()) {
    	case 5:
    		menu.removeItem(4);
    	case 4:
    		menu.removeItem(3);
    	}
		// Ids 3 and 4 mean level import/export on CUSTOM and progress import/export on LEVELS.
		// CUSTOM offers them only in the My Levels submenu.
		switch(Panel.currentScreen.getScreenID()) {
		case Screen.CUSTOM:
			if(((ScreenCustom)Panel.currentScreen).submenuMyLevels) {
				menu.add(0, 3, 0, R.string.menu_import).setIcon(R.drawable.ic_menu_import);
				menu.add(0, 4, 0, R.string.menu_export).setIcon(R.drawable.ic_menu_export);
			}
			break;
		case Screen.LEVELS:
			menu.add(0, 3, 0, R.string.menu_import_progress).setIcon(R.drawable.ic_menu_import);
			menu.add(0, 4, 0, R.string.menu_export_progress).setIcon(R.drawable.ic_menu_export);
			break;
		}
    	return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Shared by the import and export branches below.
    	File f;
    	FileInputStream fis;
    	FileOutputStream fos;
    	int progressValue;
    	
    	switch(item.getItemId()) {
    	case 0:
    		playingMusic = !playingMusic;
    		// Muting sets volume to zero instead of stopping, so playback keeps its position.
    		if(playingMusic) Screen.music.setVolume(1.0f, 1.0f);
    		else Screen.music.setVolume(0.0f, 0.0f);
    		// Declared in case 0 but in scope for the whole switch, so later cases only reassign
    		// it.
    		Editor editor = prefs.edit();
    		editor.putBoolean("%playingMusic", playingMusic);
    		editor.commit();
    		break;
    	case 1:
    		playingSounds = !playingSounds;
    		for (int i = 0; i < Screen.sounds.length; i++) {
    			if(playingSounds) Screen.sounds[i].setVolume(1.0f, 1.0f);
    			else Screen.sounds[i].setVolume(0.0f, 0.0f);
    		}
    		editor = prefs.edit();
    		editor.putBoolean("%playingSounds", playingSounds);
    		editor.commit();
    		break;
    	case 2:
    		vibration = !vibration;
    		editor = prefs.edit();
    		editor.putBoolean("%vibration", vibration);
    		editor.commit();
    		break;
    	case 3:
			switch(Panel.currentScreen.getScreenID()) {
			case Screen.CUSTOM:
    			// Import accepts read-only storage; export below requires writable (mounted)
    			// storage.
    			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
    			&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_no_external_storage), Toast.LENGTH_SHORT).show();
    				break;
    			}
    			f = new File(Environment.getExternalStorageDirectory(), "/energy_game_levels");
    			if(!f.exists() || f.list().length == 0) {
    				Toast.makeText(activity, getResources().getString(R.string.info_no_import_files), Toast.LENGTH_SHORT).show();
    				break;
    			}
        		// Toggles dialog 4: closes it if shown, switches to it if another dialog is open,
        		// opens it if none is (-1).
        		if(((ScreenCustom)Panel.currentScreen).currentDialog == 4) {
        			((ScreenCustom)Panel.currentScreen).closeDialog();
        		} else if(((ScreenCustom)Panel.currentScreen).currentDialog != -1) {
        			((ScreenCustom)Panel.currentScreen).switchDialog(4);
        		} else ((ScreenCustom)Panel.currentScreen).openDialog(4);
				break;
			case Screen.LEVELS:
    			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
    			&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_no_external_storage), Toast.LENGTH_SHORT).show();
    				break;
    			}
    			f = new File(Environment.getExternalStorageDirectory(), "energy_game_progress");
    			if(!f.exists()) {
    				Toast.makeText(activity, getResources().getString(R.string.info_no_import_progress), Toast.LENGTH_SHORT).show();
    				break;
    			}
    			try {
					fis = new FileInputStream(f);
					try {
						// read returns one byte as 0 to 255, or -1 for an empty file. For example,
						// a stored progress of 15 and a byte of 12 gives the worse-progress
						// warning and keeps the file; a byte of 20 goes on.
						progressValue = fis.read();
						fis.close();
						if(progressValue < prefs.getInt("%progress", 0)) {
		    				Toast.makeText(activity, getResources().getString(R.string.warning_import_progress_worse), Toast.LENGTH_SHORT).show();
		    				break;
    					}
					} catch (IOException e) {
	    				Toast.makeText(activity, getResources().getString(R.string.warning_import_failed), Toast.LENGTH_SHORT).show();
	    				break;
					}
				} catch (FileNotFoundException e) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_import_failed), Toast.LENGTH_SHORT).show();
    				break;
				}
    			// The file is deleted before the range check, so a byte above 23 is removed yet
    			// not imported.
    			f.delete();
    			if(progressValue < 0 || progressValue > 23) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_import_failed), Toast.LENGTH_SHORT).show();
    				break;
    			}
        		// Both the preference and the live ScreenLevels field are updated so the screen
        		// shows the new value without reloading.
        		editor = prefs.edit();
        		editor.putInt("%progress", progressValue);
        		((ScreenLevels)Panel.currentScreen).progress = progressValue;
        		editor.commit();
        		Toast.makeText(activity, getResources().getString(R.string.info_import_successful), Toast.LENGTH_SHORT).show();
				break;
			}
    		break;
    	case 4:
			switch(Panel.currentScreen.getScreenID()) {
			case Screen.CUSTOM:
    			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_no_external_storage), Toast.LENGTH_SHORT).show();
    				break;
    			}
    			if(levelFileNames.length == 0) {
    				Toast.makeText(activity, getResources().getString(R.string.info_no_export_files), Toast.LENGTH_SHORT).show();
    				break;
    			}
        		// Same toggle as import, using dialog 5.
        		if(((ScreenCustom)Panel.currentScreen).currentDialog == 5) {
        			((ScreenCustom)Panel.currentScreen).closeDialog();
        		} else if(((ScreenCustom)Panel.currentScreen).currentDialog != -1) {
        			((ScreenCustom)Panel.currentScreen).switchDialog(5);
        		} else ((ScreenCustom)Panel.currentScreen).openDialog(5);
				break;
			case Screen.LEVELS:
    			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_no_external_storage), Toast.LENGTH_SHORT).show();
    				break;
    			}
    			f = new File(Environment.getExternalStorageDirectory(), "energy_game_progress");
    			// An existing file with higher progress blocks the export; for stored 10 and a
    			// file byte of 18 the warning is shown and nothing is written.
    			if(f.exists()) {
    				try {
						fis = new FileInputStream(f);
						try {
							progressValue = fis.read();
							fis.close();
							if(progressValue > prefs.getInt("%progress", 0)) {
			    				Toast.makeText(activity, getResources().getString(R.string.warning_export_progress_worse), Toast.LENGTH_SHORT).show();
			    				break;
		    				}
						} catch (IOException e) {
		    				Toast.makeText(activity, getResources().getString(R.string.warning_export_failed), Toast.LENGTH_SHORT).show();
		    				break;
						}
    				} catch (FileNotFoundException e) {
	    				Toast.makeText(activity, getResources().getString(R.string.warning_export_failed), Toast.LENGTH_SHORT).show();
	    				break;
    				}
    			}
				try {
					fos = new FileOutputStream(f);
					try {
						// write(int) stores only the low eight bits, which holds progress values
						// from 0 to 23.
						fos.write(prefs.getInt("%progress", 0));
						fos.close();
	    				Toast.makeText(activity, getResources().getString(R.string.info_export_successful), Toast.LENGTH_SHORT).show();
	    				// Leaves the inner switch; every branch of the export ends in a break with
	    				// its own Toast.
	    				break;
					} catch (IOException e) {
	    				Toast.makeText(activity, getResources().getString(R.string.warning_export_failed), Toast.LENGTH_SHORT).show();
	    				break;
					}
				} catch (FileNotFoundException e) {
    				Toast.makeText(activity, getResources().getString(R.string.warning_export_failed), Toast.LENGTH_SHORT).show();
    				break;
				}
			}
    		break;
    	}
    	return true;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(Screen.touchEnabled) {
    		// Two slots hold pending touches. The first goes to slot 1 while it is empty (-1), and
    		// later ones overwrite slot 2 until the consumer clears slot 1. While touch is
    		// disabled, events are dropped. The action is stored last, as the game loop takes a
    		// slot once its action is set.
    		if(Screen.event1Touch == -1) {
    			Screen.event1TouchX = (int)event.getX();
    			Screen.event1TouchY = (int)event.getY();
    			Screen.event1Touch = event.getAction();
    		} else {
    			Screen.event2TouchX = (int)event.getX();
    			Screen.event2TouchY = (int)event.getY();
    			Screen.event2Touch = event.getAction();
        	}
    	}
    	return true;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(Screen.touchEnabled) {
    		// Back is only recorded in Screen.hardkeyID for the game loop to act on, and the menu
    		// only opens, while touch is enabled.
    		if(keyCode == KeyEvent.KEYCODE_BACK) Screen.hardkeyID = 0;
    		else if(keyCode == KeyEvent.KEYCODE_MENU) openOptionsMenu();
    	}
    	// Volume keys always adjust the music stream, even while touch is disabled.
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    	} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    	}
    	// Every key is consumed, so the system never gets back, menu or volume keys itself.
    	return true;
    }
    
}
