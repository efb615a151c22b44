/*
 * Holds the state of one map field: its platform height and movement, a game object with power,
 * direction and attribute, the object's frame-animation position, and the laser beam segments at
 * three levels. draw is the per-frame entry point. It steps the platform through animatePlatform
 * while changeHeight is set and steps the object through animateObject. It then paints the
 * platform, the laser shadows, the object or goal marker, and finally the beams. Every method
 * reads and writes the static scr, so it must be assigned before any field is drawn. Finished
 * animations feed back into scr by recomputing laser courses, refilling robot energy or switching
 * nearby mines.
 */
package de.alvolia.energylite;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 ****************************************************************************************************
 * Fields are the basis for the game maps.
 ****************************************************************************************************
 */

final class FieldGame
{
  // game object definition constants
  public static final int  SWITCH     =  0;
  /**
   * Object ids index the first dimension of aniFrames and of scr.bmpObject.
   */
  public static final int  DOOR       =  1;
  public static final int  TELE       =  2;
  public static final int  CHARGE     =  3;
  public static final int  ACRYL      =  4;
  public static final int  LASER      =  5;
  public static final int  MIRROR     =  6;
  public static final int  EMP        =  7;
  public static final int  MINE       =  8;
  public static final int  ABSORBER   =  9;
  public static final int  MAGNET     = 10;
  public static final int  DETECTOR   = 11;
  public static final int  SHIELD     = 12;
  /**
   * NONE has no row in aniFrames, which holds rows 0 to 12; draw skips animateObject and object
   * drawing for it, so that index is never used.
   */
  public static final int  NONE       = 13;
  /**
   * Animation states index the second dimension of aniFrames. Only CHARGE, MIRROR and SHIELD have
   * an ANI_CONTROL_1 row, and only MIRROR and SHIELD have an ANI_CONTROL_2 row.
   */
  public static final int  ANI_NORMAL          = 0;
  public static final int  ANI_POWER_ON        = 1;
  public static final int  ANI_POWER_OFF       = 2;
  public static final int  ANI_CONTROL_1       = 3;
  public static final int  ANI_CONTROL_2       = 4;
	/**
	 * Each innermost row is a frame sequence. animateObject copies one entry per call into
	 * frameObject, which then selects bmpObject[object][power][direction][frameObject]. For
	 * example, a DOOR powering on shows frames 1, 2, 3 over three calls, and the fourth call
	 * resets it to ANI_NORMAL with frame 0.
	 */
	public final int[][][] aniFrames  = //  [object][animation state][]
  {
    /*  0 SWITCH   */ {{0, 0, 3, 3},
                       {1, 1, 2, 2, 1, 1, 2, 2, 3, 3},
                       {3, 3, 2, 2, 1, 1, 2, 2, 1, 1}},
    /*  1 DOOR     */ {{0},
                       {1, 2, 3},
                       {3, 2, 1}},
    /*  2 TELE     */ {{0, 4},
                       {1, 2, 1, 2, 3, 2, 3, 4, 3, 4},
                       {4, 3, 4, 3, 2, 3, 2, 1, 2, 1}},
    /*  3 CHARGE   */ {{0},
                       {5, 0, 5, 0},
                       {0, 5, 0, 5},
                       {1, 2, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 2, 1}},
    /*  4 ACRYL    */ {{0, 4},
                       {3, 2, 1},
                       {1, 2, 3}},
    /*  5 LASER    */ {{0, 0, 1},
                       {0},
                       {0}},
    /*  6 MIRROR   */ {{0},
                       {0},
                       {0},
                       {1, 2},
                       {1}},
    /*  7 EMP      */ {{0, 1},
                       {2, 1, 2, 1},
                       {1, 2, 1, 2}},
    /*  8 MINE     */ {{0, 0, 0, 0, 1, 1, 1, 1, 1},
                       {1},
                       {0}},
    /*  9 ABSORBER */ {{1, 0, 2, 0},
                       {3, 4},
                       {4, 3}},
    /* 10 MAGNET   */ {{2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0},
                       {1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0},
                       {1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0}},
    /* 11 DETECTOR */ {{0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1},
                       {0, 1, 2, 3, 2, 1, 0},
                       {3, 2, 1, 0, 1, 2, 3}},
    /* 12 SHIELD   */ {{0, 0, 1, 1},
                       {0, 0, 1},
                       {1, 0, 0},
                       {0, 0, 1},
                       {1, 0, 0, 0, 0, 0, 0, 0, 0}}
  };
  /**
   * Static, so one value picks the Screen.laserbeamPaint entry for the beams of every field.
   */
  public static int                  laserPaintID     = 0;    // paint id for array index of laser image
  /**
   * Shared by all fields and dereferenced by every method, so it must be set before any field is
   * animated or drawn.
   */
  public static       ScreenGame scr;                         // singleton pointer to game screen
  public              int                  indexX;                 // index on x-axis in scr.field[]
  public              int                  indexY;                 // index on y-axis in scr.field[]
  public              int                  pxX;                    // pixel location on x-axis for drawing
  public              int                  pxY;                    // pixel location on y-axis for drawing
  public              int                  object           = NONE;  // game object on this field
  public              int                  power            = 0;   // power state of the object
  public              int                  direction        = 0;   // direction of the object
  public              int                  attribute        = 0;   // for objects with two or more rotating directions (mirror, tele)
  /**
   * While true, draw calls animatePlatform once per frame and disables scr.buttonsEnabled if the
   * field holds an object; each finished platform step clears it.
   */
  public              boolean                changeHeight     = false; // movement state (of the platform beneath the object)
  public              int                  animation;              // current object animation
  public              int                  frameObject      = 0;
  public              int                  framePlatform    = 0;
  public              int                  frameObjectIndex = 0;
  /**
   * Equals height after construction and after each upward step in animatePlatform.
   */
  public              int                  newHeight;              // height which is reached at the end of the movement
  /**
   * Set from power in the constructor and again when a power-off animation completes.
   */
  public              int                  newPower;               // same for the power
  public              boolean                laserVisible     = true;
  public              boolean                moveUp;
  public              ArrayList<int[]>       relatedFields;          // field data for mirror, tele, etc.
  // laser dataArray
  public              boolean[][][]          laserDir;               // direction of a laserbeam [shadow/beam][height][direction]
  /**
   * Distance at which a segment ends along its direction; draw moves x by this amount and y by
   * half of it.
   */
  public              int[][][]              laserWidth;             // length of laser beam in middle
  /**
   * Distance at which a segment starts along its direction, applied in draw with the same x and
   * half-y scaling as laserWidth.
   */
  public              int[][][]              laserOffset;            // offset from middle of the laser beam
  public              int                    height;                 // height of the platform

  /*******************************************************************
   * Constructor for a field based on indexes.
   *
   * @param xx    index position for field (x-axis)
   * @param yy    index position for field (y-axis)
   * @param hh    height of the platform
   * @param o     game object itself
   * @param p     power state of the object
   * @param dir   direction of the object
   * @param att   specific attribute (for objects with two or more directions)
   * @param ar    Arraylist of related fields (e.g. tele, mirror, etc.)
   *******************************************************************/

  public FieldGame(final int xx, final int yy, final int hh, final int o, final int p, final int dir, final int att, final ArrayList<int[]> ar)
  {
    // Every field gets its own 2 x 3 x 4 laser arrays, all false or zero until filled.
    laserDir    = new boolean[2][3][4];
    laserWidth  = new int[2][3][4];
    laserOffset = new int[2][3][4];
    indexX          = xx;
    indexY          = yy;
    height          = hh;
    object          = o;
    power           = p;
    direction       = dir;
    attribute       = att;
    relatedFields   = ar;
    // A platform starting at height 2 moves down first; any other height moves up first.
    moveUp          = height != 2;
    newHeight       = height;
    newPower        = power;
    // Each step in indexX moves left by Screen.u and each step in indexY moves right by Screen.u.
    // With indexX 1 and indexY 2, this gives pxX = -u + 2u - u = 0.
    pxX             = -indexX * Screen.u + indexY * Screen.u - Screen.u;
    // Each index step moves down by Screen.u / 2. With indexX 1 and indexY 2, this gives pxY = u/2
    // + u - 3u/4, which is 3u/4 up to integer rounding.
    pxY             = indexX * Screen.u / 2 + indexY * Screen.u / 2 - (Screen.u * 3 / 4);
  }

  /**
****************************************************************************************************
 * Moves the platform.
****************************************************************************************************
 */

  public void animatePlatform()
  {
    // Going up, four calls finish a step: framePlatform runs 1, 2, 3, then exceeds 3, so it resets
    // to 0 and height rises by one.
    if (moveUp)
    {
      if (++framePlatform > 3)
      {
        framePlatform = 0;
        ++height;
        newHeight = height;
        // Reaching height 2 flips moveUp, so the next change starts in the down branch.
        if (height == 2)
        {
          moveUp = false;
        }
        // Clearing changeHeight stops draw from calling this again. The laser courses are then
        // recomputed for the new height.
        changeHeight = false;
        scr.calculateLaserCourses();
      }
    }
    else
    {
      // Going down, the step ends on the first call that takes framePlatform below 0. It is reset
      // to 0, height is left unchanged, and moveUp turns true only if height is already 0.
      if (--framePlatform < 0)
      {
        framePlatform = 0;
        if (height == 0)
        {
          moveUp = true;
        }
        changeHeight = false;
        scr.calculateLaserCourses();
      }
    }
  }

  /**
****************************************************************************************************
 * Iterates through animation frames.
****************************************************************************************************
 */

  public void animateObject()
  {
    // only animate when object has power or object is a mirror
    if ((power == 1) || (object == MIRROR))
    {
      // frameObjectIndex counts the entries already shown; once it reaches the row length, the
      // else branch ends or chains the animation.
      if (frameObjectIndex < aniFrames[object][animation].length)
      {
        frameObject = aniFrames[object][animation][frameObjectIndex];
        ++frameObjectIndex;
        // detector sound shortly before the power on animation ends
        if ((object == DETECTOR) && (animation == ANI_POWER_ON)
            && (frameObjectIndex == (aniFrames[object][animation].length - 2)))
        {
          // With the seven-entry DETECTOR power-on row, this fires on the call that shows the
          // fifth entry. The completion branch below starts the same sound again.
          Screen.sounds[Screen.SOUND_DETECTOR].start();
        }
      }
      else
      {
        // mirror turned, continue with the second control animation
        if ((animation == ANI_CONTROL_1) && (object == MIRROR))
        {
          // Toggles a mirror between direction 0 and 1. The index restarts at 0 so the next call
          // plays the ANI_CONTROL_2 row, and this call returns without the reset below.
          direction      = 1 - direction;
          frameObjectIndex = 0;
          // The direction flip and laser recomputation happen between the two halves of the turn.
          animation        = ANI_CONTROL_2;
          scr.calculateLaserCourses();
        }
        else
        {
          // object power reset
          if (animation == ANI_POWER_OFF)
          {
            // The object stays animated until its power-off row ends; only then does power drop to
            // 0, and newPower follows it.
            power = 0;
            newPower  = power;
            // door closed
            if ((object == DOOR) || (object == ABSORBER))
            {
              // Among power-off completions, only DOOR and ABSORBER trigger a recomputation of the
              // laser courses.
              scr.calculateLaserCourses();
            }
            // detector powered off, restore the mines it disabled
            else if (object == DETECTOR)
            {
              // Scans the 5 x 5 square centred on the detector, skipping offsets outside the
              // level. Only mines marked with attribute 1 by the power-on branch get direction 1
              // back and lose the mark.
              for (int i = -2; i <= 2; ++i)
              {
                for (int m = -2; m <= 2; ++m)
                {
                  if (((indexX + m) >= 0) && ((indexX + m) < scr.levelSizeX)
                      && ((indexY + i) >= 0) && ((indexY + i) < scr.levelSizeY)
                      && (scr.field[indexX + m][indexY + i].object == MINE)
                      && (scr.field[indexX + m][indexY + i].attribute == 1))
                  {
                    scr.field[indexX + m][indexY + i].direction = 1;
                    scr.field[indexX + m][indexY + i].attribute = 0;
                  }
                }
              }
            }
          }
          // charging station battery full
          else if ((animation == ANI_CONTROL_1) && (object == CHARGE))
          {
            // Runs when the ANI_CONTROL_1 row of a charging station ends. Energy is set to 100
            // before adjustEnergyPaint is called.
            scr.robotEnergy = 100;
            scr.adjustEnergyPaint();
          }
          // detector power on, deactivate mines in range
          else if ((animation == ANI_POWER_ON) && (object == DETECTOR))
          {
            Screen.sounds[Screen.SOUND_DETECTOR].start();
            // Uses the same 5 x 5 bounded scan as power-off. Each mine with direction 1 becomes
            // direction 0 and gets attribute 1, so power-off can revert exactly those mines.
            for (int i = -2; i <= 2; ++i)
            {
              for (int m = -2; m <= 2; ++m)
              {
                if (((indexX + m) >= 0) && ((indexX + m) < scr.levelSizeX)
                    && ((indexY + i) >= 0) && ((indexY + i) < scr.levelSizeY)
                    && (scr.field[indexX + m][indexY + i].object == MINE)
                    && (scr.field[indexX + m][indexY + i].direction == 1))
                {
                  scr.field[indexX + m][indexY + i].direction = 0;
                  scr.field[indexX + m][indexY + i].attribute = 1;
                }
              }
            }
          }
          // reset all animation values
          animation        = ANI_NORMAL;
          // Also reached when an ANI_NORMAL row ends, so idle rows loop with one extra frame 0 per
          // pass; for example, TELE shows 0, 4, 0, 0, 4, 0.
          frameObjectIndex = 0;
          frameObject      = 0;
        }
      }
    }
  }

  /**
****************************************************************************************************
 * Draws platform and laser.
 *
 * @param can canvas the images get draw onto
 * @param ox x-axis offset for drawing
 * @param oy y-axis offset for drawing
****************************************************************************************************
 */

  public void draw(final Canvas can, final int ox, final int oy)
  {
    // Height 3 skips the platform bitmap and its laser shadows; the object, goal and beams are
    // still drawn.
    if (height != 3)
    {
      if (changeHeight)
      {
        // Stepping the platform first means the bitmap below uses the updated height and
        // framePlatform.
        animatePlatform();
      }
      can.drawBitmap(scr.bmpField[height][framePlatform], pxX + ox, pxY + oy, null);
      // shadows of the lasers
      if (laserVisible)
      {
        // right
        for (int i = 0; i < 3; ++i)
        {
          // Shadows sit at the platform surface, pxY - height * hDelta. Only levels below height +
          // 2 cast one, so height 0 shows levels 0 and 1 and height 1 or more shows all three.
          if ((laserDir[0][i][0]) && (i < (height + 2)))
          {
            can.drawLine(pxX + Screen.u + ox + laserOffset[0][i][0],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy + laserOffset[0][i][0] / 2,
                         pxX + Screen.u + ox + laserWidth[0][i][0],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy + laserWidth[0][i][0] / 2,
                         Screen.laserbeamShadowPaint);
          }
          // up
          if ((laserDir[0][i][1]) && (i < (height + 2)))
          {
            can.drawLine(pxX + Screen.u + ox + laserOffset[0][i][1],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy - laserOffset[0][i][1] / 2,
                         pxX + Screen.u + ox + laserWidth[0][i][1],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy - laserWidth[0][i][1] / 2,
                         Screen.laserbeamShadowPaint);
          }
          // left
          if ((laserDir[0][i][2]) && (i < (height + 2)))
          {
            can.drawLine(pxX + Screen.u + ox - laserOffset[0][i][2],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy - laserOffset[0][i][2] / 2,
                         pxX + Screen.u + ox - laserWidth[0][i][2],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy - laserWidth[0][i][2] / 2,
                         Screen.laserbeamShadowPaint);
          }
          // down
          if ((laserDir[0][i][3]) && (i < (height + 2)))
          {
            can.drawLine(pxX + Screen.u + ox - laserOffset[0][i][3],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy + laserOffset[0][i][3] / 2,
                         pxX + Screen.u + ox - laserWidth[0][i][3],
                         pxY - (height * scr.hDelta) + (Screen.u * 8 / 7) + oy + laserWidth[0][i][3] / 2,
                         Screen.laserbeamShadowPaint);
          }
        }
      }
    }
    // animateObject runs once per draw, so object animation speed follows the draw rate.
    if (object != NONE)
    {
      animateObject();
      if ((animation != ANI_NORMAL) || changeHeight)
      {
        // A running object animation or platform move disables scr.buttonsEnabled; nothing in this
        // class turns it back on.
        scr.buttonsEnabled = false;
      }
      if (object == TELE)
      {
        // The teleporter base is always drawn. The powered frame and the flash are only drawn
        // while the robot is elsewhere or has exploded.
        can.drawBitmap(scr.bmpObject[TELE][0][0][0], pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall), null);
        if ((scr.robotX != indexX) || (scr.robotY != indexY) || scr.robotExploded)
        {
          if (power == 1)
          {
            can.drawBitmap(scr.bmpObject[TELE][1][0][frameObject], pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall), null);
          }
          if ((attribute == 1) && laserVisible)
          {
            can.drawBitmap(scr.bmpLaserFlash, pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall), null);
          }
        }
      }
      else if ((object != MINE) || (direction != 2))
      {
        // While the robot plays the switch or trap animation toward this field, faces direction 0
        // or 3, and has not reached the last three frames of that animation, it is drawn here. It
        // uses its own field's pixel position with this field's height offset, so the object drawn
        // next covers it.
        if ((((object == SWITCH) && (scr.robotAni == ScreenGame.ANI_ROBOT_SWITCH)) || ((object == MINE) && (scr.robotAni == ScreenGame.ANI_ROBOT_TRAP)))
            && (indexX == scr.toFieldX)
            && (indexY == scr.toFieldY)
            && ((scr.robotDirection == 0) || (scr.robotDirection == 3))
            && (scr.aniRobotCurrentFrameIndex < (ScreenGame.aniDataFrames[scr.robotAni].length - 3)))
        {
          // shadow which is under the robot
          can.drawBitmap(scr.bmpRobotShadow,
                         scr.field[scr.robotX][scr.robotY].pxX + ox + scr.aniMoveOffsetX,
                         scr.field[scr.robotX][scr.robotY].pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall) + scr.aniShadowOffsetY,
                         null);
          // robot on switch if path is done and switch is activated
          can.drawBitmap(scr.bmpRobot[scr.robotAni][scr.robotDirection][scr.robotFrame],
                         scr.field[scr.robotX][scr.robotY].pxX + ox + scr.aniMoveOffsetX,
                         scr.field[scr.robotX][scr.robotY].pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall) + scr.aniMoveOffsetY,
                         null);
          // draw flash over the robot if he is touching the absorber
          if (scr.robotAffectedByAbsorber)
          {
            can.drawBitmap(scr.bmpRobotFlash[Energy.getRndInt(2)],
                           scr.field[scr.robotX][scr.robotY].pxX + ox + scr.aniMoveOffsetX,
                           scr.field[scr.robotX][scr.robotY].pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall) + scr.aniMoveOffsetY,
                           null);
          }
        }
        // Mines with direction 2 never reach this line, so they are not drawn at all.
        can.drawBitmap(scr.bmpObject[object][power][direction][frameObject], pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall), null);
        if ((object == ABSORBER) && (power == 1))
        {
          can.drawBitmap(scr.bmpRobotFlash[Energy.getRndInt(2)], pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall), null);
        }
      }
    }
    else if ((scr.goalX == indexX) && (scr.goalY == indexY))
    {
      // Only an empty field at the goal draws the floor marker. The arrow is shifted by
      // goalAniOffsetY and hidden while the robot stands here unless it has exploded.
      can.drawBitmap(scr.bmpGoalFloor, pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall), null);
      if ((scr.robotX != indexX) || (scr.robotY != indexY) || scr.robotExploded)
      {
        can.drawBitmap(scr.bmpGoalArrow, pxX + ox, pxY + oy - (height * scr.hDelta) - (framePlatform * scr.hDeltaSmall) - scr.goalAniOffsetY, null);
      }
    }
    // Beams are drawn at level height pxY - hDelta * i, not at the platform. When the robot stands
    // here and has not exploded, levels from height + 2 upward are hidden; with height 0, that
    // hides only level 2.
    if (laserVisible)
    {
      // lasers
      for (int i = 0; i < 3; ++i)
      {
        // right
        if ((laserDir[1][i][0]) && ((scr.robotX != indexX) || (scr.robotY != indexY) || (i < (height + 2)) || scr.robotExploded))
        {
          can.drawLine(pxX + Screen.u + ox + laserOffset[1][i][0],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy + laserOffset[1][i][0] / 2,
                       pxX + Screen.u + ox + laserWidth[1][i][0],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy + laserWidth[1][i][0] / 2,
                       Screen.laserbeamPaint[laserPaintID]);
        }
        // up
        if ((laserDir[1][i][1]) && ((scr.robotX != indexX) || (scr.robotY != indexY) || (i < (height + 2)) || scr.robotExploded))
        {
          can.drawLine(pxX + Screen.u + ox + laserOffset[1][i][1],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy - laserOffset[1][i][1] / 2,
                       pxX + Screen.u + ox + laserWidth[1][i][1],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy - laserWidth[1][i][1] / 2,
                       Screen.laserbeamPaint[laserPaintID]);
        }
        // left
        if ((laserDir[1][i][2]) && ((scr.robotX != indexX) || (scr.robotY != indexY) || (i < (height + 2)) || scr.robotExploded))
        {
          can.drawLine(pxX + Screen.u + ox - laserOffset[1][i][2],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy - laserOffset[1][i][2] / 2,
                       pxX + Screen.u + ox - laserWidth[1][i][2],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy - laserWidth[1][i][2] / 2,
                       Screen.laserbeamPaint[laserPaintID]);
        }
        // down
        if ((laserDir[1][i][3]) && ((scr.robotX != indexX) || (scr.robotY != indexY) || (i < (height + 2)) || scr.robotExploded))
        {
          can.drawLine(pxX + Screen.u + ox - laserOffset[1][i][3],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy + laserOffset[1][i][3] / 2,
                       pxX + Screen.u + ox - laserWidth[1][i][3],
                       pxY - (scr.hDelta * i) + (Screen.u * 13 / 16) + oy + laserWidth[1][i][3] / 2,
                       Screen.laserbeamPaint[laserPaintID]);
        }
      }
    }
  }
}
