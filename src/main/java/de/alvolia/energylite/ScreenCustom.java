/*
 * Runs the custom-level browser screen. It lists level files kept in the app's private storage or,
 * in the second submenu, levels fetched from a web server, and lets the user play, delete, upload,
 * sort, import and export them. touch() only sets flags and indices. Network work is requested by
 * setting startNetworkConnection and runs on the next update() call, framed by progress dialogs
 * posted to Energy.msgHandler. Modal dialogs slide in and out as update() animates
 * dialogAniOffset, and SharedPreferences hold per-level status integers, help-read flags and the
 * sort key.
 */
package de.alvolia.energylite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Most fields are public and shared between touch(), update() and draw(). The list shows at most
 * six rows starting at submenuEntryOffset, and submenuMarkedEntry is a row within those six, so
 * the selected level is always submenuEntryOffset + submenuMarkedEntry.
 */
public class ScreenCustom extends Screen {

	// submenu flag
	public boolean submenuMyLevels;
	
	// button IDs
	public static final int BTN_MY_LEVELS = 0;
	/**
	 * Like BTN_MY_LEVELS, each BTN_ value is an index into buttons and must match the order in
	 * which the constructor builds that array.
	 */
	public static final int BTN_LEVELS_ON_SERVER = 1;
	public static final int BTN_UP = 2;
	public static final int BTN_DOWN = 3;
	public static final int BTN_PLAY = 4;
	public static final int BTN_UPLOAD = 5;
	public static final int BTN_DELETE = 6;
	public static final int BTN_MAIN_MENU = 7;
	public static final int BTN_SORT = 8;
	
	// buttons
	public Button[] buttons;
	/**
	 * Kept outside buttons, so touch() checks it on its own and keyBackPressed() does not look at
	 * it; its own pressed flag, not pressedButton, marks it as held.
	 */
	public Button buttonInfo;
	/**
	 * Button held since ACTION_DOWN, taken from buttons or from the open dialog. ACTION_UP acts on
	 * it by object identity and then clears it, and a drag of more than u cancels it.
	 */
	public Button pressedButton;
	
	// dialogs
	public Submenu[] dialogs;
	/**
	 * Index into dialogs of the shown dialog, or -1 when none is open; while it is not -1, every
	 * touch goes to that dialog's buttons.
	 */
	public int currentDialog;
	/**
	 * When set, the slide-out ends by opening dialogSwitchTo instead of setting currentDialog to
	 * -1.
	 */
	public boolean dialogSwitch;
	public int dialogSwitchTo;
	/**
	 * True while a dialog slides in and false while it slides out; update() shrinks or grows
	 * dialogAniOffset accordingly.
	 */
	public boolean dialogAniDirectionIn;
	/**
	 * Vertical pixel shift added to the dialog when drawn; 0 means at rest, and any nonzero value
	 * keeps the animation running.
	 */
	public int dialogAniOffset;
	
	// scrolling submenu
	public boolean scrolling;
	/**
	 * Index of the first level shown in the six-row list.
	 */
	public int submenuEntryOffset;
	/**
	 * Offset at the moment a drag started, so scrolling adds the whole drag distance to it instead
	 * of summing per move event.
	 */
	public int submenuEntryOffsetBuffer;
	/**
	 * Whole rows dragged, measured from the vertical drag in steps of screenH / 8.
	 */
	public int scrollDistance;
	/**
	 * Row 0 to 5 of the visible list that is selected, or -1 for none.
	 */
	public int submenuMarkedEntry;
	
	// help blinking
	public boolean infoBlinking;
	/**
	 * Counts down on each update; the help button is highlighted while the count is negative.
	 */
	public int infoBlinkingCounter;
	
	// infos
	public String[] helpText1;
	public String[] helpText2;
	public String[] importText;
	public String[] exportText;
	public String[] upgradeText;
	public String upgradeTextLine1Left;
	public String upgradeTextLine1Right;
	
	// online levels
	public ArrayList<int[]> levelsOnServer;
	
	// network
	public int startNetworkConnection;
	/**
	 * Set when the last list request failed; draw() then shows a notice instead of the server
	 * list.
	 */
	public boolean noConnection;
	
	// bitmaps
	public Bitmap bmpButtonMyLevels;
	public Bitmap bmpButtonLevelsOnServer;
	public Bitmap bmpButtonUp;
	public Bitmap bmpButtonDown;
	public Bitmap bmpButtonPlay;
	public Bitmap bmpButtonUpload;
	public Bitmap bmpButtonDelete;
	public Bitmap bmpButtonMainMenu;
	public Bitmap bmpButtonSort;
	public Bitmap bmpButtonDialogOK;
	public Bitmap bmpButtonSortingNo;
	public Bitmap bmpButtonSortingNoR;
	public Bitmap bmpButtonSortingId;
	public Bitmap bmpButtonSortingIdR;
	public Bitmap bmpButtonSortingRating;
	public Bitmap bmpButtonSortingRatingR;
	public Bitmap bmpButtonSortingDifficulty;
	public Bitmap bmpButtonSortingDifficultyR;
	public Bitmap bmpButtonUpgrade;
	public Bitmap bmpButtonInfo;
	public Bitmap bmpIconUploaded;
	public Bitmap bmpScrollbar;
	public Bitmap[] bmpRatingTriangles;
	public Bitmap[] bmpRatingStars;
	
	// misc
	public SharedPreferences prefs;
	/**
	 * Sort key sent to the server as the sort query value and stored under %sortingMethod. draw()
	 * shows keys with the r_ prefix as + and the others as -.
	 */
	public String sortingMethod;
	/**
	 * Level count reported by the server when it refuses a download; shown in dialog 6.
	 */
	public int levelLimit;
	// symbol indices (triangles / stars) for each point value
	public int[][] ratingSymbolsOrder;
	
	/**
	 * Drops the bitmap, button and dialog references and requests garbage collection. draw() and
	 * touch() index buttons and dialogs, so the screen cannot be used again until the constructor
	 * rebuilds them.
	 */
	@Override
	public void freeResources() {
		bmpButtonMyLevels = null;
		bmpButtonLevelsOnServer = null;
		bmpButtonUp = null;
		bmpButtonDown = null;
		bmpButtonPlay = null;
		bmpButtonUpload = null;
		bmpButtonDelete = null;
		bmpButtonMainMenu = null;
		bmpButtonSort = null;
		bmpButtonDialogOK = null;
		bmpButtonSortingNo = null;
		bmpButtonSortingNoR = null;
		bmpButtonSortingId = null;
		bmpButtonSortingIdR = null;
		bmpButtonSortingRating = null;
		bmpButtonSortingRatingR = null;
		bmpButtonSortingDifficulty = null;
		bmpButtonSortingDifficultyR = null;
		bmpButtonUpgrade = null;
		bmpIconUploaded = null;
		bmpScrollbar = null;
		bmpRatingStars = null;
		bmpRatingTriangles = null;
		buttons = null;
		dialogs = null;
		System.gc();
	}

	/**
	 * Loads every bitmap, lays out the buttons and dialogs from screenW, screenH and u, then calls
	 * init() for per-visit state. init() sets flags on buttons, so it must run after they exist.
	 */
	public ScreenCustom(int initData) {
		bmpButtonMyLevels = Screen.makeBitmap(R.drawable.button_custom_my_levels);
		bmpButtonLevelsOnServer = Screen.makeBitmap(R.drawable.button_custom_levels_on_server);
		bmpButtonUp = Screen.makeBitmap(R.drawable.button_editor_arrow_up);
		bmpButtonDown = Screen.makeBitmap(R.drawable.button_editor_arrow_down);
		bmpButtonPlay = Screen.makeBitmap(R.drawable.button_editor_test);
		bmpButtonUpload = Screen.makeBitmap(R.drawable.button_custom_upload);
		bmpButtonDelete = Screen.makeBitmap(R.drawable.button_custom_delete);
		bmpButtonMainMenu = Screen.makeBitmap(R.drawable.button_editor_quit);
		bmpButtonSort = Screen.makeBitmap(R.drawable.button_sort);
		bmpButtonDialogOK = Screen.makeBitmap(R.drawable.button_editor_ok);
		bmpButtonSortingNo = Screen.makeBitmap(R.drawable.button_sorting_no);
		bmpButtonSortingNoR = Screen.makeBitmap(R.drawable.button_sorting_no_r);
		bmpButtonSortingId = Screen.makeBitmap(R.drawable.button_sorting_id);
		bmpButtonSortingIdR = Screen.makeBitmap(R.drawable.button_sorting_id_r);
		bmpButtonSortingRating = Screen.makeBitmap(R.drawable.button_sorting_rating);
		bmpButtonSortingRatingR = Screen.makeBitmap(R.drawable.button_sorting_rating_r);
		bmpButtonSortingDifficulty = Screen.makeBitmap(R.drawable.button_sorting_difficulty);
		bmpButtonSortingDifficultyR = Screen.makeBitmap(R.drawable.button_sorting_difficulty_r);
		bmpButtonUpgrade = Screen.makeBitmap(R.drawable.button_upgrade);
		bmpButtonInfo = Screen.makeBitmap(R.drawable.button_game_info);
		bmpIconUploaded = Screen.makeBitmap(R.drawable.uploaded);
		bmpScrollbar = Screen.makeBitmap(R.drawable.scrollbar);
		bmpRatingStars = new Bitmap[] {makeBitmap(R.drawable.rating_star_0), makeBitmap(R.drawable.rating_star_1),
				makeBitmap(R.drawable.rating_star_2), makeBitmap(R.drawable.rating_star_3),
				makeBitmap(R.drawable.rating_star_4)};
		bmpRatingTriangles = new Bitmap[] {makeBitmap(R.drawable.rating_triangle_0), makeBitmap(R.drawable.rating_triangle_1),
				makeBitmap(R.drawable.rating_triangle_2), makeBitmap(R.drawable.rating_triangle_3),
				makeBitmap(R.drawable.rating_triangle_4)};
		// The array order must match the BTN_ constants. The three left buttons sit at one, two
		// and three quarters of the screen height, shifted by half the gap between 2 * u and a
		// quarter of the screen. Upload and sort share one position, and touch() tests buttons in
		// array order, so upload is checked before sort.
		buttons = new Button[] {new Button(bmpButtonMyLevels, 0, screenH / 4 - (2 * u - screenH / 4) / 2),
				new Button(bmpButtonLevelsOnServer, 0, screenH / 2 - (2 * u - screenH / 4) / 2),
				new Button(bmpButtonUp, screenW - 2 * u, 0),
				new Button(bmpButtonDown, screenW - 2 * u, screenH - 2 * u),
				new Button(bmpButtonPlay, screenW - 4 * u, screenH - 7 * u / 4),
				new Button(bmpButtonUpload, screenW / 2 - u, screenH - 7 * u / 4),
				new Button(bmpButtonDelete, 2 * u, screenH - 7 * u / 4),
				new Button(bmpButtonMainMenu, 0, screenH * 3 / 4 - (2 * u - screenH / 4) / 2),
				new Button(bmpButtonSort, screenW / 2 - u, screenH - 7 * u / 4)
		};
		// Sits at the top left with the same vertical shift as the left column.
		buttonInfo = new Button(bmpButtonInfo, 0, 0 - (2 * u - screenH / 4) / 2);
		// openDialog() uses these dialog indices: 0 confirms a delete, 1 confirms an upload, 2
		// picks the sort order, 3 is help, 4 import, 5 export, and 6 is the download limit with an
		// upgrade button. In dialog 2, buttons 0 to 3 form the top row and select the r_ keys, and
		// buttons 4 to 7 form the bottom row and select the plain keys. touch() matches them by
		// these positions.
		dialogs = new Submenu[] {
				new Submenu(7, 3, new Button[] {new Button(bmpButtonDialogOK, screenW / 2 - u, (screenH - 3 * u) / 2 + u)}),
				new Submenu(7, 3, new Button[] {new Button(bmpButtonDialogOK, screenW / 2 - u, (screenH - 3 * u) / 2 + u)}),
				new Submenu(8, 6, new Button[] {new Button(bmpButtonSortingId, screenW / 2 - u - (21 * u)/8, (screenH - 6 * u) / 2 + (5 * u)/4),
												new Button(bmpButtonSortingNo, screenW / 2 - u - (7 * u)/8, (screenH - 6 * u) / 2 + (5 * u)/4),
												new Button(bmpButtonSortingDifficulty, screenW / 2 - u + (7 * u)/8, (screenH - 6 * u) / 2 + (5 * u)/4),
												new Button(bmpButtonSortingRating, screenW / 2 - u + (21 * u)/8, (screenH - 6 * u) / 2 + (5 * u)/4),
												new Button(bmpButtonSortingIdR, screenW / 2 - u - (21 * u)/8, (screenH - 6 * u) / 2 + (13 * u)/4),
												new Button(bmpButtonSortingNoR, screenW / 2 - u - (7 * u)/8, (screenH - 6 * u) / 2 + (13 * u)/4),
												new Button(bmpButtonSortingDifficultyR, screenW / 2 - u + (7 * u)/8, (screenH - 6 * u) / 2 + (13 * u)/4),
												new Button(bmpButtonSortingRatingR, screenW / 2 - u + (21 * u)/8, (screenH - 6 * u) / 2 + (13 * u)/4)
												}),
				new Submenu(10, 7, new Button[] {new Button(bmpButtonDialogOK, (screenW - 10 * u) / 2 + 10 * u - 2 * u, (screenH - 7 * u) / 2 + 7 * u - 2 * u)}),
				new Submenu(7, 4, new Button[] {new Button(bmpButtonDialogOK, screenW / 2 - u, (screenH - 4 * u) / 2 + 4 * u - 2 * u)}),
				new Submenu(7, 4, new Button[] {new Button(bmpButtonDialogOK, screenW / 2 - u, (screenH - 4 * u) / 2 + 4 * u - 2 * u)}),
				new Submenu(7, 5, new Button[] {new Button(bmpButtonUpgrade, screenW / 2 - u, (screenH - 5 * u) / 2 + 5 * u - 2 * u)})
		};
		// Row p gives the bitmap index (0 to 4) for each of three rating symbols when a value
		// scores p points, filling the first symbol before the next; for example, 7 points gives
		// {4, 3, 0}. draw() computes p as ceil(value / 250.0), so only values from 0 to 3000 land
		// in rows 0 to 12.
		ratingSymbolsOrder = new int[][]{{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {4, 1, 0}, {4, 2, 0},
				{4, 3, 0}, {4, 4, 0}, {4, 4, 1}, {4, 4, 2}, {4, 4, 3}, {4, 4, 4}};
		// Blinking starts on here, but init() replaces it with the stored help-unread flag.
		infoBlinking = true;
		infoBlinkingCounter = 0;
		init(initData);
	}
	
	/**
	 * Resets selection, scrolling, dialog and network state to the my-levels submenu, reloads the
	 * text arrays and reads the stored preferences.
	 */
	@Override
	public void init(int initData) {
		submenuMyLevels = true;
		buttons[BTN_MY_LEVELS].activated = true;
		submenuEntryOffset = 0;
		buttons[BTN_UP].enabled = false;
		submenuMarkedEntry = -1;
		// With six or fewer files the list cannot scroll, so down is disabled; with more files the
		// button keeps whatever enabled state it already had.
		if (Energy.levelFileNames.length <= 6) {
			buttons[BTN_DOWN].enabled = false;
		}
		buttons[BTN_PLAY].enabled = false;
		buttons[BTN_UPLOAD].enabled = false;
		buttons[BTN_DELETE].enabled = false;
		buttons[BTN_SORT].enabled = false;
		pressedButton = null;
		scrolling = false;
		scrollDistance = 0;
		currentDialog = -1;
		dialogAniOffset = 0;
		dialogSwitch = false;
		prefs = Energy.activity.getPreferences(Context.MODE_PRIVATE);
		// The help button blinks until help has been opened once in this submenu.
		infoBlinking = prefs.getBoolean("%customHelpUnread", true);
		helpText1 = resources.getStringArray(R.array.help_custom_1);
		helpText2 = resources.getStringArray(R.array.help_custom_2);
		importText = resources.getStringArray(R.array.info_import);
		exportText = resources.getStringArray(R.array.info_export);
		upgradeTextLine1Left = resources.getString(R.string.warning_no_more_levels_line1_left);
		upgradeTextLine1Right = resources.getString(R.string.warning_no_more_levels_line1_right);
		upgradeText = resources.getStringArray(R.array.warning_no_more_levels);
		levelLimit = 6;
		levelsOnServer = new ArrayList<int[]>();
		// Restores the last chosen sort key, with r_sort_by_id as the default.
		sortingMethod = prefs.getString("%sortingMethod", "r_sort_by_id");
		// -1 means no network task is pending; update() acts only on the values 0, 1 and 2.
		startNetworkConnection = -1;
		// Row text sizes depend on the file names and the list offset, so they are recomputed
		// after anything that changes either one.
		measureTextSize();
	}
	
	@Override
	public void update() {
		// blinken, blinken, blinken...
		if (infoBlinking) {
			// The counter runs from 6 down to -11 and then resets. That gives 7 unlit frames (6 to
			// 0) and 11 lit frames (-1 to -11), an 18-frame cycle.
			infoBlinkingCounter--;
			if (infoBlinkingCounter <= -12) {
				infoBlinkingCounter = 6;
			}
		}
		
		// Slide-in shrinks the offset by 2/5 per frame with integer division. With screenH = 480
		// it goes -480, -192, -76, -30, -12, -4, -1, then snaps to 0 and touch is enabled again.
		if (dialogAniOffset != 0) {
			if (dialogAniDirectionIn) {
				dialogAniOffset = dialogAniOffset * 2 / 5;
				if (dialogAniOffset >= -1) {
					dialogAniOffset = 0;
					touchEnabled = true;
				}
			}
			else {
				// Slide-out grows the offset by 5/2, starting from -1: -2, -5, -12, -30, -75,
				// -187, -467, -1167. Once the offset passes -screenH, either the queued dialog
				// opens or currentDialog becomes -1.
				dialogAniOffset = dialogAniOffset * 5 / 2;
				if (dialogAniOffset <= -screenH) {
					dialogAniOffset = 0;
					if (dialogSwitch) {
						dialogSwitch = false;
						openDialog(dialogSwitchTo);
					}
					else {
						currentDialog = -1;
					}
					touchEnabled = true;
				}
			}
		}
		
		// touch() requests network tasks, and they run here on the following frame, after any
		// dialog close animation has started. Each task blocks on its socket until it finishes or
		// times out, between the open and close progress-dialog messages.
		if (startNetworkConnection != -1) {
			// communicates with server
			openProgressDialog(0);
			switch (startNetworkConnection) {
			case 0:
				// uploads level
				uploadLevel();
				break;
			case 1:
				// loads levels from server
				levelsOnServer = new ArrayList<int[]>();
				// The list is replaced rather than appended to, so a new sort or a revisit starts
				// empty; on failure it stays empty and noConnection is set.
				getLevelnamesOnServer();
				if (levelsOnServer.size() > 6) buttons[BTN_DOWN].enabled = true;
				break;
			// Downloads the level at the selected row. The screen switches to the game only when
			// downloadLevel() returns true, by which point LevelData is already filled.
			case 2:
				// downloads level from server
				if (downloadLevel(levelsOnServer.get(submenuEntryOffset + submenuMarkedEntry)[0])) {
					levelFromServer = true;
					Panel.changeScreen(GAME, CHANGE_CATCH_LEVEL_DATA);
				}
				break;
			}
			// Cleared after the task, so each request runs once whatever its outcome.
			startNetworkConnection = -1;
			closeProgressDialog(0);
		}
	}
	
	/**
	 * Posts action 3 with createDialog true to Energy.msgHandler to show the progress dialog with
	 * this ID; closeProgressDialog() sends the same message with createDialog false. This class
	 * uses ID 0 for network work, 1 for import and 2 for export.
	 */
	public void openProgressDialog(int dialogID) {
		
		Message msg = Energy.msgHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 3);
		bundle.putBoolean("createDialog", true);
		bundle.putInt("dialogID", dialogID);
		msg.setData(bundle);
		Energy.msgHandler.sendMessage(msg);
		
	}
	
	public void closeProgressDialog(int dialogID) {
		
		Message msg = Energy.msgHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 3);
		bundle.putBoolean("createDialog", false);
		bundle.putInt("dialogID", dialogID);
		msg.setData(bundle);
		Energy.msgHandler.sendMessage(msg);
		
	}
	
	/**
	 * Starts the slide-in one screen height above its rest position; touches are ignored until
	 * update() brings the offset to 0.
	 */
	public void openDialog(int dialogID) {
		dialogAniOffset = -screenH;
		dialogAniDirectionIn = true;
		currentDialog = dialogID;
		touchEnabled = false;
	}
	
	/**
	 * Closes the current dialog and queues dialogID, which update() opens when the slide-out ends.
	 */
	public void switchDialog(int dialogID) {
		closeDialog();
		
		dialogSwitch = true;
		dialogSwitchTo = dialogID;
	}
	
	/**
	 * Starts the slide-out at -1, because an offset of 0 would stop the animation in update() and
	 * multiplying 0 would leave it at 0. It also clears the help button's activated state, which
	 * is set when help opens.
	 */
	public void closeDialog() {
		dialogAniOffset = -1;
		dialogAniDirectionIn = false;
		touchEnabled = false;
		buttonInfo.activated = false;
	}
	
	/**
	 * Handles one motion event. ACTION_DOWN picks a dialog button, a list row, the help button or
	 * a screen button; ACTION_MOVE cancels presses or scrolls the list; ACTION_UP performs the
	 * held button's action. The eventSwitch label lets the import and export loops leave the whole
	 * switch on an error.
	 */
	@Override
	public void touch(int evt, int evtX, int evtY) {
		eventSwitch: switch(evt){
		case MotionEvent.ACTION_DOWN:
			touchX = evtX;
			touchY = evtY;
			// An open dialog takes every touch, so list rows and screen buttons beneath it cannot
			// be hit.
			if (currentDialog != -1) {
				// submenu activated
				for (Button b : dialogs[currentDialog].buttons) {
					if (b.isTouched(touchX, touchY)) {
						// submenu button touched
						pressedButton = b;
						pressedButton.pressed = true;
						break;
					}
				}
				break;
			}
			// The list area lies between the side button columns and above the bottom button row.
			if (touchX > 9 * u / 4 && touchX < screenW - 9 * u / 4 &&
					touchY < 5 * u / 4 + screenH * 5 / 8) {
				// touched down in list of levels
				int entry = touchY / ((5 * u / 4 + screenH * 5 / 8) / 6 + 1);
				// Row height is (5u/4 + 5·screenH/8) / 6 + 1. With u = 40 and screenH = 480 that
				// is 350 / 6 + 1 = 59, so touchY = 130 falls in row 2. The row counts only if a
				// level exists there after the offset.
				if ((submenuMyLevels && entry < Energy.levelFileNames.length - submenuEntryOffset) ||
						(!submenuMyLevels && entry < levelsOnServer.size() - submenuEntryOffset)) {
					// entry exists
					submenuMarkedEntry = entry;
					// Pressing a row also starts a possible drag, and the offset at this moment
					// becomes the base for scrolling.
					scrolling = true;
					submenuEntryOffsetBuffer = submenuEntryOffset;
					buttons[BTN_PLAY].enabled = true;
					// Upload is offered only when the file's preference value is exactly 1; status
					// 0 and uploaded files, whose value is their server ID, leave it disabled.
					// Delete is offered only for local files.
					if (submenuMyLevels && prefs.getInt(Energy.levelFileNames[submenuEntryOffset + submenuMarkedEntry], 0) == 1) {
						buttons[BTN_UPLOAD].enabled = true;
					}
					else {
						buttons[BTN_UPLOAD].enabled = false;
					}
					if (submenuMyLevels) {
						buttons[BTN_DELETE].enabled = true;
					}
					// Leaves the switch so that a row touch never also presses a button.
					break;
				}
			}
			if (buttonInfo.isTouched(touchX, touchY)) {
				// info button
				buttonInfo.pressed = true;
				break;
			}
			for (Button b : buttons) {
				if (b.isTouched(touchX, touchY)) {
					// button touched
					pressedButton = b;
					pressedButton.pressed = true;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Without scrolling, a drag of more than u along either axis releases the held button,
			// so lifting the finger then does nothing.
			if (!scrolling) {
				if (evtX - touchX > u || evtX - touchX < -u || evtY - touchY > u || evtY - touchY < -u) {
					// drag aborted
					if (pressedButton != null) {
						pressedButton.pressed = false;
						pressedButton = null;
					}
					buttonInfo.pressed = false;
				}
			}
			else {
				// scrolling
				scrollDistance = (touchY - evtY) / (screenH / 8);
				// Dragging up by screenH / 8 scrolls one row; with screenH = 480, a 130-pixel drag
				// up gives 2 rows. The new offset must stay within 0..count - 6, and only lists
				// longer than six scroll at all.
				if (scrollDistance != 0 && submenuEntryOffsetBuffer + scrollDistance >= 0) {
					if ((submenuMyLevels && Energy.levelFileNames.length > 6 && submenuEntryOffsetBuffer + scrollDistance <= Energy.levelFileNames.length - 6) ||
							(!submenuMyLevels && levelsOnServer.size() > 6 && submenuEntryOffsetBuffer + scrollDistance <= levelsOnServer.size() - 6)) {
						submenuEntryOffset = submenuEntryOffsetBuffer + scrollDistance;
						// Scrolling drops the selection, so the buttons that need a selected row
						// are disabled.
						submenuMarkedEntry = -1;
						buttons[BTN_PLAY].enabled = false;
						buttons[BTN_UPLOAD].enabled = false;
						buttons[BTN_DELETE].enabled = false;
						if (submenuEntryOffset == 0) {
							buttons[BTN_UP].enabled = false;
						}
						else {
							buttons[BTN_UP].enabled = true;
						}
						if ((submenuMyLevels && submenuEntryOffset + 6 >= Energy.levelFileNames.length) ||
								(!submenuMyLevels && submenuEntryOffset + 6 >= levelsOnServer.size())) {
							buttons[BTN_DOWN].enabled = false;
						}
						else {
							buttons[BTN_DOWN].enabled = true;
						}
						// Name sizes depend on which files are visible; server rows use fixed
						// paints and need no update.
						if (submenuMyLevels) {
							measureTextSize();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Help opens dialog 3. The first time, it also stores the read flag for the current
			// submenu, so the button stops blinking there.
			if (buttonInfo.pressed) {
				// info button
				if (Energy.vibration) {
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				}
				openDialog(3);
				if (infoBlinking) {
					SharedPreferences.Editor editor = prefs.edit();
					if (submenuMyLevels) {
						editor.putBoolean("%customHelpUnread", false);
					}
					else {
						editor.putBoolean("%onlineHelpUnread", false);
					}
					editor.commit();
					infoBlinking = false;
				}
				// button activation
				buttonInfo.pressed = false;
				// activated keeps the help button lit until closeDialog() clears it.
				buttonInfo.activated = true;
			}
			else if (pressedButton != null) {
				if (Energy.vibration) {
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				}
				// Actions are matched by identity along this chain and the first match wins;
				// dialog buttons are tested before screen buttons.
				if (pressedButton == dialogs[0].buttons[0]) {
					// delete level
					String name = Energy.levelFileNames[submenuEntryOffset + submenuMarkedEntry];
					// A confirmed delete removes the selected file, reloads the file list from
					// storage, drops its preference entry and resets the list to the top, because
					// indices have shifted.
					Energy.activity.deleteFile(name);
					createToastMessage("'" + name + "' " + info_level_deleted, Toast.LENGTH_SHORT);
					Energy.levelFileNames = Energy.activity.fileList();
					// delete entry in prefs
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(name);
					editor.commit();
					// adjust list index
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_DELETE].enabled = false;
					buttons[BTN_UPLOAD].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					buttons[BTN_UP].enabled = false;
					if (Energy.levelFileNames.length <= 6) {
						buttons[BTN_DOWN].enabled = false;
					}
					else {
						buttons[BTN_DOWN].enabled = true;
					}
					measureTextSize();
					closeDialog();
				}
				else if (pressedButton == dialogs[1].buttons[0]) {
					// upload level
					startNetworkConnection = 0;
					// The upload itself runs in update() on the next frame and reads the selection
					// still in place.
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[0]) {
					// sort by id
					sortingMethod = "r_sort_by_id";
					// Each sort branch saves its key, resets the list to the top and sets
					// startNetworkConnection to 1, so update() fetches the list again in the new
					// order. The eight branches differ only in the key.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[1]) {
					// sort by number of ratings
					sortingMethod = "r_sort_by_no_of_ratings";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[2]) {
					// sort by difficulty
					sortingMethod = "r_sort_by_difficulty";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[3]) {
					// sort by rating
					sortingMethod = "r_sort_by_rating";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[4]) {
					// sort by id, opposite order
					sortingMethod = "sort_by_id";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[5]) {
					// sort by number of ratings, opposite order
					sortingMethod = "sort_by_no_of_ratings";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[6]) {
					// sort by difficulty, opposite order
					sortingMethod = "sort_by_difficulty";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[2].buttons[7]) {
					// sort by rating, opposite order
					sortingMethod = "sort_by_rating";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("%sortingMethod", sortingMethod);
					editor.commit();
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					startNetworkConnection = 1;
					noConnection = false;
					closeDialog();
				}
				else if (pressedButton == dialogs[3].buttons[0]) {
					// info OK button
					closeDialog();
				}
				else if (pressedButton == dialogs[4].buttons[0]
						&& new File(Environment.getExternalStorageDirectory(), "/energy_game_levels").list() == null) {
					// import ok button, but the folder is gone since the dialog opened
					createToastMessage(resources.getString(R.string.info_no_import_files), Toast.LENGTH_SHORT);
					closeDialog();
				}
				else if (pressedButton == dialogs[4].buttons[0]) {
					// import ok button
					openProgressDialog(1);
					// Import copies each file in the energy_game_levels folder on external storage
					// into private storage under the same name, appending (1), (2) and so on when
					// the name is taken. Each copy gets status 0, and the folder is deleted
					// afterwards. list() returns null when the folder is absent, and the branch
					// above handles that case.
					File dir = new File(Environment.getExternalStorageDirectory(), "/energy_game_levels");
					// dir.list() and dir.listFiles() are called again on every pass and indexed by
					// the same i, so both must keep the same order while the loop runs.
					for (int i = 0; i < dir.list().length; i++) {
						ArrayList<Byte> dataAsArrayList = new ArrayList<Byte>();
						FileInputStream fis;
						try {
							fis = new FileInputStream(dir.listFiles()[i]);
						} catch (FileNotFoundException e) {
							createToastMessage(resources.getString(R.string.warning_import_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(1);
							break eventSwitch;
						}
						// Reads one byte at a time until read() returns -1, collecting the bytes
						// in a list that is then copied into a byte array.
						int b;
						try {
							for (b = fis.read(); b != -1; b = fis.read()) {
								dataAsArrayList.add((byte) b);
							}
							fis.close();
						} catch (IOException e) {
							createToastMessage(resources.getString(R.string.warning_import_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(1);
							break eventSwitch;
						}
						byte[] data = new byte[dataAsArrayList.size()];
						for (int j = 0; j < data.length; j++) {
							data[j] = dataAsArrayList.get(j);
						}
						try {
							// If level and level(1) already exist, index rises to 2 and the file
							// is saved as level(2).
							String newLevelName = dir.list()[i];
							int j;
							for (j = 0; j < Energy.levelFileNames.length; j++) {
								if (newLevelName.equals(Energy.levelFileNames[j])) {
									int index = 0;
									boolean repeat = true;
									while (repeat) {
										index++;
										repeat = false;
										for (int k = 0; k < Energy.levelFileNames.length; k++) {
											if (Energy.levelFileNames[k].equals(newLevelName + "(" + index + ")")) {
												repeat = true;
												break;
											}
										}
									}
									newLevelName += "(" + index + ")";
									break;
								}
							}
							// MODE_PRIVATE replaces an existing file of the same name, which the
							// renaming above avoids.
							FileOutputStream fos = Energy.activity.openFileOutput(newLevelName, Context.MODE_PRIVATE);
							try {
								fos.write(data);
								fos.close();
								// add to prefs (status: not uploaded)
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt(newLevelName, 0);
								editor.commit();
								Energy.levelFileNames = Energy.activity.fileList(); // the next name is checked against this one too
							} catch (IOException e) {
								createToastMessage(resources.getString(R.string.warning_import_failed), Toast.LENGTH_SHORT);
								closeProgressDialog(1);
								break eventSwitch;
							}
						} catch (FileNotFoundException e) {
							createToastMessage(resources.getString(R.string.warning_import_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(1);
							break eventSwitch;
						}
					}
					// The folder is emptied and removed only after every file has been copied; an
					// error exits earlier and leaves it in place.
					for (File f : dir.listFiles()) {
						f.delete();
					}
					dir.delete();
					Energy.levelFileNames = Energy.activity.fileList();
					measureTextSize();
					// Enables down when the imported files make the list longer than six.
					if (Energy.levelFileNames.length > 6) buttons[BTN_DOWN].enabled = true;
					createToastMessage(resources.getString(R.string.info_import_successful), Toast.LENGTH_SHORT);
					closeProgressDialog(1);
					closeDialog();
				}
				else if (pressedButton == dialogs[5].buttons[0]) {
					// export ok button
					openProgressDialog(2);
					// Export rebuilds the energy_game_levels folder. Any existing folder is
					// emptied and removed, then every private level file is copied into it byte
					// for byte under its own name.
					File dir = new File(Environment.getExternalStorageDirectory(), "/energy_game_levels");
					if (dir.exists()) {
						for (File f : dir.listFiles()) {
							f.delete();
						}
						dir.delete();
					}
					dir.mkdirs();
					for (int i = 0; i < Energy.levelFileNames.length; i++) {
						ArrayList<Byte> dataAsArrayList = new ArrayList<Byte>();
						FileInputStream fis;
						try {
							fis = Energy.activity.openFileInput(Energy.levelFileNames[i]);
						} catch (FileNotFoundException e) {
							createToastMessage(resources.getString(R.string.warning_export_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(2);
							break eventSwitch;
						}
						int b;
						try {
							for (b = fis.read(); b != -1; b = fis.read()) {
								dataAsArrayList.add((byte) b);
							}
							fis.close();
						} catch (IOException e) {
							createToastMessage(resources.getString(R.string.warning_export_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(2);
							break eventSwitch;
						}
						byte[] data = new byte[dataAsArrayList.size()];
						for (int j = 0; j < data.length; j++) {
							data[j] = dataAsArrayList.get(j);
						}
						File levelFile = new File(dir, Energy.levelFileNames[i]);
						try {
							levelFile.createNewFile();
						} catch (IOException e) {
							createToastMessage(resources.getString(R.string.warning_export_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(2);
							break eventSwitch;
						}
						try {
							FileOutputStream fos = new FileOutputStream(levelFile);
							try {
								fos.write(data);
								fos.close();
							} catch (IOException e) {
								createToastMessage(resources.getString(R.string.warning_export_failed), Toast.LENGTH_SHORT);
								closeProgressDialog(2);
								break eventSwitch;
							}
						} catch (FileNotFoundException e) {
							createToastMessage(resources.getString(R.string.warning_export_failed), Toast.LENGTH_SHORT);
							closeProgressDialog(2);
							break eventSwitch;
						}
					}
					createToastMessage(resources.getString(R.string.info_export_successful), Toast.LENGTH_SHORT);
					closeProgressDialog(2);
					closeDialog();
				}
				else if (pressedButton == dialogs[6].buttons[0]) {
					// go to upgrade button
					Energy.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Energy.marketLink)));
					closeDialog();
				}
				else if (pressedButton == buttons[BTN_MY_LEVELS]) {
					// my levels button
					submenuMyLevels = true;
					// Switching submenus loads that submenu's own help-unread flag and resets the
					// selection; the sort button is usable only in the server list.
					infoBlinking = prefs.getBoolean("%customHelpUnread", true);
					buttons[BTN_MY_LEVELS].activated = true;
					buttons[BTN_LEVELS_ON_SERVER].activated = false;
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					if (Energy.levelFileNames.length > 6) buttons[BTN_DOWN].enabled = true;
					buttons[BTN_DELETE].enabled = false;
					buttons[BTN_UPLOAD].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					buttons[BTN_SORT].enabled = false;
					measureTextSize();
				}
				else if (pressedButton == buttons[BTN_LEVELS_ON_SERVER]) {
					// levels on server button
					submenuMyLevels = false;
					// Switching to the server list always refetches it through update() using the
					// stored sort key.
					infoBlinking = prefs.getBoolean("%onlineHelpUnread", true);
					buttons[BTN_MY_LEVELS].activated = false;
					buttons[BTN_LEVELS_ON_SERVER].activated = true;
					submenuMarkedEntry = -1;
					submenuEntryOffset = 0;
					buttons[BTN_UP].enabled = false;
					buttons[BTN_DOWN].enabled = false;
					buttons[BTN_DELETE].enabled = false;
					buttons[BTN_UPLOAD].enabled = false;
					buttons[BTN_PLAY].enabled = false;
					buttons[BTN_SORT].enabled = true;
					startNetworkConnection = 1;
					noConnection = false;
				}
				else if (pressedButton == buttons[BTN_MAIN_MENU]) {
					// main menu button
					Panel.changeScreen(MAINMENU, CHANGE_NO_INIT);
				}
				else if (pressedButton == buttons[BTN_UP]) {
					// up button
					submenuEntryOffset--;
					// The selected row index moves the opposite way so the same level stays
					// marked. Once it passes row 5 it is off the visible list, and the selection
					// is dropped.
					if (submenuEntryOffset == 0) {
						buttons[BTN_UP].enabled = false;
					}
					buttons[BTN_DOWN].enabled = true;
					if (submenuMyLevels) {
						measureTextSize();
					}
					if (submenuMarkedEntry != -1) {
						submenuMarkedEntry++;
						if (submenuMarkedEntry > 5) {
							submenuMarkedEntry = -1;
							buttons[BTN_PLAY].enabled = false;
							buttons[BTN_UPLOAD].enabled = false;
							buttons[BTN_DELETE].enabled = false;
						}
					}
				}
				else if (pressedButton == buttons[BTN_DOWN]) {
					// down button
					submenuEntryOffset++;
					buttons[BTN_UP].enabled = true;
					// Down stays enabled only while more rows lie below the visible six.
					if ((submenuMyLevels && (submenuEntryOffset + 6 >= Energy.levelFileNames.length || Energy.levelFileNames.length < 6)) ||
							(!submenuMyLevels && (submenuEntryOffset + 6 >= levelsOnServer.size() || levelsOnServer.size() < 6))) {
						buttons[BTN_DOWN].enabled = false;
					}
					if (submenuMyLevels) {
						measureTextSize();
					}
					// A marked row moves up with the list; at -1 it has scrolled off the top and
					// the selection is dropped.
					if (submenuMarkedEntry != -1) {
						submenuMarkedEntry--;
						if (submenuMarkedEntry == -1) {
							buttons[BTN_PLAY].enabled = false;
							buttons[BTN_UPLOAD].enabled = false;
							buttons[BTN_DELETE].enabled = false;
						}
					}
				}
				else if (pressedButton == buttons[BTN_DELETE]) {
					// delete button
					openDialog(0);
				}
				else if (pressedButton == buttons[BTN_UPLOAD]) {
					// upload button
					openDialog(1);
				}
				else if (pressedButton == buttons[BTN_SORT]) {
					// sort button
					openDialog(2);
				}
				else if (pressedButton == buttons[BTN_PLAY]) {
					// play button
					playMyLevel: if (submenuMyLevels) {
						// my levels submenu
						LevelData.levelName = Energy.levelFileNames[submenuEntryOffset + submenuMarkedEntry];
						// The file's preference status is passed to the game as
						// LevelData.verified.
						LevelData.verified = prefs.getInt(LevelData.levelName, 0);
					
						FileInputStream fis;
						try {
							fis = Energy.activity.openFileInput(LevelData.levelName);
						} catch (FileNotFoundException e) {
							createToastMessage(warning_load_failed, Toast.LENGTH_SHORT);
							break playMyLevel;
						}
						try {
							// Local level files start with width, height, robot x and y, goal x
							// and y, robot energy and robot direction. checkedRead turns an early
							// end of file into an exception, which the catch below handles.
							LevelData.levelSizeX = checkedRead(fis.read());
							LevelData.levelSizeY = checkedRead(fis.read());

							// creates field
							LevelData.field = new FieldEditor[LevelData.levelSizeX][LevelData.levelSizeY];

							LevelData.robotX = checkedRead(fis.read());
							LevelData.robotY = checkedRead(fis.read());
							LevelData.goalX = checkedRead(fis.read());
							LevelData.goalY = checkedRead(fis.read());

							// robot object
							LevelData.robotEnergy = checkedRead(fis.read());
							LevelData.robotDirection = checkedRead(fis.read());

							// read / process all fields
							int x, y, tempRelatedFieldsSize;		// temp vars
							int fieldX, fieldY;

							// Cells are stored with y in the outer loop, so the file runs row by
							// row. Each cell holds a type byte passed to FieldEditor, then object,
							// power, direction, attribute, a count n and n coordinate pairs.
							for (y = 0; y < LevelData.levelSizeY; ++y) {
								for (x = 0; x < LevelData.levelSizeX; ++x) {
									LevelData.field[x][y] = new FieldEditor(checkedRead(fis.read()), x, y);

									// object
									LevelData.field[x][y].object = checkedRead(fis.read());
									LevelData.field[x][y].power = checkedRead(fis.read());
									LevelData.field[x][y].direction = checkedRead(fis.read());
									LevelData.field[x][y].attribute = checkedRead(fis.read());

									// related fields
									tempRelatedFieldsSize = checkedRead(fis.read());

									for (int i = 0; i < tempRelatedFieldsSize; ++i) {
										fieldX = checkedRead(fis.read());
										fieldY = checkedRead(fis.read());

										LevelData.field[x][y].relatedFields.add(new int[] {fieldX, fieldY});
									}
								}
							}
							fis.close();
							// Marks the loaded level as local for the game screen; a server
							// download sets this to true in update() instead.
							levelFromServer = false;
						} catch (IOException e) {
							// On a read error the stream is closed quietly and the labeled break
							// skips the screen change, so LevelData may hold a partly read level.
							try {
								fis.close();
							} catch (IOException e2) {
							}
							createToastMessage(warning_load_failed, Toast.LENGTH_SHORT);
							break playMyLevel;
						}
						Panel.changeScreen(GAME, CHANGE_CATCH_LEVEL_DATA);
					}
					else {
						// levels on server submenu
						startNetworkConnection = 2;
					}				
				}
				// button released
				pressedButton.pressed = false;
				pressedButton = null;
			}
			// Any release ends a drag, including one that ended over no button.
			scrolling = false;
			break;
		}
	}

	/**
	 * Back is ignored while any screen or dialog button is held down.
	 */
	@Override
	public void keyBackPressed() {
		// tests, which button is pressed
		for (Submenu sm : dialogs) {
			for (Button b : sm.buttons) {
				if (b.pressed) {
					return;
				}
			}
		}
		for (Button b : buttons) {
			if (b.pressed) {
				return;
			}
		}
		// no button is pressed: closes the open dialog or leaves the screen
		if (currentDialog != -1) {
			closeDialog();
		}
		else Panel.changeScreen(MAINMENU, CHANGE_NO_INIT);
	}

	/**
	 * Paints the background, the left buttons, the visible rows of the current submenu, the scroll
	 * and action buttons, the help highlight and then any open dialog shifted by dialogAniOffset.
	 * The dialog is drawn late so it covers the rest.
	 */
	@Override
	public void draw(Canvas c) {
		// background
		c.drawBitmap(bmpBackground, 0, 0, null);
		
		// draws buttons
		buttons[BTN_MY_LEVELS].draw(c, 0, 0);
		buttons[BTN_LEVELS_ON_SERVER].draw(c, 0, 0);
		buttons[BTN_MAIN_MENU].draw(c, 0, 0);
		
		// draws submenu entries
		if (submenuMyLevels) {
			if (Energy.levelFileNames.length == 0) {
				c.drawText(info_no_levels, screenW / 2, screenH / 4, textPaint[PAINT_SMALL_CENTER_RED]);
			}
			else {
				// Row i has its text baseline at u + i * screenH / 8 and its separator at 5u/4 + i
				// * screenH / 8. The mark rectangle spans from the previous row's separator down
				// to this one.
				for (int i = 0; i < 6; i++) {
					if (submenuEntryOffset + i < Energy.levelFileNames.length) {
						if (submenuMarkedEntry == i) {
							// entry marked (pressed or swiped)
							c.drawRect(9 * u / 4, 5 * u / 4 + (i - 1) * screenH / 8,
									screenW - 9 * u / 4, 5 * u / 4 + i * screenH / 8, loadMarkPaint);
						}
						// draws entry name
						c.drawText(Energy.levelFileNames[submenuEntryOffset + i], 5 * u / 2, u + i * screenH / 8, loadNamePaint[i]);
						// uploaded icon
						if (prefs.getInt(Energy.levelFileNames[submenuEntryOffset + i], 0) >= 2) {
							// A status of 2 or more is the server ID stored after upload, and it
							// is drawn beside the icon.
							c.drawBitmap(bmpIconUploaded, screenW - 16 * u / 4, 5 * u / 4 + i * screenH / 8 - u, null);
							// level ID
							c.drawText(String.valueOf(prefs.getInt(Energy.levelFileNames[submenuEntryOffset + i], 0)),
									screenW - 13 * u / 4, u + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_BLUE]);
						}
						// seperation line
						c.drawLine(9 * u / 4, 5 * u / 4 + i * screenH / 8, screenW - 9 * u / 4,
								5 * u / 4 + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_WHITE]);
					}
				}	
			}
		}
		else {
			// A failed list request shows only the notice. Otherwise a + for an r_ key or a - for
			// a plain key is drawn above the column being sorted, then the rows follow.
			if (noConnection) {
				c.drawText(info_no_connection, screenW / 2, screenH / 4, textPaint[PAINT_SMALL_CENTER_RED]);
			}
			else {
				// sorting info
				if (sortingMethod.equals("sort_by_id")) c.drawText("-", 5 * u / 2 + u / 4, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				else if (sortingMethod.equals("r_sort_by_id")) c.drawText("+", 5 * u / 2 + u / 4, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				if (sortingMethod.equals("sort_by_no_of_ratings")) c.drawText("-", screenW - 27 * u / 4, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				else if (sortingMethod.equals("r_sort_by_no_of_ratings")) c.drawText("+", screenW - 27 * u / 4, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				if (sortingMethod.equals("sort_by_difficulty")) c.drawText("-", screenW - 44 * u / 8, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				else if (sortingMethod.equals("r_sort_by_difficulty")) c.drawText("+", screenW - 44 * u / 8, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				if (sortingMethod.equals("sort_by_rating")) c.drawText("-", screenW - 27 * u / 8, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				else if (sortingMethod.equals("r_sort_by_rating")) c.drawText("+", screenW - 27 * u / 8, 2 * u / 5, textPaint[PAINT_SMALL_LEFT_WHITE]);
				
				// levels
				String name;
				
				for (int i = 0; i < 6; i++) {
					if (submenuEntryOffset + i < levelsOnServer.size()) {
						if (submenuMarkedEntry == i) {
							// entry marked (pressed)
							c.drawRect(9 * u / 4, 5 * u / 4 + (i - 1) * screenH / 8,
									screenW - 9 * u / 4, 5 * u / 4 + i * screenH / 8, loadMarkPaint);
						}
						// Server rows show the level ID, coloured by the status stored under that
						// ID: 0 white, 1 or 2 red, 3 or 4 green, 5 blue. Any other value draws no
						// name.
						name = String.valueOf(levelsOnServer.get(submenuEntryOffset + i)[0]);
						// colours level name and draws
						switch (prefs.getInt(name , 0)) {
						case 0:
							// not yet played
							c.drawText(name, 5 * u / 2, u + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_WHITE]);
							break;
						case 1:
						case 2:
							// locked
							c.drawText(name, 5 * u / 2, u + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_RED]);
							break;
						case 3:
						case 4:
							// unlocked
							c.drawText(name, 5 * u / 2, u + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_GREEN]);
							break;
						case 5:
							// accomplished
							c.drawText(name, 5 * u / 2, u + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_BLUE]);
							break;
						}
						// no of ratings
						if (levelsOnServer.get(submenuEntryOffset + i)[1] != 0) {
							// The rating count appears only when it is nonzero, drawn green for
							// statuses 2 and 4 and white for 0, 1, 3 and 5.
							String noOfRatings = "(" + levelsOnServer.get(submenuEntryOffset + i)[1] + ")";
							// colours number of ratings and draws
							switch (prefs.getInt(name , 0)) {
							case 0:
							case 1:
							case 3:
							case 5:
								c.drawText(noOfRatings, screenW - 26 * u / 4, u + i * screenH / 8, textPaint[PAINT_SMALL_RIGHT_WHITE]);
								break;
							case 2:
							case 4:
								c.drawText(noOfRatings, screenW - 26 * u / 4, u + i * screenH / 8, textPaint[PAINT_SMALL_RIGHT_GREEN]);
								break;
							}
						}
						// difficulty
						int points = (int)Math.ceil(levelsOnServer.get(submenuEntryOffset + i)[3] / 250.0);
						c.drawBitmap(bmpRatingTriangles[ratingSymbolsOrder[points][0]], screenW - 52 * u / 8,
								5 * u / 4 + i * screenH / 8 - u, null);
						c.drawBitmap(bmpRatingTriangles[ratingSymbolsOrder[points][1]], screenW - 47 * u / 8,
								5 * u / 4 + i * screenH / 8 - u, null);
						c.drawBitmap(bmpRatingTriangles[ratingSymbolsOrder[points][2]], screenW - 42 * u / 8,
								5 * u / 4 + i * screenH / 8 - u, null);
						// rating
						points = (int)Math.ceil(levelsOnServer.get(submenuEntryOffset + i)[2] / 250.0);
						c.drawBitmap(bmpRatingStars[ratingSymbolsOrder[points][0]], screenW - 35 * u / 8,
								5 * u / 4 + i * screenH / 8 - u, null);
						c.drawBitmap(bmpRatingStars[ratingSymbolsOrder[points][1]], screenW - 30 * u / 8,
								5 * u / 4 + i * screenH / 8 - u, null);
						c.drawBitmap(bmpRatingStars[ratingSymbolsOrder[points][2]], screenW - 25 * u / 8,
								5 * u / 4 + i * screenH / 8 - u, null);
						// seperation line
						c.drawLine(9 * u / 4, 5 * u / 4 + i * screenH / 8, screenW - 9 * u / 4,
								5 * u / 4 + i * screenH / 8, textPaint[PAINT_MEDIUM_LEFT_WHITE]);
					}
				}	
			}
		}
		buttons[BTN_UP].draw(c, 0, 0);
		buttons[BTN_DOWN].draw(c, 0, 0);
		// scrollbar
		if ((submenuMyLevels && Energy.levelFileNames.length > 6) ||
				!submenuMyLevels && levelsOnServer.size() > 6) {
			// max is a float, so the per-row step is not truncated. With screenH = 480, u = 40 and
			// ten levels, max = 4 and the thumb y runs from 45 at offset 0 to 405 at offset 4.
			float max;
			if (submenuMyLevels) max = Energy.levelFileNames.length - 6;
			else max = levelsOnServer.size() - 6;
			c.drawBitmap(bmpScrollbar, screenW - u - u / 8, 3 * u / 2 - 3 * u / 8 +
					(screenH - 3 * u) / max * submenuEntryOffset,
					null);
		}
		buttons[BTN_PLAY].draw(c, 0, 0);
		buttons[BTN_UPLOAD].draw(c, 0, 0);
		buttons[BTN_DELETE].draw(c, 0, 0);
		buttons[BTN_SORT].draw(c, 0, 0);
		// The highlight is drawn beneath the help button only during the lit part of the blink
		// cycle, and never while the button is pressed or help is open.
		if (infoBlinking && infoBlinkingCounter < 0 && !buttonInfo.pressed && !buttonInfo.activated) {
			c.drawBitmap(bmpButtonPressed, buttonInfo.pxX, buttonInfo.pxY, null);
		}
		buttonInfo.draw(c, 0, 0);
		
		if (currentDialog != -1) {
			// draw submenu
			dialogs[currentDialog].drawWindow(c, 0, dialogAniOffset);
			// buttons
			for (Button b : dialogs[currentDialog].buttons) {
				b.draw(c, 0, dialogAniOffset);
			}
			// text
			switch (currentDialog) {
				case 0:
					// delete level
					c.drawText(info_delete_level, dialogs[currentDialog].pxX + u / 2,
							dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset,
							textPaint[PAINT_SMALL_LEFT_WHITE]);
					break;
				case 1:
					// upload level
					c.drawText(info_upload_level, dialogs[currentDialog].pxX + u / 2,
							dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset,
							textPaint[PAINT_SMALL_LEFT_WHITE]);
					break;
				case 2:
					// level order
					c.drawText(label_level_sort, dialogs[currentDialog].pxX + u / 2,
							dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset,
							textPaint[PAINT_SMALL_LEFT_WHITE]);
					break;
				case 3:
					// help dialog
					if (submenuMyLevels) {
						for (int i = 0; i < helpText1.length; i++) {
							c.drawText(helpText1[i], dialogs[currentDialog].pxX + u / 2,
									dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset +
									i * textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize(),
									textPaint[PAINT_SMALL_LEFT_WHITE]);
						}
					}
					else {
						for (int i = 0; i < helpText2.length; i++) {
							c.drawText(helpText2[i], dialogs[currentDialog].pxX + u / 2,
									dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset +
									i * textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize(),
									textPaint[PAINT_SMALL_LEFT_WHITE]);
						}
					}
					break;
				case 4:
					// import dialog
					for (int i = 0; i < importText.length; i++) {
						c.drawText(importText[i], dialogs[currentDialog].pxX + u / 2,
								dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset +
								i * textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize(),
								textPaint[PAINT_SMALL_LEFT_WHITE]);
					}
					break;
				case 5:
					// export dialog
					for (int i = 0; i < exportText.length; i++) {
						c.drawText(exportText[i], dialogs[currentDialog].pxX + u / 2,
								dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset +
								i * textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize(),
								textPaint[PAINT_SMALL_LEFT_WHITE]);
					}
					break;
				// The first line of dialog 6 embeds levelLimit; the other lines start one line
				// lower, spaced by the small text size.
				case 6:
					// no more levels dialog
					c.drawText(upgradeTextLine1Left + " " + levelLimit + " " + upgradeTextLine1Right, screenW / 2,
							dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset,
							textPaint[PAINT_SMALL_CENTER_YELLOW]);
					for (int i = 0; i < upgradeText.length; i++) {
						c.drawText(upgradeText[i], screenW / 2,
								dialogs[currentDialog].pxY + 7 * u / 8 + dialogAniOffset +
								(i + 1) * textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize(),
								textPaint[PAINT_SMALL_CENTER_YELLOW]);
					}
					break;
			}
		}
		
		// Drawn last so that a running screen transition covers this screen.
		if (Panel.toScreenID != -1) {
			Panel.animateChangeScreen(c);
		}
	}
	
	/**
	 * InputStream.read() and Reader.read() return -1 at end of stream. This turns -1 into an
	 * EOFException, which is an IOException, so the callers' handlers treat a truncated level as a
	 * read failure.
	 */
	private static int checkedRead(int value) throws EOFException {
		if (value < 0) {
			throw new EOFException();
		}
		return value;
	}
	
	/**
	 * readLine() returns null at end of stream. This throws instead, so the header-scanning loops
	 * stop with an IOException rather than failing on null.
	 */
	private static String checkedLine(String line) throws EOFException {
		if (line == null) {
			throw new EOFException();
		}
		return line;
	}
	
	/**
	 * Sets each visible row's text size inversely to the name's width in the medium paint, capped
	 * at 2u/3, and colours names green when their status is 1 or more. With screenW = 800 and u =
	 * 40, the numerator is 2 * 520 * 40 / 3 = 13866 in integer math; a name measuring 200 gives
	 * about 69, capped at 26.
	 */
	private void measureTextSize() {
		for (int i = 0; i < 6; i++) {
			if (Energy.levelFileNames.length > i) {
				loadNamePaint[i].setTextSize(2 * (screenW - 7 * u) * u / 3 /
						textPaint[PAINT_MEDIUM_LEFT_WHITE].measureText(Energy.levelFileNames[submenuEntryOffset + i]));
				if (loadNamePaint[i].getTextSize() > u * 2 / 3) loadNamePaint[i].setTextSize(u * 2 / 3);
				if (prefs.getInt(Energy.levelFileNames[submenuEntryOffset + i], 0) >= 1) {
					loadNamePaint[i].setColor(Color.GREEN);
				}
				else {
					loadNamePaint[i].setColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * Reads the selected file into memory and posts it as multipart form data over a raw HTTP/1.1
	 * socket. On a 200 reply it records the returned level ID in preferences. Any failure shows a
	 * toast and leaves preferences unchanged.
	 */
	private void uploadLevel() {
		byte[] data;
		
		FileInputStream fis;
		try {
			fis = Energy.activity.openFileInput(Energy.levelFileNames[submenuEntryOffset + submenuMarkedEntry]);
		} catch (FileNotFoundException e) {
			createToastMessage(warning_load_failed, Toast.LENGTH_SHORT);
			return;
		}
		try {
			ArrayList<Byte> dataAsArrayList = new ArrayList<Byte>();
			for (int b = fis.read(); b != -1; b = fis.read()) {
				dataAsArrayList.add((byte) b);
			}
			data = new byte[dataAsArrayList.size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = dataAsArrayList.get(i);
			}
			fis.close();
		} catch (IOException e) {
			createToastMessage(warning_load_failed, Toast.LENGTH_SHORT);
			return;
		}
		
		try {
			Socket socket = new Socket(InetAddress.getByName("www.levelserver.example"), 80);
			// Each read waits at most 10 seconds, and a timeout becomes an IOException handled at
			// the end.
			socket.setSoTimeout(10000);
			DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
			Writer wr = new OutputStreamWriter(raw);
			
			String command = "--dill\r\n"
					+ "Content-Disposition: form-data; name=\"level\"; filename=\"newlevel\"\r\n"
					+ "Content-Type: application/energy-level\r\n\r\n";
			String trail = "\r\n--dill--\r\n";
			
			// Content-Length counts the part header, the file bytes and the closing boundary. The
			// text parts are ASCII, so their character counts equal their byte counts.
			String header = "POST /energy/uploadlevel.php HTTP/1.1\r\n"
					+ "Content-Type: multipart/form-data; boundary=\"dill\"\r\n"
					+ "Host: www.levelserver.example\r\n"
					+ "User-Agent: " + resources.getString(R.string.app_name) + "/" + resources.getString(R.string.app_version) + "\r\n"
					+ "Content-Length: " + (data.length + command.length() + trail.length()) + "\r\n"
					+ "Connection: close\r\n\r\n";
			
			// Text goes through the writer and the file bytes go straight to the raw stream. The
			// writer is flushed before and after the raw write so the parts reach the socket in
			// order.
			wr.write(header);
			wr.write(command);
			wr.flush();
			raw.write(data);
			raw.flush();
			wr.write(trail);
			wr.flush();
			
			String line;
			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()), 8192);
			// Only the status line is checked. After it, lines are skipped until one contains
			// LEVELID:, and the line after that holds the new ID.
			line = checkedLine(rd.readLine());
			if (!line.contains("200 OK")) {
				// server error
				createToastMessage(warning_server_error, Toast.LENGTH_LONG);
			}
			else {
				// upload successful
				do {
					line = checkedLine(rd.readLine());
				}
				while (!line.contains("LEVELID:"));
				String levelID = checkedLine(rd.readLine());
				SharedPreferences.Editor editor = prefs.edit();
				// The server level gets status 5 under its ID, and the local file's status becomes
				// that ID. That disables upload, which needs exactly 1, and shows the uploaded
				// icon whenever the ID is 2 or more.
				editor.putInt(levelID, 5);
				editor.putInt(Energy.levelFileNames[submenuEntryOffset + submenuMarkedEntry], Integer.valueOf(levelID));
				editor.commit();
				createToastMessage(info_level_uploaded, Toast.LENGTH_SHORT);
				buttons[BTN_UPLOAD].enabled = false;
			}
			
			rd.close();
			wr.close();
			raw.close();
			socket.close();
		}
		catch (IOException e) {
			createToastMessage(warning_no_server_connection, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Requests the level list with the current sort key and appends one int[4] per line after the
	 * one containing LEVELS:, stopping at end of stream or at a line reading EOF. Lines split on
	 * underscores, so 42_3_1000_1600 becomes {42, 3, 1000, 1600}: ID, rating count, rating and
	 * difficulty.
	 */
	private void getLevelnamesOnServer() {
		try {
			Socket socket = new Socket(InetAddress.getByName("www.levelserver.example"), 80);
			socket.setSoTimeout(10000);
			DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
			Writer wr = new OutputStreamWriter(raw);
			
			String header = "GET /energy/listlevels.php?sort=" + sortingMethod + " HTTP/1.1\r\n"
					+ "Host: www.levelserver.example\r\n"
					+ "User-Agent: " + resources.getString(R.string.app_name) + "/" + resources.getString(R.string.app_version) + "\r\n"
					+ "Connection: close\r\n\r\n";
					
			wr.write(header);
			wr.flush();
			raw.flush();
			
			String line;
			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()), 8192);
			line = checkedLine(rd.readLine());
			if (line.contains("200 OK")) {
				// Header and preamble lines are skipped until the LEVELS: marker; the marker line
				// itself is not parsed.
				boolean contentReached = false;
				int lvlName, lvlNoOfRatings, lvlRating, lvlDifficulty;
				// connection successful
				// reading levelnames
				while (true) {
					line = rd.readLine();
					if (line == null || line.equals("EOF")) {
						break;
					}
					else {
						// add to list of levels on server
						if (contentReached) {
							String[] lvlData = line.split("_");
							lvlName = Integer.valueOf(lvlData[0]);
							lvlNoOfRatings = Integer.valueOf(lvlData[1]);
							lvlRating = Integer.valueOf(lvlData[2]);
							lvlDifficulty = Integer.valueOf(lvlData[3]);
							levelsOnServer.add(new int[] {lvlName, lvlNoOfRatings, lvlRating, lvlDifficulty});
						}
						if (line.contains("LEVELS:")) {
							contentReached = true;
						}
					}
				}
			}
			else {
				// server error
				createToastMessage(warning_server_error, Toast.LENGTH_LONG);
				// noConnection is also set for server errors, so draw() shows the same notice in
				// both cases.
				noConnection = true;
			}
			
			rd.close();
			wr.close();
			raw.close();
			socket.close();
		}
		catch (IOException e) {
			createToastMessage(warning_no_server_connection, Toast.LENGTH_SHORT);
			noConnection = true;
		}
	}

	/**
	 * Fetches one level by ID, sends the TelephonyManager device ID as uid, and parses the reply
	 * straight into LevelData. Returns true only when a 200 reply parses fully. A 204 reply
	 * carries the level limit and opens dialog 6; other replies and IO failures show a toast.
	 */
	private boolean downloadLevel(int name) {
		// downloads specified levelfile from server and returns true if successfully downloaded
		LevelData.levelName = Integer.toString(name);
		// The level name is set to the ID before connecting, even if the download then fails.
		try {
			Socket socket = new Socket(InetAddress.getByName("www.levelserver.example"), 80);
			socket.setSoTimeout(10000);
			DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
			Writer wr = new OutputStreamWriter(raw);
			
			// get uid
			String uID = ((TelephonyManager) Energy.activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			// sends request
			String header = "GET /energy/downloadlevel.php?name="
					+ name + "&uid=" + uID + " HTTP/1.1\r\n"
					+ "Host: www.levelserver.example\r\n"
					+ "User-Agent: " + resources.getString(R.string.app_name) + "/" + resources.getString(R.string.app_version) + "\r\n"
					+ "Connection: close\r\n"
					+ "\r\n";
					
			wr.write(header);
			wr.flush();
			raw.flush();
			
			String line;
			// ISO-8859-1 hands each byte of the level on as one char
			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"), 8192);
			line = checkedLine(rd.readLine());
			
			if (line.contains("200 OK")) {
				// loads level
				do {
					line = checkedLine(rd.readLine());
				}
				while (!line.contains("LEVEL:"));
				// Level bytes follow the LEVEL: line in the same layout as a local file; with
				// ISO-8859-1, each read() yields one byte as a value from 0 to 255.
				LevelData.levelSizeX = checkedRead(rd.read());
				LevelData.levelSizeY = checkedRead(rd.read());
				
				// creates field
				LevelData.field = new FieldEditor[LevelData.levelSizeX][LevelData.levelSizeY];
				
				LevelData.robotX = checkedRead(rd.read());
				LevelData.robotY = checkedRead(rd.read());
				LevelData.goalX = checkedRead(rd.read());
				LevelData.goalY = checkedRead(rd.read());
				
				// robot object
				LevelData.robotEnergy = checkedRead(rd.read());
				LevelData.robotDirection = checkedRead(rd.read());
				
				// read / process all fields
				int x, y, tempRelatedFieldsSize;		// temp vars
				int fieldX, fieldY;
				
				for (y = 0; y < LevelData.levelSizeY; ++y) {
					for (x = 0; x < LevelData.levelSizeX; ++x) {
						LevelData.field[x][y] = new FieldEditor(checkedRead(rd.read()), x, y);

						// object
						LevelData.field[x][y].object = checkedRead(rd.read());
						LevelData.field[x][y].power = checkedRead(rd.read());
						LevelData.field[x][y].direction = checkedRead(rd.read());
						LevelData.field[x][y].attribute = checkedRead(rd.read());

						// related fields
						tempRelatedFieldsSize = checkedRead(rd.read());
					
						for (int i = 0; i < tempRelatedFieldsSize; ++i) {
							fieldX = checkedRead(rd.read());
							fieldY = checkedRead(rd.read());
						
							LevelData.field[x][y].relatedFields.add(new int[] {fieldX, fieldY});
						}
					}
				}
				// On success the streams and socket are closed here; the other replies share the
				// closing code below.
				rd.close();
				wr.close();
				raw.close();
				socket.close();
				return true;
			}
			else if (line.contains("204 No Content")) {
				// no content: level limit reached
				do {
					line = checkedLine(rd.readLine());
				}
				while (!line.contains("LIMIT:"));
				// The line after LIMIT: must parse as an integer, and it replaces levelLimit for
				// dialog 6.
				levelLimit = Integer.valueOf(checkedLine(rd.readLine()));
				openDialog(6);
			}
			else {
				// server error
				createToastMessage(warning_server_error, Toast.LENGTH_LONG);
			}
			
			rd.close();
			wr.close();
			raw.close();
			socket.close();
			return false;
		}
		catch (IOException e) {
			createToastMessage(warning_no_server_connection, Toast.LENGTH_SHORT);
		}
		// Reached only after an IOException.
		return false;
	}

	@Override
	public int getScreenID() {
		return CUSTOM;
	}

}
