/*
 * Runs the app in Robolectric from a fresh state and checks the main menu's credits and quit
 * entry, the options menu toggles kept in preferences, the campaign map, progress import and
 * export through a file in external storage, and the campaign game's pad, settings, tutorial,
 * camera and relative control. Each test starts through start or map, which seed preferences and
 * navigate by tapping points computed from Screen.u and the screen size. screen waits until the
 * game thread has finished changing screens, and command and move tap the pad and wait until the
 * robot rests. The prefs field is read back to check what the app stored, and every wait fails
 * after 20 seconds.
 */
package de.alvolia.energylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Menu;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Main menu, options menu, campaign map and campaign game, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAndCampaignTest {
	/** Pad commands that win level 1 (see command). */
	static final String LEVEL_1 = "UUURUU";
	/**
	 * Assigned in start from the activity's preferences; used both to seed progress and to check
	 * what the app wrote.
	 */
	SharedPreferences prefs;

	@After
	public void stop() {
		Device.stop();
	}

	@Test
	public void creditsOpenScrollAndCloseWithOkAndBack() {
		ScreenMainmenu menu = start();
		tap(menu.creditsOpenButton);
		when(() -> menu.creditsVisible && Screen.touchEnabled);
		// Vibration is on by default, so opening the credits vibrates for 10 ms.
		assertEquals(10, shadowOf(Energy.vibrator).getMilliseconds());
		float offset = menu.creditsOffset;
		Device.run(300);
		// The credits scroll by themselves: the offset shrinks over 300 ms.
		assertTrue(menu.creditsOffset < offset);
		tap(menu.creditsButton);
		// Waits until the buttons' animation has ended as well, otherwise the next tap could land
		// on a moving button.
		when(() -> !menu.creditsVisible && menu.creditsAniButtons == 0 && Screen.touchEnabled);
		tap(menu.creditsOpenButton);
		when(() -> menu.creditsVisible && Screen.touchEnabled);
		Device.back();
		when(() -> !menu.creditsVisible && menu.creditsAniButtons == 0 && Screen.touchEnabled);
		assertFalse(Device.activity.isFinishing());
		// back on the bare main menu quits
		Device.back();
		when(() -> Device.activity.isFinishing());
	}

	@Test
	public void quitEntryFinishesTheActivity() {
		entry(start(), ScreenMainmenu.M_QUIT);
		assertTrue(Device.activity.isFinishing());
	}

	@Test
	public void musicSoundsAndVibrationSwitchAndAreKept() {
		start();
		String[] keys = {"%playingMusic", "%playingSounds", "%vibration"};
		int[][] titles = {{R.string.menu_music_off, R.string.menu_music_on},
				{R.string.menu_sounds_off, R.string.menu_sounds_on},
				{R.string.menu_vibration_off, R.string.menu_vibration_on}};
		// The import and export items, at indexes 3 and 4, are absent on the main menu.
		assertEquals(3, Device.menu().size());
		for (int i = 0; i < 3; i++) {
			// While a feature is on, its item offers to switch it off.
			assertEquals(text(titles[i][0]), Device.menu().findItem(i).getTitle());
			Device.choose(i);
			// Each option is stored under its key as false once switched off.
			assertFalse(prefs.getBoolean(keys[i], true));
			assertEquals(text(titles[i][1]), Device.menu().findItem(i).getTitle());
		}
		assertEquals(0f, shadowOf(Screen.music).getLeftVolume(), 0f);
		assertEquals(0f, shadowOf(Screen.sounds[Screen.SOUND_ACTION]).getLeftVolume(), 0f);
		// kept when the app starts again
		Device.stop();
		ScreenMainmenu menu = start();
		for (int i = 0; i < 3; i++) assertEquals(text(titles[i][1]), Device.menu().findItem(i).getTitle());
		assertEquals(0f, shadowOf(Screen.music).getLeftVolume(), 0f);
		tap(menu.creditsOpenButton);
		when(() -> menu.creditsVisible);
		// With vibration off, opening the credits vibrates for 0 ms.
		assertEquals(0, shadowOf(Energy.vibrator).getMilliseconds());
		Device.choose(0);
		assertTrue(prefs.getBoolean(keys[0], false));
		assertEquals(1f, shadowOf(Screen.music).getLeftVolume(), 0f);
		assertEquals(text(titles[0][0]), Device.menu().findItem(0).getTitle());
	}

	@Test
	public void campaignMapOpensLevelsUpToTheProgressAndShowsTheMarkedOne() {
		ScreenLevels map = map(3);
		// With progress 3, the map marks index 3, the furthest open level.
		assertEquals(3, map.markedLevel);
		level(4);
		Device.run(200);
		// Index 4 is locked, so the animation target stays at 3.
		assertEquals(3, map.aniNameToLevel);
		assertFalse(shows(map, 1));
		level(1);
		// aniName reaching 255 is the state the test waits for before checking that level 1's
		// thumbnail is drawn.
		when(() -> map.markedLevel == 1 && map.aniName == 255);
		when(() -> shows(map, 1));
	}

	@Test
	public void progressExportKeepsAFileWithMoreProgress() throws Exception {
		map(5);
		Menu menu = Device.menu();
		assertEquals(text(R.string.menu_import_progress), menu.findItem(3).getTitle());
		assertEquals(text(R.string.menu_export_progress), menu.findItem(4).getTitle());
		Device.choose(4);
		assertEquals(text(R.string.info_export_successful), toast());
		// Export writes the progress as a single byte.
		assertArrayEquals(new byte[] {5}, Files.readAllBytes(file().toPath()));
		Files.write(file().toPath(), new byte[] {9});
		Device.choose(4);
		assertEquals(text(R.string.warning_export_progress_worse), toast());
		// A file with more progress, 9 against 5, is kept unchanged.
		assertArrayEquals(new byte[] {9}, Files.readAllBytes(file().toPath()));
	}

	@Test
	public void progressImportRefusesMissingWorseAndOutOfRangeFiles() throws Exception {
		ScreenLevels map = map(5);
		Device.choose(3);
		assertEquals(text(R.string.info_no_import_progress), toast());
		Files.write(file().toPath(), new byte[] {3});
		Device.choose(3);
		assertEquals(text(R.string.warning_import_progress_worse), toast());
		// A worse file is left in place.
		assertTrue(file().exists());
		Files.write(file().toPath(), new byte[] {24});
		Device.choose(3);
		assertEquals(text(R.string.warning_import_failed), toast());
		// 24 is rejected, the file is deleted and the progress stays 5.
		assertFalse(file().exists());
		assertEquals(5, prefs.getInt("%progress", 0));
		Files.write(file().toPath(), new byte[] {9});
		Device.choose(3);
		assertEquals(text(R.string.info_import_successful), toast());
		assertFalse(file().exists());
		assertEquals(9, prefs.getInt("%progress", 0));
		// level 7 opens now; levels past 7 stay locked for a new user
		level(7);
		level(8);
		Device.run(200);
		// Indexes 7 and 8 stay locked despite progress 9: the animation target is still 5.
		assertEquals(5, map.aniNameToLevel);
		level(6);
		when(() -> map.aniNameToLevel == 6);
		Device.back();
		entry(screen(Screen.MAINMENU), ScreenMainmenu.M_PLAY);
		// Reopening the map keeps index 6 marked.
		assertEquals(6, this.<ScreenLevels>screen(Screen.LEVELS).markedLevel);
	}

	@Test
	public void firstLevelWonRaisesTheProgressAndReturnsToTheMap() {
		ScreenGame game = play(map(0));
		for (char c : LEVEL_1.toCharArray()) command(game, c);
		when(() -> game.robotInGoal && Screen.touchEnabled);
		tap(game.buttonWin);
		// The win returns to the map with index 1 marked and progress stored as 1.
		assertEquals(1, this.<ScreenLevels>screen(Screen.LEVELS).markedLevel);
		assertEquals(1, prefs.getInt("%progress", 0));
	}

	/** No level a new user reaches has a mine (the first is level 10): level 6's laser shows the explosion. */
	@Test
	public void robotExplodesInALaserBeam() {
		ScreenGame game = play(map(5));
		for (char c : "UUUU".toCharArray()) command(game, c);
		when(() -> game.robotExploded);
		// Losing does not change the progress.
		assertEquals(5, prefs.getInt("%progress", 0));
	}

	@Test
	public void robotShutsDownWithoutEnergy() {
		ScreenGame game = play(map(5));
		while (!game.robotShutdown) command(game, 'L');
		assertEquals(0, game.robotEnergy);
		assertEquals(5, prefs.getInt("%progress", 0));
	}

	@Test
	public void settingsRestartAndGiveUp() {
		ScreenGame game = play(map(0));
		command(game, 'L');
		// One turn costs 2 energy from the level's start value.
		assertEquals(LevelData.robotEnergy - 2, game.robotEnergy);
		// The settings button is the u-sized square in the top right corner; the tap hits its
		// centre.
		Device.tap(Screen.screenW - Screen.u / 2, Screen.u / 2);
		when(() -> game.submenuID == 0 && game.aniSubmenu == 0 && Screen.touchEnabled);
		// Restarting restores energy and direction and closes the submenu.
		tap(game.submenus[0].buttons[1]);
		when(() -> Panel.toScreenID == -1 && Screen.touchEnabled);
		assertEquals(LevelData.robotEnergy, game.robotEnergy);
		assertEquals(LevelData.robotDirection, game.robotDirection);
		assertEquals(-1, game.submenuID);
		// back opens the settings too
		Device.back();
		when(() -> game.submenuID == 0 && game.aniSubmenu == 0 && Screen.touchEnabled);
		tap(game.submenus[0].buttons[0]);
		screen(Screen.LEVELS);
		// Giving up returns to the map without raising the progress.
		assertEquals(0, prefs.getInt("%progress", 0));
	}

	@Test
	public void tutorialOpensAndCloses() {
		ScreenGame game = play(map(0));
		info(game);
		assertArrayEquals(Device.activity.getResources().getStringArray(R.array.tutorial_level01), game.tutorialText);
		// The second info button is disabled on level 1.
		assertFalse(game.submenus[2].buttons[1].enabled);
		tap(game.submenus[2].buttons[0]);
		when(() -> game.submenuID == -1 && Screen.touchEnabled);
	}

	@Test
	public void levelSevenTutorialUpgradeOpensTheMarket() throws Exception {
		ScreenLevels map = map(0);
		Files.write(file().toPath(), new byte[] {6});
		// Importing progress 6 opens index 6, the level whose tutorial carries the upgrade text.
		Device.choose(3);
		level(6);
		when(() -> map.markedLevel == 6);
		ScreenGame game = play(map);
		info(game);
		assertArrayEquals(Device.activity.getResources().getStringArray(R.array.tutorial_level07_promotion), game.promotionText);
		tap(game.submenus[2].buttons[1]);
		Intent market = shadowOf(Device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Energy.marketLink, market.getDataString());
	}

	@Test
	public void cameraAndRelativeControlSwitchAndAreKept() {
		ScreenGame game = play(map(0));
		int x = game.originX, y = game.originY;
		command(game, 'U');
		// With the camera off, a step leaves the origin where it was.
		assertEquals(x, game.originX);
		Device.tap(Screen.u / 2, Screen.u / 2);
		assertEquals(text(R.string.camera_on), toast());
		// the camera follows the robot's step to +y: a tile is u left and u/2 up on screen
		x = game.originX;
		y = game.originY;
		command(game, 'U');
		assertEquals(x - Screen.u, game.originX);
		assertEquals(y - Screen.u / 2, game.originY);
		Device.tap(2 * Screen.u, Screen.u / 2);
		assertEquals(text(R.string.control_on), toast());
		assertTrue(prefs.getBoolean("%camera", false) && prefs.getBoolean("%relativeControl", false));
		// relative control: the pad's quadrant to the robot's left turns it left
		int d = game.robotDirection;
		// Pad centre is at screenW - 7u/4, screenH - 7u/4. For d = 0 the tap goes u/2 right and
		// u/2 up, and the robot's direction must become 1.
		x = Screen.screenW - 7 * Screen.u / 4 + (d == 1 || d == 2 ? -1 : 1) * Screen.u / 2;
		move(game, x, Screen.screenH - 7 * Screen.u / 4 + (d < 2 ? -1 : 1) * Screen.u / 2);
		assertEquals((d + 1) % 4, game.robotDirection);
		Device.back();
		when(() -> game.submenuID == 0 && game.aniSubmenu == 0 && Screen.touchEnabled);
		tap(game.submenus[0].buttons[1]);
		when(() -> Panel.toScreenID == -1 && Screen.touchEnabled);
		// Restarting keeps both toggles on.
		assertTrue(game.buttonCamera.activated && game.buttonControl.activated);
		Device.tap(Screen.u / 2, Screen.u / 2);
		assertEquals(text(R.string.camera_off), toast());
		assertFalse(prefs.getBoolean("%camera", true));
	}

	/** Starts the app as a new user would. */
	ScreenMainmenu start() {
		Device.start();
		prefs = Device.activity.getPreferences(0);
		return screen(Screen.MAINMENU);
	}

	/** A new user with the progress the game (a win or an import) stored, on the campaign map. */
	ScreenLevels map(int progress) {
		ScreenMainmenu menu = start();
		// Committed before the map opens, so the map reads this progress.
		prefs.edit().putInt("%progress", progress).commit();
		entry(menu, ScreenMainmenu.M_PLAY);
		return screen(Screen.LEVELS);
	}

	/** Plays the level marked on the map. */
	ScreenGame play(ScreenLevels map) {
		tap(map.buttonPlay);
		return screen(Screen.GAME);
	}

	/**
	 * One command on the standard pad, once the robot stands still: U the command ahead, L and R
	 * turns, D wait.
	 */
	static void command(ScreenGame game, char c) {
		int i = "ULDR".indexOf(c);
		// Java's remainder keeps the sign, so U (i = 0) taps screenW - 2u, screenH - 3u; L taps
		// screenW - 3u; D taps screenH - u; R taps screenW - u. This forms a plus around screenW -
		// 2u, screenH - 2u.
		move(game, Screen.screenW - 2 * Screen.u + (i - 2) % 2 * Screen.u, Screen.screenH - 2 * Screen.u + (i - 1) % 2 * Screen.u);
	}

	/** Taps the pad at x, y and waits until the command has cost its energy and the robot rests. */
	static void move(ScreenGame game, int x, int y) {
		when(() -> game.robotAni == 0 && Screen.touchEnabled);
		// Energy before the tap; a change to it also shows the command was taken when no animation
		// is seen.
		int energy = game.robotEnergy;
		Device.tap(x, y);
		when(() -> game.robotAni != 0 || game.robotEnergy != energy);
		// Explosion and shutdown also end the wait, since the robot may not come back to rest
		// after them.
		when(() -> game.robotAni == 0 || game.robotExploded || game.robotShutdown);
	}

	static void info(ScreenGame game) {
		// The info button lies 2u left of the right edge, on the top row.
		Device.tap(Screen.screenW - 2 * Screen.u, Screen.u / 2);
		when(() -> game.submenuID == 2 && game.aniSubmenu == 0 && Screen.touchEnabled);
	}

	@SuppressWarnings("unchecked")
	<T extends Screen> T screen(int id) {
		// the game thread sets currentScreen to null while it changes screens: read it once
		when(() -> {
			Screen current = Panel.currentScreen;
			return current != null && current.getScreenID() == id && Panel.toScreenID == -1 && Screen.touchEnabled;
		});
		// Read again after the wait, which assumes no new change has started in between.
		return (T) Panel.currentScreen;
	}

	static void when(BooleanSupplier condition) {
		// Twice the limit of the level server tests.
		assertTrue(Device.await(condition, 20000));
	}

	static void tap(Button button) {
		// Taps u right and u below the button's pxX, pxY.
		Device.tap(button.pxX + Screen.u, button.pxY + Screen.u);
	}

	static void entry(ScreenMainmenu menu, int i) {
		// Taps the centre of the entry's first bitmap.
		Device.tap(menu.menuEntryX[i] + menu.bmpMenuEntry[i][0].getWidth() / 2,
				menu.menuEntryY[i] + menu.bmpMenuEntry[i][0].getHeight() / 2);
	}

	/** Taps level i (0-based) on the campaign map. */
	static void level(int i) {
		// Eight levels per row, each screenW / 8 wide, rows 4u/3 apart; for example, i = 9 taps 3
		// · screenW / 16 across and 4u/3 + u/2 down.
		Device.tap(i % 8 * Screen.screenW / 8 + Screen.screenW / 16, i / 8 * 4 * Screen.u / 3 + Screen.u / 2);
	}

	static String toast() {
		// Gives the toast 50 ms to be posted.
		Device.run(50);
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return Device.activity.getString(id);
	}

	static File file() {
		return new File(Environment.getExternalStorageDirectory(), "energy_game_progress");
	}

	/** Whether the frame shows level i's thumbnail (its opaque pixels) where the map draws it. */
	static boolean shows(ScreenLevels map, int i) {
		Bitmap b = map.bmpLevelThumbnails[i];
		int w = b.getWidth(), h = b.getHeight();
		int[] want = new int[w * h], got = new int[w * h];
		b.getPixels(want, 0, w, 0, 0, w, h);
		Device.drawing.lock();
		try {
			// The thumbnail is centred across the screen and within the area below the top 7u/2;
			// the lock keeps the game thread from drawing into the frame during the read.
			Device.frame.getPixels(got, 0, w, (Screen.screenW - w) / 2, Screen.u * 7 / 2 + (Screen.screenH - Screen.u * 7 / 2 - h) / 2, w, h);
		} finally {
			Device.drawing.unlock();
		}
		// Only fully opaque pixels, alpha 255, must match; transparent ones may show the
		// background.
		for (int k = 0; k < want.length; k++) if (want[k] >>> 24 == 255 && want[k] != got[k]) return false;
		return true;
	}
}
