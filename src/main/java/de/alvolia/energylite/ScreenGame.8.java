package de.alvolia.energylite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class ScreenGame extends Screen
{
	public static final int[][] aniDataFrames;
	public int aniSubmenu;
	public int currentCommandButton;
	public FieldGame[][] field;
	public int goalX;
	public int goalY;
	public int infoBlinkingCounter;
	public String levelName;
	public int markedFieldX;
	public int markedFieldY;
	public int originX;
	public int originY;
	public String[] promotionText;
	public int ratingDifficulty;
	public boolean ratingDifficultyPressed;
	public int ratingQuality;
	public boolean ratingQualityPressed;
	public int robotDirection;
	public int robotEnergy;
	public int robotX;
	public int robotY;
	public int submenuID;
	public int toFieldX;
	public int toFieldY;
	public String[] tutorialText;
	public int winAni;
	public Bitmap bmpBattery = makeBitmap(R.drawable.battery);
	public Bitmap[][][][] bmpObject;
	public Bitmap[][][] bmpRobot;
	public Bitmap bmpRobotShadow;
	public Bitmap[] bmpDoorPillar;
	public Bitmap[] bmpChargePillar;
	public Bitmap[] bmpShieldSphere;
	public Bitmap[] bmpRobotFlash;
	public Bitmap bmpGoalArrow;
	public Bitmap bmpFieldMarker;
	public Paint fieldMarkPaint;
	public Bitmap[][][] bmpButtonsRelative;
	public Bitmap[][] bmpButtons;
	public final int[][] relativeCommandButtonPosX;
	public final int[][] relativeCommandButtonPosY;
	public Bitmap[] bmpRatingStar;
	public Bitmap[] bmpRatingTriangle;
	public Button buttonSettings;
	public Button buttonInfo;
	public Button buttonCamera;
	public Button buttonControl;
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
	public int aniMoveOffsetX;
	public int aniMoveOffsetY;
	public int aniShadowOffsetY;
	public int robotAni;
	public int robotFrame;
	public int aniRobotCurrentFrameIndex;
	public boolean buttonsEnabled;
	public int pressedButton;
	public boolean infoBlinking;
	public Submenu[] submenus;
	public int[][] ratingSymbolsOrder;
	public Button buttonWin;
	public int goalAniOffsetY;

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(bmpBackground, 0, 0, null);

		int x = 0;
		int y = 0;

		buttonsEnabled = true;
		// A field's robot, pillars, numbers and marker are drawn right after the field itself, so
		// fields drawn later paint over them.
		for(FieldGame[] ff: field)
			for(FieldGame f: ff)
			{
				f.draw(canvas, originX, originY);

				// Fields of height 3 get their own draw call but no robot, overlays or numbers.
				if(f.height != 3)
				{
					if(robotX == f.indexX && robotY == f.indexY && !robotExploded)
					{
						// During animations 5 and 9 facing direction 0 or 3, the robot is hidden
						// until the last three frames of its frame list.
						if(robotAni != 5 && robotAni != 9 || robotDirection == 1 || robotDirection == 2 || aniRobotCurrentFrameIndex >= aniDataFrames[robotAni].length-3)
						{
							if(robotAni != 7 || aniRobotCurrentFrameIndex < 4)
							{
								// shadow is left out from the fifth frame of animation 7 on
								canvas.drawBitmap(bmpRobotShadow, f.pxX + originX + aniMoveOffsetX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + aniShadowOffsetY, null);
							}

							canvas.drawBitmap(bmpRobot[robotAni][robotDirection][robotFrame], f.pxX + originX + aniMoveOffsetX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + aniMoveOffsetY, null);
							
							if(robotAffectedByAbsorber)// draw flash if the robot is affected by an Absorber
								canvas.drawBitmap(bmpRobotFlash[Energy.getRndInt(2)], f.pxX + originX + aniMoveOffsetX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + aniMoveOffsetY, null);
						}

						// buttonsEnabled is reset to true at the start of every draw and cleared
						// only here, so input stays enabled whenever the robot is idle or not
						// drawn (exploded, or on a height 3 field).
						if(robotAni != 0)
							buttonsEnabled = false;
						
						// draw door pillar
						if(f.object == 1 || f.object == 4)
							canvas.drawBitmap(bmpDoorPillar[f.direction], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
						else
							if(f.object == 2 && f.power == 1)
								canvas.drawBitmap(bmpObject[2][1][0][f.frameObject], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
							else
								if(f.object == 3 && (robotAni == 1 || robotAni == 4 || robotAni == 5 || robotAni == 9))// draw the Charge Pillar over the moving robot
								{
									// Whether the charge pillar covers the moving robot depends on
									// the direction and on whether the target field shares this
									// field's row or column.
									if((robotDirection == 0 && toFieldY == f.indexY) || (robotDirection == 2 && toFieldY != f.indexY))
										canvas.drawBitmap(bmpChargePillar[f.power], f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
									else
										if((robotDirection == 1 && toFieldX != f.indexX) || (robotDirection == 3 && toFieldX == f.indexX))
											canvas.drawBitmap(bmpChargePillar[f.power], f.pxX + originX + 80/(128/(u*2)), f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
								}
								else
									if(f.object == 12 && f.power == 1)// draw active Shield Sphere
									{
										// Frames 0..1 are used while the sphere animates, and
										// frames from 2 on when it is still.
										if(f.animation != 0)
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
								// Only the layer where h equals height + 2 is drawn, so with h in
								// 0..2 a field gets beams only at heights -2 to 0. Directions 0
								// and 1 run to the right and 2 and 3 to the left, with y moving
								// half as far as x, e.g. an x offset of 40 moves y by 20.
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
						case 3:
							canvas.drawBitmap(bmpDigits[f.attribute], f.pxX + originX + u*3/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
						break;
						
						case 10:
						case 5:
							// Prints the value as tens digit, symbol 10, then ones digit, e.g. 37
							// draws "3", symbol 10, "7"; an attribute of 10 draws nothing.
							if(f.attribute != 10)
							{
								canvas.drawBitmap(bmpDigits[f.attribute/10], f.pxX + originX + u*3/4 - u/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
								canvas.drawBitmap(bmpDigits[10], f.pxX + originX + u*3/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
								canvas.drawBitmap(bmpDigits[f.attribute%10], f.pxX + originX + u*3/4 + u/4, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
							}
						break;
						
						case 7:
							if(f.attribute > 0)
							{
								int attr = f.attribute;
								// a value above the level's initial value is shown one lower
								if(attr > LevelData.field[f.indexX][f.indexY].attribute) 
									attr--;

								// Only two digits are drawn, so attr must stay below 100.
								canvas.drawBitmap(bmpDigits[attr/10], f.pxX + originX + u*3/4 - u/8, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
								canvas.drawBitmap(bmpDigits[attr%10], f.pxX + originX + u*3/4 + u/8, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall + u/8, null);
							}
						break;
					}

					// draw marker on the marked field, or on the touched field if it holds object 0 or 2
					if((markedFieldX == f.indexX && markedFieldY == f.indexY) || (touchFieldX == f.indexX && touchFieldY == f.indexY && (f.object == 0 || f.object == 2)))
						canvas.drawBitmap(bmpFieldMarker, f.pxX + originX, f.pxY + originY - f.height*hDelta - f.framePlatform*hDeltaSmall, null);
				}
			}

		// -1 means no field is marked. Each relatedFields entry is an {x, y} index pair into
		// field.
		if(markedFieldX != -1)// tile was clicked
			for(int[] i: field[markedFieldX][markedFieldY].relatedFields)// go through all related tiles
			{
				canvas.drawLine(field[markedFieldX][markedFieldY].pxX + originX + u, field[markedFieldX][markedFieldY].pxY + originY + u, field[i[0]][i[1]].pxX + originX + u, field[i[0]][i[1]].pxY + originY + u, fieldMarkPaint);
				canvas.drawCircle(field[i[0]][i[1]].pxX + originX + u, field[i[0]][i[1]].pxY + originY + u,  u/6, fieldMarkPaint);
			}
		
		// Alpha for frames 0..4 is 0, 51, 102, 153 and 204; frame 5 jumps to (13-5)*28 = 224 and
		// frame 13 reaches 0, so the fade relies on empQuakeAniFrame staying within 0..13.
		if(empExploded)// white flash that fades in, then out
			if(empQuakeAniFrame < 5)
				canvas.drawARGB(empQuakeAniFrame * 255/5, 255, 255, 255);
			else
				canvas.drawARGB((13 - empQuakeAniFrame) * 28, 255, 255, 255);
		
		// Highlight only during the blinking phase where infoBlinkingCounter is below zero, and
		// not once the robot has reached the goal.
		if((robotExploded || robotShutdown) && infoBlinkingCounter < 0 && !buttonSettings.pressed && !buttonSettings.activated && !robotInGoal)// highlight the settings button
			canvas.drawBitmap(bmpButtonPressed, buttonSettings.pxX, buttonSettings.pxY, null);
		buttonSettings.draw(canvas, 0, 0);// settings
		
		if(infoBlinking && infoBlinkingCounter < 0 && !buttonInfo.pressed && !buttonInfo.activated)// highlight the info button
			canvas.drawBitmap(bmpButtonPressed, buttonInfo.pxX, buttonInfo.pxY, null);
		buttonInfo.draw(canvas, 0, 0);
		buttonCamera.draw(canvas, 0, 0);
		buttonControl.draw(canvas, 0, 0);
		
		if(!robotExploded && !robotShutdown && !robotInGoal)
			if(buttonControl.activated)// use relative movement
			{
				// Command buttons are hidden while the robot stands on object 10 with a nonzero
				// newPower.
				if(field[robotX][robotY].object != 10 || (field[robotX][robotY].object == 10 && field[robotX][robotY].newPower == 0))
				{
					if(currentCommandButton != -1)// draw current active imperative button
						canvas.drawBitmap(bmpButtonsRelative[currentCommandButton][currentCommandButton == 3 ? robotDirection : 0][pressedButton == currentCommandButton ? 1 : 0], relativeCommandButtonPosX[currentCommandButton][robotDirection], relativeCommandButtonPosY[currentCommandButton][robotDirection], null);
					canvas.drawBitmap(bmpButtonsRelative[2][robotDirection][pressedButton == 2 ? 1 : 0], relativeCommandButtonPosX[2][robotDirection], relativeCommandButtonPosY[2][robotDirection], null);
					canvas.drawBitmap(bmpButtonsRelative[4][robotDirection][pressedButton == 4 ? 1 : 0], relativeCommandButtonPosX[4][robotDirection], relativeCommandButtonPosY[4][robotDirection], null);
				}
				// In campaign play (lastScreenID 4) button 6 appears from campaignLevelID 5 on,
				// which is shown as level 6.
				if(lastScreenID != 4 || campaignLevelID >= 5)
					canvas.drawBitmap(bmpButtonsRelative[6][0][pressedButton == 6 ? 1 : 0], relativeCommandButtonPosX[6][robotDirection], relativeCommandButtonPosY[6][robotDirection], null);
			}
			else// use absolute movement
			{
				if(field[robotX][robotY].object != 10 || (field[robotX][robotY].object == 10 && field[robotX][robotY].newPower == 0))
				{
					// The absolute buttons form a cross in the bottom right corner: current
					// command on top, 2 on the left, 4 on the right, 6 below, each inset by
					// u*11/32 (22 px for u = 64).
					x = screenW - u*3 + u*11/32;
					y = screenH - u*4 + u*11/32;
					if(currentCommandButton != -1)// draw current active imperative button
						canvas.drawBitmap(bmpButtons[currentCommandButton][pressedButton == currentCommandButton ? 1 : 0], x, y, null);

					x = screenW - u*4 + u*11/32;
					y = screenH - u*3 + u*11/32;
					canvas.drawBitmap(bmpButtons[2][pressedButton == 2 ? 1 : 0], x, y, null);
					x = screenW - u*2 + u*11/32;
					y = screenH - u*3 + u*11/32;
					canvas.drawBitmap(bmpButtons[4][pressedButton == 4 ? 1 : 0], x, y, null);
				}
				if(lastScreenID != 4 || campaignLevelID >= 5)
				{
					x = screenW - u*3 + u*11/32;
					y = screenH - u*2 + u*11/32;
					canvas.drawBitmap(bmpButtons[6][pressedButton == 6 ? 1 : 0], x, y, null);
				}
			}

		// draw Energy bar
		canvas.drawRect(u*3/4, screenH - u*4 - u/4 + u + ((100 - robotEnergy) * (u*17/8)/100), (u*2 - u*3/4), screenH - u/4 - u*7/8, energyPaint);// fill
		// The battery frame is drawn after the fill so it overlaps it. The fill is u*17/8 px tall
		// at 100 energy and its top drops by (100 - energy)% of that, e.g. u = 64 gives 136 px,
		// and 50 energy lowers the top by 68 px.
		canvas.drawBitmap(bmpBattery, 0, screenH - u*4 - u/4, null);
		// 100 needs three digits, so it gets its own layout; any other value is drawn as two
		// digits and must lie in 0..99. Symbol 11 is the percent sign.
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
		
		if(robotInGoal)// draw level name and "you win" text
		{
			if(levelFromServer)
				canvas.drawText("online #" + levelName, screenW/2, 40 - winAni/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
			else
				if(lastScreenID == 4)
					canvas.drawText("Level " + (campaignLevelID + 1), screenW/2, 40 - winAni/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
				else
					canvas.drawText(levelName, screenW/2, 40 - winAni/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);

			// winAni slides the win button left and the texts up.
			canvas.drawBitmap(bmpButtonPressed, buttonWin.pxX - winAni, buttonWin.pxY, null);
			buttonWin.draw(canvas, winAni, 0);
			canvas.drawText(label_win, screenW/2 , screenH/3 - winAni, textPaint[PAINT_SMALL_CENTER_YELLOW]);// centered
		}

		if(submenuID != -1)
		{
			// aniSubmenu shifts the window, its buttons and its texts by the same amount so they
			// move together.
			submenus[submenuID].drawWindow(canvas, 0, aniSubmenu);
			for(Button b: submenus[submenuID].buttons)
				b.draw(canvas, 0, aniSubmenu);

			switch(submenuID)
			{
				case 0:// restart
					if(levelFromServer)
						canvas.drawText("online #" + levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
					else
						if(lastScreenID == 4)
							canvas.drawText("Level " + (campaignLevelID + 1), screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
						else
							canvas.drawText(levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);

					canvas.drawText(label_restart_line1, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);
					canvas.drawText(label_restart_line2, submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);
				break;
				
				case 1:// rate
					if(!robotInGoal)
					{
						if(levelFromServer)
							canvas.drawText("online #" + levelName, screenW/2, 40 + aniSubmenu/3, textPaint[PAINT_SMALL_CENTER_YELLOW]);
						else
							if(lastScreenID == 4)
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
					if(ratingQualityPressed)// highlight the pressed rating
						canvas.drawBitmap(bmpButtonPressed, screenW/2 - u/2 - u*10/4 - u*3/4 + ratingQuality%3*3*u/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 - u/2 + aniSubmenu, null);

					canvas.drawText(label_difficulty, submenus[submenuID].pxX + submenus[submenuID].pxWidth - u/2, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_RIGHT_WHITE].getTextSize()/2 + aniSubmenu, textPaint[PAINT_SMALL_RIGHT_WHITE]);
					// draw triangles
					canvas.drawBitmap(bmpRatingTriangle[ratingSymbolsOrder[ratingDifficulty][0]], screenW/2 - u/2 + u*5/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					canvas.drawBitmap(bmpRatingTriangle[ratingSymbolsOrder[ratingDifficulty][1]], screenW/2 - u/2 + u*8/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					canvas.drawBitmap(bmpRatingTriangle[ratingSymbolsOrder[ratingDifficulty][2]], screenW/2 - u/2 + u*11/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 + aniSubmenu, null);
					if(ratingDifficultyPressed)// highlight the pressed rating
						canvas.drawBitmap(bmpButtonPressed, screenW/2 - u/2 + u*6/4 - u*3/4 + ratingDifficulty%3*3*u/4, submenus[submenuID].pxY + u*7/8 + 5*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()/2 - u/2 + aniSubmenu, null);

					// Button 1 is labelled yes and button 0 no.
					canvas.drawText(label_rate_yes, submenus[submenuID].buttons[1].pxX + u, submenus[submenuID].buttons[1].pxY + u*3/2 + aniSubmenu, textPaint[PAINT_SMALL_CENTER_YELLOW]);
					canvas.drawText(label_rate_no, submenus[submenuID].buttons[0].pxX + u, submenus[submenuID].buttons[0].pxY + u*3/2 + aniSubmenu, textPaint[PAINT_SMALL_CENTER_YELLOW]);
				break;
				
				case 2:// tutorial
					for(int i=0; i<tutorialText.length; i++)
						canvas.drawText(tutorialText[i], submenus[submenuID].pxX + u/2, submenus[submenuID].pxY + u*7/8 + i*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_LEFT_WHITE]);

					// The promotion lines start four text lines below the window's first text
					// line.
					if(campaignLevelID == 6 && !Energy.oldUser)
						for(int i=0; i<promotionText.length; i++)
							canvas.drawText(promotionText[i], screenW/2, submenus[submenuID].pxY + u*7/8 + (4+i)*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize() + aniSubmenu, textPaint[PAINT_SMALL_CENTER_YELLOW]);
				break;
			}
		}

		// Drawn last so the screen change animation covers everything else.
		if(Panel.toScreenID != -1)
			Panel.animateChangeScreen(canvas);
	}
}
