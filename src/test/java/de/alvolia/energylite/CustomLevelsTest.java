/*
 * Drives the custom-levels screen ("My levels") under Robolectric with simulated touches, the back
 * key and options-menu choices, then checks the screen's fields, the app's private files, the
 * shared preferences and the toasts. Each test seeds level files with save, reaches the screen
 * with open, and then alternates one action with when, which polls through Device.await until a
 * condition holds or fails after 10 seconds. Touches go one at a time, and each waits until
 * Screen.event1Touch and event2Touch are back at -1, so the game loop's thread has taken it before
 * the next is sent. Screen and touch state is static, so stop settles it after every test.
 */
package de.alvolia.energylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My levels: the list of levels saved by the editor, play, delete, help, export and import. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
public class CustomLevelsTest {
	/**
	 * The tile unit in pixels, fixed at 64 because EnergyTest shows Screen.u is 64 on the default
	 * 800x480 configuration; every row and button tap below is computed from it.
	 */
	static final int U = 64;
	/**
	 * Set by enter once the custom-levels screen is current; the tests read its buttons, dialogs,
	 * prefs, list offset and marked entry directly.
	 */
	ScreenCustom custom;

	@After
	public void stop() {
		Device.stop();
	}

	@Test
	public void listShowsSavedLevelsScrollsPastSixAndPlaysTheMarkedOne() throws IOException {
		// Seven levels with energies 11 to 17, one more than the rows the list shows at offset 0,
		// so the down button starts enabled.
		for (int i = 1; i <= 7; i++) save("level" + i, 10 + i, 0);
		open();
		assertEquals(7, Energy.levelFileNames.length);
		assertTrue(custom.buttons[ScreenCustom.BTN_DOWN].enabled);
		// a swipe up by one row shows the seventh level
		touch(MotionEvent.ACTION_DOWN, 400, 3 * U + U / 2);
		// The press at 3U + U/2 = 224 px lies in the fourth row, and a move of screenH/8 (60 px at
		// 480) is enough to scroll the list by one row.
		touch(MotionEvent.ACTION_MOVE, 400, 3 * U + U / 2 - Screen.screenH / 8);
		touch(MotionEvent.ACTION_UP, 400, 3 * U + U / 2 - Screen.screenH / 8);
		assertEquals(1, custom.submenuEntryOffset);
		// At offset 1 the seventh level is the last visible row, so there is nothing more to
		// scroll down to.
		assertFalse(custom.buttons[ScreenCustom.BTN_DOWN].enabled);
		press(custom.buttons[ScreenCustom.BTN_UP]);
		assertEquals(0, custom.submenuEntryOffset);
		assertFalse(custom.buttons[ScreenCustom.BTN_UP].enabled);
		press(custom.buttons[ScreenCustom.BTN_DOWN]);
		assertEquals(1, custom.submenuEntryOffset);
		// No entry is marked yet, so play stays disabled until mark taps one.
		assertFalse(custom.buttons[ScreenCustom.BTN_PLAY].enabled);
		// The seventh name is looked up in levelFileNames rather than assumed, because the list
		// order comes from the screen.
		String name = Energy.levelFileNames[6];
		mark(name);
		press(custom.buttons[ScreenCustom.BTN_PLAY]);
		when(() -> Panel.currentScreen instanceof ScreenGame && Panel.toScreenID == -1);
		ScreenGame game = (ScreenGame) Panel.currentScreen;
		assertEquals(name, game.levelName);
		// Names are levelN, so substring(5) gives N and the expected energy is 10 + N, as passed
		// to save; level7 gives 17.
		assertEquals(10 + Integer.parseInt(name.substring(5)), game.robotEnergy);
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsPreference() throws IOException {
		// walk is saved with status 1, so it has a preference entry that the delete must remove.
		save("walk", 10, 1);
		save("jump", 20, 0);
		open();
		mark("walk");
		press(custom.buttons[ScreenCustom.BTN_DELETE]);
		// Dialog 0 is the delete question; waiting for touchEnabled as well makes sure the screen
		// takes input again before the back key.
		when(() -> custom.currentDialog == 0 && Screen.touchEnabled);
		Device.back(); // not deleted
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		assertTrue(app().getFileStreamPath("walk").exists());
		press(custom.buttons[ScreenCustom.BTN_DELETE]);
		when(() -> custom.currentDialog == 0 && Screen.touchEnabled);
		// Button 0 of the question confirms the delete.
		press(custom.dialogs[0].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		assertFalse(app().getFileStreamPath("walk").exists());
		assertFalse(custom.prefs.contains("walk"));
		assertArrayEquals(new String[] {"jump"}, Energy.levelFileNames);
		// The deleted entry was the marked one, so with no mark left delete is disabled again.
		assertFalse(custom.buttons[ScreenCustom.BTN_DELETE].enabled);
		// Gives the main looper time to show the toast before it is read.
		Device.run(100);
		assertEquals("'walk' " + Screen.info_level_deleted, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpOpensAndStopsBlinkingOnceRead() {
		open();
		// The help flag is unset on a fresh start, so the info button blinks.
		assertTrue(custom.infoBlinking);
		press(custom.buttonInfo);
		when(() -> custom.currentDialog == 3 && Screen.touchEnabled);
		assertFalse(custom.infoBlinking);
		// Opening the help stores the flag as read, which is what keeps the button still after
		// re-entering.
		assertFalse(custom.prefs.getBoolean("%customHelpUnread", true));
		press(custom.dialogs[3].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		// Leaving and entering again makes the screen read the flag back from the preferences
		// instead of keeping it in memory.
		Device.back();
		when(() -> Panel.currentScreen instanceof ScreenMainmenu && Panel.toScreenID == -1);
		enter();
		assertFalse(custom.infoBlinking);
	}

	@Test
	public void exportWritesEveryLevelAndImportBringsThemBackWithFreeNames() throws IOException {
		save("walk", 10, 1);
		// walk(1) already exists, so bringing walk back has to skip past it to a further suffix.
		save("walk(1)", 20, 0);
		save("jump", 30, 0);
		open();
		// Menu item 4 is export, which first asks in dialog 5.
		Device.choose(4);
		when(() -> custom.currentDialog == 5 && Screen.touchEnabled);
		press(custom.dialogs[5].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		Device.run(100);
		assertEquals(Screen.resources.getString(R.string.info_export_successful), ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "energy_game_levels");
		for (String name : new String[] {"walk", "walk(1)", "jump"}) {
			// Each exported file matches the private file byte for byte.
			assertArrayEquals(name, read(app().getFileStreamPath(name)), read(new File(dir, name)));
		}
		assertEquals(3, dir.list().length);
		// jump is deleted here, so its name is free again
		mark("jump");
		press(custom.buttons[ScreenCustom.BTN_DELETE]);
		when(() -> custom.currentDialog == 0 && Screen.touchEnabled);
		press(custom.dialogs[0].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		// Menu item 3 is import, which asks in dialog 4.
		Device.choose(3);
		when(() -> custom.currentDialog == 4 && Screen.touchEnabled);
		press(custom.dialogs[4].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		Device.run(100);
		assertEquals(Screen.resources.getString(R.string.info_import_successful), ShadowToast.getTextOfLatestToast());
		String[] names = Energy.activity.fileList().clone();
		Arrays.sort(names);
		// Names are taken only while free: jump was deleted, so it keeps its name; walk and
		// walk(1) are taken, so walk becomes walk(2); walk(1) becomes walk(1)(1).
		assertArrayEquals(new String[] {"jump", "walk", "walk(1)", "walk(1)(1)", "walk(2)"}, names);
		assertArrayEquals(level(30), read(app().getFileStreamPath("jump")));
		assertArrayEquals(level(10), read(app().getFileStreamPath("walk(2)")));
		assertArrayEquals(level(20), read(app().getFileStreamPath("walk(1)(1)")));
		assertEquals(5, Energy.levelFileNames.length);
		// An imported level gets status 0, while the existing walk keeps its status 1.
		assertEquals(0, custom.prefs.getInt("walk(2)", -1));
		assertEquals(1, custom.prefs.getInt("walk", -1));
		// A successful import removes the export folder.
		assertFalse(dir.exists());
	}

	@Test
	public void importGivesASuffixedNameNoOtherImportedLevelTakes() throws IOException {
		save("walk", 10, 0);
		open();
		// another device's export: its walk(1) is free here, until walk is imported as walk(1)
		File dir = new File(Environment.getExternalStorageDirectory(), "energy_game_levels");
		assertTrue(dir.mkdirs());
		Files.write(new File(dir, "walk").toPath(), level(20));
		// Both names are free except walk; importing walk as walk(1) and then writing the folder's
		// walk(1) under the same name would lose one level.
		Files.write(new File(dir, "walk(1)").toPath(), level(21));
		Device.choose(3);
		when(() -> custom.currentDialog == 4 && Screen.touchEnabled);
		press(custom.dialogs[4].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		assertEquals(3, Energy.levelFileNames.length);
		int[] energies = new int[3];
		// Byte 6 of a level file holds the robot's energy, in the layout used by level.
		for (int i = 0; i < 3; i++) energies[i] = read(app().getFileStreamPath(Energy.levelFileNames[i]))[6];
		Arrays.sort(energies);
		assertArrayEquals(new int[] {10, 20, 21}, energies); // none overwritten
	}

	@Test
	public void exportAndImportAreRefusedWithoutLevelsOrStorage() throws IOException {
		open();
		// With no saved levels, export is refused before any dialog opens.
		refused(4, R.string.info_no_export_files);
		// With no export folder yet, import is refused.
		refused(3, R.string.info_no_import_files);
		File dir = new File(Environment.getExternalStorageDirectory(), "energy_game_levels");
		assertTrue(dir.mkdirs());
		refused(3, R.string.info_no_import_files); // an empty folder
		// the folder goes while the import dialog is open
		Files.write(new File(dir, "walk").toPath(), level(20));
		Device.choose(3);
		when(() -> custom.currentDialog == 4 && Screen.touchEnabled);
		// Both the file and the folder are removed while the import dialog is already open, so the
		// refusal has to come when it is confirmed.
		assertTrue(new File(dir, "walk").delete() && dir.delete());
		// Cleared so that the assertion below sees only a toast from the confirmation.
		ShadowToast.reset();
		press(custom.dialogs[4].buttons[0]);
		when(() -> custom.currentDialog == -1 && Screen.touchEnabled);
		Device.run(100);
		assertEquals(Screen.resources.getString(R.string.info_no_import_files), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Energy.levelFileNames.length);
		// Without mounted storage, both menu items give the storage warning instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		refused(3, R.string.warning_no_external_storage);
		refused(4, R.string.warning_no_external_storage);
		// levels on the server offer neither
		press(custom.buttons[ScreenCustom.BTN_LEVELS_ON_SERVER]);
		when(() -> !custom.submenuMyLevels);
		// The server list's options menu has no import or export item.
		assertNull(Device.menu().findItem(3));
		assertNull(Device.menu().findItem(4));
	}

	/**
	 * Chooses a menu item and expects only the given toast text and no open dialog; the reset
	 * first stops an earlier toast from satisfying the check.
	 */
	void refused(int item, int text) {
		ShadowToast.reset();
		Device.choose(item);
		Device.run(100);
		assertEquals(Screen.resources.getString(text), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, custom.currentDialog);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The energy goes into byte 6; the byte cast means values above 127 would read back negative.
	 */
	static byte[] level(int energy) {
		// 2 x 1 tiles, robot on (0, 0) facing +x, goal on (1, 0)
		return new byte[] {2, 1, 0, 0, 1, 0, (byte) energy, 3, 0, 13, 0, 0, 0, 0, 0, 13, 0, 0, 0, 0};
	}

	// as ScreenEditor.saveLevel leaves a level: the file and its status (1 = verified)
	static void save(String name, int energy, int verified) throws IOException {
		// Opening with MODE_PRIVATE replaces any existing file of that name.
		try (OutputStream out = app().openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(level(energy));
		}
		// commit writes the preference synchronously, so the screen sees it as soon as the test
		// opens it.
		app().getSharedPreferences("Energy", 0).edit().putInt(name, verified).commit();
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	static void when(BooleanSupplier condition) {
		// Fails the test if the condition does not hold within 10 seconds.
		assertTrue(Device.await(condition, 10000));
	}

	void open() {
		Device.start();
		// The main menu must take touches before enter taps it.
		when(() -> Screen.touchEnabled);
		enter();
	}

	void enter() {
		ScreenMainmenu menu = (ScreenMainmenu) Panel.currentScreen;
		// A tap at the screen's horizontal middle (400 of 800), a quarter unit below the top of
		// the custom-levels menu entry.
		tap(400, menu.menuEntryY[ScreenMainmenu.M_CUSTOM] + U / 4);
		when(() -> Panel.currentScreen instanceof ScreenCustom && Panel.toScreenID == -1);
		custom = (ScreenCustom) Panel.currentScreen;
	}

	// one touch, run until the game loop takes it
	static void touch(int action, int x, int y) {
		Device.touch(action, x, y);
		// The game loop resets both touch slots to -1 once it has handled the event.
		when(() -> Screen.event1Touch == -1 && Screen.event2Touch == -1);
	}

	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	static void press(Button b) {
		// Waits until the button is enabled, then taps one unit in from its top-left corner.
		when(() -> Screen.touchEnabled && b.enabled);
		tap(b.pxX + U, b.pxY + U);
	}

	void mark(String name) {
		// The tapped row is the level's list index minus the scroll offset, and the tap goes to
		// the middle of that row; an unknown name gives a negative row, which fails the assertion.
		int entry = Arrays.asList(Energy.levelFileNames).indexOf(name) - custom.submenuEntryOffset;
		tap(400, entry * U + U / 2);
		assertEquals(entry, custom.submenuMarkedEntry);
	}

}
