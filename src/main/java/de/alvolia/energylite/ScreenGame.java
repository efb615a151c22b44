/*
 * Runs one play session of a level on an isometric grid. init copies the level from LevelData into
 * FieldGame cells, collects the laser sources, traces the beams, sets the camera limits and loads
 * tutorial text; the constructor loads every bitmap and layout and then calls init. update
 * advances all animations once per tick, applies the effects of a robot action at a fixed frame
 * near its end, and settles the robot's new field when the action's frames run out. touch and
 * keyBackPressed only set flags, pressedButton or a robot action through the robot* methods, and
 * update and draw then act on that shared state. calculateLaserCourses rewrites the beam arrays
 * that init, update and draw all read.
 */
package de.alvolia.energylite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Game screen. Holds the level grid and the laser sources, the robot, animation and menu state,
 * every game bitmap, button layouts derived from screenW, screenH and u, and per-density animation
 * step tables. Beam state is kept per field as [component][height][direction].
 * Handles touch input and the back key: the menu buttons, the submenus, the rating controls, the
 * robot command buttons and panning of the field view.
 */
public final class ScreenGame extends Screen {

	/**
	 * Animation ids held in robotAni. Each one indexes a row of aniDataFrames and the first
	 * dimension of bmpRobot, which the constructor fills for all eleven ids, 0 to 10.
	 */
	public static final int ANI_ROBOT_NONE = 0;
	public static final int ANI_ROBOT_WALK = 1;
	public static final int ANI_ROBOT_TURN_LEFT = 2;
	public static final int ANI_ROBOT_TURN_RIGHT = 3;
	public static final int ANI_ROBOT_JUMP = 4;
	public static final int ANI_ROBOT_SWITCH = 5;
	public static final int ANI_ROBOT_TELE = 6;
	public static final int ANI_ROBOT_EXPLODE = 7;
	public static final int ANI_ROBOT_SHUTDOWN = 8;
	public static final int ANI_ROBOT_TRAP = 9;
	public static final int ANI_ROBOT_WAIT = 10;

	/**
	 * Command ids held in currentCommandButton and pressedButton, where -1 means none. Each
	 * indexes bmpButtons, bmpButtonsRelative, both relativeCommandButtonPos tables and
	 * commandCosts, so the seven values must stay 0 to 6 in this order.
	 */
	public static final int B_TRAP = 0;
	public static final int B_SWITCH = 1;
	public static final int B_TURN_LEFT = 2;
	public static final int B_FORWARD = 3;
	public static final int B_TURN_RIGHT = 4;
	public static final int B_JUMP = 5;
	public static final int B_WAIT = 6;

	public Bitmap bmpBattery = makeBitmap(R.drawable.battery);
	/**
	 * Indexes 0 to 9 are digits, 10 a slash and 11 a percent sign. draw uses 10 between the two
	 * halves of a timed laser or magnet attribute and 11 after the energy value, so any value
	 * drawn through this array must be 0 to 11.
	 */
	public Bitmap[] bmpDigits = { makeBitmap(R.drawable.digit_0), makeBitmap(R.drawable.digit_1),
			makeBitmap(R.drawable.digit_2), makeBitmap(R.drawable.digit_3), makeBitmap(R.drawable.digit_4),
			makeBitmap(R.drawable.digit_5), makeBitmap(R.drawable.digit_6), makeBitmap(R.drawable.digit_7),
			makeBitmap(R.drawable.digit_8), makeBitmap(R.drawable.digit_9), makeBitmap(R.drawable.digit_slash),
			makeBitmap(R.drawable.digit_percent) };
	/**
	 * Only the outer array of three entries is created here, and each entry stays null until it is
	 * assigned.
	 * Types 0 and 1 hold four frames and type 2 holds one, so frame indexes 1 to 3 fit only the
	 * first two types.
	 */
	public Bitmap[][] bmpField = new Bitmap[3][]; // [tile type][frame]
	/**
	 * Indexed [object type][0 or 1][state or direction][frame]. The constructor fills types 0 to
	 * 12 with a different frame count per type, and some slots share arrays or single bitmaps with
	 * others. draw reads bmpObject[2][1][0] by frameObject to put the teleporter glow over the
	 * robot.
	 */
	public Bitmap[][][][] bmpObject;
	/**
	 * The frame count differs per action, from one standing frame to six explosion frames, and
	 * every value in the matching aniDataFrames row stays within it, because robotFrame is read
	 * from that row and used here directly. Several action rows are the same arrays as others:
	 * jump uses the walking frames, and shutdown, trap and wait use the switching frames.
	 */
	public Bitmap[][][] bmpRobot; // [(ACT)][(DIR)][(FRAME)]
	public Bitmap bmpRobotShadow;
	/**
	 * Indexed by the field's direction in draw and drawn over the robot while it stands on a door
	 * or acryl field.
	 */
	public Bitmap[] bmpDoorPillar;
	public Bitmap bmpTeleLight;
	/**
	 * Indexed by the charger's power, 0 or 1, when drawn over a robot moving past a charger.
	 */
	public Bitmap[] bmpChargePillar;
	/**
	 * draw uses entries 0 and 1 while the shield's animation runs and entries 2 and 3 (2 +
	 * frameObject) when its animation is ANI_NORMAL.
	 */
	public Bitmap[] bmpShieldSphere;
	/**
	 * draw picks one at random every frame while robotAffectedByAbsorber is set and paints it over
	 * the robot sprite.
	 */
	public Bitmap[] bmpRobotFlash;
	public Bitmap bmpLaserFlash;
	public Bitmap bmpGoalFloor;
	public Bitmap bmpGoalArrow;
	public Bitmap bmpFieldMarker;
	/**
	 * A copy of linkObjectsPaint[1]; init sets its colour and a stroke width of u/24, and draw
	 * uses it for the lines and circles that link a marked field to its related fields.
	 */
	public Paint fieldMarkPaint;
	/**
	 * Only turn left, forward and turn right have four direction entries; the other commands have
	 * one, so draw picks the direction index only for forward and the turn buttons and uses 0
	 * otherwise. The last index is 1 while the button is held.
	 */
	public Bitmap[][][] bmpButtonsRelative; // [command][direction][selection]
	/**
	 * Images for absolute control mode, indexed [command][held]; trap, switch, jump and wait share
	 * the relative-mode bitmaps.
	 */
	public Bitmap[][] bmpButtons; // [command][selection]
	/**
	 * Pixel positions of each command in relative control mode, indexed [command][robotDirection].
	 * Each entry takes one of two columns and one of two rows in the bottom-right corner, matching
	 * the quadrants touch reads: for direction 0, forward sits bottom-right, turn left top-right,
	 * turn right bottom-left and wait top-left.
	 */
	public final int[][] relativeCommandButtonPosX;
	public final int[][] relativeCommandButtonPosY;
	/**
	 * Energy per command in command id order: 6, 4, 2, 2, 2, 6 and 1. These equal the amounts
	 * update subtracts at the end of each round before any absorber doubling.
	 */
	public final int[] commandCosts;
	// Frame sequences of the robot animations, indexed by ANI_ROBOT_*
	public static final int[][] aniDataFrames = {
		{ 0 },
		{ 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 0 },
		{ 0, 1, 2, 3, 4 },
		{ 0, 1, 2, 3, 4 },
		{ 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 0 },
		{ 0,0,0, 1,2,1, 0,0,0, 1,2,1, 0,0,0 },
		{ 0, 1, 2, 3, 3, 2, 1, 0 },
		{ 0, 1, 2, 2, 3, 4, 4, 2, 1, 5 },
		{ 0,0, 1,1, 2,2 },
		{ 0, 1,2,2,2,2, 1, 0, 1,2,2,2,2, 1, 0 },
		{ 0, 1, 1, 1, 1, 0 },
		};
	/**
	 * Vertical step per frame of a jump, indexed [row][frame] with twelve frames per row. For
	 * directions 0 and 3 update picks row toFieldDeltaHeight + 1, so a jump down one level uses
	 * row 0, a level jump row 1 and a jump up one level row 2; directions 1 and 2 use the mirrored
	 * row and read it backwards.
	 */
	public int[][] aniDataJumpStepYSizes;
	/**
	 * Shadow steps for the same rows; row 1 is the walking table itself, so a level jump moves the
	 * shadow exactly as a walk does.
	 */
	public int[][] aniDataJumpShadowYSizes;
	/**
	 * Position inside aniDataFrames[robotAni]. update advances it once per tick and resets it to 0
	 * when an action ends, and draw compares it with row lengths to time the sprite.
	 */
	public int aniRobotCurrentFrameIndex;
	
	/**
	 * Per-frame camera shake added to originX and originY while empExploded is set, fourteen
	 * entries each. Both tables sum to zero (for x: 6-6+8-10+12+7-4+3-4-6+2-3-3-2 = 0), so the
	 * shake ends where it began unless centerCamera moves the origin meanwhile.
	 */
	public int[] empQuakeAniX;
	public int[] empQuakeAniY;
	
	/* absolute position of the origin */
	// Defines the variables needed to shift the field view (camera)
	public int originX;
	/**
	 * originX and originY are the screen point that every field's pixel offsets are added to. The
	 * four limits come from centerLevelView, and centerCamera and panning in touch clamp the
	 * origin to them.
	 */
	public int originY;
	public int originTopLimit;
	public int originBottomLimit;
	public int originLeftLimit;
	public int originRightLimit;
	/**
	 * Pixel offsets of the robot sprite and its shadow from their field during an action.
	 * robotWalk and robotJump reset them at the start, and update resets them when a walk, jump,
	 * switch or trap ends.
	 */
	public int aniMoveOffsetX;
	public int aniMoveOffsetY;
	public int aniShadowOffsetY;
	/**
	 * Screen point of the ACTION_DOWN that began a field-view touch; moving more than u/3 away
	 * from it cancels the long-press mark.
	 */
	public int originalTouchX;
	public int originalTouchY;
	/**
	 * Target of the current action: the field walked or jumped to, the switch or mine in front, or
	 * the teleporter exit. update moves robotX and robotY here part-way through walks, jumps and
	 * teleports.
	 */
	public int toFieldX;
	public int toFieldY;
	/**
	 * Height of the target minus the current height. Only robotJump sets it, and update resets it
	 * to 0 after a walk, jump, switch or trap ends, so walks always see 0.
	 */
	public int toFieldDeltaHeight;
	/**
	 * Direction stored by robotTurnLeft or robotTurnRight and copied to robotDirection only when
	 * the turn's frames finish.
	 */
	public int toRobotDirection;
	
	public int levelSizeX;
	public int levelSizeY;
	/**
	 * Horizontal step per frame for walks and jumps, twelve frames. The totals are 32, 40 and 64
	 * for low, medium and high density, and the matching aniDataWalkStepYSizes totals are 16, 20
	 * and 32, half of each, the same 2:1 ratio as the u across and u/2 down field step used by
	 * centerCamera and the field swap in update.
	 */
	public int[] aniDataMoveStepXSizes;
	public int[] aniDataWalkStepYSizes;

	/**
	 * Indexed [x][y]; init rebuilds it from LevelData, and levelSizeX and levelSizeY bound every
	 * index used on it.
	 */
	public FieldGame[][] field;
	/**
	 * The {x, y} of each LASER field in load order; calculateLaserCourses traces one beam from
	 * each entry.
	 */
	public ArrayList<int[]> lasers;

	/**
	 * The context command adjustCommandButtons offers for the field in front: B_FORWARD, B_JUMP,
	 * B_SWITCH, B_TRAP or -1. touch maps the pad's command area to it, so pressing that area while
	 * it is -1 leaves pressedButton at -1.
	 */
	public int currentCommandButton;
	/**
	 * Height in pixels the goal arrow is lifted by, one entry per tick and looping.
	 */
	public int[] aniGoalFrames;
	public int goalAniFrameIndex;
	public int goalAniOffsetY;
	public int goalX;
	public int goalY;

	// Defines the variables needed to handle the buttons on the screen
	public Button buttonSettings;
	public Button buttonInfo;
	public Button buttonCamera;
	public Button buttonControl;

	// Defines the robot state
	public int robotDirection;
	/**
	 * Kept at 0 or more by update; draw shows 100 with three digits and lower values as two
	 * digits.
	 */
	public int robotEnergy;
	public int robotX;
	public int robotY;
	/**
	 * One of the ANI_ROBOT_* ids. ANI_ROBOT_NONE means idle, the only state in which draw leaves
	 * the command pad enabled.
	 */
	public int robotAni;
	public int robotFrame;
	/**
	 * Set when a switch powers off the teleporter the robot stands on, so the end of that action
	 * does not teleport it; cleared the next time the robot becomes idle.
	 */
	public boolean robotInDeactivatingTele;

	public Bitmap bmpButtonSettings;
	public Bitmap bmpButtonRestartSmall;
	public Bitmap bmpButtonInfo;
	public Bitmap bmpButtonCamera;
	public Bitmap bmpButtonControl;
	public Bitmap bmpButtonRestart;
	public Bitmap bmpButtonGiveUp;
	public Bitmap bmpButtonOK;
	public Bitmap bmpButtonCancel;
	public Bitmap bmpButtonUpgrade;
	/**
	 * Enabled only when the goal is reached; init disables it again.
	 */
	public Button buttonWin;
	/**
	 * Entry 0 or 1 is picked for each of the three symbols through ratingSymbolsOrder.
	 */
	public Bitmap[] bmpRatingStar;

	/**
	 * Set when ACTION_DOWN lands outside every control; while set, ACTION_MOVE pans the view and
	 * ACTION_UP clears it.
	 */
	public boolean touchInFieldView;
	/**
	 * Field under the finger for a long press, or -1 when none, off the level, or once the finger
	 * moved more than u/3; update marks it after 400 ms.
	 */
	public int touchFieldX;
	public int touchFieldY;
	/**
	 * Colour of the energy bar fill, set by adjustEnergyPaint from robotEnergy.
	 */
	public Paint energyPaint;
	
	public int hDelta;		// Vertical difference for 1 level of height
	public int hDeltaSmall;	// Vertical difference for one platform frame
	/* Folder parameters */
	public SharedPreferences prefs;					// Access to the preferences
	/* Level parameter */
	private int currentRound; // absolute level round
	public boolean robotExploded;		// Store the exploded state of the robot
	public boolean robotShutdown;
	public boolean robotInGoal;			// Defines if the robot is in the goal
	/**
	 * Set by init and at the end of each action when a powered absorber lies within two fields in
	 * both x and y; the end-of-action check also leaves it false on a powered shield. It doubles
	 * each energy cost and adds the absorber sound and flash.
	 */
	public boolean robotAffectedByAbsorber;
	/**
	 * Set when an EMP countdown reaches 0; while set, update shakes the camera, draw flashes the
	 * screen and touch ignores every event.
	 */
	public boolean empExploded;
	/**
	 * Index into empQuakeAniX and empQuakeAniY, and the basis of the flash alpha in draw.
	 */
	public int empQuakeAniFrame;
	/* Buttons */
	public boolean buttonsEnabled;
	/**
	 * Command chosen on ACTION_DOWN, or -1. ACTION_UP starts it and resets it, and draw shows that
	 * button held in the meantime.
	 */
	public int pressedButton;
	/**
	 * -1 when no submenu is shown, 0 for restart or give up, 1 for rating and 2 for the tutorial;
	 * it indexes submenus.
	 */
	public int submenuID;
	/**
	 * When a submenu finishes sliding out with this set, update swaps in submenu 1 and slides it
	 * in instead of closing.
	 */
	public boolean openRatingSubmenu;
	/**
	 * Horizontal slide of the win text and button: set to screenW on reaching the goal and divided
	 * by 3 per tick until it reaches 0.
	 */
	public int winAni;
	/* Menu parameters */
	public int aniSubmenu;
	public boolean aniSubmenuIn;
	/**
	 * infoBlinking makes draw highlight the info button while infoBlinkingCounter is negative;
	 * update cycles the counter.
	 */
	public boolean infoBlinking;
	public int infoBlinkingCounter;
	/**
	 * Three submenus indexed by submenuID, each with exactly two buttons.
	 */
	public Submenu[] submenus;
	/**
	 * 0 asks update to send the rating through rateLevel on its next tick.
	 */
	public int startNetworkConnection; // -1 = nothing to do

	// Level settings
	public String levelName;
	/* Tutorial texts */
	public String[] tutorialText;
	/**
	 * Extra lines for the tutorial of campaign level 7 (campaignLevelID 6), null otherwise.
	 */
	public String[] promotionText;
	/**
	 * Set when a switch changes platform heights; update keeps re-centring the camera until the
	 * robot's own field stops changing height.
	 */
	public boolean changeHeightForCamera;
	public String changeAsterisk;
	/**
	 * Field selected by a long press on a switch or teleporter, -1 when none; draw links it to its
	 * related fields.
	 */
	public int markedFieldX;
	public int markedFieldY;
	// Defines the rating for the current level
	public int ratingQuality;
	public int ratingDifficulty;
	/**
	 * Row n lights the first n of the three symbols: a 1 picks the second bitmap of bmpRatingStar
	 * or bmpRatingTriangle and a 0 the first.
	 */
	public int[][] ratingSymbolsOrder;
	public Bitmap[] bmpRatingTriangle;
	/**
	 * Set on ACTION_DOWN over the quality or difficulty area of the rating submenu and acted on at
	 * ACTION_UP.
	 */
	public boolean ratingQualityPressed;
	public boolean ratingDifficultyPressed;

    /**
     * Loads every bitmap, builds all layouts from the inherited screenW, screenH and u, chooses
     * the animation tables for the screen density, and creates the buttons and submenus. init is
     * called last because it uses fieldMarkPaint, the buttons and the submenus built here.
     */
    public ScreenGame(int initData) {
        bmpField[0] = new Bitmap[]{
                makeBitmap(R.drawable.field_h0_f0),
                makeBitmap(R.drawable.field_h0_f1),
                makeBitmap(R.drawable.field_h0_f2),
                makeBitmap(R.drawable.field_h0_f3),
        };
        bmpField[1] = new Bitmap[]{
                makeBitmap(R.drawable.field_h1_f0),
                makeBitmap(R.drawable.field_h1_f1),
                makeBitmap(R.drawable.field_h1_f2),
                makeBitmap(R.drawable.field_h1_f3),
        };
        bmpField[2] = new Bitmap[]{
                makeBitmap(R.drawable.field_h2),
        };
        
        // [object type][p0/p1][state or direction][frame]
        bmpObject = new Bitmap[13][][][];
        // switch
        bmpObject[0] = new Bitmap[2][][];
        // For the switch, slot 0 holds one still frame for each of two states and slot 1 holds
        // four animation frames per state; the other object types below follow the same layout
        // with their own counts.
        bmpObject[0][0] = new Bitmap[2][1];
        bmpObject[0][0][0][0]
            = makeBitmap(R.drawable.o_switch_p0_d0);
        bmpObject[0][0][1][0]
            = makeBitmap(R.drawable.o_switch_p0_d1);
        bmpObject[0][1] = new Bitmap[2][4];
        bmpObject[0][1][0][0]
            = makeBitmap(R.drawable.o_switch_p1_d0_f0);
        bmpObject[0][1][0][1]
            = makeBitmap(R.drawable.o_switch_p1_d0_f1);
        bmpObject[0][1][0][2]
            = makeBitmap(R.drawable.o_switch_p1_d0_f2);
        bmpObject[0][1][0][3]
            = makeBitmap(R.drawable.o_switch_p1_d0_f3);
        bmpObject[0][1][1][0]
            = makeBitmap(R.drawable.o_switch_p1_d1_f0);
        bmpObject[0][1][1][1]
            = makeBitmap(R.drawable.o_switch_p1_d1_f1);
        bmpObject[0][1][1][2]
            = makeBitmap(R.drawable.o_switch_p1_d1_f2);
        bmpObject[0][1][1][3]
            = makeBitmap(R.drawable.o_switch_p1_d1_f3);
        // door
        bmpObject[1] = new Bitmap[2][][];
        bmpObject[1][0] = new Bitmap[2][1];
        bmpObject[1][0][0][0]
                      = makeBitmap(R.drawable.o_door_p0_d0);
        bmpObject[1][0][1][0]
                      = makeBitmap(R.drawable.o_door_p0_d1);
        bmpObject[1][1] = new Bitmap[2][4];
        bmpObject[1][1][0][0]
                      = makeBitmap(R.drawable.o_door_p1_d0_f0);
        bmpObject[1][1][0][1]
                      = makeBitmap(R.drawable.o_door_p1_d0_f1);
        bmpObject[1][1][0][2]
                      = makeBitmap(R.drawable.o_door_p1_d0_f2);
        bmpObject[1][1][0][3]
                      = makeBitmap(R.drawable.o_door_p1_d0_f3);
        bmpObject[1][1][1][0]
                      = makeBitmap(R.drawable.o_door_p1_d1_f0);
        bmpObject[1][1][1][1]
                      = makeBitmap(R.drawable.o_door_p1_d1_f1);
        bmpObject[1][1][1][2]
                      = makeBitmap(R.drawable.o_door_p1_d1_f2);
        bmpObject[1][1][1][3]
                      = makeBitmap(R.drawable.o_door_p1_d1_f3);
        // teleporter
        bmpObject[2] = new Bitmap[2][][];
        bmpObject[2][0] = new Bitmap[1][1];
        bmpObject[2][0][0][0]
                      = makeBitmap(R.drawable.o_tele_p0);
        bmpObject[2][1] = new Bitmap[1][5];
        bmpObject[2][1][0][0]
                      = makeBitmap(R.drawable.o_tele_p1_f0);
        bmpObject[2][1][0][1]
                      = makeBitmap(R.drawable.o_tele_p1_f1);
        bmpObject[2][1][0][2]
                      = makeBitmap(R.drawable.o_tele_p1_f2);
        bmpObject[2][1][0][3]
                      = makeBitmap(R.drawable.o_tele_p1_f3);
        bmpObject[2][1][0][4]
                      = makeBitmap(R.drawable.o_tele_p1_f4);
        // charger
        bmpObject[3] = new Bitmap[2][][];
        bmpObject[3][0] = new Bitmap[1][1];
        bmpObject[3][0][0][0]
                      = makeBitmap(R.drawable.o_charge_p0);
        bmpObject[3][1] = new Bitmap[1][6];
        bmpObject[3][1][0][0]
                      = makeBitmap(R.drawable.o_charge_p1_f0);
        bmpObject[3][1][0][1]
                      = makeBitmap(R.drawable.o_charge_p1_f1);
        bmpObject[3][1][0][2]
                      = makeBitmap(R.drawable.o_charge_p1_f2);
        bmpObject[3][1][0][3]
                      = makeBitmap(R.drawable.o_charge_p1_f3);
        bmpObject[3][1][0][4]
                      = makeBitmap(R.drawable.o_charge_p1_f4);
        // The last charger frame is the slot 0 still image itself, so the animation ends on the
        // resting picture.
        bmpObject[3][1][0][5]
                      = bmpObject[3][0][0][0];
        // acryl
        bmpObject[4] = new Bitmap[2][][];
        bmpObject[4][0] = new Bitmap[2][1];
        bmpObject[4][0][0][0]
                      = makeBitmap(R.drawable.o_acryl_p0_d0);
        bmpObject[4][0][1][0]
                      = makeBitmap(R.drawable.o_acryl_p0_d1);
        bmpObject[4][1] = new Bitmap[2][5];
        bmpObject[4][1][0][0]
                      = makeBitmap(R.drawable.o_acryl_p1_d0_f0);
        bmpObject[4][1][0][1]
                      = makeBitmap(R.drawable.o_acryl_p1_d0_f1);
        bmpObject[4][1][0][2]
                      = makeBitmap(R.drawable.o_acryl_p1_d0_f2);
        bmpObject[4][1][0][3]
                      = makeBitmap(R.drawable.o_acryl_p1_d0_f3);
        bmpObject[4][1][0][4]
                      = makeBitmap(R.drawable.o_acryl_p1_d0_f4);
        bmpObject[4][1][1][0]
                      = makeBitmap(R.drawable.o_acryl_p1_d1_f0);
        bmpObject[4][1][1][1]
                      = makeBitmap(R.drawable.o_acryl_p1_d1_f1);
        bmpObject[4][1][1][2]
                      = makeBitmap(R.drawable.o_acryl_p1_d1_f2);
        bmpObject[4][1][1][3]
                      = makeBitmap(R.drawable.o_acryl_p1_d1_f3);
        bmpObject[4][1][1][4]
                      = makeBitmap(R.drawable.o_acryl_p1_d1_f4);
        // laser
        bmpObject[5] = new Bitmap[2][][];
        bmpObject[5][0] = new Bitmap[4][1];
        bmpObject[5][0][0][0]
                      = makeBitmap(R.drawable.o_laser_p0_d0);
        bmpObject[5][0][1][0]
                      = makeBitmap(R.drawable.o_laser_p0_d1);
        bmpObject[5][0][2][0]
                      = makeBitmap(R.drawable.o_laser_p0_d2);
        bmpObject[5][0][3][0]
                      = makeBitmap(R.drawable.o_laser_p0_d3);
        bmpObject[5][1] = new Bitmap[4][2];
        bmpObject[5][1][0][0]
                      = makeBitmap(R.drawable.o_laser_p1_d0_f0);
        bmpObject[5][1][0][1]
                      = makeBitmap(R.drawable.o_laser_p1_d0_f1);
        bmpObject[5][1][1][0]
                      = makeBitmap(R.drawable.o_laser_p1_d1_f0);
        bmpObject[5][1][1][1]
                      = makeBitmap(R.drawable.o_laser_p1_d1_f1);
        bmpObject[5][1][2][0]
                      = makeBitmap(R.drawable.o_laser_p1_d2_f0);
        bmpObject[5][1][2][1]
                      = makeBitmap(R.drawable.o_laser_p1_d2_f1);
        bmpObject[5][1][3][0]
                      = makeBitmap(R.drawable.o_laser_p1_d3_f0);
        bmpObject[5][1][3][1]
                      = makeBitmap(R.drawable.o_laser_p1_d3_f1);
        // mirror
        bmpObject[6] = new Bitmap[2][][];
        bmpObject[6][0] = new Bitmap[2][3];
        bmpObject[6][0][0][0]
                      = makeBitmap(R.drawable.o_mirror_d0_f0);
        bmpObject[6][0][0][1]
                      = makeBitmap(R.drawable.o_mirror_d0_f1);
        bmpObject[6][0][0][2]
                      = makeBitmap(R.drawable.o_mirror_d0_f2);
        bmpObject[6][0][1][0]
                      = makeBitmap(R.drawable.o_mirror_d1_f0);
        bmpObject[6][0][1][1]
                      = makeBitmap(R.drawable.o_mirror_d1_f1);
        bmpObject[6][0][1][2]
                      = makeBitmap(R.drawable.o_mirror_d1_f2);
        bmpObject[6][1] // same frames as p0
                      = bmpObject[6][0];
        // EMP
        bmpObject[7] = new Bitmap[2][][];
        bmpObject[7][0] = new Bitmap[1][1];
        bmpObject[7][0][0][0]
                      = makeBitmap(R.drawable.o_emp_p0);
        bmpObject[7][1] = new Bitmap[1][3];
        bmpObject[7][1][0][0]
                      = makeBitmap(R.drawable.o_emp_p1_f0);
        bmpObject[7][1][0][1]
                      = makeBitmap(R.drawable.o_emp_p1_f1);
        bmpObject[7][1][0][2]
                      = makeBitmap(R.drawable.o_emp_p1_f2);
        // mine
        bmpObject[8] = new Bitmap[2][][];
        bmpObject[8][0] = new Bitmap[2][1];
        bmpObject[8][0][0][0]
                       = makeBitmap(R.drawable.o_mine_p0);
        // The mine's second state uses editor images, and slot 1 frame 1 of that state reuses the
        // slot 0 image.
        bmpObject[8][0][1][0]
                       = makeBitmap(R.drawable.o_mine_p0_d1_editor);
        bmpObject[8][1] = new Bitmap[2][2];
        bmpObject[8][1][0][0]
                       = makeBitmap(R.drawable.o_mine_p1_f0);
        bmpObject[8][1][0][1]
                       = makeBitmap(R.drawable.o_mine_p1_f1);
        bmpObject[8][1][1][0]
                       = makeBitmap(R.drawable.o_mine_p1_d1_editor);
        bmpObject[8][1][1][1]
                       = makeBitmap(R.drawable.o_mine_p0_d1_editor);
        // absorber
        bmpObject[9] = new Bitmap[2][][];
        bmpObject[9][0] = new Bitmap[1][1];
        bmpObject[9][0][0][0]
                      = makeBitmap(R.drawable.o_absorber_p0);
        bmpObject[9][1] = new Bitmap[1][5];
        bmpObject[9][1][0][0]
                      = makeBitmap(R.drawable.o_absorber_p1_f0);
        bmpObject[9][1][0][1]
                      = makeBitmap(R.drawable.o_absorber_p1_f1);
        bmpObject[9][1][0][2]
                      = makeBitmap(R.drawable.o_absorber_p1_f2);
        bmpObject[9][1][0][3]
                      = makeBitmap(R.drawable.o_absorber_p1_f3);
        bmpObject[9][1][0][4]
                      = makeBitmap(R.drawable.o_absorber_p1_f4);
        // magnet
        bmpObject[10] = new Bitmap[2][][];
        bmpObject[10][0] = new Bitmap[1][1];
        bmpObject[10][0][0][0]
                      = makeBitmap(R.drawable.o_magnet_p0);
        bmpObject[10][1] = new Bitmap[1][6];
        bmpObject[10][1][0][0]
                      = makeBitmap(R.drawable.o_magnet_p1_f0);
        bmpObject[10][1][0][1]
                      = makeBitmap(R.drawable.o_magnet_p1_f1);
        bmpObject[10][1][0][2]
                      = makeBitmap(R.drawable.o_magnet_p1_f2);
        bmpObject[10][1][0][3]
                      = makeBitmap(R.drawable.o_magnet_p1_f3);
        bmpObject[10][1][0][4]
                      = makeBitmap(R.drawable.o_magnet_p1_f4);
        bmpObject[10][1][0][5]
                      = makeBitmap(R.drawable.o_magnet_p1_f5);
        // detector
        bmpObject[11] = new Bitmap[2][][];
        bmpObject[11][0] = new Bitmap[1][1];
        bmpObject[11][0][0][0]
                      = makeBitmap(R.drawable.o_detector_p0);
        bmpObject[11][1] = new Bitmap[1][4];
        bmpObject[11][1][0][0]
                      = makeBitmap(R.drawable.o_detector_p1_f0);
        bmpObject[11][1][0][1]
                      = makeBitmap(R.drawable.o_detector_p1_f1);
        bmpObject[11][1][0][2]
                      = makeBitmap(R.drawable.o_detector_p1_f2);
        bmpObject[11][1][0][3]
                      = makeBitmap(R.drawable.o_detector_p1_f3);
        // shield
        bmpObject[12] = new Bitmap[2][][];
        bmpObject[12][0] = new Bitmap[1][1];
        bmpObject[12][0][0][0]
                      = makeBitmap(R.drawable.o_shield_p0);
        bmpObject[12][1] = new Bitmap[1][2];
        bmpObject[12][1][0][0]
                      = makeBitmap(R.drawable.o_shield_p1_f0);
        bmpObject[12][1][0][1]
                      = makeBitmap(R.drawable.o_shield_p1_f1);


        // One entry per ANI_ROBOT_* id, each indexed [direction][frame].
        bmpRobot = new Bitmap[11][][];
        // standing
        bmpRobot[0] = new Bitmap[4][1];
        bmpRobot[0][0][0] = makeBitmap(R.drawable.robot_d0);
        bmpRobot[0][1][0] = makeBitmap(R.drawable.robot_d1);
        bmpRobot[0][2][0] = makeBitmap(R.drawable.robot_d2);
        bmpRobot[0][3][0] = makeBitmap(R.drawable.robot_d3);
        // walking
        bmpRobot[1] = new Bitmap[4][3];
        bmpRobot[1][0][0] = makeBitmap(R.drawable.robot_walk_d0_f0);
        bmpRobot[1][0][1] = makeBitmap(R.drawable.robot_walk_d0_f1);
        bmpRobot[1][0][2] = makeBitmap(R.drawable.robot_walk_d0_f2);
        bmpRobot[1][1][0] = makeBitmap(R.drawable.robot_walk_d1_f0);
        bmpRobot[1][1][1] = makeBitmap(R.drawable.robot_walk_d1_f1);
        bmpRobot[1][1][2] = makeBitmap(R.drawable.robot_walk_d1_f2);
        bmpRobot[1][2][0] = makeBitmap(R.drawable.robot_walk_d2_f0);
        bmpRobot[1][2][1] = makeBitmap(R.drawable.robot_walk_d2_f1);
        bmpRobot[1][2][2] = makeBitmap(R.drawable.robot_walk_d2_f2);
        bmpRobot[1][3][0] = makeBitmap(R.drawable.robot_walk_d3_f0);
        bmpRobot[1][3][1] = makeBitmap(R.drawable.robot_walk_d3_f1);
        bmpRobot[1][3][2] = makeBitmap(R.drawable.robot_walk_d3_f2);
        // turning
        bmpRobot[2] = new Bitmap[4][5];
        bmpRobot[2][0][0] = makeBitmap(R.drawable.robot_turn_d0_f0);
        bmpRobot[2][0][1] = makeBitmap(R.drawable.robot_turn_d0_f1);
        bmpRobot[2][0][2] = makeBitmap(R.drawable.robot_turn_d0_f2);
        bmpRobot[2][0][3] = makeBitmap(R.drawable.robot_turn_d0_f3);
        bmpRobot[2][0][4] = makeBitmap(R.drawable.robot_turn_d0_f4);
        bmpRobot[2][1][0] = makeBitmap(R.drawable.robot_turn_d1_f0);
        bmpRobot[2][1][1] = makeBitmap(R.drawable.robot_turn_d1_f1);
        bmpRobot[2][1][2] = makeBitmap(R.drawable.robot_turn_d1_f2);
        bmpRobot[2][1][3] = makeBitmap(R.drawable.robot_turn_d1_f3);
        bmpRobot[2][1][4] = makeBitmap(R.drawable.robot_turn_d1_f4);
        bmpRobot[2][2][0] = makeBitmap(R.drawable.robot_turn_d2_f0);
        bmpRobot[2][2][1] = makeBitmap(R.drawable.robot_turn_d2_f1);
        bmpRobot[2][2][2] = makeBitmap(R.drawable.robot_turn_d2_f2);
        bmpRobot[2][2][3] = makeBitmap(R.drawable.robot_turn_d2_f3);
        bmpRobot[2][2][4] = makeBitmap(R.drawable.robot_turn_d2_f4);
        bmpRobot[2][3][0] = makeBitmap(R.drawable.robot_turn_d3_f0);
        bmpRobot[2][3][1] = makeBitmap(R.drawable.robot_turn_d3_f1);
        bmpRobot[2][3][2] = makeBitmap(R.drawable.robot_turn_d3_f2);
        bmpRobot[2][3][3] = makeBitmap(R.drawable.robot_turn_d3_f3);
        bmpRobot[2][3][4] = makeBitmap(R.drawable.robot_turn_d3_f4);
        // turning the other way: the turn frames of the neighbouring direction, reversed
        bmpRobot[3] = new Bitmap[4][5];
        // Direction d uses the left-turn frames of direction d-1 (direction 0 uses 3) from frame 4
        // back to 0. A right turn from d ends at d-1, so this plays the left turn from d-1 to d
        // backwards.
        bmpRobot[3][0][0] = bmpRobot[2][3][4];
        bmpRobot[3][0][1] = bmpRobot[2][3][3];
        bmpRobot[3][0][2] = bmpRobot[2][3][2];
        bmpRobot[3][0][3] = bmpRobot[2][3][1];
        bmpRobot[3][0][4] = bmpRobot[2][3][0];
        bmpRobot[3][1][0] = bmpRobot[2][0][4];
        bmpRobot[3][1][1] = bmpRobot[2][0][3];
        bmpRobot[3][1][2] = bmpRobot[2][0][2];
        bmpRobot[3][1][3] = bmpRobot[2][0][1];
        bmpRobot[3][1][4] = bmpRobot[2][0][0];
        bmpRobot[3][2][0] = bmpRobot[2][1][4];
        bmpRobot[3][2][1] = bmpRobot[2][1][3];
        bmpRobot[3][2][2] = bmpRobot[2][1][2];
        bmpRobot[3][2][3] = bmpRobot[2][1][1];
        bmpRobot[3][2][4] = bmpRobot[2][1][0];
        bmpRobot[3][3][0] = bmpRobot[2][2][4];
        bmpRobot[3][3][1] = bmpRobot[2][2][3];
        bmpRobot[3][3][2] = bmpRobot[2][2][2];
        bmpRobot[3][3][3] = bmpRobot[2][2][1];
        bmpRobot[3][3][4] = bmpRobot[2][2][0];
        // reuses the walking frames
        bmpRobot[4] = bmpRobot[1];
        // switching
        bmpRobot[5] = new Bitmap[4][3];
        bmpRobot[5][0][0] = makeBitmap(R.drawable.robot_switch_d0_f0);
        bmpRobot[5][0][1] = makeBitmap(R.drawable.robot_switch_d0_f1);
        bmpRobot[5][0][2] = makeBitmap(R.drawable.robot_switch_d0_f2);
        bmpRobot[5][1][0] = makeBitmap(R.drawable.robot_switch_d1_f0);
        bmpRobot[5][1][1] = makeBitmap(R.drawable.robot_switch_d1_f1);
        bmpRobot[5][1][2] = makeBitmap(R.drawable.robot_switch_d1_f2);
        bmpRobot[5][2][0] = makeBitmap(R.drawable.robot_switch_d2_f0);
        bmpRobot[5][2][1] = makeBitmap(R.drawable.robot_switch_d2_f1);
        bmpRobot[5][2][2] = makeBitmap(R.drawable.robot_switch_d2_f2);
        bmpRobot[5][3][0] = makeBitmap(R.drawable.robot_switch_d3_f0);
        bmpRobot[5][3][1] = makeBitmap(R.drawable.robot_switch_d3_f1);
        bmpRobot[5][3][2] = makeBitmap(R.drawable.robot_switch_d3_f2);
        // teleporting
        bmpRobot[6] = new Bitmap[4][4];
        bmpRobot[6][0][0] = makeBitmap(R.drawable.robot_tele_d0_f0);
        bmpRobot[6][0][1] = makeBitmap(R.drawable.robot_tele_d0_f1);
        bmpRobot[6][0][2] = makeBitmap(R.drawable.robot_tele_d0_f2);
        bmpRobot[6][0][3] = makeBitmap(R.drawable.robot_tele_d0_f3);
        bmpRobot[6][1][0] = makeBitmap(R.drawable.robot_tele_d1_f0);
        bmpRobot[6][1][1] = makeBitmap(R.drawable.robot_tele_d1_f1);
        bmpRobot[6][1][2] = makeBitmap(R.drawable.robot_tele_d1_f2);
        bmpRobot[6][1][3] = makeBitmap(R.drawable.robot_tele_d1_f3);
        bmpRobot[6][2][0] = makeBitmap(R.drawable.robot_tele_d2_f0);
        bmpRobot[6][2][1] = makeBitmap(R.drawable.robot_tele_d2_f1);
        bmpRobot[6][2][2] = makeBitmap(R.drawable.robot_tele_d2_f2);
        bmpRobot[6][2][3] = makeBitmap(R.drawable.robot_tele_d2_f3);
        bmpRobot[6][3][0] = makeBitmap(R.drawable.robot_tele_d3_f0);
        bmpRobot[6][3][1] = makeBitmap(R.drawable.robot_tele_d3_f1);
        bmpRobot[6][3][2] = makeBitmap(R.drawable.robot_tele_d3_f2);
        bmpRobot[6][3][3] = makeBitmap(R.drawable.robot_tele_d3_f3);
        // exploding
        bmpRobot[7] = new Bitmap[4][6];
        // Only the first explosion frame depends on direction; frames 1 to 5 are the same bitmaps
        // for all four.
        bmpRobot[7][0][0] = makeBitmap(R.drawable.robot_explode_d0_f0);
        bmpRobot[7][0][1] = makeBitmap(R.drawable.robot_explode_f1);
        bmpRobot[7][0][2] = makeBitmap(R.drawable.robot_explode_f2);
        bmpRobot[7][0][3] = makeBitmap(R.drawable.robot_explode_f3);
        bmpRobot[7][0][4] = makeBitmap(R.drawable.robot_explode_f4);
        bmpRobot[7][0][5] = makeBitmap(R.drawable.robot_explode_f5);
        bmpRobot[7][1][0] = makeBitmap(R.drawable.robot_explode_d1_f0);
        bmpRobot[7][1][1] = bmpRobot[7][0][1];
        bmpRobot[7][1][2] = bmpRobot[7][0][2];
        bmpRobot[7][1][3] = bmpRobot[7][0][3];
        bmpRobot[7][1][4] = bmpRobot[7][0][4];
        bmpRobot[7][1][5] = bmpRobot[7][0][5];
        bmpRobot[7][2][0] = makeBitmap(R.drawable.robot_explode_d2_f0);
        bmpRobot[7][2][1] = bmpRobot[7][0][1];
        bmpRobot[7][2][2] = bmpRobot[7][0][2];
        bmpRobot[7][2][3] = bmpRobot[7][0][3];
        bmpRobot[7][2][4] = bmpRobot[7][0][4];
        bmpRobot[7][2][5] = bmpRobot[7][0][5];
        bmpRobot[7][3][0] = makeBitmap(R.drawable.robot_explode_d3_f0);
        bmpRobot[7][3][1] = bmpRobot[7][0][1];
        bmpRobot[7][3][2] = bmpRobot[7][0][2];
        bmpRobot[7][3][3] = bmpRobot[7][0][3];
        bmpRobot[7][3][4] = bmpRobot[7][0][4];
        bmpRobot[7][3][5] = bmpRobot[7][0][5];
        // these reuse the switching frames
        bmpRobot[8] = bmpRobot[5];
        bmpRobot[9] = bmpRobot[5];
        bmpRobot[10] = bmpRobot[5];


        bmpRobotShadow = makeBitmap(R.drawable.robot_shadow);

        bmpDoorPillar = new Bitmap[]{makeBitmap(R.drawable.o_door_pillar0), makeBitmap(R.drawable.o_door_pillar1)};
        bmpTeleLight = makeBitmap(R.drawable.o_tele_light);
        bmpChargePillar = new Bitmap[]{makeBitmap(R.drawable.o_charge_pillar0), makeBitmap(R.drawable.o_charge_pillar1)};
        bmpShieldSphere = new Bitmap[]{
                makeBitmap(R.drawable.o_shield_sphere_0),
                makeBitmap(R.drawable.o_shield_sphere_1),
                makeBitmap(R.drawable.o_shield_sphere_2),
                makeBitmap(R.drawable.o_shield_sphere_3)
        };

        bmpRobotFlash = new Bitmap[]{
                makeBitmap(R.drawable.robot_flash_0),
                makeBitmap(R.drawable.robot_flash_1),
                makeBitmap(R.drawable.robot_flash_2)
        };
        bmpLaserFlash = makeBitmap(R.drawable.laser_flash);

        bmpGoalFloor = makeBitmap(R.drawable.goal_floor);
        bmpGoalArrow = makeBitmap(R.drawable.goal_arrow);

        bmpFieldMarker = makeBitmap(R.drawable.editor_marker);
        // Paint's copy constructor lets init change colour and stroke without touching
        // linkObjectsPaint[1].
        fieldMarkPaint = new Paint(linkObjectsPaint[1]);

        // command buttons
        bmpButtons = new Bitmap[7][2];
        bmpButtonsRelative = new Bitmap[][][] {
            // trap
            {
                {
                        makeBitmap(R.drawable.button_command_trap_new_s0),
                        makeBitmap(R.drawable.button_command_trap_new_s1)
                },
            },
            // switch
            {
                {
                        makeBitmap(R.drawable.button_command_switch_new_s0),
                        makeBitmap(R.drawable.button_command_switch_new_s1)
                },
            },
            // turn left
            {
                {
                        makeBitmap(R.drawable.button_command_turn_left_new2_d0_s0),
                        makeBitmap(R.drawable.button_command_turn_left_new2_d0_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_turn_left_new2_d1_s0),
                        makeBitmap(R.drawable.button_command_turn_left_new2_d1_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_turn_left_new2_d2_s0),
                        makeBitmap(R.drawable.button_command_turn_left_new2_d2_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_turn_left_new2_d3_s0),
                        makeBitmap(R.drawable.button_command_turn_left_new2_d3_s1)
                }
            },
            // forward
            {
                {
                        makeBitmap(R.drawable.button_command_forward_new2_d0_s0),
                        makeBitmap(R.drawable.button_command_forward_new2_d0_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_forward_new2_d1_s0),
                        makeBitmap(R.drawable.button_command_forward_new2_d1_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_forward_new2_d2_s0),
                        makeBitmap(R.drawable.button_command_forward_new2_d2_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_forward_new2_d3_s0),
                        makeBitmap(R.drawable.button_command_forward_new2_d3_s1)
                }
            },
            // turn right
            {
                {
                        makeBitmap(R.drawable.button_command_turn_right_new2_d0_s0),
                        makeBitmap(R.drawable.button_command_turn_right_new2_d0_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_turn_right_new2_d1_s0),
                        makeBitmap(R.drawable.button_command_turn_right_new2_d1_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_turn_right_new2_d2_s0),
                        makeBitmap(R.drawable.button_command_turn_right_new2_d2_s1)
                },
                {
                        makeBitmap(R.drawable.button_command_turn_right_new2_d3_s0),
                        makeBitmap(R.drawable.button_command_turn_right_new2_d3_s1)
                }
            },
            // jump
            {
                {
                        makeBitmap(R.drawable.button_command_jump_new_s0),
                        makeBitmap(R.drawable.button_command_jump_new_s1)
                },
            },
            // wait
            {
                {
                        makeBitmap(R.drawable.button_command_wait_new_s0),
                        makeBitmap(R.drawable.button_command_wait_new_s1)
                },
            },
        };
        // Absolute-mode buttons reuse the relative images for the commands without direction
        // variants and load their own images for turn left, forward and turn right.
        bmpButtons[0][0] = bmpButtonsRelative[0][0][0];
        bmpButtons[0][1] = bmpButtonsRelative[0][0][1];
        bmpButtons[1][0] = bmpButtonsRelative[1][0][0];
        bmpButtons[1][1] = bmpButtonsRelative[1][0][1];
        bmpButtons[2][0] = makeBitmap(R.drawable.button_command_turn_left_new_s0);
        bmpButtons[2][1] = makeBitmap(R.drawable.button_command_turn_left_new_s1);
        bmpButtons[3][0] = makeBitmap(R.drawable.button_command_forward_new_s0);
        bmpButtons[3][1] = makeBitmap(R.drawable.button_command_forward_new_s1);
        bmpButtons[4][0] = makeBitmap(R.drawable.button_command_turn_right_new_s0);
        bmpButtons[4][1] = makeBitmap(R.drawable.button_command_turn_right_new_s1);
        bmpButtons[5][0] = bmpButtonsRelative[5][0][0];
        bmpButtons[5][1] = bmpButtonsRelative[5][0][1];
        bmpButtons[6][0] = bmpButtonsRelative[6][0][0];
        bmpButtons[6][1] = bmpButtonsRelative[6][0][1];

        // [command][direction]
        relativeCommandButtonPosX = new int[][] {
                {
                        screenW-u*2+u*11/32, screenW-u*2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*7/2+u*11/32,
                },
                {
                        screenW-u*2+u*11/32, screenW-u*2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*7/2+u*11/32,
                },
                {
                        screenW-u*2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*2+u*11/32,
                },
                {
                        screenW-u*2+u*11/32, screenW-u*2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*7/2+u*11/32,
                },
                {
                        screenW-u*7/2+u*11/32, screenW-u*2+u*11/32, screenW-u*2+u*11/32, screenW-u*7/2+u*11/32,
                },
                {
                        screenW-u*2+u*11/32, screenW-u*2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*7/2+u*11/32,
                },
                {
                        screenW-u*7/2+u*11/32, screenW-u*7/2+u*11/32, screenW-u*2+u*11/32, screenW-u*2+u*11/32,
                }
        };
        // Same grid as relativeCommandButtonPosX, with the two rows screenH-2u+11u/32 and
        // screenH-7u/2+11u/32. For wait at direction 1 the pair is the left column and bottom row,
        // the quadrant touch maps to B_WAIT for that direction.
        relativeCommandButtonPosY = new int[][] {
                {
                        screenH-u*2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*2+u*11/32,
                },
                {
                        screenH-u*2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*2+u*11/32,
                },
                {
                        screenH-u*7/2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*2+u*11/32, screenH-u*2+u*11/32,
                },
                {
                        screenH-u*2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*2+u*11/32,
                },
                {
                        screenH-u*2+u*11/32, screenH-u*2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*7/2+u*11/32,
                },
                {
                        screenH-u*2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*7/2+u*11/32, screenH-u*2+u*11/32,
                },
                {
                        screenH-u*7/2+u*11/32, screenH-u*2+u*11/32, screenH-u*2+u*11/32, screenH-u*7/2+u*11/32,
                },
        };
        // energy cost per command
        commandCosts = new int[]{
            6,
            4,
            2,
            2,
            2,
            6,
            1,
        };
        
        bmpButtonSettings = makeBitmap(R.drawable.button_game_settings);
        bmpButtonRestartSmall = makeBitmap(R.drawable.button_game_restart);
        bmpButtonInfo = makeBitmap(R.drawable.button_game_info);
        bmpButtonCamera = makeBitmap(R.drawable.button_game_camera);
        bmpButtonControl = makeBitmap(R.drawable.button_game_control);

        bmpButtonRestart = makeBitmap(R.drawable.button_restart);
        bmpButtonGiveUp = makeBitmap(R.drawable.button_giveup);
        bmpButtonOK = makeBitmap(R.drawable.button_editor_ok);
        bmpButtonCancel = makeBitmap(R.drawable.button_editor_cancel);
        bmpButtonUpgrade = makeBitmap(R.drawable.button_upgrade);

        bmpRatingStar = new Bitmap[] {
                makeBitmap(R.drawable.rating_star_0),
                makeBitmap(R.drawable.rating_star_4),
        };
        bmpRatingTriangle = new Bitmap[] {
                makeBitmap(R.drawable.rating_triangle_0),
                makeBitmap(R.drawable.rating_triangle_4),
        };
        
        // Top bar: camera at the left edge with control 3u/2 to its right, settings at the right
        // edge with info 3u/2 to its left, all at y = -u/4.
        buttonSettings = new Button(bmpButtonSettings, screenW-u*7/4, -u/4);
        buttonInfo = new Button(bmpButtonInfo, screenW-u*7/4-u*3/2, -u/4);
        buttonCamera = new Button(bmpButtonCamera, -u/4, -u/4);
        buttonControl = new Button(bmpButtonControl, -u/4+u*3/2, -u/4);


        // animation step sizes, depending on the screen density

        this.aniDataJumpStepYSizes = new int[3][];
        this.aniDataJumpShadowYSizes = new int[3][];

        // Only low, medium and high densities are matched; each fills the walk and jump tables
        // with steps scaled for that density.
        switch (Screen.screenD) {
        case DisplayMetrics.DENSITY_MEDIUM:
            // walk
            aniDataMoveStepXSizes = new int[]{1,2,3,4,5,5,5,5,4,3,2,1};
            aniDataWalkStepYSizes = new int[]{0,1,2,2,2,3,3,2,2,2,1,0};
            // jump
            this.aniDataJumpStepYSizes[ 0 ] = new int[]{-1,-2,-2, 2, 4, 4, 6, 8, 7, 5, 3, 1};
            this.aniDataJumpStepYSizes[ 1 ] = new int[]{-1,-2,-2,-3,-4, 4, 6, 7, 6, 4, 3, 2};
            this.aniDataJumpStepYSizes[ 2 ] = new int[]{-1,-2,-3,-3,-4,-4,-5, 8, 7, 6, 4, 2};
            this.aniDataJumpShadowYSizes[ 0 ] = new int[]{1,2,2,3,4,5,6,4,3,2,2,1};
            // Row 1, a jump between fields of equal height, shares the walking table.
            this.aniDataJumpShadowYSizes[ 1 ] = aniDataWalkStepYSizes;
            this.aniDataJumpShadowYSizes[ 2 ] = new int[]{0,0,0,1,1,1,1,1,0,0,0,0};
            break;
        case DisplayMetrics.DENSITY_LOW:
            // walk
            aniDataMoveStepXSizes = new int[]{1,2,3,3,3,4,4,3,3,3,2,1};
            aniDataWalkStepYSizes = new int[]{1,1,2,1,2,2,2,1,2,1,1,0};
            // jump
            this.aniDataJumpStepYSizes[ 0 ] = new int[]{0,-1,-2, 2, 2, 4, 5, 6, 5, 4, 2, 1};
            this.aniDataJumpStepYSizes[ 1 ] = new int[]{0,-1,-2,-2,-2, 4, 4, 5, 4, 3, 2, 1};
            this.aniDataJumpStepYSizes[ 2 ] = new int[]{0,-1,-1,-2,-2,-2,-3, 5, 4, 3, 2, 1};
            this.aniDataJumpShadowYSizes[ 0 ] = new int[]{0,1,1,2,4,6,6,4,2,1,1,0};
            this.aniDataJumpShadowYSizes[ 1 ] = aniDataWalkStepYSizes;
            this.aniDataJumpShadowYSizes[ 2 ] = new int[]{0,0,0,1,0,1,1,0,1,0,0,0};
            break;
        case DisplayMetrics.DENSITY_HIGH:
            // walk
            aniDataMoveStepXSizes = new int[]{2,4,6,6,6,8,8,6,6,6,4,2};
            aniDataWalkStepYSizes = new int[]{1,2,3,3,3,4,4,3,3,3,2,1};
            // jump
            this.aniDataJumpStepYSizes[ 0 ] = new int[]{-1,-2,-3, 3, 5, 8, 10, 12, 10, 8, 4, 2};
            this.aniDataJumpStepYSizes[ 1 ] = new int[]{-1,-2,-3,-4,-5, 7, 9, 11, 8, 6, 4, 2};
            this.aniDataJumpStepYSizes[ 2 ] = new int[]{-1,-2,-3,-3,-4,-4,-5, 10, 8, 6, 4, 2};
            this.aniDataJumpShadowYSizes[ 0 ] = new int[]{1,2,3,3,8,11,11,8,3,3,2,1};
            this.aniDataJumpShadowYSizes[ 1 ] = aniDataWalkStepYSizes;
            this.aniDataJumpShadowYSizes[ 2 ] = new int[]{0,0,1,1,1,1,1,1,1,1,0,0};
            break;
        }
        // The arrow rises in doubling steps to 63 pixels and falls back to 1; update advances one
        // entry per tick and wraps after 22 entries.
        aniGoalFrames = new int[]{0,1,2,4,8,16,32,48,56,60,62,63,62,60,56,48,32,16,8,4,2,1};


        touchInFieldView = false;
        touchFieldX = -1;
        touchFieldY = -1;
        energyPaint = new Paint();

        // hDeltaSmall is a quarter of hDelta (3u/32 against 3u/8), so four platform frames add up
        // to one height level; for u = 64 that is 6 pixels per frame and 24 per level.
        hDelta = u*3/8;
        hDeltaSmall = u*3/32;

        robotExploded = false;
        robotShutdown = false;
        robotInGoal = false;
        robotAffectedByAbsorber = false;
        empExploded = false;
        
        empQuakeAniFrame = 0;
        // Both tables must keep the same length, since update indexes both by empQuakeAniFrame and
        // stops at empQuakeAniX.length.
        empQuakeAniX = new int[]{
            6, -6, 8, -10, 12,7, -4, 3,-4, -6,2, -3,-3, -2
        };
        empQuakeAniY = new int[]{
            -6, 6, -8,   6, 4,-7, 12,-3, 4, 8,-7,  4,-11, -2
        };

        aniMoveOffsetX = 0;
        aniMoveOffsetY = 0;
        aniShadowOffsetY = 0;

        robotAni = ANI_ROBOT_NONE;
        robotFrame = 0;

        aniRobotCurrentFrameIndex = 0;

        robotInDeactivatingTele = false;

        buttonsEnabled = true;
        pressedButton = -1;
        infoBlinking = true;

        // Submenu 0 holds give up and restart, 1 cancel and OK for the rating, 2 OK and upgrade
        // for the tutorial; touch reads buttons[0] and buttons[1] in that order. Each button's y
        // is the bottom of a window 4u, 5u or 7u high centred on screen, minus 2u, the same
        // numbers as each submenu's second argument.
        submenus = new Submenu[] {
            new Submenu(7, 4,
                new Button[]{
                    new Button(bmpButtonGiveUp, screenW/2-u+u*2, (screenH-4*u)/2+4*u-2*u),
                    new Button(bmpButtonRestart, screenW/2-u-u*2, (screenH-4*u)/2+4*u-2*u)
                }
            ),
            new Submenu(7, 5,
                new Button[]{
                    new Button(bmpButtonCancel, screenW/2-u+u*5/3, (screenH-5*u)/2+5*u-2*u),
                    new Button(bmpButtonOK, screenW/2-u-u*5/3, (screenH-5*u)/2+5*u-2*u)
                }
            ),
            new Submenu(10, 7,
                new Button[]{
                    new Button(bmpButtonOK, (screenW-u*10)/2+10*u-2*u, (screenH-u*7)/2+u*7-2*u),
                    new Button(bmpButtonUpgrade, (screenW-u*10)/2, (screenH-u*7)/2+u*7-2*u)
                }
            )
        };

        // The row index is the rating, 0 to 3, and each row lights the first that many symbols.
        ratingSymbolsOrder = new int[][] {
            new int[]{0,0,0},
            new int[]{1,0,0},
            new int[]{1,1,0},
            new int[]{1,1,1}
        };
        // Centred on screen; draw slides it in with winAni.
        buttonWin = new Button(bmpButtonOK, screenW/2-u, screenH/2-u);

        goalAniFrameIndex = 0;
        goalAniOffsetY = 0;

        this.init(initData);
    }

	
	/**
	 * Finds the single context command for the field the robot faces and stores it in
	 * currentCommandButton. It starts from -1, decides whether the robot may move there (heights,
	 * the object on the target, and a door or acryl under the robot), turns that into B_JUMP or
	 * B_FORWARD, and then lets a powered switch and then a live mine override it, so later tests
	 * win. Nothing is offered when the facing field is off the level or the robot stands on a
	 * powered magnet.
	 */
	private void adjustCommandButtons() {
		
		int tempX, tempY;
		currentCommandButton = -1;
		
		// Facing field: direction 0 adds 1 to y, 1 subtracts 1 from x, 2 subtracts 1 from y and 3
		// adds 1 to x.
		switch (robotDirection) {
		case 0: tempX = robotX; tempY = robotY+1; break;
		case 1: tempX = robotX-1; tempY = robotY; break;
		case 2: tempX = robotX; tempY = robotY-1; break;
		default: tempX = robotX+1; tempY = robotY; break;
		}
		
		/* Is there a next field? */
		if (tempX >= 0 &&
			tempX < levelSizeX &&
			tempY >= 0 &&
			tempY < levelSizeY) {	// Yes
			
			/* The move button is active */
			boolean move = false;
			
			/* Test if the height allows a movement */
			if (field[tempX][tempY].newHeight >= field[robotX][robotY].newHeight-1 &&
				field[tempX][tempY].newHeight <= field[robotX][robotY].newHeight+1 &&
				field[tempX][tempY].newHeight != 3 ) {	// The level may not drop more than 1 level and not be over the wall
				
				/* Test the object on the next field */
				if (field[tempX][tempY].object == FieldGame.NONE ||
					field[tempX][tempY].object == FieldGame.TELE ||
					field[tempX][tempY].object == FieldGame.CHARGE ||
					field[tempX][tempY].object == FieldGame.MINE ||
					field[tempX][tempY].object == FieldGame.MAGNET ||
					field[tempX][tempY].object == FieldGame.SHIELD) {
					
					// Moving needs a target newHeight within one level of the robot's and not 3,
					// so from height 1 targets at 0, 1 and 2 qualify. These objects never block;
					// doors and acryl depend on orientation and power below, and every other
					// object blocks.
					move = true;
					
				} else if (field[tempX][tempY].object == FieldGame.DOOR) {	// T-Junction
					
					// A powered door lower than the robot is entered from any side; at the same or
					// a higher level its direction must fit, 0 allowing travel in directions 1 and
					// 3 and 1 allowing 0 and 2.
					if (field[tempX][tempY].newHeight < field[robotX][robotY].newHeight &&		// Down to a lower level
						field[tempX][tempY].newPower == 1) {
						
						move = true;
					
					} else if (field[tempX][tempY].direction == 0 &&			// Left/Right is enabled
							   field[tempX][tempY].newPower == 1 &&
							   (robotDirection == 1 || robotDirection == 3) ) {
						
						move = true;
						
					} else if (field[tempX][tempY].direction == 1 &&			// Up/Down is enabled
							   field[tempX][tempY].newPower == 1 &&
							   (robotDirection == 0 || robotDirection == 2) ) {
							
						move = true;
					}
					
				} else if (field[tempX][tempY].object == FieldGame.ACRYL) {	// Abyss
					
					// Acryl follows the door rules with power reversed: it is passable only while
					// its power is 0.
					if (field[tempX][tempY].newHeight < field[robotX][robotY].newHeight &&		// Down to a lower level
						field[tempX][tempY].newPower == 0) {
						
						move = true;
					
					} else if (field[tempX][tempY].direction == 0 &&			// Left/Right is enabled
							   field[tempX][tempY].newPower == 0 &&
							   (robotDirection == 1 || robotDirection == 3) ) {
						
						move = true;
						
					} else if (field[tempX][tempY].direction == 1 &&			// Up/Down is enabled
							   field[tempX][tempY].newPower == 0 &&
							   (robotDirection == 0 || robotDirection == 2) ) {
						
						move = true;
					}
					
				}
				
				/* Test if the actual field has some obstacles */
				if (field[robotX][robotY].object == FieldGame.DOOR) {	// T-Junction
					
					// Standing on a powered door also limits leaving: direction 0 blocks moves in
					// directions 0 and 2 and direction 1 blocks 1 and 3, so the robot leaves along
					// the axis it could enter by.
					if (field[robotX][robotY].direction == 0 &&			// Left/Right is enabled
							field[robotX][robotY].newPower == 1 &&
							(robotDirection == 0 || robotDirection == 2) ) {
						
						move = false;
						
					} 
					
					if (field[robotX][robotY].direction == 1 &&			// Up/Down is enabled
							field[robotX][robotY].newPower == 1 &&
							(robotDirection == 1 || robotDirection == 3) ) {
						
						move = false;
					}
					
				} else if (field[robotX][robotY].object == FieldGame.ACRYL) {	// Abyss
					
					// Unpowered acryl under the robot limits leaving in the same way.
					if (field[robotX][robotY].direction == 0 &&			// Left/Right is enabled
							field[robotX][robotY].newPower == 0 &&
							(robotDirection == 0 || robotDirection == 2) ) {
						
						move = false;
						
					} 
					
					if (field[robotX][robotY].direction == 1 &&			// Up/Down is enabled
							field[robotX][robotY].newPower == 0 &&
							(robotDirection == 1 || robotDirection == 3) ) {
						
						move = false;
					}
				}
			}
			
			/* Adjust the current command button according to the move permission */
			if (move &&
				((field[robotX][robotY].object != FieldGame.MAGNET) ||
				 (field[robotX][robotY].newPower != 1))) {
				
				// Moving to a field at a different height is a jump and at the same height a
				// forward step: from height 1, a target at 2 gives B_JUMP and one at 1 gives
				// B_FORWARD. A powered magnet under the robot withholds both.
				currentCommandButton = B_JUMP;
				
				if (field[tempX][tempY].newHeight == field[robotX][robotY].newHeight)
					currentCommandButton = B_FORWARD;
			}
			
			/* Pick up button is active */
			if (field[tempX][tempY].object == FieldGame.SWITCH &&
				field[tempX][tempY].newPower == 1 &&
				field[tempX][tempY].newHeight == field[robotX][robotY].newHeight &&
				 ((field[robotX][robotY].object != FieldGame.MAGNET) ||
				  (field[robotX][robotY].newPower != 1)) ) {
				
				// A powered switch at the same height in front replaces the move result; a switch
				// field never allows moving, so this only ever replaces -1.
				currentCommandButton = B_SWITCH;
			}
			
			/* Robot statue button is active */
			if (field[tempX][tempY].object == FieldGame.MINE &&
				field[tempX][tempY].newPower == 1 &&
				field[tempX][tempY].direction == 0 &&
				field[tempX][tempY].newHeight == field[robotX][robotY].newHeight &&
				((field[robotX][robotY].object != FieldGame.MAGNET) ||
				 ( field[robotX][robotY].newPower != 1 ))) {
				
				// A powered mine with direction 0 at the same height is tested last, so it
				// replaces the B_FORWARD its passable field produced above.
				currentCommandButton = B_TRAP;
			}
	
		}
	}

	
	/**
	 * Loads level data when asked and resets all per-attempt state. Only CHANGE_CATCH_LEVEL_DATA
	 * rebuilds field, the robot, the goal and lasers from LevelData; any other value keeps them
	 * and runs only the resets. Later steps depend on order: beams are traced before the robot is
	 * tested against them, and centerLevelView sets the limits centerCamera clamps to.
	 */
	@Override
	public void init(int data) {
		
		// Recreated empty on every call, so only the CHANGE_CATCH_LEVEL_DATA branch refills it
		// with laser positions.
		lasers = new ArrayList<int[]>();

		prefs = Energy.activity.getPreferences(Context.MODE_PRIVATE);
		
		switch (data) {
		case CHANGE_CATCH_LEVEL_DATA:
			
			levelName = LevelData.levelName; 	
			levelSizeX = LevelData.levelSizeX;
			levelSizeY = LevelData.levelSizeY;
			
			// Each cell becomes a new FieldGame built from the LevelData cell; update still reads
			// LevelData cells to reset timers and compare attributes.
			field = new FieldGame[levelSizeX][levelSizeY];
			
			/* Read all level information */	
			for (int y = 0; y < levelSizeY; y++) {
				for (int x = 0; x < levelSizeX; x++) {
			
					/* Read the properties */
					field[x][y] = new FieldGame(x, y, 
										  LevelData.field[x][y].height,
										  LevelData.field[x][y].object,
										  LevelData.field[x][y].power,
										  LevelData.field[x][y].direction,
										  LevelData.field[x][y].attribute,
										  LevelData.field[x][y].relatedFields);
					
					// Laser positions are collected while loading, for calculateLaserCourses.
					if (field[x][y].object == FieldGame.LASER) { 
						lasers.add(new int[] {x, y});
					}
							
				} 	// For every column
			}	// For every row
			
			goalX = LevelData.goalX;
			goalY = LevelData.goalY;
			
			robotX = LevelData.robotX;
			robotY = LevelData.robotY;
			
			robotEnergy = LevelData.robotEnergy;
			robotDirection = LevelData.robotDirection;
			
			break;
		}
		
		/* Reset the parameter */		
		robotAni = ANI_ROBOT_NONE;
		aniRobotCurrentFrameIndex = 0;
		robotFrame = 0;		
		robotExploded = false;
		robotShutdown = false;
		robotAffectedByAbsorber = false;
		robotInGoal = false;
		robotInDeactivatingTele = false;
		empExploded = false;
		empQuakeAniFrame = 0;
		changeHeightForCamera = false;		
		markedFieldX = -1;
		markedFieldY = -1;
		
		fieldMarkPaint.setColor(0xFF000080);
		fieldMarkPaint.setStrokeWidth(u/24f);
		
		// FieldGame's static scr is pointed at this screen before the beam trace and any drawing.
		FieldGame.scr = this;
		
		// Traced here so the laser test below and the first draw see current beams.
		calculateLaserCourses();

		/* If the robot is currently under the laser */
		for (int z = 0; z < 3; z++) {
			for (int dir = 0; dir < 4; dir++) {
			
				// The robot spans its own height slot and the one above it. Any beam there whose
				// offset differs from its width starts the explosion.
				if (field[robotX][robotY].laserDir[1][z][dir] &&
					(z == field[robotX][robotY].height || z == field[robotX][robotY].height + 1) &&
					field[robotX][robotY].laserOffset[1][z][dir] != field[robotX][robotY].laserWidth[1][z][dir]) {
				
					// The explosion then plays from the first update tick.
					robotAni = ANI_ROBOT_EXPLODE;
				}
			}
		}
		
		/* Reset the influenced robot statues in the range of every powered detector */
		for (FieldGame[] row : field) {
			for (FieldGame fieldProperty : row) {
				// A powered detector sets every mine with direction 1 within two fields in x and y
				// back to direction 0 with attribute 1.
				if (fieldProperty.object == FieldGame.DETECTOR &&
					fieldProperty.power == 1) {
				
					for (int y = -2; y <= 2; y++) {
						for (int x = -2; x <= 2; x++) {
						
							if ((fieldProperty.indexX+x) >= 0 &&
								(fieldProperty.indexX+x) < levelSizeX &&
								(fieldProperty.indexY+y) >= 0 &&
								(fieldProperty.indexY+y) < levelSizeY &&
								field[fieldProperty.indexX+x][fieldProperty.indexY+y].object == FieldGame.MINE &&
								field[fieldProperty.indexX+x][fieldProperty.indexY+y].direction == 1) {	// Influenced statue
								
								field[fieldProperty.indexX+x][fieldProperty.indexY+y].direction = 0;
								field[fieldProperty.indexX+x][fieldProperty.indexY+y].attribute = 1;
							}	
						}
					}
				}
			}
		}
	
		/* Test if the robot is in the range of a powered absorber */
		for (int y = -2; y <= 2; y++) {
			for (int x = -2; x <= 2; x++) {
				// For a robot at (3, 3) this tests x and y from 1 to 5, skipping cells off the
				// level.
				if ((robotX+x) >= 0 && (robotX+x) < levelSizeX &&
					(robotY+y) >= 0 && (robotY+y) < levelSizeY &&
					field[robotX+x][robotY+y].object == FieldGame.ABSORBER && field[robotX+x][robotY+y].power == 1) {
						
					robotAffectedByAbsorber = true;
				}	
			}
		}	
		
		currentRound = 0;
		// The context command is worked out only after the robot's position and direction are
		// known.
		adjustCommandButtons();	
		
		adjustEnergyPaint();
		
		/* Center level */
		centerLevelView();
		
		/* Buttons */
		buttonsEnabled = true;
		
		/* Menu */
		aniSubmenu = 0;
		submenuID = -1;
		openRatingSubmenu = false;
		
		// The win button and the restart icon on buttonSettings are set when the goal is reached,
		// so both are undone here.
		buttonWin.enabled = false;
		
		buttonSettings.bmp = bmpButtonSettings;
		buttonSettings.activated = false;
		
		// Camera follow and relative control persist across levels in the preferences.
		buttonCamera.activated = prefs.getBoolean("%camera", false);
		buttonControl.activated = prefs.getBoolean("%relativeControl", false);
	
		
		/* Center camera */
		centerCamera();
		
		/* Tutorial */
		
		promotionText = null;
		
		// Only campaign levels 0..14 reached from LEVELS have a tutorial. Level n loads
		// tutorial_level(n+1).
		if (lastScreenID == LEVELS &&
			campaignLevelID <= 14 ) {
			switch (campaignLevelID) {
			case 0: tutorialText = resources.getStringArray(R.array.tutorial_level01); break;
			case 1: tutorialText = resources.getStringArray(R.array.tutorial_level02); break;
			case 2: tutorialText = resources.getStringArray(R.array.tutorial_level03); break;
			case 3: tutorialText = resources.getStringArray(R.array.tutorial_level04); break;
			case 4: tutorialText = resources.getStringArray(R.array.tutorial_level05); break;
			case 5: tutorialText = resources.getStringArray(R.array.tutorial_level06); break;
			case 6: tutorialText = resources.getStringArray(R.array.tutorial_level07);
					promotionText = resources.getStringArray(R.array.tutorial_level07_promotion);break;
			case 7: tutorialText = resources.getStringArray(R.array.tutorial_level08); break;
			case 8: tutorialText = resources.getStringArray(R.array.tutorial_level09); break;
			case 9: tutorialText = resources.getStringArray(R.array.tutorial_level10); break;
			case 10: tutorialText = resources.getStringArray(R.array.tutorial_level11); break;
			case 11: tutorialText = resources.getStringArray(R.array.tutorial_level12); break;
			case 12: tutorialText = resources.getStringArray(R.array.tutorial_level13); break;
			case 13: tutorialText = resources.getStringArray(R.array.tutorial_level14); break;
			case 14: tutorialText = resources.getStringArray(R.array.tutorial_level15); break;
			}
			
			/* Stop blinking if the level is not the current level */
			if (campaignLevelID != prefs.getInt("%progress", 0) ) infoBlinking = false;
			
			infoBlinkingCounter = 0;
			
		} else {
			
			// Outside the first fifteen campaign levels there is no tutorial, so info is disabled
			// and never blinks.
			buttonInfo.enabled = false;
			tutorialText = null;
			infoBlinking = false;
		}
		
		winAni = 0;

		startNetworkConnection = -1;
		
		// Per-level preference values for server levels move 0 to 1 here, 1 to 3 or 2 to 4 on
		// reaching the goal, and 1 to 2 or 3 to 4 after a successful rating; the rating submenu is
		// offered only at 1 or 3.
		if (levelFromServer) {
			if (prefs.getInt(levelName, 0) == 0) {
				SharedPreferences.Editor tempEditor = prefs.edit();
				tempEditor.putInt(levelName, 1);
				tempEditor.commit();
			}
		}
	}

	
	
	
	
	/**
	 * Ensures that the whole level field is centred in the screen 
	 */
	private void centerLevelView() {
	
	
		
		/* Calculate limits for the origin of the view */
		
		if ((levelSizeX + levelSizeY) * u <= screenW-u) {
			
			// When the level's width (levelSizeX + levelSizeY) * u fits in screenW - u, both
			// horizontal limits are the origin that centres it; for 5 by 5 fields, u = 40 and
			// screenW = 800 that is (800 - 400) / 2 + 200 = 400.
			originLeftLimit = (screenW-(levelSizeX + levelSizeY) * u) / 2 + levelSizeX * u;			
			originRightLimit = originLeftLimit;
			
		} else {
			// Otherwise the origin may range so that either side of the level can be brought on
			// screen with u/2 to spare.
			originLeftLimit = screenW - levelSizeY*u - u/2;
			originRightLimit = levelSizeX*u + u/2;
		}
		
		// Both cases then allow 3u of extra pan each way, 280 to 520 in the example above.
		originLeftLimit -= u*3;
		originRightLimit += u*3;
		
		if ((levelSizeX + levelSizeY) * u/2 <= screenH-u*5/2) {
			
			// A level whose height (levelSizeX + levelSizeY) * u/2 fits under screenH - 5u/2 but
			// not under screenH - 4u is pinned 2u from the top.
			if ((levelSizeX + levelSizeY) * u/2 >= screenH - u*4) {
				originTopLimit = u*2;
				originBottomLimit = originTopLimit;
			} else {
				// A smaller level is centred vertically: with ten fields in total, u = 40 and
				// screenH = 480 its height is 200, giving (480 - 200) / 2 = 140.
				originTopLimit = (screenH-(levelSizeX + levelSizeY) * u/2)/2;
				originBottomLimit = originTopLimit;
			}
			
		} else {
			// A taller level may scroll between showing its bottom with u/2 to spare and its top
			// 2u down.
			originTopLimit = -(levelSizeX + levelSizeY) * u/2 + screenH - u/2;
			originBottomLimit = u*2;
		}
		
		// Vertical panning gets 2u extra each way, 100 to 180 in the example above, and the origin
		// starts halfway between each pair of limits.
		originTopLimit -= u*2;
		originBottomLimit += u*2;
		
		
		/* Set the current origin */
		originX = (originLeftLimit + originRightLimit)/2;
		originY = (originTopLimit + originBottomLimit)/2;
		
		
	}

	
	
	
	/**
	 * Moves the origin so the robot, with its animation offset, sits at screenW/2 and screenH/3,
	 * then clamps to the limits from centerLevelView. While the robot's field changes height its
	 * platform frame is included, so the view follows the platform. For robotX = 2, robotY = 1, u
	 * = 40 and screenW = 800 with no offset, originX is 400 + 80 - 40 = 440 before clamping.
	 */
	public void centerCamera() {
		
		originX = screenW/2 + robotX*u - aniMoveOffsetX - robotY*u;
		originY = screenH/3 - (robotX*u/2 + robotY*u/2) - aniMoveOffsetY + field[robotX][robotY].height*hDelta + (field[robotX][robotY].changeHeight ? field[robotX][robotY].framePlatform*hDeltaSmall : 0);
		
		if (originX < originLeftLimit) originX = originLeftLimit;
		else if (originX > originRightLimit) originX = originRightLimit;
		
		if (originY < originTopLimit) originY = originTopLimit;
		else if (originY > originBottomLimit) originY = originBottomLimit;
		
	}

	
	
	/**
	 * Fades the bar from green at 100 through yellow at 50 to red at 0, with alpha 192: at 75 the
	 * red part is 25 * 255 / 50 = 127 with full green, and at 25 the green part is 127 with full
	 * red.
	 */
	public void adjustEnergyPaint() {
		if (robotEnergy >= 50)
			energyPaint.setColor(Color.argb(192, (100-robotEnergy)*255/50, 255, 0));
		else
			energyPaint.setColor(Color.argb(192, 255, robotEnergy*255/50, 0));
	}

	/**
	 * Runs once per tick and advances, in order, the submenu slide, the win slide, blinking, a
	 * pending rating request, long-press marking, the EMP shake, the beam paint and the goal
	 * arrow, then the robot action. An action plays one aniDataFrames entry per tick; two frames
	 * before its end the round ends and its effects are applied, and once the frames run out the
	 * new position is checked for teleporters, mines, beams, goal, absorbers, chargers and empty
	 * energy.
	 */
	@Override
	public void update() {
		// submenu slide animation
		if (aniSubmenu != 0) {
			if (aniSubmenuIn) {
				// Sliding in shrinks the offset by 2/5 per tick: from -480 it goes -192, -76, -30,
				// -12, -4, -1 and then snaps to 0.
				aniSubmenu = aniSubmenu * 2 / 5;
				if (aniSubmenu >= -1) {
					aniSubmenu = 0;
					openRatingSubmenu = false;
					touchEnabled = true;
				}
			} else {
				// Sliding out starts at -1 and grows by 5/2 per tick (-2, -5, -12, -30, -75 and so
				// on) until it passes -screenH.
				aniSubmenu = aniSubmenu * 5 / 2;
				if (aniSubmenu <= -screenH) {
					if (openRatingSubmenu) {
						// The offset is still off screen, so the rating submenu slides in from
						// there on the following ticks.
						submenuID = 1;
						aniSubmenuIn = true;
					} else {
						aniSubmenu = 0;
						submenuID = -1;
						touchEnabled = true;
					}
				}
			}
		}

		// win animation
		if (winAni != 0) {
			// From screenW = 800 this gives 266, 88, 29, 9, 3, 1 and then 0, which re-enables
			// touch.
			winAni /= 3;
			if (winAni <= 1) {
				winAni = 0;
				touchEnabled = true;
			}
		}

		// info blinking (for shutdown / exploded)
		if (infoBlinking || robotExploded || robotShutdown) {
			// The counter runs from 6 down to -11 and jumps back to 6, so draw highlights on 11 of
			// every 18 ticks.
			infoBlinkingCounter--;
			if (infoBlinkingCounter <= -12) {
				infoBlinkingCounter = 6;
			}
		}

		// network action with progress dialog
		if (startNetworkConnection != -1) {
			Message msg = Energy.msgHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("action", 3);
			// The dialog is opened before rateLevel runs and closed after it whatever the result.
			// The closing message takes a copy of the bundle, so it also carries action 3 and
			// this one keeps createDialog true until the handler takes it.
			bundle.putBoolean("createDialog", true);
			msg.setData(bundle);
			Energy.msgHandler.sendMessage(msg);
			// rateLevel runs inside this call, so update does not return until the exchange ends
			// or fails.
			switch (startNetworkConnection) {
				case 0:
					if (rateLevel()) {
						if (lastScreenID == EDITOR) {
							Panel.changeScreen(EDITOR, CHANGE_CATCH_LEVEL_DATA);
							break;
						}
						if (lastScreenID == CUSTOM) {
							Panel.changeScreen(CUSTOM, CHANGE_NO_INIT);
						}
					}
					break;
				default:
					break;
			}
			// Cleared before the closing message, so a request runs once even when it fails.
			startNetworkConnection = -1;
			msg = Energy.msgHandler.obtainMessage();
			bundle = new Bundle(bundle);
			bundle.putBoolean("createDialog", false);
			msg.setData(bundle);
			Energy.msgHandler.sendMessage(msg);
		}

		// long press marks / unmarks a field
		if (touchFieldX != -1 && System.currentTimeMillis() - touchPressTime >= 400L) {
			// Fires once per press after 400 ms unless the finger moved or lifted, both of which
			// set touchFieldX to -1. A long press on the marked field clears the mark, one on a
			// switch or teleporter moves the mark there, and any other field leaves it unchanged.
			if (markedFieldX == touchFieldX && markedFieldY == touchFieldY) {
				markedFieldX = -1;
				markedFieldY = -1;
			} else if (this.field[touchFieldX][touchFieldY].object == FieldGame.SWITCH
					|| this.field[touchFieldX][touchFieldY].object == FieldGame.TELE) {
				markedFieldX = touchFieldX;
				markedFieldY = touchFieldY;
			}
			touchFieldX = -1;
			touchFieldY = -1;
		}

		// emp quake animation
		if (empExploded) {
			// The shake is added without clamping to the origin limits.
			originX += empQuakeAniX[empQuakeAniFrame];
			originY += empQuakeAniY[empQuakeAniFrame];
			empQuakeAniFrame++;
			if (empQuakeAniFrame >= empQuakeAniX.length) {
				empExploded = false;
			}
		}

		// Alternates 0 and 1 every tick, so beams flicker between two paints.
		FieldGame.laserPaintID = 1 - FieldGame.laserPaintID;

		// goal animation
		goalAniFrameIndex++;
		if (goalAniFrameIndex >= aniGoalFrames.length) {
			goalAniFrameIndex = 0;
		}
		goalAniOffsetY = aniGoalFrames[goalAniFrameIndex];

		// robot animation
		if (robotAni != ANI_ROBOT_NONE) {
			// Each tick while frames remain applies this frame's movement, then sets robotFrame
			// and advances the index.
			if (aniRobotCurrentFrameIndex < aniDataFrames[robotAni].length) {
				if (robotAni != ANI_ROBOT_WALK && robotAni != ANI_ROBOT_JUMP) {
					if (robotAni == ANI_ROBOT_TELE) {
						// The robot moves to the exit at index 3, the fourth and deepest frame of
						// the 0, 1, 2, 3, 3, 2, 1, 0 sequence.
						if (aniRobotCurrentFrameIndex == 3) {
							robotX = toFieldX;
							robotY = toFieldY;
						}
					} else if (robotAni == ANI_ROBOT_SWITCH || robotAni == ANI_ROBOT_TRAP) {
						// Lean toward the target in the facing direction, twice as far in x as in
						// y: for u = 48 that is 4 and 2 pixels per frame, 20 and 10 after five
						// frames.
						int dirX;
						int dirY;
						switch (robotDirection) {
							case 0:
								dirX = u / 12;
								dirY = u / 24;
								break;
							case 1:
								dirX = u / 12;
								dirY = -u / 24;
								break;
							case 2:
								dirX = -u / 12;
								dirY = -u / 24;
								break;
							default:
								dirX = -u / 12;
								dirY = u / 24;
								break;
						}
						// Moves toward the target for the first third of the switch animation, holds,
						// then returns in the last third. With 15 frames it moves out on frames
						// 0-4, back on 10-14, and the sound plays at 7.
						if (aniRobotCurrentFrameIndex < aniDataFrames[ANI_ROBOT_SWITCH].length / 3) {
							aniMoveOffsetX += dirX;
							aniMoveOffsetY += dirY;
						} else if (aniRobotCurrentFrameIndex >= aniDataFrames[ANI_ROBOT_SWITCH].length * 2 / 3) {
							aniMoveOffsetX -= dirX;
							aniMoveOffsetY -= dirY;
						}
						if (aniRobotCurrentFrameIndex == aniDataFrames[ANI_ROBOT_SWITCH].length / 2) {
							sounds[SOUND_SWITCH].start();
						}
						aniShadowOffsetY = aniMoveOffsetY;
					}
				} else {
					// walking or jumping
					if (robotDirection != 0 && robotDirection != 1) {
						// Directions 2 and 3 move left on screen, 0 and 1 right.
						aniMoveOffsetX += -aniDataMoveStepXSizes[aniRobotCurrentFrameIndex];
					} else {
						aniMoveOffsetX += aniDataMoveStepXSizes[aniRobotCurrentFrameIndex];
					}
					switch (robotAni) {
						case ANI_ROBOT_WALK:
							if (robotDirection != 0 && robotDirection != 3) {
								// Directions 1 and 2 move up on screen and 0 and 3 down, so
								// direction 0 heads down-right.
								aniMoveOffsetY += -aniDataWalkStepYSizes[aniRobotCurrentFrameIndex];
							} else {
								aniMoveOffsetY += aniDataWalkStepYSizes[aniRobotCurrentFrameIndex];
							}
							aniShadowOffsetY = aniMoveOffsetY;
							break;
						case ANI_ROBOT_JUMP:
							if (robotDirection != 0 && robotDirection != 3) {
								// Moving up the screen, the row is -toFieldDeltaHeight + 1, read
								// from its last frame with the sign flipped, mirroring the
								// downward jump: a jump up one level in direction 2 reads row 0
								// from entry 11 backwards.
								aniMoveOffsetY += -aniDataJumpStepYSizes[-toFieldDeltaHeight + 1][aniDataJumpStepYSizes[0].length
										- aniRobotCurrentFrameIndex - 1];
								aniShadowOffsetY += -aniDataJumpShadowYSizes[-toFieldDeltaHeight + 1][aniDataJumpStepYSizes[0].length
										- aniRobotCurrentFrameIndex - 1];
								break;
							}
							// Directions 0 and 3 read row toFieldDeltaHeight + 1 forwards.
							aniMoveOffsetY += aniDataJumpStepYSizes[toFieldDeltaHeight + 1][aniRobotCurrentFrameIndex];
							aniShadowOffsetY += aniDataJumpShadowYSizes[toFieldDeltaHeight + 1][aniRobotCurrentFrameIndex];
							break;
						default:
							break;
					}
					// switch robot to the target field during the animation
					if (aniRobotCurrentFrameIndex == 3 && (robotDirection == 0 || robotDirection == 3)) {
						// Down-screen moves take the new field at index 3, up-screen moves at
						// index 8. The offsets shift by one field step the opposite way (u across,
						// u/2 vertically, plus hDelta per level of difference), so the sprite
						// stays where it was drawn.
						robotX = toFieldX;
						robotY = toFieldY;
						aniMoveOffsetX += robotDirection == 0 ? -u : u;
						aniMoveOffsetY += -u / 2 + toFieldDeltaHeight * hDelta;
						if (robotAni == ANI_ROBOT_WALK) {
							aniShadowOffsetY = aniMoveOffsetY;
						} else {
							aniShadowOffsetY += -u / 2 + toFieldDeltaHeight * hDelta;
						}
						// Stepping onto a powered shield plays its animation and locks the pad.
						if (this.field[robotX][robotY].object == FieldGame.SHIELD && this.field[robotX][robotY].newPower == 1) {
							this.field[robotX][robotY].animation = FieldGame.ANI_CONTROL_1;
							sounds[SOUND_SHIELD].start();
							this.field[robotX][robotY].frameObject = 0;
							this.field[robotX][robotY].frameObjectIndex = 0;
							buttonsEnabled = false;
						}
					} else if (aniRobotCurrentFrameIndex == 8 && (robotDirection == 1 || robotDirection == 2)) {
						robotX = toFieldX;
						robotY = toFieldY;
						aniMoveOffsetX += robotDirection == 1 ? -u : u;
						aniMoveOffsetY += u / 2 + toFieldDeltaHeight * hDelta;
						if (robotAni == ANI_ROBOT_WALK) {
							aniShadowOffsetY = aniMoveOffsetY;
						} else {
							aniShadowOffsetY += u / 2 + toFieldDeltaHeight * hDelta;
						}
						if (this.field[robotX][robotY].object == FieldGame.SHIELD && this.field[robotX][robotY].newPower == 1) {
							this.field[robotX][robotY].animation = FieldGame.ANI_CONTROL_1;
							sounds[SOUND_SHIELD].start();
							this.field[robotX][robotY].frameObject = 0;
							this.field[robotX][robotY].frameObjectIndex = 0;
							buttonsEnabled = false;
						}
					}
				}
				robotFrame = aniDataFrames[robotAni][aniRobotCurrentFrameIndex];
				aniRobotCurrentFrameIndex++;
				// With camera follow on, the view tracks the robot every frame unless it has shut
				// down or exploded.
				if (buttonCamera.activated && !robotShutdown && !robotExploded) {
					centerCamera();
				}

				// end of a round
				if (robotAni != ANI_ROBOT_TELE && robotAni != ANI_ROBOT_EXPLODE && robotAni != ANI_ROBOT_SHUTDOWN
						&& aniRobotCurrentFrameIndex == aniDataFrames[robotAni].length - 2) {
					// Fires once per action, at the second-to-last frame after the index advanced;
					// teleports, explosions and shutdowns never end a round.
					currentRound++;
					if (robotAni == ANI_ROBOT_SWITCH) {
						// The switch's own direction chooses its effect on its related fields: 0
						// toggles power and 1 moves platforms.
						switch (this.field[toFieldX][toFieldY].direction) {
							case 0:
								// toggle power of related fields
								for (int[] element : this.field[toFieldX][toFieldY].relatedFields) {
									switch (this.field[element[0]][element[1]].object) {
										case FieldGame.SWITCH:
										case FieldGame.TELE:
										case FieldGame.CHARGE:
										case FieldGame.LASER:
										case FieldGame.MINE:
										case FieldGame.ABSORBER:
										case FieldGame.DETECTOR:
										case FieldGame.SHIELD:
											// A laser only toggles when untimed (attribute 10).
											// Switching off lowers only newPower, and power stays
											// 1 here.
											if (this.field[element[0]][element[1]].object == FieldGame.LASER
													&& this.field[element[0]][element[1]].attribute != 10) {
												continue;
											}
											if (this.field[element[0]][element[1]].power == 0) {
												this.field[element[0]][element[1]].power = 1;
												this.field[element[0]][element[1]].newPower = 1;
												this.field[element[0]][element[1]].animation = FieldGame.ANI_POWER_ON;
												this.field[element[0]][element[1]].frameObjectIndex = 0;
												continue;
											}
											this.field[element[0]][element[1]].newPower = 0;
											this.field[element[0]][element[1]].animation = FieldGame.ANI_POWER_OFF;
											this.field[element[0]][element[1]].frameObjectIndex = 0;
											if (this.field[element[0]][element[1]].object == FieldGame.TELE && robotX == element[0]
													&& robotY == element[1]) {
												// Keeps the robot from teleporting when this switch
												// action ends on a teleporter now being powered off.
												robotInDeactivatingTele = true;
											}
											continue;
										case FieldGame.DOOR:
										case FieldGame.ACRYL:
											// Doors and acryl under the robot keep their state.
											if (element[0] == robotX && element[1] == robotY) {
												continue;
											}
											if (this.field[element[0]][element[1]].power == 0) {
												this.field[element[0]][element[1]].power = 1;
												this.field[element[0]][element[1]].newPower = 1;
												this.field[element[0]][element[1]].animation = FieldGame.ANI_POWER_ON;
												this.field[element[0]][element[1]].frameObjectIndex = 0;
												continue;
											}
											this.field[element[0]][element[1]].newPower = 0;
											this.field[element[0]][element[1]].animation = FieldGame.ANI_POWER_OFF;
											this.field[element[0]][element[1]].frameObjectIndex = 0;
											continue;
										case FieldGame.MIRROR:
											// A mirror only starts its animation here; its
											// direction is not changed in this method.
											this.field[element[0]][element[1]].animation = FieldGame.ANI_CONTROL_1;
											this.field[element[0]][element[1]].frameObjectIndex = 0;
											continue;
										case FieldGame.EMP:
											// An unpowered EMP with a countdown is armed and its
											// count raised by one, because the round loop below
											// decrements every powered EMP in the same pass: armed
											// at 3, it becomes 4 and is back at 3 once this
											// round's countdown has run.
											if (this.field[element[0]][element[1]].power == 0
													&& this.field[element[0]][element[1]].attribute > 0) {
												this.field[element[0]][element[1]].power = 1;
												this.field[element[0]][element[1]].newPower = 1;
												this.field[element[0]][element[1]].animation = FieldGame.ANI_POWER_ON;
												this.field[element[0]][element[1]].frameObjectIndex = 0;
												this.field[element[0]][element[1]].attribute++;
											}
											continue;
										default:
											continue;
									}
								}
								break;
							case 1:
								// change height of related fields
								for (int[] element : this.field[toFieldX][toFieldY].relatedFields) {
									// Raised platforms only get a higher newHeight; lowered ones
									// drop their height at once and start at platform frame 3,
									// three quarters of a level above the new height. Beams are
									// retraced after each related field.
									this.field[element[0]][element[1]].changeHeight = true;
									changeHeightForCamera = true;
									if (this.field[element[0]][element[1]].moveUp) {
										this.field[element[0]][element[1]].newHeight++;
									} else {
										this.field[element[0]][element[1]].height--;
										this.field[element[0]][element[1]].newHeight = this.field[element[0]][element[1]].height;
										this.field[element[0]][element[1]].framePlatform = 3;
									}
									calculateLaserCourses();
								}
								break;
							default:
								break;
						}
					} else if (robotAni == ANI_ROBOT_TRAP) {
						// Trapping sets the mine's attribute to 0 and powers it off.
						this.field[toFieldX][toFieldY].attribute = 0;
						this.field[toFieldX][toFieldY].animation = FieldGame.ANI_POWER_OFF;
						this.field[toFieldX][toFieldY].newPower = 0;
						this.field[toFieldX][toFieldY].frameObjectIndex = 0;
						this.field[toFieldX][toFieldY].frameObject = 0;
					}

					// energy costs (doubled near an active absorber)
					switch (robotAni) {
						case ANI_ROBOT_WALK:
						case ANI_ROBOT_TURN_LEFT:
						case ANI_ROBOT_TURN_RIGHT:
							robotEnergy -= 2;
							if (robotAffectedByAbsorber) {
								robotEnergy -= 2;
							}
							break;
						case ANI_ROBOT_JUMP:
						case ANI_ROBOT_TRAP:
							robotEnergy -= 6;
							if (robotAffectedByAbsorber) {
								robotEnergy -= 6;
							}
							break;
						case ANI_ROBOT_SWITCH:
							robotEnergy -= 4;
							if (robotAffectedByAbsorber) {
								robotEnergy -= 4;
							}
							break;
						case ANI_ROBOT_WAIT:
							robotEnergy--;
							if (robotAffectedByAbsorber) {
								robotEnergy--;
							}
							break;
						default:
							break;
					}
					// Energy never goes below 0; a shutdown is decided only when the action's
					// frames run out.
					if (robotEnergy < 0) {
						robotEnergy = 0;
					}
					adjustEnergyPaint();

					// round based objects
					for (FieldGame[] row : this.field) {
						for (FieldGame f : row) {
							switch (f.object) {
								case FieldGame.LASER:
								case FieldGame.MAGNET:
									// Timed lasers and magnets count rounds in attribute, and 10
									// marks an untimed one. Powered, the value drops by 10 per
									// round while at least 20, then resets to the level value and
									// powers off; unpowered, it drops by 1 while the units digit
									// is above 1, then resets and powers on. Starting powered at
									// 32 it goes 22, 12, then off at 32, 31, then on again at 32.
									if (f.attribute != 10) {
										if (f.power == 1) {
											if (f.attribute >= 20) {
												f.attribute -= 10;
												break;
											}
											f.attribute = LevelData.field[f.indexX][f.indexY].attribute;
											f.power = 0;
											f.newPower = 0;
											f.frameObjectIndex = 0;
											f.frameObject = 0;
											break;
										}
										if (f.attribute % 10 > 1) {
											f.attribute--;
											break;
										}
										f.attribute = LevelData.field[f.indexX][f.indexY].attribute;
										f.power = 1;
										f.newPower = 1;
										f.animation = FieldGame.ANI_POWER_ON;
									}
									break;
								case FieldGame.EMP:
									// emp countdown and explosion
									if (f.power == 1 && f.attribute > 0) {
										f.attribute--;
										if (f.attribute == 0) {
											f.newPower = 0;
											f.animation = FieldGame.ANI_POWER_OFF;
											sounds[SOUND_EMP].start();
											f.frameObject = 0;
											f.frameObjectIndex = 0;
											empExploded = true;
											empQuakeAniFrame = 0;
											// The blast costs 20 energy when the robot is within
											// two fields in x and y, unless it stands on a powered
											// shield.
											if (robotX >= f.indexX - 2 && robotX <= f.indexX + 2
													&& robotY >= f.indexY - 2 && robotY <= f.indexY + 2
													&& (this.field[robotX][robotY].object != FieldGame.SHIELD
													|| this.field[robotX][robotY].newPower != 1)) {
												robotEnergy -= 20;
												if (robotEnergy < 0) {
													robotEnergy = 0;
												}
												adjustEnergyPaint();
											}
											for (int y = -2; y <= 2; y++) {
												for (int x = -2; x <= 2; x++) {
													// The 5x5 blast is clipped to the level and spares
													// other emps and a door under the robot. Magnets
													// and timed lasers only restart their frames.
													if (f.indexX + x >= 0 && f.indexX + x < levelSizeX
															&& f.indexY + y >= 0 && f.indexY + y < levelSizeY
															&& this.field[f.indexX + x][f.indexY + y].newPower == 1
															&& this.field[f.indexX + x][f.indexY + y].object != FieldGame.EMP
															&& (this.field[f.indexX + x][f.indexY + y].object != FieldGame.DOOR
															|| robotX != f.indexX + x || robotY != f.indexY + y)) {
														this.field[f.indexX + x][f.indexY + y].frameObject = 0;
														this.field[f.indexX + x][f.indexY + y].frameObjectIndex = 0;
														// Magnets and timed lasers keep their power; every
														// other powered object in range goes to newPower 0
														// with ANI_POWER_OFF.
														if (this.field[f.indexX + x][f.indexY + y].object != FieldGame.MAGNET
																&& (this.field[f.indexX + x][f.indexY + y].object != FieldGame.LASER
																|| this.field[f.indexX + x][f.indexY + y].attribute
																== 10)) {
															this.field[f.indexX + x][f.indexY + y].animation = FieldGame.ANI_POWER_OFF;
															this.field[f.indexX + x][f.indexY + y].newPower = 0;
														}
													}
												}
											}
										}
									}
									break;
								default:
									break;
							}
						}
					}
					// Beams are retraced once more after every round effect, so the end-of-action
					// checks see them.
					calculateLaserCourses();
				}
			} else if (!robotExploded && !robotShutdown) {
				// robot animation finished
				switch (robotAni) {
					case ANI_ROBOT_WALK:
					case ANI_ROBOT_JUMP:
					case ANI_ROBOT_SWITCH:
					case ANI_ROBOT_TRAP:
						// The offsets are no longer needed once robotX and robotY hold the new
						// field.
						aniMoveOffsetX = 0;
						aniMoveOffsetY = 0;
						aniShadowOffsetY = 0;
						toFieldDeltaHeight = 0;
						break;
					case ANI_ROBOT_TURN_LEFT:
					case ANI_ROBOT_TURN_RIGHT:
						robotDirection = toRobotDirection;
						break;
					case ANI_ROBOT_EXPLODE:
						// robotExploded and robotShutdown stop this branch from running again, and
						// robotAni keeps its value so the last frame stays on screen. The retrace
						// lets a shield the robot occupied stop blocking beams.
						robotExploded = true;
						calculateLaserCourses();
						return;
					case ANI_ROBOT_SHUTDOWN:
						robotShutdown = true;
						return;
					default:
						break;
				}
				aniRobotCurrentFrameIndex = 0;
				robotFrame = 0;
				// Retraced because shields block beams only while the robot stands on them.
				calculateLaserCourses();
				adjustCommandButtons();
				// The magnet sound plays on arrival, except after a wait when the magnet's
				// attribute no longer equals its level value; robotAni 10 is ANI_ROBOT_WAIT.
				if (this.field[robotX][robotY].object == FieldGame.MAGNET && this.field[robotX][robotY].newPower == 1 && (robotAni
						!= 10 || this.field[robotX][robotY].attribute == LevelData.field[robotX][robotY].attribute)) {
					sounds[SOUND_MAGNET].start();
				}
				// Checking ANI_ROBOT_TELE means arriving by teleport on a tele does not teleport
				// again. The tele needs at least one related field as its target.
				if (this.field[robotX][robotY].object == FieldGame.TELE && this.field[robotX][robotY].newPower == 1 && robotAni != ANI_ROBOT_TELE
						&& !robotInDeactivatingTele && this.field[robotX][robotY].relatedFields.size() != 0) {
					robotTele(this.field[robotX][robotY].relatedFields.get(0)[0],
							this.field[robotX][robotY].relatedFields.get(0)[1]);
				} else {
					robotAni = ANI_ROBOT_NONE;
					robotInDeactivatingTele = false;
				}

				// fail block and laser hits (not on a powered protection field)
				if (this.field[robotX][robotY].object != FieldGame.SHIELD || this.field[robotX][robotY].newPower != 1) {
					// A powered mine under the robot explodes it, and direction 2 is stored on the
					// mine field.
					if (this.field[robotX][robotY].object == FieldGame.MINE && this.field[robotX][robotY].newPower == 1) {
						robotAni = ANI_ROBOT_EXPLODE;
						sounds[SOUND_EXPLODE].start();
						this.field[robotX][robotY].direction = 2;
						return;
					}
					for (int h = 0; h < 3; h++) {
						for (int d = 0; d < 4; d++) {
							// The same beam test init uses, against newHeight, and skipped when a
							// teleport has just started so the robot is not hit on the way out.
							if (this.field[robotX][robotY].laserDir[1][h][d] && (h
									== this.field[robotX][robotY].newHeight
									|| h == this.field[robotX][robotY].newHeight + 1) && robotAni != ANI_ROBOT_TELE
									&& this.field[robotX][robotY].laserOffset[1][h][d]
									!= this.field[robotX][robotY].laserWidth[1][h][d]) {
								robotAni = ANI_ROBOT_EXPLODE;
								sounds[SOUND_EXPLODE].start();
								return;
							}
						}
					}
				}

				// goal reached
				if (robotX == goalX && robotY == goalY) {
					sounds[SOUND_WIN].start();
					robotInGoal = true;
					buttonWin.enabled = true;
					winAni = screenW;
					buttonSettings.bmp = bmpButtonRestartSmall;
					touchEnabled = false;
					if (levelFromServer) {
						if (prefs.getInt(levelName, 0) == 1) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(levelName, 3);
							editor.commit();
						} else if (prefs.getInt(levelName, 0) == 2) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(levelName, 4);
							editor.commit();
						}
					} else if (lastScreenID == EDITOR && LevelData.verified == 0) {
						// An editor level counts as verified once it has been played to the goal.
						LevelData.verified = 1;
						LevelData.changeAsterisk = "*";
					} else if (lastScreenID == CUSTOM && LevelData.verified == 0) {
						// An unverified custom level stores 1 under its name.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(levelName, 1);
						editor.commit();
					} else if (lastScreenID == LEVELS && prefs.getInt("%progress", 0) == campaignLevelID
							&& campaignLevelID < 23) {
						// Campaign progress advances only when this is the furthest level reached
						// and campaignLevelID is below 23.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("%progress", campaignLevelID + 1);
						editor.commit();
					}
				}

				// active absorber in range
				robotAffectedByAbsorber = false;
				if (this.field[robotX][robotY].object != FieldGame.SHIELD || this.field[robotX][robotY].newPower != 1) {
					for (int y = -2; y <= 2; y++) {
						for (int x = -2; x <= 2; x++) {
							if (robotX + x >= 0 && robotX + x < levelSizeX && robotY + y >= 0 && robotY + y < levelSizeY
									&& this.field[robotX + x][robotY + y].object == FieldGame.ABSORBER
									&& this.field[robotX + x][robotY + y].power == 1) {
								robotAffectedByAbsorber = true;
							}
						}
					}
				}

				// moveway or shutdown without energy
				if (this.field[robotX][robotY].object == FieldGame.CHARGE && this.field[robotX][robotY].newPower == 1
						&& this.field[robotX][robotY].attribute > 0) {
					// A powered charger with charges left plays its animation, uses one charge and
					// locks the pad; a robot with 0 energy standing on one is therefore not shut
					// down.
					this.field[robotX][robotY].animation = FieldGame.ANI_CONTROL_1;
					sounds[SOUND_CHARGE].start();
					this.field[robotX][robotY].attribute--;
					buttonsEnabled = false;
				} else if (robotEnergy == 0 && robotAni != ANI_ROBOT_TELE) {
					robotAni = ANI_ROBOT_SHUTDOWN;
					sounds[SOUND_SHUTDOWN].start();
					return;
				}
			}
		}
		// While platforms move, the camera keeps following the robot's field until that field
		// stops changing height.
		if (buttonCamera.activated && changeHeightForCamera) {
			centerCamera();
			if (!this.field[robotX][robotY].changeHeight) {
				changeHeightForCamera = false;
			}
		}
	}

	/**
	 * Starts a walk to the given field; update moves the robot there part-way through the frames
	 * and applies the round at the end. Leaving a powered shield plays its second animation, and
	 * the pad stays locked until the action ends.
	 */
	private void robotWalk(int toFieldX, int toFieldY)
	{
		this.toFieldX = toFieldX;
		this.toFieldY = toFieldY;

		aniMoveOffsetX = 0;
		aniMoveOffsetY = 0;

		aniShadowOffsetY = 0;

		robotAni = ANI_ROBOT_WALK;
		
		sounds[SOUND_ACTION].start();
		
		if(robotAffectedByAbsorber)
				sounds[SOUND_ABSORBER].start();
		
		/* Terrain burned? */
		if(field[robotX][robotY].object == FieldGame.SHIELD && field[robotX][robotY].power == 1){
			field[robotX][robotY].animation = FieldGame.ANI_CONTROL_2;
			sounds[SOUND_SHIELD_R].start();
			field[robotX][robotY].frameObject = 0;
			field[robotX][robotY].frameObjectIndex = 0;
		}
		
		buttonsEnabled = false;
	}

	private void robotJump(int toFieldX, int toFieldY)
	{
		this.toFieldX = toFieldX;
		this.toFieldY = toFieldY;

		aniMoveOffsetX = 0;
		aniMoveOffsetY = 0;

		aniShadowOffsetY = 0;

		// The height difference picks the jump table row; from height 1 to 2 it is +1, row 2 for
		// directions 0 and 3.
		toFieldDeltaHeight = field[toFieldX][toFieldY].height - field[robotX][robotY].height;

		robotAni = ANI_ROBOT_JUMP;

		sounds[SOUND_ACTION].start();
		
		if(robotAffectedByAbsorber)
				sounds[SOUND_ABSORBER].start();
		
		/* Terrain burned? */
		if(field[robotX][robotY].object == FieldGame.SHIELD && field[robotX][robotY].power == 1){
			field[robotX][robotY].animation = FieldGame.ANI_CONTROL_2;
			sounds[SOUND_SHIELD_R].start();
			field[robotX][robotY].frameObject = 0;
			field[robotX][robotY].frameObjectIndex = 0;
		}
		
		buttonsEnabled = false;
	}

	/**
	 * Starts a left turn; the new direction takes effect only when the frames end.
	 */
	private void robotTurnLeft(int toRobotDirection)
	{
		this.toRobotDirection = toRobotDirection;

		robotAni = ANI_ROBOT_TURN_LEFT;
		
		sounds[SOUND_ACTION].start();
		
		if(robotAffectedByAbsorber)
				sounds[SOUND_ABSORBER].start();
		
		buttonsEnabled = false;
	}

	/**
	 * Starts a right turn; the new direction takes effect only when the frames end.
	 */
	private void robotTurnRight(int toRobotDirection)
	{
		this.toRobotDirection = toRobotDirection;

		robotAni = ANI_ROBOT_TURN_RIGHT;
		
		sounds[SOUND_ACTION].start();
		
		if(robotAffectedByAbsorber)
				sounds[SOUND_ABSORBER].start();
		
		buttonsEnabled = false;
	}

	/**
	 * Starts switching the field in front; the effect on its related fields is applied when the
	 * round ends.
	 */
	private void robotSwitch(int switchX, int switchY)
	{
		
		robotAni = ANI_ROBOT_SWITCH;
		
		sounds[SOUND_ACTION].start();
		
		if(robotAffectedByAbsorber)
				sounds[SOUND_ABSORBER].start();
		
		toFieldX = switchX;
		toFieldY = switchY;
		
		buttonsEnabled = false;
	}

	
	/**
	 * Called by update when the robot ends an action on a powered teleporter; the robot moves to
	 * the exit at the fourth frame and no round is counted.
	 */
	private void robotTele(int toFieldX, int toFieldY)
	{
		this.toFieldX = toFieldX;
		this.toFieldY = toFieldY;
		
		robotAni = ANI_ROBOT_TELE;
		
		sounds[SOUND_TELE].start();
		
		buttonsEnabled = false;
	}

	
	/**
	 * Starts trapping the mine in front; the mine is powered off when the round ends.
	 */
	private void robotTrap(int trapX, int trapY)
	{
		robotAni = ANI_ROBOT_TRAP;
		
		sounds[SOUND_ACTION].start();
		
		if(robotAffectedByAbsorber)
				sounds[SOUND_ABSORBER].start();
		
		toFieldX = trapX;
		toFieldY = trapY;
		
		buttonsEnabled = false;
	}

	/**
	 * Sends the two ratings for levelName as a hand-written HTTP/1.1 GET over a plain socket on
	 * port 80 and returns true only if the status line contains 200 OK. A success also updates the
	 * level's preference value; any failure shows a toast and returns false.
	 */
	private boolean rateLevel(){
		
		try {
			Socket socket = new Socket(InetAddress.getByName("www.levelserver.example"), 80);
			// A read that waits 10 seconds without data throws an IOException, which ends in the
			// no-connection toast.
			socket.setSoTimeout(10000);
			DataOutputStream dataOutput = new DataOutputStream(socket.getOutputStream());
			
			Writer wr = new OutputStreamWriter(dataOutput);
	        // The name is URL-encoded as UTF-8 and each rating is sent multiplied by 1000, so 2
	        // goes out as 2000; Connection: close asks the server to end the connection after its
	        // reply.
	        String request = "GET /energy/ratelevel.php?name=" + URLEncoder.encode(levelName, "UTF-8") + 
        		"&rtg="+(ratingQuality*1000)+
        		"&dfc="+(ratingDifficulty*1000)+
	            " HTTP/1.1\r\n" +
	            "Host: www.levelserver.example\r\n" +
	            "User-Agent: " + resources.getString(R.string.app_name) + "/" + resources.getString(R.string.app_version) + "\r\n" +
	            "Connection: close\r\n\r\n";
	        wr.write(request);
	        wr.flush();
	        
	        dataOutput.flush();
			
	        BufferedReader rd = new BufferedReader (new InputStreamReader (socket.getInputStream()), 8192);
	        // Only the status line is checked; the rest of the response is never read. An empty
	        // reply has none and counts as a server error.
	        String line = rd.readLine();
	        if(line != null && line.contains("200 OK"))
	        {
	        	/* Mark the level as rated by this user */
	        	if(prefs.getInt(levelName, 0)==1)
	        	{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(levelName, 2);
					editor.commit();
	        	}
	        	else if(prefs.getInt(levelName, 0)==3)
	        	{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(levelName, 4);
					editor.commit();
	        	}
				
				rd.close();
				wr.close();
				dataOutput.close();
				socket.close();
	        	return true;
	        }
	        else
	        {
				createToastMessage(warning_server_error, Toast.LENGTH_LONG);
				rd.close();
				wr.close();
				dataOutput.close();
				socket.close();
	        	return false;
	        }
		} catch (IOException e) {
			createToastMessage(warning_no_server_connection, Toast.LENGTH_SHORT);
			return false;
		}
	}

	

	/**
	 * Traces the current beams into component 1, which then traces component 0.
	 */
	public void calculateLaserCourses()
	{
		calculateLaserCourses(1);
	}

    /**
     * Clears component curComp in every field and traces one beam from each source in lasers into
     * laserDir, laserOffset and laserWidth at [curComp][beam height][direction]. Component 1 holds
     * the powered sources that update and draw test against. Component 0 holds timed sources as
     * the round loop in update would leave them after one more pass: unpowered lasers whose units
     * digit is 1 join, powered ones with attribute 11 to 19 drop out, and untimed powered lasers
     * stay.
     */
    public void calculateLaserCourses(int curComp) {

        for (FieldGame[] fieldGames : field) {
            for (FieldGame fieldGame : fieldGames) {
                for (boolean[] boolArray : fieldGame.laserDir[curComp]) {
                    boolArray[0] = false;
                    boolArray[1] = false;
                    boolArray[2] = false;
                    boolArray[3] = false;
                }
                for (int[] intArray : fieldGame.laserOffset[curComp]) {
                    intArray[0] = 0;
                    intArray[1] = 0;
                    intArray[2] = 0;
                    intArray[3] = 0;
                }
                for (int[] intArray : fieldGame.laserWidth[curComp]) {
                    intArray[0] = 0;
                    intArray[1] = 0;
                    intArray[2] = 0;
                    intArray[3] = 0;
                }
                // Only component 1 resets teleporter attributes; the trace sets them to 1 where a
                // beam enters or leaves one.
                if (fieldGame.object == FieldGame.TELE && curComp == 1) {
                    fieldGame.attribute = 0;
                }
                // laserVisible is reset to true everywhere, and each trace then copies its
                // source's value along its path.
                fieldGame.laserVisible = true;
            }
        }

        int curFieldX, curFieldY, curDir, curHeight;

        int laserDirX, laserDirY;
        boolean laserVisible, exitUnused;

        // Shared by every source in this call: once a beam has left an exit in some direction, a
        // later beam arriving for the same exit and direction stops.
        ArrayList<int[]> passedTeles = new ArrayList<>();
        int exitX, exitY;

        outer:
        for (int[] laser : lasers) {

            curFieldX = laser[0];
            curFieldY = laser[1];
            curDir = field[curFieldX][curFieldY].direction;
            curHeight = field[curFieldX][curFieldY].newHeight;

            // Source filter: unpowered lasers are skipped unless their units digit is 1, component
            // 1 skips every unpowered one, and component 0 also skips powered timed lasers with a
            // tens digit of 1.
            if (field[curFieldX][curFieldY].newPower == 0 && (field[curFieldX][curFieldY].attribute % 10 != 1)) {
                continue;
            } else if (curComp == 1 && field[curFieldX][curFieldY].newPower == 0) {
                continue;
            } else if (curComp == 0 && field[curFieldX][curFieldY].newPower == 1 && (field[curFieldX][curFieldY].attribute / 10 == 1) && (field[curFieldX][curFieldY].attribute != 10)) {
                continue;
            }

            // Each segment runs from laserOffset to laserWidth along the travel axis, measured
            // from the field centre; draw takes both as x distances with half as y. Equal values
            // mean an empty segment, which is what the robot test and the teleporter exit check
            // compare.
            field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
            // A source on a moving platform makes its whole beam invisible for this trace.
            field[curFieldX][curFieldY].laserVisible = !field[curFieldX][curFieldY].changeHeight;
            laserVisible = field[curFieldX][curFieldY].laserVisible;

            // The source segment starts u/4 out for directions 1 and 2 and u/8 out for 0 and 3,
            // ending at u/2: 12 to 24 or 6 to 24 for u = 48.
            if (curDir == 1 || curDir == 2) {
                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u / 4;
                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
            } else {
                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u / 8;
                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
            }

            // Follow the beam field by field until it is stopped or leaves the level
            inner:
            while (true) {

                switch (curDir) {
                    case 0:
                        laserDirX = 0;
                        laserDirY = 1;
                        break;
                    case 1:
                        laserDirX = -1;
                        laserDirY = 0;
                        break;
                    case 2:
                        laserDirX = 0;
                        laserDirY = -1;
                        break;
                    default:
                        laserDirX = 1;
                        laserDirY = 0;
                        break;
                }

                // Step one field; the beam height stays fixed except after a teleporter.
                curFieldX = curFieldX + laserDirX;
                curFieldY = curFieldY + laserDirY;

                if (curFieldX < 0 || curFieldX >= levelSizeX || curFieldY < 0 || curFieldY >= levelSizeY) {
                    if (curComp == 1) {
                        // For component 1 the last cell's segment is stretched to 10u so the beam
                        // runs off screen.
                        field[curFieldX - laserDirX][curFieldY - laserDirY].laserWidth[curComp][curHeight][curDir] = u * 10;
                    }
                    break;
                }
                // Marked before any stop test, so a blocking cell still has its direction set; an
                // offset equal to the width keeps its segment empty.
                field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                field[curFieldX][curFieldY].laserVisible = laserVisible;

                // A field of height 3 is crossed in full and never stops the beam, even at beam
                // height 2, because this test comes before the height tests.
                if (field[curFieldX][curFieldY].newHeight == 3) {
                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                    continue;
                }

                // A field one level above the beam stops it with an empty segment; lower fields
                // then depend on their object.
                if (field[curFieldX][curFieldY].newHeight == curHeight + 1) {
                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                    break inner;
                }

                if (field[curFieldX][curFieldY].newHeight == curHeight + 2) {
                    if ((curDir == 0 || curDir == 3) || curComp == 0) {
                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                        break inner;
                    } else {
                        // Component 1 beams in directions 1 and 2 keep a stub from -u/2 to -u/6,
                        // -24 to -8 for u = 48; every other case stops empty.
                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 6;
                        break inner;
                    }
                }

                switch (field[curFieldX][curFieldY].object) {
                    case FieldGame.SWITCH:
                    case FieldGame.CHARGE:
                    case FieldGame.EMP:
                    case FieldGame.MINE:
                    case FieldGame.MAGNET:
                    case FieldGame.NONE:
                        // These objects never stop a beam; the whole cell from -u/2 to u/2 is
                        // filled.
                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        break;
                    case FieldGame.DOOR:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // An unpowered door stops beams from all four directions; its
                            // direction only changes which sides get a stub, and how long. Powered
                            // with direction 0, it passes directions 1 and 3 and erases 0 and 2;
                            // every other combination does the reverse.
                            if (field[curFieldX][curFieldY].direction == 0 && field[curFieldX][curFieldY].newPower == 0) {
                                switch (curDir) {
                                    case 1:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        // The multiplication comes first: for u = 48 this is -144
                                        // / 8 = -18.
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -3 / 8;
                                        break inner;
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                }
                            } else if (field[curFieldX][curFieldY].direction == 1 && field[curFieldX][curFieldY].newPower == 0) {
                                switch (curDir) {
                                    case 0:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -3 / 8;
                                        break inner;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                }
                            } else if (field[curFieldX][curFieldY].direction == 0 && field[curFieldX][curFieldY].newPower == 1) {
                                switch (curDir) {
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                    case 0:
                                    case 2:
                                        // Clearing the flag erases this cell's segment before
                                        // stopping.
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                }
                            } else {
                                switch (curDir) {
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                }
                            }
                        }
                        break;
                    case FieldGame.MIRROR:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // A mirror turns the beam 90 degrees, and tracing continues from this
                            // field. The incoming part is stored under revDir, the opposite of the
                            // travel direction; the outgoing part is stored under the new curDir.
                            // With direction 0: 0 becomes 1, 3 becomes 2, 1 becomes 0, 2 becomes
                            // 3. With any other direction: 0 becomes 3, 1 becomes 2, 2 becomes 1,
                            // 3 becomes 0.
                            int revDir;
                            if (field[curFieldX][curFieldY].direction == 0) {
                                if (curDir != 1 && curDir != 2) {
                                    if (curDir == 0) {
                                        revDir = 2;
                                    } else {
                                        revDir = 1;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    // For u = 48 both segments run 18 to 24; arrivals in direction
                                    // 1 or 2 below use 0 to 24, and mirrors of other directions 3
                                    // to 24.
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = u * 3 / 8;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 2;

                                    switch (curDir) {
                                        case 0:
                                            curDir = 1;
                                            break;
                                        case 3:
                                            curDir = 2;
                                            break;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u * 3 / 8;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                } else {
                                    if (curDir == 1) {
                                        revDir = 3;
                                    } else {
                                        revDir = 0;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = 0;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 2;

                                    switch (curDir) {
                                        case 1:
                                            curDir = 0;
                                            break;
                                        case 2:
                                            curDir = 3;
                                            break;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                }
                            } else {
                                switch (curDir) {
                                    case 0:
                                        revDir = 2;
                                        break;
                                    case 1:
                                        revDir = 3;
                                        break;
                                    case 2:
                                        revDir = 0;
                                        break;
                                    default:
                                        revDir = 1;
                                        break;
                                }
                                field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                                field[curFieldX][curFieldY].laserVisible = laserVisible;
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = u / 16;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 2;

                                switch (curDir) {
                                    case 0:
                                        curDir = 3;
                                        break;
                                    case 1:
                                        curDir = 2;
                                        break;
                                    case 2:
                                        curDir = 1;
                                        break;
                                    case 3:
                                        curDir = 0;
                                        break;
                                }
                                field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                field[curFieldX][curFieldY].laserVisible = laserVisible;
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u / 16;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                            }
                        }
                        break;
                    case FieldGame.ACRYL:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // With direction 0, acryl passes directions 1 and 3 and erases 0
                            // and 2; any other direction does the reverse.
                            if (field[curFieldX][curFieldY].direction == 0) {
                                switch (curDir) {
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                }
                            } else {
                                switch (curDir) {
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                }
                            }
                        }
                        break;
                    case FieldGame.LASER:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // A laser ends the beam, and its segment is stored under the
                            // direction opposite to travel. The curDir entry marked above keeps
                            // its earlier offset and width. For u = 48 the width is 12 for
                            // directions 0 and 3, and 8 for directions 1 and 2.
                            int revDir;
                            switch (curDir) {
                                case 0:
                                    revDir = 2;
                                    break;
                                case 1:
                                    revDir = 3;
                                    break;
                                case 2:
                                    revDir = 0;
                                    break;
                                default:
                                    revDir = 1;
                                    break;
                            }
                            field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                            field[curFieldX][curFieldY].laserVisible = laserVisible;
                            if (curDir == 0 || curDir == 3) {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 4;
                            } else {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 6;
                            }
                            break inner;
                        }
                        break;
                    case FieldGame.ABSORBER:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // Reaching here means an absorber is at the beam's own height, and it
                            // stops the beam. For u = 48 the widths are -6 (power 0) or -21
                            // (powered) for directions 0 and 3, and -5 or -8 for directions 1 and
                            // 2.
                            if (curDir == 0 || curDir == 3) {
                                if (field[curFieldX][curFieldY].newPower == 0) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 8;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -4 / 9;
                                }
                            } else {
                                if (field[curFieldX][curFieldY].newPower == 0) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 9;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 6;
                                }
                            }
                            break inner;
                        }
                        break;
                    case FieldGame.TELE:
                        // An unpowered teleporter, one lower than the beam, or one without a
                        // target is crossed like an empty field.
                        if (field[curFieldX][curFieldY].newHeight < curHeight || field[curFieldX][curFieldY].newPower == 0 || field[curFieldX][curFieldY].relatedFields.size() == 0) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // A cell already holding a full 0 to u/2 segment, as when a beam left
                            // this teleporter earlier, is crossed in full; otherwise the beam ends
                            // at the centre.
                            if (field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] == u / 2 && field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] == 0) {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                            } else {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                            }
                            if (curComp == 1) {
                                // Marks the teleporter as reached by a current beam.
                                field[curFieldX][curFieldY].attribute = 1;
                            }
                            exitX = field[curFieldX][curFieldY].relatedFields.get(0)[0];
                            exitY = field[curFieldX][curFieldY].relatedFields.get(0)[1];
                            // A beam leaves each teleporter exit only once per direction and component
                            exitUnused = true;
                            for (int[] tele : passedTeles) {
                                if (tele[0] == exitX && tele[1] == exitY && tele[2] == curDir && tele[3] == curComp) {
                                    exitUnused = false;
                                    break;
                                }
                            }
                            if (exitUnused) {
                                curFieldX = exitX;
                                curFieldY = exitY;
                                curHeight = field[curFieldX][curFieldY].newHeight;
                                // The beam continues from the exit at the exit's height, in the
                                // same direction.
                                passedTeles.add(new int[]{curFieldX, curFieldY, curDir, curComp});
                                if (curComp == 1) {
                                    field[curFieldX][curFieldY].attribute = 1;
                                }
                                // If the exit already carries a non-empty segment in this
                                // direction the cell is filled; otherwise the segment starts at
                                // the centre.
                                if (field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] && field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] != field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir]) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                }
                                field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                field[curFieldX][curFieldY].laserVisible = laserVisible;
                            } else {
                                // A beam arriving at a used exit stops here and the next source is
                                // traced.
                                continue outer;
                            }
                        }
                        break;
                    case FieldGame.DETECTOR:
                        // A detector two levels below the beam is crossed in full. At equal height
                        // it stops the beam with width -9 (directions 0 and 3) or -6 (1 and 2) for
                        // u = 48; one level below, with -6 or -4. Any other height difference lets
                        // the beam continue without writing offset or width.
                        if (field[curFieldX][curFieldY].newHeight == curHeight - 2) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            if (field[curFieldX][curFieldY].newHeight == curHeight) {
                                if (curDir == 0 || curDir == 3) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 5;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 8;
                                }
                                break inner;
                            } else if (field[curFieldX][curFieldY].newHeight == curHeight - 1) {
                                if (curDir == 0 || curDir == 3) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 8;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 12;
                                }
                                break inner;
                            }
                        }
                        break;
                    case FieldGame.SHIELD:
                        // A shield stops the beam only while it is powered and robotX/robotY is
                        // on it, at the beam's height or one level below (width -24 or -19 for u =
                        // 48). It is crossed in full two levels down, or when it is not above the
                        // beam and the robot is elsewhere, robotExploded is set, or power is 0.
                        if (field[curFieldX][curFieldY].newHeight == curHeight && field[curFieldX][curFieldY].newPower == 1 && (robotX == curFieldX && robotY == curFieldY)) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 2;
                            break inner;
                        } else if (field[curFieldX][curFieldY].newHeight == curHeight - 1 && field[curFieldX][curFieldY].newPower == 1 && (robotX == curFieldX && robotY == curFieldY)) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -2 / 5;
                            break inner;
                        } else if ((field[curFieldX][curFieldY].newHeight == curHeight - 2) || (field[curFieldX][curFieldY].newHeight <= curHeight && ((robotX != curFieldX || robotY != curFieldY) || robotExploded || (field[curFieldX][curFieldY].newPower == 0)))) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        }

                        break;
                }
            }
        }
        // Component 0 is traced after component 1 and does not recurse.
        if (curComp == 1) {
            calculateLaserCourses(0);
        }
    }

	/**
	 * Presses only record intent: ACTION_DOWN sets a pressed flag, pressedButton or field-view
	 * state, and ACTION_UP acts on it. The command pad answers only while buttonsEnabled is set
	 * and the robot has not exploded, shut down or reached the goal, using a circle in standard
	 * mode and a square in relative mode. ACTION_MOVE pans the field view or cancels a press that
	 * slid away.
	 */
	@Override
	public void touch(final int evt, final int evtX, final int evtY) {
		// If there is an EMP explosion all buttons are disabled
		if (empExploded == false) {
			// Check the kind of touch event
			switch (evt) {
			case MotionEvent.ACTION_DOWN:
				touchX = evtX;
				touchY = evtY;
				// check if a submenu is open
				if (submenuID != -1) {
					// Check which submenu is open
					switch (submenuID) {
					case 0:
						// Check if the user pressed a submenu button
						if (submenus[submenuID].buttons[0].isTouched(touchX,
								touchY)) {
							submenus[submenuID].buttons[0].pressed = true;
						} else if (submenus[submenuID].buttons[1].isTouched(
								touchX, touchY)) {
							submenus[submenuID].buttons[1].pressed = true;
						}
						break;
					case 1:
						if (submenus[submenuID].buttons[0].isTouched(touchX,
								touchY)) {
							submenus[submenuID].buttons[0].pressed = true;
						} else if (submenus[submenuID].buttons[1].isTouched(
								touchX, touchY)) {
							submenus[submenuID].buttons[1].pressed = true;
						} else if (touchX > submenus[submenuID].pxX && touchX < screenW / 2 && touchY > screenH/3 && touchY < submenus[submenuID].pxY + submenus[submenuID].pxHeight - u*3/2) {
							ratingQualityPressed = true;
						} else if (touchX < submenus[submenuID].pxX + submenus[submenuID].pxWidth && touchX > screenW / 2 && touchY > screenH/3 && touchY < submenus[submenuID].pxY + submenus[submenuID].pxHeight - u*3/2) {
							ratingDifficultyPressed = true;
						}
						break;
					case 2:
						// Check if the user pressed a submenu button
						if (submenus[submenuID].buttons[0].isTouched(touchX,
								touchY)) {
							submenus[submenuID].buttons[0].pressed = true;
						} else if (submenus[submenuID].buttons[1].isTouched(
								touchX, touchY)) {
							submenus[submenuID].buttons[1].pressed = true;
						}
						break;
					}
				} else {
					// Check if the user pressed the options button
					if (touchX > screenW - u * 3 / 2 && touchY < u * 3 / 2) {
						// Settings hit area: the top-right 3u/2 square.
						buttonSettings.pressed = true;

						// Check if the user pressed the info button
					} else if (buttonInfo.enabled
							&& touchX > screenW - u * 24 / 8
							&& touchX < screenW - u * 9 / 8 && touchY < u * 3
							/ 2) {
						// Info covers x from screenW - 3u to screenW - 9u/8, only while enabled.
						buttonInfo.pressed = true;

						// Check if the user pressed the camera button
					} else if (touchX < u * 3 / 2 && touchY < u * 3 / 2) {
						// Camera covers the top-left 3u/2 square and control covers x from 9u/8 to
						// 3u.
						buttonCamera.pressed = true;

						// Check if the user pressed the control button
					} else if (touchX < u * 24 / 8 && touchX > u * 9 / 8
							&& touchY < u * 3 / 2) {
						buttonControl.pressed = true;

						// Check if the win button on the right of the screen
						// was pressed
					} else if (buttonWin.isTouched(touchX, touchY)) {
						buttonWin.pressed = true;

						// Check if the user touched the button in bottom right
						// corner of the screen
					} else if (buttonsEnabled
							&& robotExploded == false
							&& robotShutdown == false
							&& robotInGoal == false
							&& ((((screenW - u * 2 - touchX)
									* (screenW - u * 2 - touchX) + (screenH
									- u * 2 - touchY)
									* (screenH - u * 2 - touchY)) < u * 2 * 2
									* u && buttonControl.activated == false)
							|| (touchX > screenW - u * 7 / 2
									&& touchY > screenH - u * 7 / 2 && buttonControl.activated))) {

						// Check for control mode (standard or relative)
						if (buttonControl.activated) {
							// Check which triangle was pressed (left, right,
							// top, bottom) in relative or standard mode
							if (touchX < screenW - u * 7 / 4) {
								// left side
								if (touchY < screenH - u * 7 / 4) {
									// top side
									switch (robotDirection) {
									// The relative pad is split into quadrants about (screenW -
									// 7u/4, screenH - 7u/4). Each switch rotates the mapping with
									// robotDirection, so the quadrant the robot faces gives
									// currentCommandButton and the opposite one gives wait.
									// For direction 0, bottom-right is the command and top-left is
									// wait.
									case 0:
										pressedButton = B_WAIT;
										break;
									case 1:
										pressedButton = B_TURN_LEFT;
										break;
									case 2:
										pressedButton = currentCommandButton;
										break;
									case 3:
										pressedButton = B_TURN_RIGHT;
										break;
									}
								} else {
									// bottom side
									switch (robotDirection) {
									// Bottom-left; for direction 0 this is turn right, where
									// relativeCommandButtonPos draws it.
									case 0:
										pressedButton = B_TURN_RIGHT;
										break;
									case 1:
										pressedButton = B_WAIT;
										break;
									case 2:
										pressedButton = B_TURN_LEFT;
										break;
									case 3:
										pressedButton = currentCommandButton;
										break;
									}
								}
							} else {
								// right side
								if (touchY < screenH - u * 7 / 4) {
									// top side
									switch (robotDirection) {
									case 0:
										// Top-right; for direction 0 this is turn left.
										pressedButton = B_TURN_LEFT;
										break;
									case 1:
										pressedButton = currentCommandButton;
										break;
									case 2:
										pressedButton = B_TURN_RIGHT;
										break;
									case 3:
										pressedButton = B_WAIT;
										break;
									}
								} else {
									// bottom side
									switch (robotDirection) {
									case 0:
										pressedButton = currentCommandButton;
										break;
									case 1:
										pressedButton = B_TURN_RIGHT;
										break;
									case 2:
										pressedButton = B_WAIT;
										break;
									case 3:
										pressedButton = B_TURN_LEFT;
										break;
									}
								}
							}
						} else {
							// Standard mode reacts inside a circle of radius 2u centred 2u in from
							// the bottom-right corner (u = 40: radius 80, tested as squared
							// distance < 4u²). Relative mode instead uses a 3.5u square in that
							// corner. The axis with the larger offset picks the direction: up
							// gives the command, down wait, left turn left and right turn right.
							if (Math.abs(screenW - u * 2 - touchX) < Math
									.abs(screenH - u * 2 - touchY)) {
								if (screenH - u * 2 - touchY < 0) {
									pressedButton = B_WAIT;
								} else {
									// For u = 40, screenW = 800 and screenH = 480 the centre is
									// (720, 400); a touch at (730, 340) is 10 across and 60 up,
									// inside the circle since 100 + 3600 < 6400, so it picks the
									// current command.
									pressedButton = currentCommandButton;
								}
							} else {
								if (screenW - u * 2 - touchX < 0) {
									// The horizontal axis wins ties, so a touch exactly on a
									// diagonal turns.
									pressedButton = B_TURN_RIGHT;
								} else {
									pressedButton = B_TURN_LEFT;
								}
							}
						}

						// Check if the user must face the energy absorbing
						// fields
						if (field[robotX][robotY].object == FieldGame.MAGNET
								&& field[robotX][robotY].newPower == 1
								&& (pressedButton == currentCommandButton
										|| pressedButton == B_TURN_LEFT || pressedButton == B_TURN_RIGHT)) {
							// On a powered magnet only wait remains; the test also catches a
							// currentCommandButton of -1.
							pressedButton = -1;
						}

						// Check if the wait button should be accessible
						if (lastScreenID == LEVELS && campaignLevelID < 5
								&& pressedButton == B_WAIT) {
							// Wait is unavailable in campaign levels 0 to 4, where draw hides its
							// button too.
							pressedButton = -1;
						}
					} else {
						touchInFieldView = true;
						// Screen to field index: x = ((originX - touchX) * u + (touchY - originY)
						// * 2u) / 2u², and y the same with touchX - originX. For u = 40, origin
						// (400, 100) and a touch at (400, 160), both are 4800 / 3200 = 1.
						touchFieldX = ((-touchX + originX) * u + (touchY - originY)
								* u * 2)
								/ (u * u * 2);
						touchFieldY = ((touchX - originX) * u + (touchY - originY)
								* u * 2)
								/ (u * u * 2);
						if (touchFieldX < 0 || touchFieldX >= levelSizeX
								|| touchFieldY < 0 || touchFieldY >= levelSizeY) {
							// Touches off the level still pan but mark nothing.
							touchFieldX = -1;
							touchFieldY = -1;
						}
						// Start of the long-press timer that update checks.
						touchPressTime = System.currentTimeMillis();
						originalTouchX = touchX;
						originalTouchY = touchY;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// check if a submenu is open
				if (submenuID != -1) {
					// submenu settings
					if (submenus[0].buttons[0].pressed == true) {

						// With a submenu open, the buttons of all three are checked in turn, since
						// only the open one can have been pressed.
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						submenus[0].buttons[0].pressed = false;

						// Check for level from the server and whether it was
						// not already successfully completed
						if (levelFromServer
								&& (prefs.getInt(levelName, 0) == 1 || prefs
										.getInt(levelName, 0) == 3)) {
							// Give up on a server level at 1 or 3 first opens the rating submenu
							// with both ratings at 2; update swaps it in after submenu 0 slides
							// out.
							openRatingSubmenu = true;
							ratingQuality = 2;
							ratingDifficulty = 2;
							ratingQualityPressed = false;
							ratingDifficultyPressed = false;

							// Start animation
							aniSubmenu = -1;
							aniSubmenuIn = false;
							touchEnabled = false;
						} else if (lastScreenID == EDITOR) {
							// Go back to the custom level selection
							Panel.changeScreen(EDITOR, CHANGE_CATCH_LEVEL_DATA);
						} else if (lastScreenID == CUSTOM) {
							// Go back to the level selection
							Panel.changeScreen(CUSTOM, CHANGE_NO_INIT);
						} else if (lastScreenID == LEVELS) {
							// Go back to the campaign selection
							Panel.changeScreen(LEVELS, CHANGE_NO_INIT);
						}
					} else if (submenus[0].buttons[1].pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						submenus[0].buttons[1].pressed = false;

						// Restart level
						Panel.changeScreen(GAME, CHANGE_CATCH_LEVEL_DATA);
					} else {
						// Rating button quality/difficulty
						if (ratingQualityPressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

							ratingQualityPressed = false;
							// Cycles 2, 3, 0, 1, 2.
							ratingQuality++;

							if (ratingQuality > 3) {
								ratingQuality = 0;
							}
						} else if (ratingDifficultyPressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

							ratingDifficultyPressed = false;
							ratingDifficulty++;

							if (ratingDifficulty > 3) {
								ratingDifficulty = 0;
							}

							// submenu rating
						} else if (submenus[1].buttons[0].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

							submenus[1].buttons[0].pressed = false;

							// Go back to the selected level section
							if (lastScreenID == EDITOR) {
								// Go back to the custom level selection
								Panel.changeScreen(EDITOR, CHANGE_CATCH_LEVEL_DATA);
							} else if (lastScreenID == CUSTOM) {
								// Go back to the level selection
								Panel.changeScreen(CUSTOM, CHANGE_NO_INIT);
							} else if (lastScreenID == LEVELS) {
								// Go back to the campaign selection
								Panel.changeScreen(LEVELS, CHANGE_NO_INIT);
							}
						} else if (submenus[1].buttons[1].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

							submenus[1].buttons[1].pressed = false;

							// Start the network connection
							startNetworkConnection = 0;

							// submenu info
						} else if (submenus[2].buttons[0].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

							submenus[2].buttons[0].pressed = false;

							// Go back to the level
							
							// Start animation
							aniSubmenu = -1;
							// Without openRatingSubmenu, update closes the submenu once it has
							// slid out.
							aniSubmenuIn = false;

							touchEnabled = false;
							buttonInfo.activated = false;
						} else if (submenus[2].buttons[1].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

							submenus[2].buttons[1].pressed = false;

							// The upgrade button opens Energy.marketLink through an ACTION_VIEW
							// intent.
							Energy.activity
									.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(Energy.marketLink)));
						}
					}
				} else {
					// check if a button push is ready for
					if (pressedButton != -1) {
						// A command starts only on release, so sliding off the pad cancels it
						// through ACTION_MOVE.
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						if (pressedButton == B_FORWARD) {
							// Robot walk
							int destX, destY;
							// Target field in front of the robot, the same step
							// adjustCommandButtons uses.
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotWalk(destX, destY);

						} else if (pressedButton == B_TURN_LEFT) {
							// Turn left
							int destDir;
							// A left turn adds 1 and wraps, so 3 becomes 0.
							if (robotDirection + 1 > 3) {
								destDir = 0;
							} else {
								destDir = robotDirection + 1;
							}

							robotTurnLeft(destDir);
						} else if (pressedButton == B_TURN_RIGHT) {
							// Turn right
							int destDir;
							// A right turn subtracts 1 and wraps, so 0 becomes 3.
							if (robotDirection - 1 < 0) {
								destDir = 3;
							} else {
								destDir = robotDirection - 1;
							}

							robotTurnRight(destDir);
						} else if (pressedButton == B_JUMP) {
							// Robot jump
							int destX, destY;
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotJump(destX, destY);
						} else if (pressedButton == B_WAIT) {
							// Robot waits
							robotAni = ANI_ROBOT_WAIT;
							sounds[SOUND_ACTION].start();
							if (robotAffectedByAbsorber) {
								sounds[SOUND_ABSORBER].start();
							}
						} else if (pressedButton == B_SWITCH) {
							// Switch
							int destX, destY;
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotSwitch(destX, destY);
						} else if (pressedButton == B_TRAP) {
							// Mounting trap
							int destX, destY;
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotTrap(destX, destY);
						}

						pressedButton = -1;

						// Check if an options button was pressed
					} else if (buttonSettings.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						buttonSettings.pressed = false;
						buttonSettings.activated = true;
						// After the goal the settings button shows the restart icon and restarts
						// at once.
						if (robotInGoal) {
							Panel.changeScreen(GAME, CHANGE_CATCH_LEVEL_DATA);
						} else {
							submenuID = 0;

							// Start animation
							aniSubmenu = -screenH;
							aniSubmenuIn = true;
							touchEnabled = false;
						}
						// Check if an info button was pressed
					} else if (buttonInfo.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						buttonInfo.pressed = false;
						buttonInfo.activated = true;
						infoBlinking = false;

						submenuID = 2;

						// Start animation
						aniSubmenu = -screenH;
						aniSubmenuIn = true;

						// Upgrade is enabled only in campaign level 7 (campaignLevelID 6) without
						// Energy.oldUser, the same case in which draw shows the promotion text.
						submenus[2].buttons[1].enabled = campaignLevelID == 6 && !Energy.oldUser ? true
								: false;

						touchEnabled = false;
						// Check if an camera button was pressed
					} else if (buttonCamera.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						buttonCamera.pressed = false;
						buttonCamera.activated = !buttonCamera.activated;

						// Persisted so init restores the choice for the next level.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("%camera", buttonCamera.activated);
						editor.commit();

						if (buttonCamera.activated) {
							createToastMessage(Energy.activity
									.getString(R.string.camera_on),
									Toast.LENGTH_SHORT);
							centerCamera();
						} else {
							createToastMessage(Energy.activity
									.getString(R.string.camera_off),
									Toast.LENGTH_SHORT);
						}
						// Check if an control button was pressed
					} else if (buttonControl.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						buttonControl.pressed = false;
						buttonControl.activated = !buttonControl.activated;

						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("%relativeControl",
								buttonControl.activated);
						editor.commit();

						if (buttonControl.activated) {
							createToastMessage(Energy.activity
									.getString(R.string.control_on),
									Toast.LENGTH_SHORT);
						} else {
							createToastMessage(Energy.activity
									.getString(R.string.control_off),
									Toast.LENGTH_SHORT);
						}

						// Check if the win button was pressed
					} else if (buttonWin.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);

						buttonWin.pressed = false;

						// The same choice as give up in submenu 0: rate first when the server
						// level is at 1 or 3, otherwise return to the screen the level came from.
						if (levelFromServer
								&& (prefs.getInt(levelName, 0) == 1 || prefs
										.getInt(levelName, 0) == 3)) {
							openRatingSubmenu = true;
							ratingQuality = 2;
							ratingDifficulty = 2;
							ratingQualityPressed = false;
							ratingDifficultyPressed = false;

							// Start animation
							aniSubmenu = -1;
							aniSubmenuIn = false;
							touchEnabled = false;
						} else {
							if (lastScreenID == EDITOR) {
								// Go back to the custom level selection
								Panel.changeScreen(EDITOR, CHANGE_CATCH_LEVEL_DATA);
							} else if (lastScreenID == CUSTOM) {
								// Go back to the level selection
								Panel.changeScreen(CUSTOM, CHANGE_NO_INIT);
							} else if (lastScreenID == LEVELS) {
								// Go back to the campaign selection
								Panel.changeScreen(LEVELS, CHANGE_NO_INIT);
							}
						}
					} else if (touchInFieldView == true) {
						// Ends a field-view touch; a mark set by the long press stays.
						touchInFieldView = false;
						touchFieldX = -1;
						touchFieldY = -1;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchInFieldView) {
					// Moving more than u/3 from the press point on either axis cancels the long
					// press.
					if (evtX - originalTouchX > u / 3
							|| evtX - originalTouchX < -u / 3
							|| evtY - originalTouchY > u / 3
							|| evtY - originalTouchY < -u / 3) {
						touchFieldX = -1;
						touchFieldY = -1;
					}

					// The view follows the finger by the distance since the last event and is then
					// clamped to the limits.
					originX += evtX - touchX;
					originY += evtY - touchY;
					touchX = evtX;
					touchY = evtY;

					// Check for grid limits
					if (originX < originLeftLimit) {
						originX = originLeftLimit;
					} else if (originX > originRightLimit) {
						originX = originRightLimit;
					}
					if (originY < originTopLimit) {
						originY = originTopLimit;
					} else if (originY > originBottomLimit) {
						originY = originBottomLimit;
					}
				} else if (evtX - touchX > u || evtX - touchX < -u || evtY - touchY > u
						|| evtY - touchY < -u) {
					// Disable pressed button
					pressedButton = -1;
					// Outside the field view, sliding more than u from the press point cancels
					// every held control, so the release does nothing.
					submenus[0].buttons[0].pressed = false;
					submenus[0].buttons[1].pressed = false;
					submenus[1].buttons[0].pressed = false;
					submenus[1].buttons[1].pressed = false;
					submenus[2].buttons[0].pressed = false;
					submenus[2].buttons[1].pressed = false;
					ratingQualityPressed = false;
					ratingDifficultyPressed = false;
					buttonSettings.pressed = false;
					buttonInfo.pressed = false;
					buttonCamera.pressed = false;
					buttonControl.pressed = false;
					buttonWin.pressed = false;
				}
				break;
			}
		}
	}

	/**
	 * Ignored while any control is held. Otherwise it closes an open submenu with a slide-out, or
	 * clears a field mark, or opens the restart submenu; after the goal only closing a submenu is
	 * possible.
	 */
	@Override
	public void keyBackPressed() {
		for (Submenu sm : submenus)
			for (Button b : sm.buttons)
				if (b.pressed == true)
					return;

		if (buttonSettings.pressed == false && buttonWin.pressed == false
				&& buttonInfo.pressed == false && buttonCamera.pressed == false
				&& buttonControl.pressed == false && pressedButton == -1) {
			if (submenuID != -1) {
				// Start animation
				aniSubmenu = -1;
				aniSubmenuIn = false;

				touchEnabled = false;
				// Clears the open look of settings and info as the submenu closes.
				buttonSettings.activated = false;
				buttonInfo.activated = false;
			} else if (!robotInGoal) {
				if (markedFieldX != -1) {
					markedFieldX = -1;
					markedFieldY = -1;
				} else {
					submenuID = 0;

					// Start animation
					aniSubmenu = -screenH;
					aniSubmenuIn = true;

					buttonSettings.activated = true;
					touchEnabled = false;
				}
			}
		}
	}

	/**
	 * Paints the background, the fields in array order with the robot and the pieces that cover
	 * it, object counters, marks, the EMP flash, the top bar, the command pad, the energy bar, the
	 * win text and the open submenu, then any screen change. It also recomputes buttonsEnabled,
	 * which touch reads.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(bmpBackground, 0, 0, null);

		int x = 0;
		int y = 0;

		// Reset every frame; the robot check below clears it while an action plays.
		buttonsEnabled = true;
		for(FieldGame[] ff: field)
			for(FieldGame f: ff)
			{
				// Fields are drawn x-major then y, and everything tied to a field is drawn right
				// after it, so later fields overlap earlier ones.
				f.draw(canvas, originX, originY);

				// Fields of height 3 get no robot, counters or marker.
				if(f.height != 3)
				{
					// The robot is drawn only with its own field, and not once robotExploded is
					// set.
					if(robotX == f.indexX && robotY == f.indexY && !robotExploded)
					{
						// During a switch or trap facing direction 0 or 3 the sprite is skipped
						// here until the last three frames.
						if(robotAni != ANI_ROBOT_SWITCH && robotAni != ANI_ROBOT_TRAP || robotDirection == 1 || robotDirection == 2 || aniRobotCurrentFrameIndex >= aniDataFrames[robotAni].length-3)
						{
							if(robotAni != ANI_ROBOT_EXPLODE || aniRobotCurrentFrameIndex < 4)
							{
								// shadow is left out from the fifth frame of the explosion on
								canvas.drawBitmap(bmpRobotShadow, f.pxX + originX + aniMoveOffsetX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + aniShadowOffsetY, null);
							}

							canvas.drawBitmap(bmpRobot[robotAni][robotDirection][robotFrame], f.pxX + originX + aniMoveOffsetX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + aniMoveOffsetY, null);
							
							if(robotAffectedByAbsorber)// draw flash if the robot is affected by an Absorber
								canvas.drawBitmap(bmpRobotFlash[Energy.getRndInt(2)], f.pxX + originX + aniMoveOffsetX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + aniMoveOffsetY, null);
						}

						// The door pillar, teleporter glow, charge pillar, shield sphere and goal
						// arrow below are drawn only on the robot's field and after the sprite, so
						// they cover it.
						if(robotAni != ANI_ROBOT_NONE)
							buttonsEnabled = false;
						
						// draw door pillar
						if(f.object == FieldGame.DOOR || f.object == FieldGame.ACRYL)
							canvas.drawBitmap(bmpDoorPillar[f.direction], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
						else
							if(f.object == FieldGame.TELE && f.power == 1)
								canvas.drawBitmap(bmpObject[2][1][0][f.frameObject], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
							else
								if(f.object == FieldGame.CHARGE && (robotAni == ANI_ROBOT_WALK || robotAni == ANI_ROBOT_JUMP || robotAni == ANI_ROBOT_SWITCH || robotAni == ANI_ROBOT_TRAP))// draw the Charge Pillar over the moving robot
								{
									// The charge pillar covers the robot while it moves past a
									// charger; its side depends on the direction and on whether
									// this field is the target, with an x shift of 80u/64 in one
									// case.
									if((robotDirection == 0 && toFieldY == f.indexY) || (robotDirection == 2 && toFieldY != f.indexY))
										canvas.drawBitmap(bmpChargePillar[f.power], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
									else
										if((robotDirection == 1 && toFieldX != f.indexX) || (robotDirection == 3 && toFieldX == f.indexX))
											canvas.drawBitmap(bmpChargePillar[f.power], f.pxX + originX + 80*u/64, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
								}
								else
									if(f.object == FieldGame.SHIELD && f.power == 1)// draw active Shield Sphere
									{
										if(f.animation != FieldGame.ANI_NORMAL)
											canvas.drawBitmap(bmpShieldSphere[f.frameObject], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
										else
											canvas.drawBitmap(bmpShieldSphere[2 + f.frameObject], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
									}
									else
										if(goalX == f.indexX && goalY == f.indexY)// draw arrow indicating the goal
											canvas.drawBitmap(bmpGoalArrow, f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall - goalAniOffsetY, null);

						// draw lasers
						if(f.laserVisible)
							for(int h=0; h<3; h++)
							{
								// Only beams two levels above the field are redrawn over the robot
								// here. Each direction's endpoints are the field centre plus
								// offset and width, with y moving half as far: for direction 0,
								// offset -24 and width 24 at u = 48 give a line from (-24, -12) to
								// (24, 12).
								if(f.laserDir[1][h][0] && h == f.height + 2)
									canvas.drawLine(f.pxX + u + originX + f.laserOffset[1][h][0], f.pxY - hDelta*h + u*13/16 + originY + f.laserOffset[1][h][0]/2, f.pxX + u + originX + f.laserWidth[1][h][0], f.pxY - hDelta*h + u*13/16 + originY + f.laserWidth[1][h][0]/2, laserbeamPaint[FieldGame.laserPaintID]);
								if(f.laserDir[1][h][1] && h == f.height + 2)
									canvas.drawLine(f.pxX + u + originX + f.laserOffset[1][h][1], f.pxY - hDelta*h + u*13/16 + originY - f.laserOffset[1][h][1]/2, f.pxX + u + originX + f.laserWidth[1][h][1], f.pxY - hDelta*h + u*13/16 + originY - f.laserWidth[1][h][1]/2, laserbeamPaint[FieldGame.laserPaintID]);
								if(f.laserDir[1][h][2] && h == f.height + 2)
									canvas.drawLine(f.pxX + u + originX - f.laserOffset[1][h][2], f.pxY - hDelta*h + u*13/16 + originY - f.laserOffset[1][h][2]/2, f.pxX + u + originX - f.laserWidth[1][h][2], f.pxY - hDelta*h + u*13/16 + originY - f.laserWidth[1][h][2]/2, laserbeamPaint[FieldGame.laserPaintID]);
								if(f.laserDir[1][h][3] && h == f.height + 2)
									canvas.drawLine(f.pxX + u + originX - f.laserOffset[1][h][3], f.pxY - hDelta*h + u*13/16 + originY + f.laserOffset[1][h][3]/2, f.pxX + u + originX - f.laserWidth[1][h][3], f.pxY - hDelta*h + u*13/16 + originY + f.laserWidth[1][h][3]/2, laserbeamPaint[FieldGame.laserPaintID]);
							}
					}

					// draw numbers shown on objects
					switch(f.object)
					{
						case FieldGame.CHARGE:
							// A charger shows its remaining charges as one bitmap, so its
							// attribute must stay within bmpDigits' 0 to 11.
							canvas.drawBitmap(bmpDigits[f.attribute], f.pxX + originX + u*3/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
						break;
						
						case FieldGame.MAGNET:
						case FieldGame.LASER:
							if(f.attribute != 10)
							{
								// Timed lasers and magnets show tens digit, slash and units digit,
								// 3/2 for attribute 32.
								canvas.drawBitmap(bmpDigits[f.attribute/10], f.pxX + originX + u*3/4 - u/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
								canvas.drawBitmap(bmpDigits[10], f.pxX + originX + u*3/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
								canvas.drawBitmap(bmpDigits[f.attribute%10], f.pxX + originX + u*3/4 + u/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
							}
						break;
						
						case FieldGame.EMP:
							if(f.attribute > 0)
							{
								int attr = f.attribute;
								// a value above the level's initial value is shown one lower
								if(attr > LevelData.field[f.indexX][f.indexY].attribute) 
									attr--;

								canvas.drawBitmap(bmpDigits[attr/10], f.pxX + originX + u*3/4 - u/8, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
								canvas.drawBitmap(bmpDigits[attr%10], f.pxX + originX + u*3/4 + u/8, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
							}
						break;
					}

					// draw marker on the marked field, or on the touched field if it holds a switch or teleporter
					if((markedFieldX == f.indexX && markedFieldY == f.indexY) || (touchFieldX == f.indexX && touchFieldY == f.indexY && (f.object == FieldGame.SWITCH || f.object == FieldGame.TELE)))
						canvas.drawBitmap(bmpFieldMarker, f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
				}
			}

		// A mark links the field to each related field by a line between their centres and a
		// circle of radius u/6.
		if(markedFieldX != -1)// tile was clicked
			for(int[] i: field[markedFieldX][markedFieldY].relatedFields)// go through all related tiles
			{
				canvas.drawLine(field[markedFieldX][markedFieldY].pxX + originX + u, field[markedFieldX][markedFieldY].pxY + originY + u, field[i[0]][i[1]].pxX + originX + u, field[i[0]][i[1]].pxY + originY + u, fieldMarkPaint);
				canvas.drawCircle(field[i[0]][i[1]].pxX + originX + u, field[i[0]][i[1]].pxY + originY + u,  u/6, fieldMarkPaint);
			}
		
		// Alpha rises 0, 51, 102, 153, 204 over frames 0 to 4, then falls by 28 from 224 at frame
		// 5 to 28 at frame 12.
		if(empExploded)// white flash that fades in, then out
			if(empQuakeAniFrame < 5)
				canvas.drawARGB(empQuakeAniFrame * 255/5, 255, 255, 255);
			else
				canvas.drawARGB((13 - empQuakeAniFrame) * 28, 255, 255, 255);
		
		if((robotExploded || robotShutdown) && infoBlinkingCounter < 0 && !buttonSettings.pressed && !buttonSettings.activated && !robotInGoal)// highlight the settings button
			canvas.drawBitmap(bmpButtonPressed, buttonSettings.pxX, buttonSettings.pxY, null);
		buttonSettings.draw(canvas, 0, 0);// settings
		
		if(infoBlinking && infoBlinkingCounter < 0 && !buttonInfo.pressed && !buttonInfo.activated)// highlight the info button
			canvas.drawBitmap(bmpButtonPressed, buttonInfo.pxX, buttonInfo.pxY, null);
		buttonInfo.draw(canvas, 0, 0);
		buttonCamera.draw(canvas, 0, 0);
		buttonControl.draw(canvas, 0, 0);
		
		// The pad is hidden once the robot has exploded, shut down or reached the goal.
		if(!robotExploded && !robotShutdown && !robotInGoal)
			if(buttonControl.activated)// use relative movement
			{
				// Command buttons are hidden while the robot stands on a magnet with a nonzero
				// newPower.
				if(field[robotX][robotY].object != FieldGame.MAGNET || field[robotX][robotY].newPower == 0)
				{
					// Only the forward image turns with robotDirection; other context commands use
					// index 0.
					if(currentCommandButton != -1)// draw current active imperative button
						canvas.drawBitmap(bmpButtonsRelative[currentCommandButton][currentCommandButton == B_FORWARD ? robotDirection : 0][pressedButton == currentCommandButton ? 1 : 0], relativeCommandButtonPosX[currentCommandButton][robotDirection], relativeCommandButtonPosY[currentCommandButton][robotDirection], null);
					canvas.drawBitmap(bmpButtonsRelative[B_TURN_LEFT][robotDirection][pressedButton == B_TURN_LEFT ? 1 : 0], relativeCommandButtonPosX[B_TURN_LEFT][robotDirection], relativeCommandButtonPosY[B_TURN_LEFT][robotDirection], null);
					canvas.drawBitmap(bmpButtonsRelative[B_TURN_RIGHT][robotDirection][pressedButton == B_TURN_RIGHT ? 1 : 0], relativeCommandButtonPosX[B_TURN_RIGHT][robotDirection], relativeCommandButtonPosY[B_TURN_RIGHT][robotDirection], null);
				}
				// In campaign play (lastScreenID LEVELS) the wait button appears from campaignLevelID 5 on,
				// which is shown as level 6.
				if(lastScreenID != LEVELS || campaignLevelID >= 5)
					canvas.drawBitmap(bmpButtonsRelative[B_WAIT][0][pressedButton == B_WAIT ? 1 : 0], relativeCommandButtonPosX[B_WAIT][robotDirection], relativeCommandButtonPosY[B_WAIT][robotDirection], null);
			}
			else// use absolute movement
			{
				if(field[robotX][robotY].object != FieldGame.MAGNET || field[robotX][robotY].newPower == 0)
				{
					// The absolute buttons form a cross in the bottom right corner: current
					// command on top, turn left on the left, turn right on the right and wait below,
					// each inset by u*11/32 (22 px for u = 64).
					x = screenW - u*3 + u*11/32;
					y = screenH - u*4 + u*11/32;
					if(currentCommandButton != -1)// draw current active imperative button
						canvas.drawBitmap(bmpButtons[currentCommandButton][pressedButton == currentCommandButton ? 1 : 0], x, y, null);

					x = screenW - u*4 + u*11/32;
					y = screenH - u*3 + u*11/32;
					canvas.drawBitmap(bmpButtons[B_TURN_LEFT][pressedButton == B_TURN_LEFT ? 1 : 0], x, y, null);
					x = screenW - u*2 + u*11/32;
					y = screenH - u*3 + u*11/32;
					canvas.drawBitmap(bmpButtons[B_TURN_RIGHT][pressedButton == B_TURN_RIGHT ? 1 : 0], x, y, null);
				}
				if(lastScreenID != LEVELS || campaignLevelID >= 5)
				{
					x = screenW - u*3 + u*11/32;
					y = screenH - u*2 + u*11/32;
					canvas.drawBitmap(bmpButtons[B_WAIT][pressedButton == B_WAIT ? 1 : 0], x, y, null);
				}
			}

		// draw Energy bar
		canvas.drawRect(u*3/4, screenH - u*4 - u/4 + u + ((100 - robotEnergy) * (u*17/8)/100), (u*2 - u*3/4), screenH - u/4 - u*7/8, energyPaint);// fill
		// The fill spans 17u/8 at full energy, from screenH - 13u/4 down to screenH - 9u/8, and
		// its top drops with lost energy: for u = 40 and 60 energy it drops (100 - 60) * 85 / 100
		// = 34 of 85 pixels.
		canvas.drawBitmap(bmpBattery, 0, screenH - u*4 - u/4, null);
		// 100 needs three digits; lower values are always two digits, so 5 reads 05%.
		if(robotEnergy == 100)// draw energy value with percent sign
		{
			canvas.drawBitmap(bmpDigits[1], u - u/4 - u*3/8, screenH - u*3/4, null);
			canvas.drawBitmap(bmpDigits[0], u - u/4 - u/8, screenH - u*3/4, null);
			canvas.drawBitmap(bmpDigits[0], u - u/4 + u/8, screenH - u*3/4, null);
			canvas.drawBitmap(bmpDigits[11], u - u/4 + u*4/8, screenH - u*3/4, null);
		}
		else
		{
			canvas.drawBitmap(bmpDigits[robotEnergy/10], u - u/4 - u/4, screenH - u*3/4, null);
			canvas.drawBitmap(bmpDigits[robotEnergy%10], u - u/4, screenH - u*3/4, null);
			canvas.drawBitmap(bmpDigits[11], u - u/4 + u*3/8, screenH - u*3/4, null);
		}
		
		// The goal title, win button and label slide in with winAni.
		if(robotInGoal)// draw level name and "you win" text
		{
			if(levelFromServer)
				canvas.drawText("online #" + levelName, screenW/2, 40 - winAni/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
			else
				if(lastScreenID == LEVELS)
					canvas.drawText("Level " + (campaignLevelID + 1), screenW/2, 40 - winAni/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
				else
					canvas.drawText(levelName, screenW/2, 40 - winAni/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);

			canvas.drawBitmap(bmpButtonPressed, buttonWin.pxX - winAni, buttonWin.pxY, null);
			buttonWin.draw(canvas, winAni, 0);
			canvas.drawText(label_win, screenW/2 , screenH/3 - winAni, textPaint[PAINT_SMALL_CENTER_YELLOW]);// centered
		}

		if(submenuID != -1)
		{
			// Window and buttons are offset by aniSubmenu while sliding.
			submenus[submenuID].drawWindow(canvas, 0, aniSubmenu);
			for(Button b: submenus[submenuID].buttons)
				b.draw(canvas, 0, aniSubmenu);

			switch(submenuID)
			{
				case 0:// restart
					if(levelFromServer)
						canvas.drawText("online #" + levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
					else
						if(lastScreenID == LEVELS)
							canvas.drawText("Level " + (campaignLevelID + 1), screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
						else
							canvas.drawText(levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);

					canvas.drawText(label_restart_line1, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);
					canvas.drawText(label_restart_line2, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);
				break;
				
				case 1:// rate
					// After the goal the win title is already drawn, so the rating submenu skips
					// its own.
					if(!robotInGoal)
					{
						if(levelFromServer)
							canvas.drawText("online #" + levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
						else
							if(lastScreenID == LEVELS)
								canvas.drawText("Level " + (campaignLevelID + 1), screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
							else
								canvas.drawText(levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
					}
					canvas.drawText(label_rate_line1, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);
					canvas.drawText(label_rate_line2, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);

					canvas.drawText(label_quality, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);
					// draw stars
					canvas.drawBitmap(bmpRatingStar[ratingSymbolsOrder[ratingQuality][0]], screenW/2 - u/2 - u*11/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					canvas.drawBitmap(bmpRatingStar[ratingSymbolsOrder[ratingQuality][1]], screenW/2 - u/2 - u*8/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					canvas.drawBitmap(bmpRatingStar[ratingSymbolsOrder[ratingQuality][2]], screenW/2 - u/2 - u*5/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					// The highlight steps 3u/4 per rating value modulo 3 from its first position,
					// so rating 2 moves it 3u/2.
					if(ratingQualityPressed)// highlight the pressed rating
						canvas.drawBitmap(bmpButtonPressed, screenW/2 - u/2 - u*10/4 - u*3/4 + ratingQuality%3*3*u/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 - u/2 + aniSubmenu, null);

					canvas.drawText(label_difficulty, submenus[submenuID].pxX + submenus[submenuID].pxWidth - u/2, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_RIGHT_WHITE].getTextSize()/2 + aniSubmenu, textPaint[PAINT_SMALL_RIGHT_WHITE]);
					// draw triangles
					canvas.drawBitmap(bmpRatingTriangle[ratingSymbolsOrder[ratingDifficulty][0]], screenW/2 - u/2 + u*5/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					canvas.drawBitmap(bmpRatingTriangle[ratingSymbolsOrder[ratingDifficulty][1]], screenW/2 - u/2 + u*8/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					canvas.drawBitmap(bmpRatingTriangle[ratingSymbolsOrder[ratingDifficulty][2]], screenW/2 - u/2 + u*11/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					if(ratingDifficultyPressed)// highlight the pressed rating
						canvas.drawBitmap(bmpButtonPressed, screenW/2 - u/2 + u*6/4 - u*3/4 + ratingDifficulty%3*3*u/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 - u/2 + aniSubmenu, null);

					// OK (buttons[1]) carries the yes label and cancel (buttons[0]) the no label.
					canvas.drawText(label_rate_yes, submenus[submenuID].buttons[1].pxX + u, submenus[submenuID].buttons[1].pxY + u*3/2 + aniSubmenu, textPaint[PAINT_SMALL_CENTER_YELLOW]);
					canvas.drawText(label_rate_no, submenus[submenuID].buttons[0].pxX + u, submenus[submenuID].buttons[0].pxY + u*3/2 + aniSubmenu, textPaint[PAINT_SMALL_CENTER_YELLOW]);
				break;
				
				case 2:// tutorial
					// One tutorial line per text size, starting 7u/8 below the window top.
					for(int i=0; i<tutorialText.length; i++)
						canvas.drawText(tutorialText[i], submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + i*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);

					// Promotion lines follow from the fifth line slot, centred.
					if(campaignLevelID == 6 && !Energy.oldUser)
						for(int i=0; i<promotionText.length; i++)
							canvas.drawText(promotionText[i], screenW/2, submenus[submenuID].pxY + u*7/8 + (4+i)*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_CENTER_YELLOW]);
				break;
			}
		}

		// A running screen change is drawn over everything else.
		if(Panel.toScreenID != -1)
			Panel.animateChangeScreen(canvas);
	}

	
	/**
	 * Drops this screen's references to the listed bitmaps and arrays, then requests a garbage
	 * collection.
	 */
	@Override
	public void freeResources() {
		
		bmpBattery = null;
		bmpDigits = null;
		bmpButtons = null;
		bmpField = null;
		bmpObject = null;
		bmpRobot = null;
		bmpRobotShadow = null;
		bmpDoorPillar = null;
		bmpTeleLight = null;
		bmpChargePillar = null;
		bmpGoalFloor = null;
		bmpGoalArrow = null;
		System.gc();
	}

	@Override
	public int getScreenID() {
		return GAME;
	}
}
