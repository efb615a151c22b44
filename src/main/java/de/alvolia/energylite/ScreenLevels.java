/*
 * Runs the level-selection screen: a 3×8 grid of numbered level buttons, a thumbnail of the marked
 * level, and menu and play buttons. Unlocking depends on saved progress, and levels above 6 also
 * need Energy.oldUser. touch records a pressed level on down and commits it on up, setting
 * aniNameToLevel and starting a fade that update steps each frame. The thumbnail is drawn with
 * levelnamePaint, so its alpha fades out and back in around the swap of markedLevel. Play reads
 * the marked level's binary asset into LevelData before switching to the game screen.
 */
package de.alvolia.energylite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class ScreenLevels extends Screen {
	
	//Map
	public SharedPreferences prefs;
	/**
	 * Read from the "%progress" preference with default 0, so a fresh install unlocks only level
	 * index 0, which is displayed as 1.
	 */
	public int progress; //Levels <= progress are unlocked
	public int markedLevel;      //Selected level, showed as thumbnail
	public int aniNameToLevel;   //Thumbnail that will be shown after animation
	public int pressedLevel;     //Level that was touched on down or -1 if none
	/**
	 * A value of 255 means no animation is running, and update skips the fade entirely.
	 */
	public int aniName;          //Alpha value for text while changing level
	public boolean aniNameDirectionIn; //True if alpha value of levelname is increasing
	
	//Graphics
	//Digits for leveldisplay
	public Bitmap bmpDigitsWhite[] = {
			makeBitmap(R.drawable.digit_0), makeBitmap(R.drawable.digit_1), 
			makeBitmap(R.drawable.digit_2), makeBitmap(R.drawable.digit_3),
			makeBitmap(R.drawable.digit_4), makeBitmap(R.drawable.digit_5),
			makeBitmap(R.drawable.digit_6), makeBitmap(R.drawable.digit_7),
			makeBitmap(R.drawable.digit_8), makeBitmap(R.drawable.digit_9)
	};
	//Gray digits for leveldisplay (if level can't be played)
	public Bitmap bmpDigitsGray[] = {
			makeBitmap(R.drawable.digit_gray_0), makeBitmap(R.drawable.digit_gray_1), 
			makeBitmap(R.drawable.digit_gray_2), makeBitmap(R.drawable.digit_gray_3),
			makeBitmap(R.drawable.digit_gray_4), makeBitmap(R.drawable.digit_gray_5),
			makeBitmap(R.drawable.digit_gray_6), makeBitmap(R.drawable.digit_gray_7),
			makeBitmap(R.drawable.digit_gray_8), makeBitmap(R.drawable.digit_gray_9)
	};
	//Array with thumbnails
	public Bitmap bmpLevelThumbnails[] = {
			makeBitmap(R.drawable.level_thumbnail_01), makeBitmap(R.drawable.level_thumbnail_02), 
			makeBitmap(R.drawable.level_thumbnail_03), makeBitmap(R.drawable.level_thumbnail_04),
			makeBitmap(R.drawable.level_thumbnail_05), makeBitmap(R.drawable.level_thumbnail_06),
			makeBitmap(R.drawable.level_thumbnail_07), makeBitmap(R.drawable.level_thumbnail_08), 
			makeBitmap(R.drawable.level_thumbnail_09), makeBitmap(R.drawable.level_thumbnail_10), 
			makeBitmap(R.drawable.level_thumbnail_11), makeBitmap(R.drawable.level_thumbnail_12),
			makeBitmap(R.drawable.level_thumbnail_13), makeBitmap(R.drawable.level_thumbnail_14), 
			makeBitmap(R.drawable.level_thumbnail_15), makeBitmap(R.drawable.level_thumbnail_16),
			makeBitmap(R.drawable.level_thumbnail_17), makeBitmap(R.drawable.level_thumbnail_18), 
			makeBitmap(R.drawable.level_thumbnail_19), makeBitmap(R.drawable.level_thumbnail_20),
			makeBitmap(R.drawable.level_thumbnail_21), makeBitmap(R.drawable.level_thumbnail_22), 
			makeBitmap(R.drawable.level_thumbnail_23), makeBitmap(R.drawable.level_thumbnail_24)
	};
	
	//Buttons
	public Bitmap bmpButtonPlay = makeBitmap(R.drawable.button_editor_test);
	public Bitmap bmpButtonMenu = makeBitmap(R.drawable.button_editor_quit);
	/**
	 * Both buttons sit 2u above the bottom edge, play in the right corner and menu in the left,
	 * using the screen size and unit inherited from Screen.
	 */
	public Button buttonPlay = new Button(bmpButtonPlay, screenW - 2*u, screenH - 2*u);
	public Button buttonMenu = new Button(bmpButtonMenu, 0, screenH - 2*u);
	
	/**
	 * The Paint copy constructor gives each paint its own attributes, so the alpha and size
	 * changes here do not touch the shared textPaint.
	 */
	public Paint levelnamePaint = new Paint(textPaint[PAINT_MEDIUM_CENTER_WHITE]);
	public Paint levelnameBorderPaint = new Paint(levelnamePaint);
	public Paint levelnameShadowPaint = new Paint(levelnamePaint);
	public float levelnameTextSize;
	public boolean levelnameTextSizeGetTaller = false;
	
	public ScreenLevels(int initData)
	{
		// Starts at the upper bound of the pulse, so the first update shrinks the size.
		levelnameTextSize = 5*u/7;
		init(initData);
	}
	
	public void init(int initData)
	{
		prefs = Energy.activity.getPreferences(Context.MODE_PRIVATE);
		progress = prefs.getInt("%progress", 0);
		//levels above 6 are only available to old users
		if (progress > 6 && !Energy.oldUser)
			markedLevel = 6;
		else
			markedLevel = progress;
		// With no change pending, draw highlights the same level the thumbnail shows.
		aniNameToLevel = markedLevel;
		pressedLevel = -1;
		aniName = 255;
		aniNameDirectionIn = false;
		
		levelnamePaint.setColor(0xFFFFFFFF);
		levelnameBorderPaint.setColor(0xFF404040);
		levelnameShadowPaint.setColor(0x80000000);
	}

	@Override
	public void update() {

		//Animate change of level
		if (aniName != 255)
		{
			if (aniNameDirectionIn) //Appear
			{
				// Step 48 from 0 gives 48, 96, …, 240, then 288 is clamped to 255; reaching 255
				// ends the animation.
				aniName += 48;
				
				if (aniName >= 255)
					aniName = 255;
				levelnamePaint.setAlpha(aniName);
				levelnameBorderPaint.setAlpha(aniName);
				// The shadow gets half the alpha, about 127 when fully visible.
				levelnameShadowPaint.setAlpha(aniName/2);
			}
			else                //Disappear
			{
				// From the starting value 254 this goes 206, 158, 110, 62, 14, then -34 is clamped
				// to 0 on the sixth frame.
				aniName -= 48;
				
				if (aniName <= 0)
				{
					aniName = 0;
					aniNameDirectionIn = true;
					// The thumbnail is swapped only while fully transparent, after which the fade
					// reverses.
					markedLevel = aniNameToLevel;
				}
				levelnamePaint.setAlpha(aniName);
				levelnameBorderPaint.setAlpha(aniName);
				levelnameShadowPaint.setAlpha(aniName/2);
			}
		}
		
		//Levelname
		levelnameTextSize += levelnameTextSizeGetTaller ? 0.4 : -0.4;
		if (levelnameTextSize >= 5*u/7)
			levelnameTextSizeGetTaller = false;
		else if (levelnameTextSize <= 4*u/7)
			levelnameTextSizeGetTaller = true;
		levelnamePaint.setTextSize(levelnameTextSize);
		levelnameBorderPaint.setTextSize(levelnameTextSize);
		levelnameShadowPaint.setTextSize(5*levelnameTextSize/4);
	}

	@Override
	public void touch(int evtAction, int evtX, int evtY) 
	{
		switch (evtAction)
		{
		case MotionEvent.ACTION_DOWN:
			touchX = evtX;
			touchY = evtY;
			// Only the top 5u of the screen holds the level grid.
			if (touchY < 5*u)
			{
				int row, column;
				// Example with u=60 and screenW=800: rows are 80 high and columns 100 wide, so a
				// touch at (350,170) gives row 2, column 3, level 19.
				row = touchY / (4*u/3);
				column = touchX / (screenW/8);
				// Locked cells and cells above 6 for non-old users leave pressedLevel at -1.
				if (row*8 + column <= progress)
				{
					//Levels 0..6 are playable, higher ones only for old users
					if (row*8 + column <= 6 || Energy.oldUser)
						pressedLevel = row*8 + column;
				}
			}
			//Buttons
			else
			{				
				if (buttonMenu.isTouched(touchX,touchY))
					buttonMenu.pressed = true;
				else if (buttonPlay.isTouched(touchX,touchY))
					buttonPlay.pressed = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release commits the press without rechecking position, because a large ACTION_MOVE
			// has already cleared it.
			if (pressedLevel != -1)
			{
				if (Energy.vibration)
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				
				//Select other level marked. Start "change levels" animation
				if (aniNameToLevel != pressedLevel)
				{
					aniNameToLevel = pressedLevel;
					// Any value other than 255 makes update run; 254 with direction out begins the
					// fade-out.
					aniName = 254;
					aniNameDirectionIn = false;
				}
				pressedLevel = -1;
			}
			if (buttonMenu.pressed)
			{
				if (Energy.vibration)
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				
				//return to mainmenu
				buttonMenu.pressed = false;
				Panel.changeScreen(MAINMENU, CHANGE_NO_INIT);
			}
			else if (buttonPlay.pressed)
			{
				if (Energy.vibration)
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				
				buttonPlay.pressed = false;
				//Open level from file and test it
				campaignLevelID = markedLevel;
				LevelData.levelName = "campaignlevel";
				try
				{
					AssetManager am = resources.getAssets();
					// Assets are named by the 1-based level number, so index 0 opens "levels/1".
					InputStream ins = am.open("levels/" + (campaignLevelID+1));
					
					// Every value is one byte: size X, size Y, robot X, robot Y, goal X, goal Y,
					// energy and direction, then the cells.
					LevelData.levelSizeX = ins.read();
					LevelData.levelSizeY = ins.read();
					
					LevelData.field = new FieldEditor[LevelData.levelSizeX][LevelData.levelSizeY];
					
					LevelData.robotX = ins.read();
					LevelData.robotY = ins.read();
					LevelData.goalX = ins.read();
					LevelData.goalY = ins.read();
					LevelData.robotEnergy = ins.read();
					LevelData.robotDirection = ins.read();
					
					// Cells are stored row by row, x varying fastest; each cell holds type,
					// object, power, direction, attribute, a count n and then n coordinate pairs.
					for (int y=0; y < LevelData.levelSizeY; y++)
					{
						for (int x=0; x < LevelData.levelSizeX; x++)
						{
							LevelData.field[x][y] = 
									new FieldEditor(ins.read(),x,y);
							
							LevelData.field[x][y].object = ins.read();
							LevelData.field[x][y].power = ins.read();
							LevelData.field[x][y].direction = ins.read();
							LevelData.field[x][y].attribute = ins.read();
							
							//Add related field(s), if available
							int tempRelatedFieldsSize = 0;
							tempRelatedFieldsSize = ins.read();
							for (int i=0; i < tempRelatedFieldsSize; ++i)
							{
								int fieldX = ins.read();
								int fieldY = ins.read();
								LevelData.field[x][y].relatedFields.add(new int[] {fieldX, fieldY});
							}
						}
					}
					ins.close();
					
					// Marks the loaded data as a campaign level.
					levelFromServer = false;
				}
				catch (IOException e)
				{
					createToastMessage(warning_load_failed, Toast.LENGTH_SHORT);
					// Leaving the switch here skips the screen change, so the player stays on this
					// screen after a failed load.
					break;
				}
				
				Panel.changeScreen(GAME, CHANGE_CATCH_LEVEL_DATA);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than 2u horizontally or u vertically from the down point cancels any
			// pending press, so the release does nothing.
			if (evtX - touchX > 2*u || evtX - touchX < -2*u || evtY - touchY > u || evtY - touchY < -u)
			{
				pressedLevel = -1;
				buttonMenu.pressed = false;
				buttonPlay.pressed = false;
			}
			break;
		}
	}
	
	public void keyBackPressed()
	{
		// Back is ignored while a level or button press is pending.
		if (!buttonPlay.pressed && !buttonMenu.pressed && pressedLevel == -1)
		{
			Panel.changeScreen(MAINMENU, CHANGE_NO_INIT);
		}
	}

	@Override
	public void draw(Canvas c) {
		//Background and level buttons
		c.drawBitmap(bmpBackground, 0, 0, null);
		
		for (int y=0; y < 3; ++y)
			for (int x=0; x < 8; ++x)
			{
				// A cell is playable only when it is unlocked and allowed; the label is the
				// 1-based index as two digits, e.g. index 18 draws "1" and "9".
				if (progress >= y*8 + x && (y*8 + x <= 6 || Energy.oldUser))
				{
					//Number
					c.drawBitmap(bmpDigitsWhite[(1+y*8 + x) / 10], screenW/8*x + u/2, y*5*u/4 + u/2, null);
					c.drawBitmap(bmpDigitsWhite[(1+y*8 + x) % 10], screenW/8*x + u/4 + u/2, y*5*u/4 + u/2, null);
					//Button background
					if (aniNameToLevel == y*8 + x)
						c.drawBitmap(bmpButtonActivated, screenW/8*x - u/7, y*5*u/4 - u/4, null);
					// The activated frame follows aniNameToLevel, so it moves at once while the
					// thumbnail is still fading; the pressed frame is drawn over it.
					if (pressedLevel == y*8 + x)
						c.drawBitmap(bmpButtonPressed, screenW/8*x - u/7, y*5*u/4 - u/4, null);
				}
				else
				{
					//Number in gray
					c.drawBitmap(bmpDigitsGray[(1+y*8 + x) / 10], screenW/8*x + u/2, y*5*u/4 + u/2, null);
					c.drawBitmap(bmpDigitsGray[(1+y*8 + x) % 10], screenW/8*x + u/4 + u/2, y*5*u/4 + u/2, null);
				}
			}
		
		//Thumbnail
		c.drawBitmap(bmpLevelThumbnails[markedLevel], (screenW-bmpLevelThumbnails[markedLevel].getWidth())/2, 
				u*7/2+(screenH-u*7/2-bmpLevelThumbnails[markedLevel].getHeight())/2, levelnamePaint);
		
		//Buttons
		buttonMenu.draw(c, 0, 0);
		// Buttons are drawn after the grid and thumbnail, and any screen transition is painted
		// over everything.
		buttonPlay.draw(c, 0, 0);
		
		//Screentransition
		if (Panel.toScreenID != -1)
			Panel.animateChangeScreen(c);
	}

	@Override
	public void freeResources() {
		// Dropping the array references lets the bitmaps be collected; System.gc only requests a
		// collection.
		bmpDigitsWhite = null;
		bmpDigitsGray = null;
		bmpLevelThumbnails = null;
		System.gc();
	}
	
	public int getScreenID()
	{
		// Identifies this screen to Panel by the LEVELS constant.
		return LEVELS;
	}

}
