package de.alvolia.energylite;

import static de.alvolia.energylite.FieldGame.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of play, on small levels handed to the game screen through LevelData as a loaded level
 * is, and played through the command pad (standard control). Directions: 0 +y, 1 -x, 2 -y, 3 +x.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
public class GameRulesTest {
	// keys of the command pad, in steps of 5u/4 from its centre (2u in from the bottom-right corner)
	static final int[] COMMAND = {0, -1}, LEFT = {-1, 0}, RIGHT = {1, 0}, WAIT = {0, 1};
	ScreenGame game;

	@After
	public void stop() {
		Device.stop();
	}

	/** A w x h level of height-0 tiles with its goal on (gx, gy), in LevelData as a level load leaves it. */
	static void level(int w, int h, int gx, int gy) {
		Device.start();
		LevelData.levelName = "rules";
		LevelData.levelSizeX = w;
		LevelData.levelSizeY = h;
		LevelData.field = new FieldEditor[w][h];
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) LevelData.field[x][y] = new FieldEditor(0, x, y);
		LevelData.goalX = gx;
		LevelData.goalY = gy;
		LevelData.verified = 0;
	}

	/** Puts an object on (x, y); related holds the linked fields as x, y pairs. */
	static void put(int x, int y, int object, int power, int direction, int attribute, int... related) {
		FieldEditor f = LevelData.field[x][y];
		f.object = object;
		f.power = power;
		f.direction = direction;
		f.attribute = attribute;
		for (int i = 0; i < related.length; i += 2) f.relatedFields.add(new int[] {related[i], related[i + 1]});
	}

	static void height(int x, int y, int h) {
		LevelData.field[x][y].height = h;
	}

	/** Places the robot and opens the game screen on the level, as the editor's test play does. */
	void play(int x, int y, int direction, int energy) {
		LevelData.robotX = x;
		LevelData.robotY = y;
		LevelData.robotDirection = direction;
		LevelData.robotEnergy = energy;
		Screen.levelFromServer = false;
		Panel.changeScreen(Screen.GAME, Screen.CHANGE_CATCH_LEVEL_DATA);
		assertTrue(Device.await(() -> Panel.currentScreen instanceof ScreenGame && Panel.toScreenID == -1
				&& Screen.touchEnabled, 10000));
		game = (ScreenGame) Panel.currentScreen;
	}

	/** Taps a key of the command pad. */
	static void tap(int[] key) {
		Device.tap(Screen.screenW - 2 * Screen.u + key[0] * Screen.u * 5 / 4,
				Screen.screenH - 2 * Screen.u + key[1] * Screen.u * 5 / 4);
	}

	/** Taps a key of the command pad and waits until the robot and every object are at rest. */
	void press(int[] key) {
		tap(key);
		// the game loop has taken the touches; then at rest twice, a frame apart, as one look may
		// fall between two steps of the loop
		assertTrue(Device.await(() -> Screen.event1Touch == -1 && Screen.event2Touch == -1, 10000));
		for (int i = 0; i < 2; i++) {
			assertTrue(Device.await(this::idle, 10000));
			Device.run(60);
		}
	}

	boolean idle() {
		if (game.robotExploded || game.robotShutdown) return true;
		if (game.robotAni != 0 || game.empExploded || !Screen.touchEnabled) return false;
		for (FieldGame[] row : game.field)
			for (FieldGame f : row) if (f.animation != ANI_NORMAL || f.changeHeight) return false;
		return true;
	}

	FieldGame f(int x, int y) {
		return game.field[x][y];
	}

	/** A beam at height 0 through (x, y) travelling in direction d: this round's, or next round's. */
	boolean beam(int x, int y, int d) {
		return game.field[x][y].laserDir[1][0][d];
	}

	boolean nextBeam(int x, int y, int d) {
		return game.field[x][y].laserDir[0][0][d];
	}

	void robot(int x, int y, int direction, int energy) {
		assertArrayEquals(new int[] {x, y, direction, energy},
				new int[] {game.robotX, game.robotY, game.robotDirection, game.robotEnergy});
	}

	void offered(int command) {
		assertEquals(command, game.currentCommandButton);
	}

	@Test
	public void heightAheadDecidesBetweenForwardJumpAndNothing() {
		level(3, 3, 2, 2);
		height(1, 1, 2);
		height(1, 2, 2);
		height(0, 1, 3);
		height(2, 1, 1);
		play(1, 1, 0, 50);
		offered(ScreenGame.B_FORWARD); // same height
		press(LEFT);
		offered(-1); // no tile
		press(COMMAND); // nothing offered, nothing done
		robot(1, 1, 1, 48);
		press(LEFT);
		offered(-1); // two levels down
		press(LEFT);
		offered(ScreenGame.B_JUMP); // one level down
		press(LEFT);
		robot(1, 1, 0, 42); // left turns count up and wrap
		press(RIGHT);
		robot(1, 1, 3, 40);
		press(COMMAND);
		robot(2, 1, 3, 34); // a jump costs 6
		offered(-1); // the level's edge
	}

	@Test
	public void doorsAndAcrylLetTheRobotThroughOnlyAlongTheirAxis() {
		level(4, 3, 3, 2);
		put(1, 0, DOOR, 1, 0, 0); // open, along x
		put(2, 1, DOOR, 0, 0, 0); // closed, along x
		put(0, 1, ACRYL, 0, 0, 0); // off, along x
		put(1, 2, SWITCH, 1, 0, 0, 2, 1, 0, 1);
		play(1, 1, 2, 50);
		offered(-1); // open door across its axis
		press(LEFT);
		offered(-1); // closed door
		press(LEFT);
		offered(ScreenGame.B_SWITCH);
		press(LEFT);
		offered(ScreenGame.B_FORWARD); // acryl that is off, along its axis
		press(RIGHT);
		press(COMMAND);
		assertEquals(1, f(2, 1).power);
		assertEquals(1, f(0, 1).power);
		robot(1, 1, 0, 38); // a switch costs 4
		press(LEFT);
		offered(-1); // acryl that is on
		press(RIGHT);
		press(RIGHT);
		offered(ScreenGame.B_FORWARD); // the door now open
		press(COMMAND);
		robot(2, 1, 3, 30);
		press(LEFT);
		offered(-1); // leaving an open door across its axis
		press(RIGHT);
		offered(ScreenGame.B_FORWARD);
	}

	@Test
	public void heightSwitchMovesPlatformsUpToTwoAndBackAndTheyStopBeams() {
		level(3, 3, 2, 2);
		put(0, 0, LASER, 1, 3, 10);
		put(1, 2, SWITCH, 1, 1, 0, 1, 0);
		play(1, 1, 0, 50);
		assertTrue(beam(2, 0, 3));
		int[] heights = {1, 2, 1, 0};
		for (int h : heights) {
			press(COMMAND);
			assertEquals(h, f(1, 0).height);
			assertEquals(h == 0, beam(2, 0, 3)); // a raised platform stops the beam
		}
		robot(1, 1, 0, 34);
	}

	@Test
	public void beamsFollowMirrorsTeleportersAcrylAndDoors() {
		level(5, 5, 3, 0);
		put(0, 0, LASER, 1, 0, 10);
		put(0, 2, MIRROR, 0, 1, 0);
		put(1, 2, ACRYL, 0, 0, 0);
		put(2, 2, TELE, 1, 0, 0, 2, 4);
		put(2, 4, TELE, 1, 0, 0, 2, 2);
		put(3, 4, DOOR, 0, 0, 0);
		put(4, 0, LASER, 1, 0, 10);
		put(4, 1, DOOR, 1, 1, 0);
		put(4, 3, ACRYL, 0, 0, 0);
		put(2, 0, SWITCH, 1, 0, 0, 0, 2);
		play(1, 0, 3, 50);
		assertTrue(beam(0, 1, 0));
		assertTrue(beam(1, 2, 3)); // turned to +x, through acryl along its axis
		assertFalse(beam(3, 2, 3)); // taken by the teleporter
		assertTrue(beam(2, 4, 3)); // and sent on from its destination
		assertFalse(beam(4, 4, 3)); // stopped by the closed door
		assertTrue(beam(4, 2, 0)); // through the open door along its axis
		assertFalse(beam(4, 3, 0)); // stopped by acryl across its axis
		assertFalse(beam(4, 4, 0));
		press(COMMAND); // the switch turns the mirror
		assertEquals(0, f(0, 2).direction);
		assertTrue(beam(0, 2, 1)); // now to -x, out of the level
		assertFalse(beam(1, 2, 3));
		assertFalse(beam(2, 4, 3));
	}

	@Test
	public void poweredShieldHoldsTheBeamOffTheRobotStandingOnIt() {
		level(3, 3, 2, 2);
		put(0, 1, LASER, 1, 3, 10);
		put(1, 1, SHIELD, 1, 0, 0);
		play(1, 0, 0, 50);
		assertTrue(beam(2, 1, 3));
		press(COMMAND);
		press(RIGHT);
		robot(1, 1, 3, 46);
		assertFalse(game.robotExploded);
		assertFalse(beam(2, 1, 3));
		press(COMMAND); // off the shield into the beam
		assertTrue(game.robotExploded);
		assertTrue(beam(2, 1, 3));
	}

	@Test
	public void poweredTeleporterSendsTheRobotToItsDestinationOnce() {
		level(4, 3, 0, 1);
		put(1, 0, TELE, 0, 0, 0, 0, 2);
		put(2, 0, TELE, 1, 0, 0, 3, 2);
		put(3, 2, TELE, 1, 0, 0, 2, 0);
		play(0, 0, 3, 50);
		press(COMMAND);
		robot(1, 0, 3, 48); // an unpowered one does nothing
		press(COMMAND);
		robot(3, 2, 3, 46); // teleporting is free and does not bounce back
	}

	@Test
	public void empBlastDrainsTheRobotAndSwitchesOffObjectsInRange() {
		level(6, 3, 0, 2);
		put(2, 1, EMP, 1, 0, 2);
		put(3, 1, DOOR, 1, 0, 0);
		put(5, 1, DOOR, 1, 0, 0); // out of range
		put(4, 0, LASER, 1, 0, 10);
		put(3, 2, MAGNET, 1, 0, 10);
		play(1, 1, 2, 50);
		press(WAIT);
		robot(1, 1, 2, 49); // waiting costs 1
		assertEquals(1, f(2, 1).attribute);
		assertEquals(1, f(3, 1).power);
		press(WAIT);
		robot(1, 1, 2, 28);
		assertEquals(0, f(2, 1).power);
		assertEquals(0, f(3, 1).power);
		assertEquals(1, f(5, 1).power);
		assertEquals(0, f(4, 0).power);
		assertFalse(beam(4, 1, 0));
		assertEquals(1, f(3, 2).power); // magnets are spared
	}

	@Test
	public void absorberDoublesCostsInRangeAndEmptyBatteryShutsDown() {
		level(6, 2, 0, 1);
		put(5, 1, ABSORBER, 1, 0, 0);
		put(4, 1, SWITCH, 1, 0, 0, 5, 1);
		play(2, 0, 3, 20);
		press(COMMAND);
		robot(3, 0, 3, 18); // out of range when it started
		press(COMMAND);
		robot(4, 0, 3, 14);
		press(LEFT);
		robot(4, 0, 0, 10);
		press(COMMAND); // switches the absorber off
		robot(4, 0, 0, 2);
		assertEquals(0, f(5, 1).power);
		press(WAIT);
		robot(4, 0, 0, 1);
		assertFalse(game.robotShutdown);
		press(WAIT);
		robot(4, 0, 0, 0);
		assertTrue(game.robotShutdown);
	}

	@Test
	public void detectorShowsHiddenMinesInRangeForTrapping() {
		level(4, 3, 3, 2);
		put(2, 0, MINE, 1, 1, 0);
		put(3, 0, MINE, 1, 1, 0); // out of the detector's range
		put(1, 1, SWITCH, 1, 0, 0, 0, 2);
		put(0, 2, DETECTOR, 0, 0, 0);
		play(1, 0, 3, 50);
		offered(ScreenGame.B_FORWARD); // a hidden mine looks like a free field
		press(LEFT);
		press(COMMAND);
		assertEquals(0, f(2, 0).direction);
		assertEquals(1, f(3, 0).direction);
		press(RIGHT);
		offered(ScreenGame.B_TRAP);
		press(COMMAND);
		robot(1, 0, 3, 36); // a trap costs 6
		assertEquals(0, f(2, 0).power);
		offered(ScreenGame.B_FORWARD);
		press(COMMAND);
		assertFalse(game.robotExploded);
		press(COMMAND);
		robot(3, 0, 3, 32);
		assertTrue(game.robotExploded);
		assertEquals(2, f(3, 0).direction);
	}

	@Test
	public void chargerRefillsWhilePoweredAndCharged() {
		level(4, 2, 0, 1);
		put(1, 0, CHARGE, 0, 0, 5);
		put(2, 0, CHARGE, 1, 0, 2);
		play(0, 0, 3, 4);
		press(COMMAND);
		robot(1, 0, 3, 2);
		press(COMMAND); // the last energy goes on reaching it
		robot(2, 0, 3, 100);
		assertEquals(1, f(2, 0).attribute);
		assertFalse(game.robotShutdown);
		press(WAIT);
		robot(2, 0, 3, 100);
		press(WAIT);
		robot(2, 0, 3, 99);
		assertEquals(0, f(2, 0).attribute);
		assertEquals(5, f(1, 0).attribute);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void chargePillarOverTheRobotMovingOntoTheChargerStandsOnItsTile() {
		level(3, 1, 2, 0);
		put(1, 0, CHARGE, 0, 0, 5);
		play(0, 0, 3, 50);
		tap(COMMAND);
		// the robot is put on the charger's field early in the move
		assertTrue(Device.await(() -> game.robotAni == 1 && game.robotX == 1, 5000));
		List<Float> pillarX = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Screen.screenW, Screen.screenH, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				if (bitmap == game.bmpChargePillar[0]) pillarX.add(left);
			}
		};
		// a frame of the move, drawn while the game loop waits for its canvas
		Device.drawing.lock();
		try {
			assertEquals(1, game.robotAni);
			game.draw(canvas);
		} finally {
			Device.drawing.unlock();
		}
		// where the charger's image has its right pillar: 80 px in from the tile at u = 64, 50 at u = 40
		assertEquals(40, Screen.u);
		assertEquals(List.of((float) (f(1, 0).pxX + game.originX + 50)), pillarX);
	}

	@Test
	public void timedMagnetHoldsTheRobotUntilItsOffRound() {
		level(3, 2, 0, 1);
		put(1, 0, MAGNET, 1, 0, 21); // on for 2 rounds, off for 1
		play(0, 0, 3, 50);
		press(COMMAND);
		offered(-1);
		press(COMMAND);
		press(LEFT);
		robot(1, 0, 3, 48);
		press(WAIT);
		assertEquals(0, f(1, 0).power);
		offered(ScreenGame.B_FORWARD);
		press(COMMAND);
		robot(2, 0, 3, 45);
		assertEquals(1, f(1, 0).power);
	}

	@Test
	public void timedLaserLetsTheRobotCrossInItsOffRounds() {
		level(3, 4, 0, 3);
		put(0, 1, LASER, 1, 3, 12); // on for 1 round, off for 2
		play(2, 0, 0, 50);
		assertTrue(beam(2, 1, 3));
		assertFalse(nextBeam(2, 1, 3));
		press(WAIT);
		assertFalse(beam(2, 1, 3));
		assertFalse(nextBeam(2, 1, 3));
		press(COMMAND);
		assertFalse(beam(2, 1, 3));
		assertTrue(nextBeam(2, 1, 3));
		press(COMMAND);
		assertTrue(beam(2, 1, 3));
		robot(2, 2, 0, 45);
		assertFalse(game.robotExploded);
	}

	@Test
	public void switchTogglesLinkedObjectsButNotTheDoorUnderTheRobotNorTimedLasers() {
		level(3, 4, 0, 0);
		put(1, 1, DOOR, 1, 1, 0);
		put(2, 2, DOOR, 0, 0, 0);
		put(0, 3, LASER, 1, 3, 10);
		put(2, 1, LASER, 1, 2, 31);
		put(0, 2, EMP, 0, 0, 3);
		put(1, 2, SWITCH, 1, 0, 0, 1, 1, 2, 2, 0, 3, 2, 1, 0, 2);
		play(1, 0, 0, 50);
		press(COMMAND);
		offered(ScreenGame.B_SWITCH);
		press(COMMAND);
		assertEquals(1, f(1, 1).power);
		assertEquals(1, f(2, 2).power);
		assertEquals(0, f(0, 3).power);
		assertFalse(beam(1, 3, 3));
		assertEquals(1, f(2, 1).power);
		assertEquals(1, f(0, 2).power);
		assertEquals(3, f(0, 2).attribute); // the countdown starts the round after
	}
}
