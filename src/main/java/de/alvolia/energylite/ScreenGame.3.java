package de.alvolia.energylite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import java.util.ArrayList;

public final class ScreenGame extends Screen {

	/* Menu parameters */
	public int aniSubmenu;
	public int submenuID;
	public boolean openRatingSubmenu;

	/* Folder parameters */
	public SharedPreferences prefs;					// Access to the preferences
	
	/* Tutorial texts */
	public String[] tutorialText;
	public String[] promotionText;

	/* Level parameter */
	private int currentRound;
	
	public int levelSizeX, levelSizeY;
	public FieldGame[][] field;
	public String levelName;
	public ArrayList<int[]> lasers;	
	
	public int goalX, goalY;
	public int robotX, robotY;
	public int robotDirection;
	public int robotEnergy;
	
	public boolean robotExploded;		// Store the exploded state of the robot
	public boolean robotShutdown;
	public boolean robotAffectedByAbsorber;
	public boolean robotInGoal;			// Defines if the robot is in the goal 		
	public boolean robotInDeactivatingTele;
	public boolean empExploded;

	
	public boolean changeHeightForCamera;
	
	public int markedFieldX, markedFieldY;
	public Paint fieldMarkPaint;
	
	public Bitmap bmpButtonSettings;
	
	public int infoBlinkingCounter;
	
	/* Buttons */
	public boolean buttonsEnabled;
	
	public Button buttonWin;
	public Button buttonControl;
	public Button buttonCamera;
	public Button buttonInfo;
	public Button buttonSettings;
	
	public int winAni;

	public int startNetworkConnection;
	
	/* absolute position of the origin */
	public int originX;
	public int originY;
	
	public int originLeftLimit;
	public int originRightLimit;
	public int originTopLimit;
	public int originBottomLimit;
	
	public int hDelta;		// Vertical difference for 1 level of height
	public int hDeltaSmall;	// Vertical difference for one platform frame
	
	public Paint energyPaint;
	
	public int currentCommandButton;
	
	public int empQuakeAniFrame;

	public int aniMoveOffsetX, aniMoveOffsetY;
	public int robotAni, robotFrame, aniRobotCurrentFrameIndex;
	
	public boolean infoBlinking;
	
	/**
	 * Picks the single command offered for the field the robot faces: -1 none, 5 move with a level
	 * change, 3 move on the same level, 1 pick up, 0 statue. Later checks overwrite earlier ones,
	 * so statue beats pick up, which beats move.
	 */
	private void adjustCommandButtons() {
		
		int tempX, tempY;
		currentCommandButton = -1;
		
		// Directions step the grid as 0 = y+1, 1 = x-1, 2 = y-1, anything else = x+1. Each case
		// writes both tempX and tempY.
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
				if (field[tempX][tempY].object == 13 ||
					field[tempX][tempY].object == 2 ||
					field[tempX][tempY].object == 3 ||
					field[tempX][tempY].object == 8 ||
					field[tempX][tempY].object == 10 ||
					field[tempX][tempY].object == 12) {
					
					move = true;
					
				} else if (field[tempX][tempY].object == 1) {	// T-Junction
					
					// Dropping down onto a powered T-junction is allowed from any direction. On
					// the same level, the facing must match its direction.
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
					
				} else if (field[tempX][tempY].object == 4) {	// Abyss
					
					// An abyss is passable under the same rules as a T-junction, but only while
					// unpowered.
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
				if (field[robotX][robotY].object == 1) {	// T-Junction
					
					// Standing on a powered T-junction, the robot may only leave along its open
					// axis.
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
					
				} else if (field[robotX][robotY].object == 4) {	// Abyss
					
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
				((field[robotX][robotY].object != 10) ||
				 (field[robotX][robotY].newPower != 1))) {
				
				// The height test above allows only a difference of -1..+1, so 5 always means one
				// level up or down.
				currentCommandButton = 5;
				
				if (field[tempX][tempY].newHeight == field[robotX][robotY].newHeight)
					currentCommandButton = 3;
			}
			
			/* Pick up button is active */
			if (field[tempX][tempY].object == 0 &&
				field[tempX][tempY].newPower == 1 &&
				field[tempX][tempY].newHeight == field[robotX][robotY].newHeight &&
				 ((field[robotX][robotY].object != 10) ||
				  (field[robotX][robotY].newPower != 1)) ) {
				
				currentCommandButton = 1;
			}
			
			/* Robot statue button is active */
			if (field[tempX][tempY].object == 8 &&
				field[tempX][tempY].newPower == 1 &&
				field[tempX][tempY].direction == 0 &&
				field[tempX][tempY].newHeight == field[robotX][robotY].newHeight &&
				((field[robotX][robotY].object != 10) ||
				 ( field[robotX][robotY].newPower != 1 ))) {
				
				currentCommandButton = 0;
			}
	
		}
	}


	
	@Override
	public void init(int data) {
		
		// Recreated on every call. Only data 1 reloads the field, so any other value keeps the old
		// field with an empty laser list.
		lasers = new ArrayList<int[]>();

		prefs = Energy.activity.getPreferences(Context.MODE_PRIVATE);
		
		switch (data) {
		case 1:
			
			levelName = LevelData.levelName; 	
			levelSizeX = LevelData.levelSizeX;
			levelSizeY = LevelData.levelSizeY;
			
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
					
					// Object 5 positions are collected while loading, for calculateLaserCourses.
					if (field[x][y].object == 5) { 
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
		robotAni = 0;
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
		
		// Set before calculateLaserCourses and the field checks below.
		FieldGame.scr = this;
		
		calculateLaserCourses();

		/* If the robot is currently under the laser */
		for (int z = 0; z < 3; z++) {
			for (int dir = 0; dir < 4; dir++) {
			
				// The robot spans its own height slot and the one above it. Any beam there whose
				// offset differs from its width starts robotAni 7.
				if (field[robotX][robotY].laserDir[1][z][dir] &&
					(z == field[robotX][robotY].height || z == field[robotX][robotY].height + 1) &&
					field[robotX][robotY].laserOffset[1][z][dir] != field[robotX][robotY].laserWidth[1][z][dir]) {
				
					robotAni = 7;
				}
			}
		}
		
		/* Reset the influenced robot statues in the range of every powered field of type 11 */
		for (FieldGame[] row : field) {
			for (FieldGame fieldProperty : row) {
				if (fieldProperty.object == 11 &&
					fieldProperty.power == 1) {
				
					// Covers a 5x5 square (radius 2) around the field, clipped at the level
					// borders. Uses the loaded power, not newPower.
					for (int y = -2; y <= 2; y++) {
						for (int x = -2; x <= 2; x++) {
						
							if ((fieldProperty.indexX+x) >= 0 &&
								(fieldProperty.indexX+x) < levelSizeX &&
								(fieldProperty.indexY+y) >= 0 &&
								(fieldProperty.indexY+y) < levelSizeY &&
								field[fieldProperty.indexX+x][fieldProperty.indexY+y].object == 8 &&
								field[fieldProperty.indexX+x][fieldProperty.indexY+y].direction == 1) {	// Influenced statue
								
								// Influenced statues start the round as uninfluenced.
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
			// Uses the same radius-2 square as the statue reset above.
			for (int x = -2; x <= 2; x++) {
				if ((robotX+x) >= 0 && (robotX+x) < levelSizeX &&
					(robotY+y) >= 0 && (robotY+y) < levelSizeY &&
					field[robotX+x][robotY+y].object == 9 && field[robotX+x][robotY+y].power == 1) {
						
					robotAffectedByAbsorber = true;
				}	
			}
		}	
		
		currentRound = 0;
		// Runs after the laser, statue and absorber state is settled, because it reads the field.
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
		
		buttonWin.enabled = false;
		
		buttonSettings.bmp = bmpButtonSettings;
		buttonSettings.activated = false;
		
		// Stored toggles default to off when the key is absent.
		buttonCamera.activated = prefs.getBoolean("%camera", false);
		buttonControl.activated = prefs.getBoolean("%relativeControl", false);
	
		
		/* Center camera */
		centerCamera();
		
		/* Tutorial */
		
		promotionText = null;
		
		// Only campaign levels 0..14 reached from screen 4 have a tutorial. Level n loads
		// tutorial_level(n+1).
		if (lastScreenID == 4 &&
			campaignLevelID <= 14 ) {
			switch (campaignLevelID) {
			case 0: tutorialText = resources.getStringArray(R.array.tutorial_level01); break;
			case 1: tutorialText = resources.getStringArray(R.array.tutorial_level02); break;
			case 2: tutorialText = resources.getStringArray(R.array.tutorial_level03); break;
			case 3: tutorialText = resources.getStringArray(R.array.tutorial_level04); break;
			case 4: tutorialText = resources.getStringArray(R.array.tutorial_level05); break;
			case 5: tutorialText = resources.getStringArray(R.array.tutorial_level06); break;
			case 6: tutorialText = resources.getStringArray(R.array.tutorial_level07);
					// Level index 6 is the only one with a promotion text.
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
			
			buttonInfo.enabled = false;
			tutorialText = null;
			infoBlinking = false;
		}
		
		winAni = 0;

		startNetworkConnection = -1;
		
		if (levelFromServer) {
			// Only a stored 0 (or a missing key) is raised to 1, so higher stored values are kept.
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
			
			// The origin is the diamond's top corner, levelSizeX*u right of its left edge.
			// Example: X=8, Y=6, u=40, screenW=800 gives (800-560)/2+320 = 440, then 320..560
			// after the margin.
			originLeftLimit = (screenW-(levelSizeX + levelSizeY) * u) / 2 + levelSizeX * u;			
			originRightLimit = originLeftLimit;
			
		} else {
			// The level is too wide: the limits let it scroll until its right edge sits at
			// screenW-u/2 or its left edge sits at u/2.
			originLeftLimit = screenW - levelSizeY*u - u/2;
			originRightLimit = levelSizeX*u + u/2;
		}
		
		originLeftLimit -= u*3;
		originRightLimit += u*3;
		
		// The diamond is (X+Y)*u/2 tall. Example: 280 fits within 480-100, is below 480-160, so
		// top = (480-280)/2 = 100, range 60..140.
		if ((levelSizeX + levelSizeY) * u/2 <= screenH-u*5/2) {
			
			// When it only just fits, the top is pinned 2u down instead of centred.
			if ((levelSizeX + levelSizeY) * u/2 >= screenH - u*4) {
				originTopLimit = u*2;
				originBottomLimit = originTopLimit;
			} else {
				originTopLimit = (screenH-(levelSizeX + levelSizeY) * u/2)/2;
				originBottomLimit = originTopLimit;
			}
			
		} else {
			// Too tall: scrolling runs from the bottom edge at screenH-u/2 to the top edge at 2u.
			originTopLimit = -(levelSizeX + levelSizeY) * u/2 + screenH - u/2;
			originBottomLimit = u*2;
		}
		
		originTopLimit -= u*2;
		originBottomLimit += u*2;
		
		
		/* Set the current origin */
		originX = (originLeftLimit + originRightLimit)/2;
		originY = (originTopLimit + originBottomLimit)/2;
		
		
	}
	
	
	
	public void centerCamera() {
		
		// Puts the robot at mid-width and one third down, raised by its height and any running
		// platform frames, then clamps to the limits from centerLevelView.
		originX = screenW/2 + robotX*u - aniMoveOffsetX - robotY*u;
		originY = screenH/3 - (robotX*u/2 + robotY*u/2) - aniMoveOffsetY + field[robotX][robotY].height*hDelta + (field[robotX][robotY].changeHeight ? field[robotX][robotY].framePlatform*hDeltaSmall : 0);
		
		if (originX < originLeftLimit) originX = originLeftLimit;
		else if (originX > originRightLimit) originX = originRightLimit;
		
		if (originY < originTopLimit) originY = originTopLimit;
		else if (originY > originBottomLimit) originY = originBottomLimit;
		
	}

	
	
	public void adjustEnergyPaint() {
		// Fades over 0..100 from green through yellow to red at alpha 192. At 100 it is (0,255,0),
		// at 50 (255,255,0), at 25 (255,127,0), and at 0 red.
		if (robotEnergy >= 50)
			energyPaint.setColor(Color.argb(192, (100-robotEnergy)*255/50, 255, 0));
		else
			energyPaint.setColor(Color.argb(192, 255, robotEnergy*255/50, 0));
	}
	
	
}
