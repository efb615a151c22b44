package de.alvolia.energylite;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * The game screen holds every game bitmap, button layouts derived from screenW, screenH and u,
 * per-density animation step tables, and the robot and level animation state.
 */
public final class ScreenGame extends Screen {

    /**
     * Types 0 and 1 hold four frames and type 2 holds one, so frame indexes 1 to 3 fit only the
     * first two types.
     */
    public Bitmap[][] bmpField = new Bitmap[3][]; // [tile type][frame]
    /**
     * Row lengths vary by type and by p0/p1. Most p0 rows hold one frame per state, while p1 rows
     * hold 2 to 6, so a frame index must stay below the length of the row actually chosen.
     */
    public Bitmap[][][][] bmpObject;
    /**
     * There are 11 action slots with 4 directions each. Frame counts per action are 1, 3, 5, 5, 3,
     * 3, 4, 6, 3, 3, 3, so a frame index that is valid for one action can be out of range for
     * another.
     */
    public Bitmap[][][] bmpRobot; // [(ACT)][(DIR)][(FRAME)]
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
    
    /**
     * Only commands 2, 3 and 4 have four direction rows. The others have one, so any direction
     * other than 0 is out of range for them. Command indexes follow the order trap, switch, turn
     * left, forward, turn right, jump, wait. The last index picks the s0 or s1 image.
     */
    public Bitmap[][][] bmpButtonsRelative; // [command][direction][selection]
    public Bitmap[][] bmpButtons; // [command][selection]
    /**
     * Both tables are 7 by 4, [command][direction], and cover all four directions even for
     * commands with a single bitmap row. The values form two columns and two rows, u*3/2 apart,
     * near the bottom-right corner.
     */
    public final int[][] relativeCommandButtonPosX;
    public final int[][] relativeCommandButtonPosY;
    /**
     * Costs use the same command order as the button arrays: trap 6, switch 4, turn left, forward
     * and turn right 2 each, jump 6, wait 1.
     */
    public final int[] commandCosts;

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

    public Bitmap[] bmpRatingStar;
    public Bitmap[] bmpRatingTriangle;

    public Button buttonSettings;
    public Button buttonInfo;
    public Button buttonCamera;
    public Button buttonControl;

    public int[][] aniDataJumpStepYSizes;
    public int[][] aniDataJumpShadowYSizes;
    public int[] aniDataWalkStepYSizes;
    public int[] aniDataMoveStepXSizes;
    public int[] aniGoalFrames;

    public boolean touchInFieldView;
    public int touchFieldX;
    public int touchFieldY;
    public Paint energyPaint;

    public int hDelta;
    public int hDeltaSmall;

    public boolean robotExploded;
    public boolean robotShutdown;
    public boolean robotInGoal;
    public boolean robotAffectedByAbsorber;
    public boolean empExploded;
    
    public int empQuakeAniFrame;
    public int[] empQuakeAniX;
    public int[] empQuakeAniY;

    public int aniMoveOffsetX;
    public int aniMoveOffsetY;
    public int aniShadowOffsetY;

    public int robotAni;
    public int robotFrame;

    public int aniRobotCurrentFrameIndex;

    public boolean robotInDeactivatingTele;

    public boolean buttonsEnabled;
    public int pressedButton;
    public boolean infoBlinking;

    public Submenu[] submenus;
    public int[][] ratingSymbolsOrder;
    
    public Button buttonWin;

    public int goalAniFrameIndex;
    public int goalAniOffsetY;

    /**
     * Java runs the superclass constructor and the bmpField initializer before this body, so
     * bmpField has three rows, each null until it is filled below.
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
        // The last charger frame is the p0 bitmap itself, so the p1 sequence ends on the same
        // image the p0 state shows.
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
        // Assigning the reference makes [6][0] and [6][1] one array object; a write into one
        // changes the other.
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
        bmpObject[8][0][1][0]
                       = makeBitmap(R.drawable.o_mine_p0_d1_editor);
        bmpObject[8][1] = new Bitmap[2][2];
        bmpObject[8][1][0][0]
                       = makeBitmap(R.drawable.o_mine_p1_f0);
        bmpObject[8][1][0][1]
                       = makeBitmap(R.drawable.o_mine_p1_f1);
        bmpObject[8][1][1][0]
                       = makeBitmap(R.drawable.o_mine_p1_d1_editor);
        // Frame 1 here loads the p0 direction-1 editor image, so this two-frame sequence
        // alternates between the p1 and the p0 editor image.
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
        // The rule is bmpRobot[3][d][f] = bmpRobot[2][(d+3)%4][4-f]. For example, [3][1][0] is
        // [2][0][4] and [3][0][0] is [2][3][4]. All 20 entries are shared references; no bitmap is
        // loaded for this slot.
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
        bmpRobot[7][0][0] = makeBitmap(R.drawable.robot_explode_d0_f0);
        // Only frame 0 differs per direction. Frames 1 to 5 are loaded once and shared by
        // directions 1 to 3 below.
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
        // Slots 5, 8, 9 and 10 hold one and the same array, so a write through any of them shows
        // in all four. Slot 4 shares slot 1's array in the same way.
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
        // The Paint copy constructor copies the attributes of linkObjectsPaint[1], so later
        // changes to fieldMarkPaint leave that paint unchanged. linkObjectsPaint must hold at
        // least two entries before this line runs.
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
        // Commands 0, 1, 5 and 6 reuse their single relative image pair. Turn left, forward and
        // turn right load separate images here, because their relative images differ per
        // direction.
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
        // For example, with u = 64, u*2 is 128, u*7/2 is 224 and u*11/32 is 22, so screenH = 480
        // gives the rows 374 and 278. The same sums on screenW give the two columns. For command
        // 0, directions 0 to 3 land bottom-right, top-right, top-left and bottom-left. Multiplying
        // before dividing keeps u*11/32 at 16 for u = 48; 11/32 alone would truncate to 0.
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
        
        // A y of -u/4 puts these buttons partly above the top edge. Info sits u*3/2 left of
        // settings, and control sits u*3/2 right of camera.
        buttonSettings = new Button(bmpButtonSettings, screenW-u*7/4, -u/4);
        buttonInfo = new Button(bmpButtonInfo, screenW-u*7/4-u*3/2, -u/4);
        buttonCamera = new Button(bmpButtonCamera, -u/4, -u/4);
        buttonControl = new Button(bmpButtonControl, -u/4+u*3/2, -u/4);


        // animation step sizes, depending on the screen density

        this.aniDataJumpStepYSizes = new int[3][];
        this.aniDataJumpShadowYSizes = new int[3][];

        // Only densities 120, 160 and 240 fill these tables. For any other screenD the move and
        // walk tables stay null, and so do the three jump and shadow rows. Every table filled here
        // has 12 entries.
        switch (Screen.screenD) {
        case 160:
            // walk
            aniDataMoveStepXSizes = new int[]{1,2,3,4,5,5,5,5,4,3,2,1};
            aniDataWalkStepYSizes = new int[]{0,1,2,2,2,3,3,2,2,2,1,0};
            // jump
            this.aniDataJumpStepYSizes[ 0 ] = new int[]{-1,-2,-2, 2, 4, 4, 6, 8, 7, 5, 3, 1};
            this.aniDataJumpStepYSizes[ 1 ] = new int[]{-1,-2,-2,-3,-4, 4, 6, 7, 6, 4, 3, 2};
            this.aniDataJumpStepYSizes[ 2 ] = new int[]{-1,-2,-3,-3,-4,-4,-5, 8, 7, 6, 4, 2};
            this.aniDataJumpShadowYSizes[ 0 ] = new int[]{1,2,2,3,4,5,6,4,3,2,2,1};
            // This is the same array as aniDataWalkStepYSizes, not a copy, so a write into either
            // changes both. The same holds at the other two densities.
            this.aniDataJumpShadowYSizes[ 1 ] = aniDataWalkStepYSizes;
            this.aniDataJumpShadowYSizes[ 2 ] = new int[]{0,0,0,1,1,1,1,1,0,0,0,0};
            break;
        case 120:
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
        case 240:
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
        // These 22 values climb from 0 to 63 and fall back to 1. The steps are 1, 1, 2, 4, 8, 16,
        // 16, 8, 4, 2, 1, so the change is slow at both ends and fastest in the middle. Ending on
        // 1 means that wrapping the index back to 0 continues the fall.
        aniGoalFrames = new int[]{0,1,2,4,8,16,32,48,56,60,62,63,62,60,56,48,32,16,8,4,2,1};


        touchInFieldView = false;
        touchFieldX = -1;
        touchFieldY = -1;
        energyPaint = new Paint();

        // With u = 40, hDelta is 120/8 = 15 and hDeltaSmall is 120/32 = 3, with the fraction
        // truncated. That 15 equals the gap between neighbouring jump rows at density 160.
        hDelta = u*3/8;
        hDeltaSmall = u*3/32;

        robotExploded = false;
        robotShutdown = false;
        robotInGoal = false;
        robotAffectedByAbsorber = false;
        empExploded = false;
        
        empQuakeAniFrame = 0;
        // Both tables have 14 entries and each sums to zero, so applying them step by step as
        // deltas returns to the starting point. Keep the two tables the same length.
        empQuakeAniX = new int[]{
            6, -6, 8, -10, 12,7, -4, 3,-4, -6,2, -3,-3, -2
        };
        empQuakeAniY = new int[]{
            -6, 6, -8,   6, 4,-7, 12,-3, 4, 8,-7,  4,-11, -2
        };

        aniMoveOffsetX = 0;
        aniMoveOffsetY = 0;
        aniShadowOffsetY = 0;

        robotAni = 0;
        robotFrame = 0;

        aniRobotCurrentFrameIndex = 0;

        robotInDeactivatingTele = false;

        buttonsEnabled = true;
        // -1 is below every array index, including the command indexes 0 to 6.
        pressedButton = -1;
        infoBlinking = true;

        // Each button sits 2u above the bottom of a box n*u high, centred vertically, where n is
        // the second constructor argument. With screenH = 480 and u = 40 the first menu gives
        // (480-160)/2 + 160 - 80 = 240. In the first two menus the buttons sit 2u and 5u/3 either
        // side of screenW/2-u. The third menu also uses its width of 10 for the left and right
        // edges.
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

        // Row n has n ones followed by zeros. The only values are 0 and 1, which are the only
        // valid indexes into the two-image bmpRatingStar and bmpRatingTriangle arrays.
        ratingSymbolsOrder = new int[][] {
            new int[]{0,0,0},
            new int[]{1,0,0},
            new int[]{1,1,0},
            new int[]{1,1,1}
        };
        // The button is placed u left of and u above the screen centre.
        buttonWin = new Button(bmpButtonOK, screenW/2-u, screenH/2-u);

        goalAniFrameIndex = 0;
        goalAniOffsetY = 0;

        // init is called last, when every field above already holds its starting value.
        this.init(initData);
    }
}
