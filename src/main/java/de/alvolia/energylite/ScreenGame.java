package de.alvolia.energylite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import java.util.ArrayList;

/**
 * Holds the level, robot, animation and menu state of a game screen, along with the bitmaps used
 * to draw it.
 */
public final class ScreenGame extends Screen {

	/**
	 * Each ANI_ROBOT_* value picks a row of aniDataFrames, so the values must stay consecutive
	 * from 0 and in the same order as the table rows.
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

	public static final int B_TRAP = 0;
	public static final int B_SWITCH = 1;
	public static final int B_TURN_LEFT = 2;
	public static final int B_FORWARD = 3;
	public static final int B_TURN_RIGHT = 4;
	public static final int B_JUMP = 5;
	public static final int B_WAIT = 6;

	/**
	 * Field initializers run only after the Screen constructor has returned, so anything
	 * makeBitmap relies on in Screen must already be set up by then.
	 */
	public Bitmap bmpBattery = makeBitmap(R.drawable.battery);
	/**
	 * A digit d is at index d, so 7 is bmpDigits[7]; the slash is at 10 and the percent sign at
	 * 11.
	 */
	public Bitmap[] bmpDigits = { makeBitmap(R.drawable.digit_0), makeBitmap(R.drawable.digit_1),
			makeBitmap(R.drawable.digit_2), makeBitmap(R.drawable.digit_3), makeBitmap(R.drawable.digit_4),
			makeBitmap(R.drawable.digit_5), makeBitmap(R.drawable.digit_6), makeBitmap(R.drawable.digit_7),
			makeBitmap(R.drawable.digit_8), makeBitmap(R.drawable.digit_9), makeBitmap(R.drawable.digit_slash),
			makeBitmap(R.drawable.digit_percent) };
	/**
	 * Only the outer array of three entries is created here, and each entry stays null until it is
	 * assigned.
	 */
	public Bitmap[][] bmpField = new Bitmap[3][];
	public Bitmap[][][][] bmpObject;
	public Bitmap[][][] bmpRobot;
	public Bitmap bmpRobotShadow;
	public Bitmap[] bmpDoorPillar;
	public Bitmap bmpTeleLight;
	public Bitmap[] bmpChargePillar;
	public Bitmap[] bmpShieldSphere;
	public Bitmap[] bmpRobotFlash;
	public Bitmap bmpLaserFlash;
	public Bitmap bmpGoalFloor;
	public Bitmap bmpGoalArrow;
	public Bitmap bmpFieldMarker;
	public Paint fieldMarkPaint;
	public Bitmap[][][] bmpButtonsRelative;
	public Bitmap[][] bmpButtons;
	/**
	 * These three arrays are final but have no value here, so every constructor must assign each
	 * of them exactly once.
	 */
	public final int[][] relativeCommandButtonPosX;
	public final int[][] relativeCommandButtonPosY;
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
	public int[][] aniDataJumpStepYSizes;
	public int[][] aniDataJumpShadowYSizes;
	public int aniRobotCurrentFrameIndex;
	
	public int[] empQuakeAniX;
	public int[] empQuakeAniY;
	
	public int originX;
	public int originY;
	public int originTopLimit;
	public int originBottomLimit;
	public int originLeftLimit;
	public int originRightLimit;
	public int aniMoveOffsetX;
	public int aniMoveOffsetY;
	public int aniShadowOffsetY;
	public int originalTouchX;
	public int originalTouchY;
	public int toFieldX;
	public int toFieldY;
	public int toFieldDeltaHeight;
	public int toRobotDirection;
	
	public int levelSizeX;
	public int levelSizeY;
	public int[] aniDataMoveStepXSizes;
	public int[] aniDataWalkStepYSizes;

	public FieldGame[][] field;
	public ArrayList<int[]> lasers;

	public int currentCommandButton;
	public int[] aniGoalFrames;
	public int goalAniFrameIndex;
	public int goalAniOffsetY;
	public int goalX;
	public int goalY;

	public Button buttonSettings;
	public Button buttonInfo;
	public Button buttonCamera;
	public Button buttonControl;

	public int robotDirection;
	public int robotEnergy;
	public int robotX;
	public int robotY;
	public int robotAni;
	public int robotFrame;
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
	public Button buttonWin;
	public Bitmap[] bmpRatingStar;

	public boolean touchInFieldView;
	public int touchFieldX;
	public int touchFieldY;
	public Paint energyPaint;
	
	public int hDelta;
	public int hDeltaSmall;
	public SharedPreferences prefs;
	private int currentRound;
	public boolean robotExploded;
	public boolean robotShutdown;
	public boolean robotInGoal;
	public boolean robotAffectedByAbsorber;
	public boolean empExploded;
	public int empQuakeAniFrame;
	public boolean buttonsEnabled;
	public int pressedButton;
	public int submenuID;
	public boolean openRatingSubmenu;
	public int winAni;
	public int aniSubmenu;
	public boolean aniSubmenuIn;
	public boolean infoBlinking;
	public int infoBlinkingCounter;
	public Submenu[] submenus;
	public int startNetworkConnection;

	public String levelName;
	public String[] tutorialText;
	public String[] promotionText;
	public boolean changeHeightForCamera;
	public String changeAsterisk;
	public int markedFieldX;
	public int markedFieldY;
	public int ratingQuality;
	public int ratingDifficulty;
	public int[][] ratingSymbolsOrder;
	public Bitmap[] bmpRatingTriangle;
	public boolean ratingQualityPressed;
	public boolean ratingDifficultyPressed;
}
