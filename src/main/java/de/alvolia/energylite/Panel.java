/*
 * Runs the game's render loop on a surface view and manages switching between screens with a fade
 * through black. A worker thread locks the canvas each frame, lets the current screen update,
 * passes it any pending touch or back-key input, draws it, then sleeps to keep frames about 40 ms
 * apart. Screen changes are requested through changeScreen; animateChangeScreen then advances the
 * fade one step per call. At full black it either re-initialises the current screen or frees it
 * and builds the requested one. The surface callbacks start and stop the thread, so
 * createNewThread must run before each surfaceCreated.
 */
package de.alvolia.energylite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class Panel extends SurfaceView implements SurfaceHolder.Callback,	Runnable
{
	public static Screen currentScreen;
	public static int toScreenID = -1;
	private static int toScreenInit;
	private static int aniScreenChange;
	private static boolean aniScreenChangeFadeIn;
	public static int fps;
	public static final int frameMSec = 40;
	public static int possibleFps;
	private final SurfaceHolder surfaceHolder;
	private Thread thread;
	private volatile boolean running;
	public final MessageHandler msgHandler;

	public Panel(Context context)
	{
		super(context);
		msgHandler = new MessageHandler(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		currentScreen = new ScreenMainmenu(0);
	}

	/**
	 * Touch is disabled until the fade-in completes, and starting at 256 makes the first step land
	 * on 224.
	 */
	public static void changeScreen(final int screenID, final int init)
	{
		Screen.touchEnabled = false;
		toScreenID = screenID;
		toScreenInit = init;
		aniScreenChange = 256;
		aniScreenChangeFadeIn = false;
	}

	/**
	 * Each call moves the fade 32 steps, so fading out takes nine calls (224 down to -32) and
	 * fading in eight (32 up to 256, clamped to 255).
	 */
	public static void animateChangeScreen(final Canvas c)
	{
		if (toScreenID != -1)
		{
			if (aniScreenChangeFadeIn)
			{
				aniScreenChange += 32;
				if (aniScreenChange >= 255)
				{
					Screen.touchEnabled = true;
					aniScreenChange = 255;
					toScreenID = -1;
				}
			}
			else
			{
				aniScreenChange -= 32;
				if (aniScreenChange <= -32)
				{
					// When the same screen is requested, it is re-initialised in place rather than
					// rebuilt.
					if (toScreenID == currentScreen.getScreenID())
					{
						currentScreen.init(toScreenInit);
					}
					else
					{
						Screen.lastScreenID = currentScreen.getScreenID();

						// Resourcen des Screens freigeben
						currentScreen.freeResources();

						currentScreen = null;
						// Garbage Collector wird gestartet - Achtung: Nicht jedesmal ein Garbage Collector Run ausloesen
						System.gc();
						
						// Den naechsten Screen erzeugen und Resourcen laden
						switch (toScreenID)
						{
						case Screen.MAINMENU:
							currentScreen = new ScreenMainmenu(toScreenInit);
							break;
						case Screen.EDITOR:
							currentScreen = new ScreenEditor(toScreenInit);
							break;
						case Screen.CUSTOM:
							currentScreen = new ScreenCustom(toScreenInit);
							break;
						case Screen.GAME:
							currentScreen = new ScreenGame(toScreenInit);
							break;
						case Screen.LEVELS:
							currentScreen = new ScreenLevels(toScreenInit);
							break;
						default:
							break;
						}
					}
					// Zero is full black (alpha 255), from which the fade-in starts.
					aniScreenChange = 0;
					aniScreenChangeFadeIn = true;
				}
			}
			c.drawARGB(255 - aniScreenChange, 0, 0, 0);
			// This matches the fully black frame just before the next call does the slow screen
			// construction, so the dots mark the loading pause.
			if (aniScreenChange == 0 && toScreenID != currentScreen.getScreenID())
			{
				c.drawText("...", Screen.screenW - 16, Screen.screenH - 16,	Screen.textPaint[Screen.PAINT_GREAT_RIGHT_GRAY]);
			}
		}
	}

	public void createNewThread()
	{
		// A Thread can be started only once, so a fresh one is needed for every surface creation.
		thread = new Thread(this);
	}

	public void setRunning(final boolean running)
	{
		this.running = running;
	}

	@Override
	public void run()
	{
		while (running)
		{
			Canvas c = null;
			try
			{
				c = surfaceHolder.lockCanvas();
				final long startTime = System.currentTimeMillis();
				currentScreen.update();

				// Each pending touch slot is consumed once and reset to -1, so an event is
				// delivered at most once.
				if (Screen.event1Touch != -1)
				{
					currentScreen.touch(Screen.event1Touch, Screen.event1TouchX, Screen.event1TouchY);
					Screen.event1Touch = -1;
				}
				if (Screen.event2Touch != -1)
				{
					currentScreen.touch(Screen.event2Touch, Screen.event2TouchX, Screen.event2TouchY);
					Screen.event2Touch = -1;
				}
				if (Screen.hardkeyID == 0)
				{
					currentScreen.keyBackPressed();
					Screen.hardkeyID = -1;
				}

				currentScreen.draw(c);
				
				final long executionTime = System.currentTimeMillis() - startTime;
				// The +1 avoids dividing by zero on very fast frames; a 9 ms frame gives 1000 / 10
				// = 100.
				possibleFps = (int) (1000 / (executionTime + 1));

				if (executionTime < frameMSec)
				{
					try
					{
						Thread.sleep(frameMSec - executionTime);
					}
					catch (InterruptedException e)
					{
					}
					// When the frame fits the budget, the reported rate is the cap of 1000 / 40 =
					// 25.
					fps = 1000 / frameMSec;
				}
				else
				{
					fps = (int) (1000 / (executionTime + 1));
				}
			}
			finally
			{
				if (c != null)
				{
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		setRunning(true);
		// Throws if createNewThread was not called since the last start.
		thread.start();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		boolean retry = true;
		setRunning(false);
		// Waiting for the loop to finish ensures no canvas is locked after the surface is gone.
		while (retry)
		{
			try
			{
				thread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{
				// we will try it again and again...
			}
		}
	}
}
