/*
 * Runs the main menu: four menu entries wobble sideways around their centred positions, one of the
 * six title letters flickers, and a button opens a scrolling credits overlay. update advances
 * every animation once per frame, touch records a press on finger down, cancels it on a large drag
 * and acts on finger up, and draw renders from the same fields. Opening the credits sets
 * creditsAniButtons to 1 and blocks touch; update then doubles it each frame, sliding the title up
 * and the entries sideways off screen, until it reaches the screen width and the credits start
 * scrolling up from the bottom. Closing runs the same slide backwards by halving.
 */
package de.alvolia.energylite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class ScreenMainmenu extends Screen
{
	// === PICTURES === 
	public Bitmap[][] bmpMenuEntry = {
			{makeBitmap(R.drawable.menu_button_play), makeBitmap(R.drawable.menu_button_play_pressed)},
			{makeBitmap(R.drawable.menu_button_custom), makeBitmap(R.drawable.menu_button_custom_pressed)},
			{makeBitmap(R.drawable.menu_button_editor), makeBitmap(R.drawable.menu_button_editor_pressed)},
			{makeBitmap(R.drawable.menu_button_quit), makeBitmap(R.drawable.menu_button_quit_pressed)}
			}; // start game, start game with custom settings, start editor, quit
	
	/**
	 * One row per title letter with four frames each; draw uses frame 0 for every letter except
	 * blinkingLetter, which shows blinkingLetterFrame.
	 */
	public Bitmap[][] bmpTitle = {
			{makeBitmap(R.drawable.title_e_big_0), makeBitmap(R.drawable.title_e_big_1), makeBitmap(R.drawable.title_e_big_2), makeBitmap(R.drawable.title_e_big_3)},
			{makeBitmap(R.drawable.title_n_0), makeBitmap(R.drawable.title_n_1), makeBitmap(R.drawable.title_n_2), makeBitmap(R.drawable.title_n_3)},
			{makeBitmap(R.drawable.title_e_0), makeBitmap(R.drawable.title_e_1), makeBitmap(R.drawable.title_e_2), makeBitmap(R.drawable.title_e_3)},
			{makeBitmap(R.drawable.title_r_0), makeBitmap(R.drawable.title_r_1), makeBitmap(R.drawable.title_r_2), makeBitmap(R.drawable.title_r_3)},
			{makeBitmap(R.drawable.title_g_0), makeBitmap(R.drawable.title_g_1), makeBitmap(R.drawable.title_g_2), makeBitmap(R.drawable.title_g_3)},
			{makeBitmap(R.drawable.title_y_0), makeBitmap(R.drawable.title_y_1), makeBitmap(R.drawable.title_y_2), makeBitmap(R.drawable.title_y_3)}
			};
	public Bitmap bmpLogoLite = makeBitmap(R.drawable.logo_lite);
	public Bitmap bmpButtonCredits = makeBitmap(R.drawable.button_credits);
	public Bitmap bmpButtonOK = makeBitmap(R.drawable.button_editor_ok);
	public Bitmap bmpScorpion = makeBitmap(R.drawable.alvolia_scorpion);
	public Bitmap bmpAlvoLia = makeBitmap(R.drawable.alvolia_title);
	
	// === SETTINGS ===
	public static final int M_PLAY = 0;
	public static final int M_CUSTOM = 1;
	public static final int M_EDITOR = 2;
	public static final int M_QUIT = 3;
	/**
	 * Height of the two logo bitmaps stacked at the top of the credits; the credit text starts u
	 * below it, and the scroll end test in update measures from it.
	 */
	public final int logoHeight = bmpScorpion.getHeight() + bmpAlvoLia.getHeight();
	public int[] menuEntryX = new int[4];
	public int[] menuEntryY = new int[4];
	/**
	 * Per-entry horizontal wobble offset in pixels, its speed in pixels per update and its
	 * direction, +1 right or -1 left.
	 */
	public float[] menuEntryAniX = new float[4];
	public float[] menuEntryAniXSpeed = new float[4];
	public int[] menuEntryAniXDirection = new int[4];
	public int blinkingLetter = 0;
	public int blinkingLetterFrame = 0;
	/**
	 * Index of the menu entry under the finger, or -1 when none is pressed.
	 */
	public int pressedButton = -1;
	/**
	 * Both credits buttons sit at the same spot in the bottom-right corner; creditsVisible decides
	 * which one is drawn and hit-tested.
	 */
	public Button creditsOpenButton = new Button(bmpButtonCredits, Screen.screenW - 7*Screen.u/4, Screen.screenH - 7*Screen.u/4);
	public Button creditsButton = new Button(bmpButtonOK, Screen.screenW - 7*Screen.u/4, Screen.screenH - 7*Screen.u/4);
	public boolean creditsVisible;
	public boolean creditsOpen;
	public float creditsOffset;
	/**
	 * Slide distance in pixels for the title and entries while the credits open or close; 0 means
	 * no slide is running.
	 */
	public int creditsAniButtons;
	public String creditsProgramming = Screen.resources.getString(R.string.credits_programming);
	public String creditsBackground = Screen.resources.getString(R.string.credits_background);
	public String creditsSounds = Screen.resources.getString(R.string.credits_sounds);
	public String[] creditsSoundsList = Screen.resources.getStringArray(R.array.credits_sounds_list);
	public String creditsMusic = Screen.resources.getString(R.string.credits_music);
	public Paint creditsNamePaint = new Paint(Screen.textPaint[Screen.PAINT_MEDIUM_CENTER_DARKYELLOW]);
	public Paint creditsCopyrightPaint = new Paint(Screen.textPaint[Screen.PAINT_SMALL_CENTER_YELLOW]);
	public Paint versionPaint = new Paint(Screen.textPaint[Screen.PAINT_SMALL_LEFT_WHITE]);
	public String appVersion = Screen.resources.getString(R.string.app_version);
	
	public ScreenMainmenu(int initData)
	{
		init(initData);
	}
	
    @Override
	public void init(int initData)
	{
		// menu entry position
		for(int i = 0; i < 4; i++)
		{
			menuEntryX[i] = (Screen.screenW - bmpMenuEntry[i][0].getWidth()) / 2;
			// Entries are spread over the height below the title. Example with u = 48, screenH =
			// 480 and a 96 px tall button: base 48*17/6 = 136, span 480-96-48 = 336, giving y =
			// 136, 203, 270, 337 for i = 0..3.
			menuEntryY[i] = Screen.u * 17 / 6 + ((Screen.screenH - bmpMenuEntry[i][0].getHeight() - Screen.u) * i / 5);
		}
		
		// menu entry animation
		// x can be between -u/3 and u/3
		menuEntryAniX[0] = Screen.u * 3 / 9;
		menuEntryAniXSpeed[0] = 1;
		menuEntryAniXDirection[0] = -1;
		
		menuEntryAniX[1] = Screen.u * 1 / 9;
		menuEntryAniXSpeed[1] = 3;
		menuEntryAniXDirection[1] = 1;
		
		menuEntryAniX[2] = Screen.u * -1 / 9;
		menuEntryAniXSpeed[2] = 3;
		menuEntryAniXDirection[2] = 1;
		
		menuEntryAniX[3] = Screen.u * -3 / 9;
		menuEntryAniXSpeed[3] = 1;
		menuEntryAniXDirection[3] = 1;
		
		blinkingLetter = Energy.getRndInt(5);
		pressedButton = -1;
		creditsVisible = false;
		creditsAniButtons = 0;
		creditsButton.enabled = false;
		creditsNamePaint.setColor(Color.YELLOW);
		creditsCopyrightPaint.setColor(Color.WHITE);
		versionPaint.setTextSize(Screen.u/3);
	}
	
	@Override
	public void update()
	{
		// A new random frame each update makes the chosen letter flicker rather than cycle through
		// its frames.
		blinkingLetterFrame = Energy.getRndInt(3);
		
		for(int i = 0; i < 4; i++)
		{
			// bounds check
			if(menuEntryAniX[i] > Screen.u/3)
			{
				menuEntryAniX[i] = Screen.u/3;
				menuEntryAniXSpeed[i] = 0.4f;
				menuEntryAniXDirection[i] = -1;
			}
				else if(menuEntryAniX[i] < -Screen.u/3)
				{
					menuEntryAniX[i] = -Screen.u/3;
					menuEntryAniXSpeed[i] = 0.4f;
					menuEntryAniXDirection[i] = 1;
				}
			
			// change speed & direction
			if((menuEntryAniX[i] >= 0 && menuEntryAniXDirection[i] == 1) || (menuEntryAniX[i] < 0 && menuEntryAniXDirection[i] == -1))	// move away from middle
			{
				if(menuEntryAniXSpeed[i] >= 0.4)
					menuEntryAniXSpeed[i] -= 0.2;
			}
				else // move to middle
				{
					menuEntryAniXSpeed[i] += 0.2;
				}
			
			// move menu entry
			menuEntryAniX[i] += menuEntryAniXDirection[i] * menuEntryAniXSpeed[i];
		}
		
		// Runs only during a slide; creditsVisible stays false until the slide-out finishes, and a
		// value of 0 means idle.
		if(!creditsVisible && creditsAniButtons != 0) // animate buttons out of / into the screen
		{
			if(creditsOpen)
			{
				// Example with screenW = 800: 1, 2, 4 ... 512, 1024, so the slide-out ends after
				// ten updates, once the value passes the width.
				creditsAniButtons *= 2; // 1, 2, 4, 8, 16, ...
				if(creditsAniButtons >= Screen.screenW) // stop animation
				{
					creditsVisible = true;
					creditsButton.enabled = true;
					// The credits start one screen height down, below the bottom edge, and scroll
					// up into view.
					creditsOffset = Screen.screenH;
					// openCredits blocked touch, and it is restored only here.
					touchEnabled = true;
				}
			}
			else
			{
				// Halving from screenW, e.g. 800, 400 ... 3, 1, takes nine updates; the value is
				// then forced to 0 so the draw offset lands exactly on the rest position.
				creditsAniButtons /= 2;
				if(creditsAniButtons <= 1) // stop animation
				{
					creditsAniButtons = 0;
					creditsOpenButton.enabled = true;
					touchEnabled = true;
				}
			}
		}
		
		if(creditsVisible) // animate credits text
		{
			// Scrolls u/24 pixels per update.
			creditsOffset -= Screen.u / 24.0;
			// Row 30 is the last credit line, so once the offset passes 31 text heights above the
			// text start, that line is above the top edge. The credits then close themselves and
			// the slide back in begins.
			if(creditsOffset < -(logoHeight + Screen.u + 31*Screen.textPaint[Screen.PAINT_MEDIUM_CENTER_WHITE].getTextSize())) // last line invisible, close credits
				closeCredits();
		}
	}
	
	/**
	 * Starts the slide-out; touch stays disabled until update finishes the slide and makes the
	 * credits visible.
	 */
	public void openCredits()
	{
		creditsOpenButton.pressed = false;
		creditsOpenButton.enabled = false;
		creditsVisible = false;
		creditsOpen = true;
		creditsAniButtons = 1;
		touchEnabled = false;
	}
	
	/**
	 * Starts the slide back in from the full width; when it ends, update re-enables
	 * creditsOpenButton and touch.
	 */
	public void closeCredits()
	{
		creditsButton.pressed = false;
		creditsAniButtons = Screen.screenW;
		creditsVisible = false;
		creditsOpen = false;
		touchEnabled = false;
	}
	
	@Override
	public void touch(int evt, int evtX, int evtY)
	{
		switch(evt)
		{
		case MotionEvent.ACTION_DOWN: // press button
			// The down position is kept as the anchor for the drag check in ACTION_MOVE.
			touchX = evtX;
			touchY = evtY;
			// While the credits are shown, only their close button reacts and the menu entries are
			// not hit-tested.
			if(creditsVisible)
			{
				if(creditsButton.isTouched(touchX, touchY))
					creditsButton.pressed = true;
			}
			else
			{
				if(creditsOpenButton.isTouched(touchX, touchY))
					creditsOpenButton.pressed = true;
				else
				{
					for(int i = 0; i < 4; i++)
					{
						// Uses strict bounds on the unpressed bitmap's size. Without
						// Energy.licensed only the quit entry can be pressed, matching what draw
						// shows, and a miss leaves pressedButton at -1.
						if(touchX > menuEntryX[i] && touchX < menuEntryX[i] + bmpMenuEntry[i][0].getWidth() && touchY > menuEntryY[i] && touchY < menuEntryY[i] + bmpMenuEntry[i][0].getHeight() && (Energy.licensed || i == M_QUIT)) // check touch bounds
						{
							pressedButton = i;
							break;
						}
						else
							pressedButton = -1;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: // move finger
			// invalidate button when move events are too big
			if(evtX - touchX > Screen.u * 2 || evtX - touchX < Screen.u * -2 || evtY - touchY > Screen.u || evtY - touchY < -Screen.u)
			{
				pressedButton = -1;
				creditsButton.pressed = false;
				creditsOpenButton.pressed = false;
			}
			break;
		case MotionEvent.ACTION_UP: // release button
			// Checked in this order so a credits button press wins; the menu entries act only if
			// neither credits button was pressed.
			if(creditsVisible && creditsButton.pressed)
			{
				if(Energy.vibration)
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				closeCredits();
			}
			else if(creditsOpenButton.pressed)
			{
				if(Energy.vibration)
					Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				openCredits();
			}
			else
			{
				switch(pressedButton)
				{
				case M_PLAY: // play
					if(Energy.vibration)
						Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					Panel.changeScreen(LEVELS, CHANGE_NO_INIT);
					break;
				case M_CUSTOM: // custom game
					if(Energy.vibration)
							Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					Panel.changeScreen(CUSTOM, CHANGE_NO_INIT);
					break;
				case M_EDITOR: // editor
					if(Energy.vibration)
						Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					Panel.changeScreen(EDITOR, CHANGE_NO_INIT);
					break;
				case M_QUIT: // quit
					if(Energy.vibration)
						Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					Energy.activity.finish();
					break;
				}
				// Cleared after any release, so a stale index can't fire on a later touch.
				pressedButton = -1;
			}
			break;
		}
	}
	
    @Override
	public void keyBackPressed()
	{
		// Ignored while any button is held, so back can't act mid-press; otherwise it closes the
		// credits if shown, else ends the activity.
		if(pressedButton == -1 && !creditsButton.pressed && !creditsOpenButton.pressed)
		{
			if(creditsVisible) // close credits
				closeCredits();
			else
				Energy.activity.finish(); // quit game	
		}
	}
    
    @Override
	public void draw(Canvas c)
	{
		c.drawBitmap(bmpBackground, 0, 0, null);
		
		// title
		for(int i = 0; i < 6; i++)
		{
			int frame = 0;
			if(blinkingLetter == i)
				frame = blinkingLetterFrame;
			
			// Letters are u apart in a 7u wide strip centred on the screen; subtracting
			// creditsAniButtons lifts the title off the top during the slide.
			c.drawBitmap(bmpTitle[i][frame], (screenW - u*7)/2 + u*i, u/3 - creditsAniButtons, null);
		}
		c.drawBitmap(bmpLogoLite, screenW/2 + u * 11/5, u * 6/5 - creditsAniButtons, null);
		
		// menu entries
		for(int i = 0; i < 4; i++)
		{
			// Even entries slide left and odd entries slide right by creditsAniButtons, on top of
			// their wobble offset.
			if(Energy.licensed || i == M_QUIT) // unlicensed: only quit entry
				c.drawBitmap(bmpMenuEntry[i][pressedButton == i ? 1 : 0], menuEntryX[i] + menuEntryAniX[i] + (i%2 == 0 ? -1 : 1) * creditsAniButtons, menuEntryY[i], null);
		}
		
		// credits
		if(creditsVisible)
		{
			// version number
			c.drawText("v" + appVersion, 10, screenH - 10, versionPaint);
			
			// logo
			c.drawBitmap(bmpAlvoLia, (screenW - bmpAlvoLia.getWidth()) / 2, 0.0f + creditsOffset, null);
			c.drawBitmap(bmpScorpion, (screenW - bmpScorpion.getWidth()) / 2, bmpAlvoLia.getHeight() + creditsOffset, null);
			
			// credit text
			c.drawText(creditsProgramming, screenW/2, logoHeight + u + creditsOffset, textPaint[PAINT_MEDIUM_CENTER_WHITE]);
			c.drawText("Max Mustermann", screenW/2, logoHeight + u + textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, creditsNamePaint);
			c.drawText(creditsBackground, screenW/2, logoHeight + u + 3 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_MEDIUM_CENTER_WHITE]);
			c.drawText("www.photorack.net", screenW/2, logoHeight + u + 4 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_SMALL_CENTER_YELLOW]);
			c.drawText(creditsSounds, screenW/2, logoHeight + u + 6 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_MEDIUM_CENTER_WHITE]);
			// Sound entries take rows 7 onward, and the music heading is fixed at row 21, so more
			// than 14 entries would overlap it.
			for(int i = 0; i < creditsSoundsList.length; i++) { c.drawText(creditsSoundsList[i], screenW/2, logoHeight + u + (i + 7) * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_SMALL_CENTER_YELLOW]); }
			c.drawText(creditsMusic, screenW/2, logoHeight + u + 21 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_MEDIUM_CENTER_WHITE]);
			c.drawText("Flammenmeer by Erika Musterfrau", screenW/2, logoHeight + u + 22 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_SMALL_CENTER_YELLOW]);
			c.drawText("_______________________", screenW/2, logoHeight + u + 25 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, textPaint[PAINT_MEDIUM_CENTER_WHITE]);
			c.drawText("Copyright \u00a9 Nebula Studio 2011", screenW/2, logoHeight + u + 27 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, creditsCopyrightPaint);
			c.drawText("www.nebulastudio.example", screenW/2, logoHeight + u + 28 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, creditsCopyrightPaint);
			c.drawText("Have fun!", screenW/2, logoHeight + u + 30 * textPaint[PAINT_MEDIUM_CENTER_WHITE].getTextSize() + creditsOffset, creditsCopyrightPaint);
			
			// back button
			creditsButton.draw(c, 0, 0);
		}
		else // button to open credits
		{
			creditsOpenButton.draw(c, 0, 0);
		}
		
		// screen change animation
		if(Panel.toScreenID != -1)
			Panel.animateChangeScreen(c);
	}
	
	@Override
	public void freeResources()
	{
		// Drops the bitmap references so they can be collected, then requests a GC; draw must not
		// run again afterward, since it reads these fields.
		bmpMenuEntry = null;
		bmpTitle = null;
		bmpLogoLite = null;
		bmpButtonOK = null;
		bmpScorpion = null;
		bmpAlvoLia = null;
		
		System.gc();
	}
    
    @Override
	public int getScreenID()
	{
		return MAINMENU;
	}
}
