/*
 * Drives the level editor through taps on its toolbars and submenus, long holds on tiles, the save
 * text field and the back key, then checks the editor's fields, the level files and the
 * preferences. Each test reaches the editor with open from the main menu. press first waits in
 * ready until the last touch is handled, touches are enabled and no screen change is pending, then
 * taps one unit inside the button. hold maps a tile to its screen point and keeps the finger down
 * until the editor has acted. Conditions are polled through Device.await with a 30-second limit.
 */
package de.alvolia.energylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The level editor through its own screens (jobs 8 and 9). Native graphics: the legacy canvas
 * fails on the toolbars' bitmaps once they slide past the screen edge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	@After
	public void stop() {
		Device.stop();
	}

	@Test
	public void heightsAndObjectsWithPowerDirectionAndSettings() {
		ScreenEditor ed = open();
		press(ed.toolbarButtons[0][1]);
		press(ed.toolbarButtons[2][0]); // height 2
		hold(ed, 1, 1);
		press(ed.toolbarButtons[2][3]); // no tile
		hold(ed, 2, 1);
		// Tile (1, 1) got height 2, while (2, 1) shows 3, the value stored for a tile that is not
		// there.
		assertEquals(2, ed.field[1][1].height);
		assertEquals(3, ed.field[2][1].height);
		// The asterisk marks unsaved changes.
		assertEquals("*", ed.changeAsterisk);
		// a laser, powered, turned once, on 5 rounds and off 4
		press(ed.toolbarButtons[0][0]);
		press(ed.toolbarButtons[1][0]);
		press(ed.submenus[ScreenEditor.SM_OBJECT_CHOOSE].buttons[5]);
		press(ed.toolbarButtons[1][1]);
		press(ed.toolbarButtons[1][2]);
		press(ed.toolbarButtons[1][3]);
		press(ed.submenus[ScreenEditor.SM_SETTINGS_LASER].buttons[0]);
		press(ed.submenus[ScreenEditor.SM_SETTINGS_LASER].buttons[4]);
		hold(ed, 2, 2);
		hold(ed, 2, 1); // a missing tile takes no object
		FieldEditor f = ed.field[2][2];
		// The attribute packs the rounds on and off as tens and units: 54 means on for 5 rounds
		// and off for 4.
		assertArrayEquals(new int[] {5, 1, 1, 54}, new int[] {f.object, f.power, f.direction, f.attribute});
		assertEquals(FieldEditor.NONE, ed.field[2][1].object);
	}

	@Test
	public void linksSwitchesAndTeleporters() {
		ScreenEditor ed = open();
		Button link = ed.toolbarButtons[1][2];
		// A hold places a switch; in link mode the first hold picks (1, 1) as the source, then (2,
		// 2) and (3, 2) become targets, and the second hold on (2, 2) removes it again.
		hold(ed, 1, 1); // a switch
		press(link);
		hold(ed, 1, 1);
		hold(ed, 2, 2);
		hold(ed, 3, 2);
		hold(ed, 2, 2); // again: unlinked
		press(link); // OK
		press(link);
		assertLinks(ed.field[1][1], 3, 2);
		press(ed.toolbarButtons[1][0]);
		press(ed.submenus[ScreenEditor.SM_OBJECT_CHOOSE].buttons[2]);
		hold(ed, 3, 3);
		hold(ed, 2, 3);
		press(link);
		hold(ed, 3, 3);
		hold(ed, 2, 3);
		press(link);
		press(link);
		assertLinks(ed.field[3][3], 2, 3);
		// One entry for each linked pair of source and target.
		assertEquals(2, ed.allLinkedObjects.size());
		// deleting the destination drops the link to it
		press(ed.toolbarButtons[1][0]);
		press(ed.submenus[ScreenEditor.SM_OBJECT_CHOOSE].buttons[13]);
		hold(ed, 2, 3);
		assertLinks(ed.field[3][3]);
		assertEquals(1, ed.allLinkedObjects.size());
		// The remaining entry is source (1, 1) with target (3, 2).
		assertArrayEquals(new int[] {1, 1, 3, 2}, ed.allLinkedObjects.get(0));
	}

	@Test
	public void robotGoalEnergyDirectionAndHelpPages() {
		ScreenEditor ed = open();
		press(ed.toolbarButtons[0][2]);
		hold(ed, 2, 2); // goal
		press(ed.toolbarButtons[3][0]);
		hold(ed, 1, 1);
		// The goal tile refuses the robot, so it stays on (1, 1).
		hold(ed, 2, 2); // not onto the goal
		Submenu energy = ed.submenus[ScreenEditor.SM_ROBOT_ENERGY];
		press(ed.toolbarButtons[3][2]);
		press(energy.buttons[1]);
		press(energy.buttons[1]);
		press(energy.buttons[2]);
		press(ed.toolbarButtons[3][3]);
		assertArrayEquals(new int[] {2, 2, 1, 1, 80, 1},
				new int[] {ed.goalX, ed.goalY, ed.robotX, ed.robotY, ed.robotEnergy, ed.robotDirection});
		Submenu help = ed.submenus[ScreenEditor.SM_HELP];
		press(ed.buttonInfo);
		// The OK button stays disabled on every page before the last, and five presses on the next
		// button reach page 5.
		for (int page = 0; page < 5; page++) {
			assertFalse(help.buttons[2].enabled);
			press(help.buttons[0]);
		}
		ready();
		assertEquals(5, ed.helpPage);
		press(help.buttons[2]); // OK, on the last page only
		when(() -> ed.currentSubmenu == -1);
		assertFalse(ed.prefs.getBoolean("%editorHelpUnread", true));
	}

	@Test
	public void savesUnderValidNamesOnlyAndAsksBeforeOverwriting() throws IOException {
		level("old", 2);
		ScreenEditor ed = open();
		Button ok = ed.submenus[ScreenEditor.SM_SAVE].buttons[0];
		openSave(ed);
		// Empty names and names starting with a digit are refused; typing a valid name first makes
		// each wait see OK change from enabled to disabled.
		for (String invalid : new String[] {"", "1st"}) {
			type(ok, "mine", true);
			type(ok, invalid, false);
			press(ok);
		}
		type(ok, "mine", true);
		press(ok);
		when(() -> ed.currentSubmenu == -1);
		assertEquals("mine", ed.levelName);
		String[] files = Energy.levelFileNames.clone();
		Arrays.sort(files);
		assertArrayEquals(new String[] {"mine", "old"}, files);
		openSave(ed);
		type(ok, "old", true);
		press(ok);
		when(() -> ed.currentSubmenu == ScreenEditor.SM_SAVE_OVERWRITE);
		// The first byte is the level's width: 2 as seeded, 6 once the editor's level has
		// overwritten it.
		assertEquals(2, firstByte("old"));
		press(ed.submenus[ScreenEditor.SM_SAVE_OVERWRITE].buttons[0]);
		when(() -> "old".equals(ed.levelName));
		assertEquals(6, firstByte("old"));
		Device.run(100);
		assertEquals(Screen.info_save_successful, ShadowToast.getTextOfLatestToast());
	}

	// with the window's offset in the row height, the third row marked the second and OK marked a row
	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void loadListRowAt160dpi() throws IOException {
		// At mdpi the unit and the window offset differ from the default density, so the row
		// arithmetic is checked there as well.
		loadsTheTappedRow(2);
	}

	@Test
	public void loadListRowAt240dpi() throws IOException {
		loadsTheTappedRow(5);
	}

	@Test
	public void wonTestPlayMarksTheLevelVerified() {
		ScreenEditor ed = open();
		press(ed.toolbarButtons[0][2]);
		hold(ed, 5, 1); // goal in front of the robot
		press(ed.toolbarButtons[0][3]);
		press(ed.toolbarButtons[4][0]);
		when(() -> Panel.currentScreen instanceof ScreenGame && Panel.toScreenID == -1 && Screen.touchEnabled);
		ScreenGame game = (ScreenGame) Panel.currentScreen;
		// The forward command sits 2 units in from the right and 3 up from the bottom.
		Device.tap(Screen.screenW - 2 * Screen.u, Screen.screenH - 3 * Screen.u); // forward
		when(() -> game.robotInGoal && Screen.touchEnabled);
		Device.tap(Screen.screenW / 2, Screen.screenH / 2); // OK
		when(() -> Panel.currentScreen instanceof ScreenEditor && Panel.toScreenID == -1);
		ScreenEditor back = (ScreenEditor) Panel.currentScreen;
		// Winning the test play marks the editor's level as verified, and saving stores that
		// status under the level's name.
		assertEquals(1, back.verified);
		Button ok = back.submenus[ScreenEditor.SM_SAVE].buttons[0];
		openSave(back);
		type(ok, "won", true);
		press(ok);
		when(() -> "won".equals(back.levelName));
		assertEquals(1, back.prefs.getInt("won", 0));
	}

	@Test
	public void newLevelOfAChosenSizeAndQuitAskBeforeChangesGetLost() {
		ScreenEditor ed = open();
		Submenu quit = ed.submenus[ScreenEditor.SM_QUIT], sure = ed.submenus[ScreenEditor.SM_QUIT_SURE],
				size = ed.submenus[ScreenEditor.SM_NEW_LEVEL];
		change(ed);
		press(quit.buttons[1]); // new level
		when(() -> ed.currentSubmenu == ScreenEditor.SM_QUIT_SURE);
		ready();
		// The back key from the question returns to the quit submenu without starting a new level.
		Device.back();
		when(() -> ed.currentSubmenu == ScreenEditor.SM_QUIT);
		press(quit.buttons[1]);
		press(sure.buttons[0]);
		when(() -> ed.currentSubmenu == ScreenEditor.SM_NEW_LEVEL);
		for (int i : new int[] {1, 1, 3, 3, 3, 4}) press(size.buttons[i]); // 4 x 3, OK
		when(() -> ed.levelSizeX == 4 && ed.levelSizeY == 3);
		ready();
		// A new 4 x 3 level puts the robot at (sizeX - 1, 0) = (3, 0) and the goal at (0, sizeY -
		// 1) = (0, 2), facing direction 0, and is unchanged.
		assertArrayEquals(new int[] {4, 3, 3, 0, 0, 2, 0},
				new int[] {ed.field.length, ed.field[0].length, ed.robotX, ed.robotY, ed.goalX, ed.goalY, ed.robotDirection});
		assertEquals("", ed.changeAsterisk);
		change(ed);
		press(quit.buttons[0]); // main menu
		when(() -> ed.currentSubmenu == ScreenEditor.SM_QUIT_SURE);
		press(sure.buttons[0]);
		when(() -> Panel.currentScreen instanceof ScreenMainmenu && Panel.toScreenID == -1);
	}

	/** Six saved levels; a tap on a row of the load list marks it, and OK loads it. */
	static void loadsTheTappedRow(int row) throws IOException {
		// level0 to level5, with widths 2 to 7, so the loaded width tells which file was loaded.
		for (int i = 0; i < 6; i++) level("level" + i, 2 + i);
		ScreenEditor ed = open();
		press(ed.toolbarButtons[0][3]);
		press(ed.toolbarButtons[4][2]);
		Submenu list = ed.submenus[ScreenEditor.SM_LOAD];
		ready();
		// rows are drawn pxHeight/8 apart, row i ending at pxY + u + i * pxHeight/8
		Device.tap(Screen.screenW / 2, list.pxY + Screen.u + (2 * row - 1) * list.pxHeight / 16);
		handled();
		assertTrue(list.buttons[2].enabled);
		press(list.buttons[2]);
		String name = Energy.levelFileNames[row];
		when(() -> name.equals(ed.levelName));
		// Names are levelN, so charAt(5) is the digit N and the width was seeded as N + 2.
		assertEquals(name.charAt(5) - '0' + 2, ed.levelSizeX);
	}

	/** Turns the robot (a change), then opens the quit submenu. */
	static void change(ScreenEditor ed) {
		press(ed.toolbarButtons[0][2]);
		press(ed.toolbarButtons[3][3]);
		assertEquals("*", ed.changeAsterisk);
		press(ed.toolbarButtons[0][3]);
		press(ed.toolbarButtons[4][3]);
	}

	static ScreenEditor open() {
		Device.start();
		when(() -> Screen.touchEnabled);
		ScreenMainmenu menu = (ScreenMainmenu) Panel.currentScreen;
		Device.tap(Screen.screenW / 2, menu.menuEntryY[ScreenMainmenu.M_EDITOR] + Screen.u / 4);
		when(() -> Panel.currentScreen instanceof ScreenEditor && Panel.toScreenID == -1);
		return (ScreenEditor) Panel.currentScreen;
	}

	static void openSave(ScreenEditor ed) {
		press(ed.toolbarButtons[0][3]);
		press(ed.toolbarButtons[4][1]);
		// The save submenu is ready once the activity's name field is shown.
		when(() -> Energy.editorSavingEditText.getVisibility() == View.VISIBLE);
	}

	/** Types a level name; the OK button follows its validity. */
	static void type(Button ok, String name, boolean valid) {
		Energy.editorSavingEditText.setText(name);
		// Setting the text triggers the editor's validity check, so the wait ends when OK's state
		// matches.
		when(() -> ok.enabled == valid);
	}

	static void assertLinks(FieldEditor f, int... xy) {
		// Flattens the linked fields into x, y pairs in list order, for comparison with the
		// expected coordinates.
		int[] got = new int[f.relatedFields.size() * 2];
		for (int i = 0; i < got.length; i++) got[i] = f.relatedFields.get(i / 2)[i % 2];
		assertArrayEquals(xy, got);
	}

	/** Saves a 2-row level as the editor writes it: robot and goal at their new-level places. */
	static void level(String name, int sizeX) throws IOException {
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
			// Header bytes: width, height 2, robot at (sizeX − 1, 0), goal at (0, 1), energy 100
			// and direction 0, followed by six bytes for each tile.
			out.write(new byte[] {(byte) sizeX, 2, (byte) (sizeX - 1), 0, 0, 1, 100, 0});
			for (int i = 0; i < sizeX * 2; i++) out.write(new byte[] {0, 13, 0, 0, 0, 0});
		}
	}

	static int firstByte(String name) throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().openFileInput(name)) {
			// Only the width byte is read.
			return in.read();
		}
	}

	static void when(BooleanSupplier condition) {
		assertTrue(Device.await(condition, 30000));
	}

	static void handled() {
		when(() -> Screen.event1Touch == -1 && Screen.event2Touch == -1);
	}

	/** Waits until the last touch is handled and the screen takes touches again. */
	static void ready() {
		handled();
		when(() -> Screen.touchEnabled && Panel.toScreenID == -1);
	}

	static void press(Button b) {
		ready();
		Device.tap(b.pxX + Screen.u, b.pxY + Screen.u);
		handled();
	}

	/** Holds a tile until the editor acts on it. */
	static void hold(ScreenEditor ed, int x, int y) {
		ready();
		// Isometric mapping: x moves left and y moves right by one unit, and both move down by
		// half a unit; (1, 1) lands at originX, originY + 1.5u.
		int px = ed.originX + (y - x) * Screen.u, py = ed.originY + (x + y + 1) * Screen.u / 2;
		Device.touch(MotionEvent.ACTION_DOWN, px, py);
		handled();
		when(() -> ed.touchFieldX == -1); // acted on, after 400 ms
		Device.touch(MotionEvent.ACTION_UP, px, py);
		handled();
	}
}
