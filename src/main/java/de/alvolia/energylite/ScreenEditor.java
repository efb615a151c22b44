/*
 * Runs the level editor screen. It keeps a grid of FieldEditor cells plus the robot and goal
 * positions, draws them as an isometric view, and edits them by touch. A fixed left toolbar picks
 * one of four right toolbars: objects, heights, robot and goal, or menu. Modal submenus slide in
 * and out to collect values. Each frame update() advances the slide animations and applies a press
 * held 400 ms on a cell; touch() records presses and runs button actions on release; draw() paints
 * everything. Levels are saved as a flat byte stream in app-private files and handed to other
 * screens through the static LevelData fields, which init and catchLevelData read back.
 */
package de.alvolia.energylite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ScreenEditor extends Screen {
	// IDs der Submenus
	public static final int SM_OBJECT_CHOOSE=0;
	/**
	 * Each SM_ value is an index into submenus, so the order of the Submenu constructors in the
	 * constructor must match these numbers exactly; SM_OBJECT_CHOOSE, just above, is index 0.
	 */
	public static final int SM_ROBOT_ENERGY=1;
	public static final int SM_SAVE=2;
	public static final int SM_LOAD=3;
	public static final int SM_QUIT=4;
	public static final int SM_SAVE_OVERWRITE=5;
	public static final int SM_QUIT_SURE=6;
	public static final int SM_NEW_LEVEL=7;
	public static final int SM_SETTINGS_CHARGE=8;
	public static final int SM_SETTINGS_LASER=9;
	public static final int SM_SETTINGS_EMP=10;
	public static final int SM_SETTINGS_MAGNET=11;
	public static final int SM_HELP=12;
	// IDs der Toolbars
	public static final int TB_LEFT=0;
	/**
	 * TB_ values index the first dimension of toolbarButtons. Row TB_LEFT is the permanent left
	 * toolbar and rows 1 to 4 are the right toolbars it switches between; switchToolbar uses
	 * toolbar-1 to find the matching left button, so TB_OBJECTS to TB_MENU map to left buttons 0
	 * to 3.
	 */
	public static final int TB_OBJECTS=1;
	public static final int TB_SET_HEIGHT=2;
	public static final int TB_SET_GLOBAL=3;
	public static final int TB_MENU=4;
	// Die Spielfelder
	public FieldEditor field[][];
	// Die beim Anlegen von Links zweier Objekte benutzte ArrayList in der alle Links erfasst werden, wichtig für das speichern
	public ArrayList<int[]> allLinkedObjects;
	// Speichert ob der Level bereits verifiziert wurde
	public int verified;
	// Speichert den Levelnamen
	public String levelName;
	// Breite des Levels
	public int levelSizeX;
	// Länge des Levels
	public int levelSizeY;
	// Buffer für die neue Breite des Levels
	public int levelSizeXBuffer;
	// Buffer für die neue Länge des Levels
	public int levelSizeYBuffer;
	// Position des Ziels
	public int goalX,goalY;
	// Position und Ausrichtung + Energie des Roboters
	public int robotX,robotY,robotEnergy,robotDirection;
	// Buffer für die Energie des Roboters
	private int robotEnergyBuffer;
	// Buffer für verschiedene Objektattribute
	private int objectAttributeBuffer;
	// Wird hinter dem Levelnamen angezeigt und markiert ungespeicherte Änderungen
	public String changeAsterisk;
	// Kameraposition
	public int originX,originY;
	// Verschiedene Positionsgrenzen der Kamera
	public int originLeftLimit,originRightLimit,originTopLimit,originBottomLimit;
	// Macht u*3/2 aus
	public int toolbarWidth;
	// Macht screenW-toolbarWidth*2 aus
	public int fieldViewWidth;
	// u*3/8 für die 3D-Ansicht der Bildchen
	public int hDelta;
	// Die Buttons der Toolbars
	public Button[][] toolbarButtons;
	// Info-Button
	public Button buttonInfo;
	// Die Submenüs
	public Submenu[] submenus;
	// Aktuell gedrückter Button
	private Button pressedButton;
	// Bitmaps für die Buttons
	public Bitmap bmpButtonObjects=makeBitmap(R.drawable.button_editor_objects);
	/**
	 * Field initializers run after super() returns and before the constructor body, so every
	 * bitmap here already exists when toolbarButtons and submenus are built from them;
	 * freeResources later drops most of these references.
	 */
	public Bitmap bmpButtonSetHeight=makeBitmap(R.drawable.button_editor_heightsettings);
	public Bitmap bmpButtonSetGlobal=makeBitmap(R.drawable.button_editor_global_settings);
	public Bitmap bmpButtonMenu=makeBitmap(R.drawable.button_editor_menu);
	public Bitmap bmpButtonObjectPower=makeBitmap(R.drawable.button_editor_power);
	public Bitmap bmpButtonDirection=makeBitmap(R.drawable.button_editor_direction);
	public Bitmap bmpButtonObjectSettings=makeBitmap(R.drawable.button_editor_object_settings);
	public Bitmap bmpButtonHeight0=makeBitmap(R.drawable.button_editor_heightsettings_0);
	public Bitmap bmpButtonHeight1=makeBitmap(R.drawable.button_editor_heightsettings_1);
	public Bitmap bmpButtonHeight2=makeBitmap(R.drawable.button_editor_heightsettings_2);
	public Bitmap bmpButtonHeightNone=makeBitmap(R.drawable.button_editor_heightsettings_3);
	public Bitmap bmpButtonRobotEnergy=makeBitmap(R.drawable.button_editor_energy);
	public Bitmap bmpButtonTest=makeBitmap(R.drawable.button_editor_test);
	public Bitmap bmpButtonSave=makeBitmap(R.drawable.button_editor_save);
	public Bitmap bmpButtonLoad=makeBitmap(R.drawable.button_editor_load);
	public Bitmap bmpButtonQuit=makeBitmap(R.drawable.button_editor_quit);
	public Bitmap bmpButtonObjLink=makeBitmap(R.drawable.button_editor_o_link);
	public Bitmap bmpButtonObjDelete=makeBitmap(R.drawable.button_editor_o_delete);
	public Bitmap bmpButtonArrowLeft=makeBitmap(R.drawable.button_editor_arrow_left);
	public Bitmap bmpButtonArrowRight=makeBitmap(R.drawable.button_editor_arrow_right);
	public Bitmap bmpButtonOK=makeBitmap(R.drawable.button_editor_ok);
	public Bitmap bmpButtonQuitNewLevel=makeBitmap(R.drawable.button_editor_newlevel);
	public Bitmap bmpButtonQuitMainMenu=makeBitmap(R.drawable.button_editor_mainmenu);
	public Bitmap bmpButtonArrowUp=makeBitmap(R.drawable.button_editor_arrow_up);
	public Bitmap bmpButtonArrowDown=makeBitmap(R.drawable.button_editor_arrow_down);
	public Bitmap bmpButtonInfo=makeBitmap(R.drawable.button_game_info);
	public Bitmap bmpIconVerified=makeBitmap(R.drawable.verified);
	public Bitmap bmpIconUploaded=makeBitmap(R.drawable.uploaded);
	// Bitmaps für div. Sachen
	public Bitmap bmpEmptyFieldMarker=makeBitmap(R.drawable.editor_empty_field_marker);
	public Bitmap bmpMarker=makeBitmap(R.drawable.editor_marker);
	public Bitmap bmpLeftToolbar=makeBitmap(R.drawable.editor_toolbar_left);
	public Bitmap bmpLeftToolbarCorner=makeBitmap(R.drawable.editor_toolbar_left_corner);
	public Bitmap bmpRightToolbar=makeBitmap(R.drawable.editor_toolbar_right);
	public Bitmap bmpRightToolbarCorner=makeBitmap(R.drawable.editor_toolbar_right_corner);
	public Bitmap bmpInfinitySign=makeBitmap(R.drawable.infinity_sign);
	/**
	 * Indices 0 to 9 are the digits, so a value v in 0..9 draws bmpDigits[v]; index 10 is the
	 * separator draw puts between the tens and ones of laser and magnet attributes.
	 */
	public Bitmap[] bmpDigits={
		makeBitmap(R.drawable.digit_0),
		makeBitmap(R.drawable.digit_1),
		makeBitmap(R.drawable.digit_2),
		makeBitmap(R.drawable.digit_3),
		makeBitmap(R.drawable.digit_4),
		makeBitmap(R.drawable.digit_5),
		makeBitmap(R.drawable.digit_6),
		makeBitmap(R.drawable.digit_7),
		makeBitmap(R.drawable.digit_8),
		makeBitmap(R.drawable.digit_9),
		makeBitmap(R.drawable.digit_slash),
		makeBitmap(R.drawable.digit_percent),
    };
	// Bitmaps für Felder
	public Bitmap[] bmpField={
		makeBitmap(R.drawable.field_h0_f0),
		makeBitmap(R.drawable.field_h1_f0),
		makeBitmap(R.drawable.field_h2)
    };
	// Bitmaps für den Roboter
	public Bitmap[] bmpRobot={
		makeBitmap(R.drawable.robot_d0),
		makeBitmap(R.drawable.robot_d1),
		makeBitmap(R.drawable.robot_d2),
		makeBitmap(R.drawable.robot_d3)
	};
	/**
	 * Drawn first at the robot's cell, then bmpRobot[robotDirection] on top at the same position,
	 * so direction must stay within 0..3.
	 */
	public Bitmap bmpRobotShadow=makeBitmap(R.drawable.robot_shadow);
	// Das Bild für das Ziel
	public Bitmap bmpGoal=makeBitmap(R.drawable.goal_editor);
	// Bitmaps für verschiedene Objekte
	public Bitmap[][][] bmpObject=new Bitmap[13][2][];
	{
		// Indexing is bmpObject[object][power][direction]. Array lengths bound paintDirection: 4
		// for the laser, 2 for switch, door, acryl, mirror and mine, 1 for the rest. Object 13, no
		// object, has no entry.
		// Schalter
		bmpObject[0][0]=new Bitmap[2];
		bmpObject[0][0][0]=makeBitmap(R.drawable.o_switch_p0_d0);
		bmpObject[0][0][1]=makeBitmap(R.drawable.o_switch_p0_d1);
		bmpObject[0][1]=new Bitmap[2];
		bmpObject[0][1][0]=makeBitmap(R.drawable.o_switch_p1_d0_f0);
		bmpObject[0][1][1]=makeBitmap(R.drawable.o_switch_p1_d1_f0);
		// Türe
		bmpObject[1][0]=new Bitmap[2];
		bmpObject[1][0][0]=makeBitmap(R.drawable.o_door_p0_d0);
		bmpObject[1][0][1]=makeBitmap(R.drawable.o_door_p0_d1);
		bmpObject[1][1]=new Bitmap[2];
		bmpObject[1][1][0]=makeBitmap(R.drawable.o_door_p1_d0_f0);
		bmpObject[1][1][1]=makeBitmap(R.drawable.o_door_p1_d1_f0);
		// Teleporter
		bmpObject[2][0]=new Bitmap[1];
		bmpObject[2][0][0]=makeBitmap(R.drawable.o_tele_p0);
		bmpObject[2][1]=new Bitmap[1];
		bmpObject[2][1][0]=makeBitmap(R.drawable.o_tele_p1_editor);
		// Ladestation
		bmpObject[3][0]=new Bitmap[1];
		bmpObject[3][0][0]=makeBitmap(R.drawable.o_charge_p0);
		bmpObject[3][1]=new Bitmap[1];
		bmpObject[3][1][0]=makeBitmap(R.drawable.o_charge_p1_f0);
		// Acryl(glas)block
		bmpObject[4][0]=new Bitmap[2];
		bmpObject[4][0][0]=makeBitmap(R.drawable.o_acryl_p0_d0);
		bmpObject[4][0][1]=makeBitmap(R.drawable.o_acryl_p0_d1);
		bmpObject[4][1]=new Bitmap[2];
		bmpObject[4][1][0]=makeBitmap(R.drawable.o_acryl_p1_d0_f0);
		bmpObject[4][1][1]=makeBitmap(R.drawable.o_acryl_p1_d1_f0);
		// Laser
		bmpObject[5][0]=new Bitmap[4];
		bmpObject[5][0][0]=makeBitmap(R.drawable.o_laser_p0_d0);
		bmpObject[5][0][1]=makeBitmap(R.drawable.o_laser_p0_d1);
		bmpObject[5][0][2]=makeBitmap(R.drawable.o_laser_p0_d2);
		bmpObject[5][0][3]=makeBitmap(R.drawable.o_laser_p0_d3);
		bmpObject[5][1]=new Bitmap[4];
		bmpObject[5][1][0]=makeBitmap(R.drawable.o_laser_p1_d0_f0);
		bmpObject[5][1][1]=makeBitmap(R.drawable.o_laser_p1_d1_f0);
		bmpObject[5][1][2]=makeBitmap(R.drawable.o_laser_p1_d2_f0);
		bmpObject[5][1][3]=makeBitmap(R.drawable.o_laser_p1_d3_f0);
		// Spiegel
		bmpObject[6][0]=new Bitmap[2];
		bmpObject[6][0][0]=makeBitmap(R.drawable.o_mirror_d0_f0);
		bmpObject[6][0][1]=makeBitmap(R.drawable.o_mirror_d1_f0);
		// The mirror's power-1 row is the same array object as its power-0 row, so toggling
		// paintPower never changes its image, and any write to one row also changes the other.
		bmpObject[6][1]=bmpObject[6][0];
		// EMP
		bmpObject[7][0]=new Bitmap[1];
		bmpObject[7][0][0]=makeBitmap(R.drawable.o_emp_p0);
		bmpObject[7][1]=new Bitmap[1];
		bmpObject[7][1][0]=makeBitmap(R.drawable.o_emp_p1_f0);
		// Mine
		bmpObject[8][0]=new Bitmap[2];
		bmpObject[8][0][0]=makeBitmap(R.drawable.o_mine_p0);
		// Only the mine has a second direction image for the editor; its direction toggle comes
		// from the settings slot (toolbarButtons[1][3]), not the direction slot.
		bmpObject[8][0][1]=makeBitmap(R.drawable.o_mine_p0_d1_editor);
		bmpObject[8][1]=new Bitmap[2];
		bmpObject[8][1][0]=makeBitmap(R.drawable.o_mine_p1_f0);
		bmpObject[8][1][1]=makeBitmap(R.drawable.o_mine_p1_d1_editor);
		// Absorber
		bmpObject[9][0]=new Bitmap[1];
		bmpObject[9][0][0]=makeBitmap(R.drawable.o_absorber_p0);
		bmpObject[9][1]=new Bitmap[1];
		bmpObject[9][1][0]=makeBitmap(R.drawable.o_absorber_p1_f0);
		// Magnet
		bmpObject[10][0]=new Bitmap[1];
		bmpObject[10][0][0]=makeBitmap(R.drawable.o_magnet_p0);
		bmpObject[10][1]=new Bitmap[1];
		bmpObject[10][1][0]=makeBitmap(R.drawable.o_magnet_p1_f1);
		// Detektor
		bmpObject[11][0]=new Bitmap[1];
		bmpObject[11][0][0]=makeBitmap(R.drawable.o_detector_p0);
		bmpObject[11][1]=new Bitmap[1];
		bmpObject[11][1][0]=makeBitmap(R.drawable.o_detector_p1_f0);
		// Schild
		bmpObject[12][0]=new Bitmap[1];
		bmpObject[12][0][0]=makeBitmap(R.drawable.o_shield_p0);
		bmpObject[12][1]=new Bitmap[1];
		bmpObject[12][1][0]=makeBitmap(R.drawable.o_shield_p1_f1);
	}
	// Position des original Touchs, wird benutzt um z.b. beim ersten Bildschirmdruck zu speichern und diesen mit dem letzten Druck zu vergleichen
	public int originalTouchX,originalTouchY;
	// Ziel-Toolbar bei Animationen
	private int toToolbar;
	// Aktuelle Position der rechten Toolbar bei Animationen
	private int aniToolbar;
	// Position des zum Verlinken markierten Objekts
	private int linkMarkedObjectX,linkMarkedObjectY;
	// Ziel-Submenu bei Animationen
	private int toSubmenu;
	// Bewegungs-Deltas bei Animationen
	private int[] aniSubmenu;
	// Bool ob die rechte Toolbar den Objektelinkmodus anzeigen soll(damit man bei animierten Bewegungen nicht unnötig im layout hin und her springt)
	private boolean linkObjects;
	// Flag ob ein Bildschirmdruck zu einem Feld führt
	public boolean touchInFieldView;
	// Arraypositionen des angetippten Felds
	public int touchFieldX,touchFieldY;
	// Beim Objekte platzieren
	private int paintObject,paintPower,paintDirection,paintAttribute;
	// Toggle um anzuzeigen ob ein Ziel oder ein Roboter platziert werden soll
	private boolean paintRobot;
	// Speichert das Höhenlevel in das ein Feld geändert werden soll
	private int paintHeight;
	// Speichert aktuelle Toolbar
	private int currentToolbar;
	// Speichert aktuelle Submenu
	public int currentSubmenu;
	// Abfragewert für die animierung der Toolbar
	private boolean aniToolbarIn;
	// Abfragewert für die animierung der Submenus
	private boolean aniSubmenuIn;
	// Blinken des Info-Buttons solange die Hilfe ungelesen ist
	public boolean infoBlinking;
	/**
	 * update counts this down by 1 per frame and resets it to 6 once it reaches -12, giving a
	 * cycle of 18 frames. draw shows the pressed overlay on the 11 frames where it is negative,
	 * from -1 to -11.
	 */
	public int infoBlinkingCounter;
	// Aktuelle und nächste Hilfsseite
	public int helpPage;
	/**
	 * Target page during a help page slide; update copies it into helpPage only once the old page
	 * has left the screen.
	 */
	public int toHelpPage;
	/**
	 * Six pages filled in init; the help buttons treat 0..5 as the valid page range.
	 */
	public String[][] helpText;
	// Seiten und Eintrag der Ladeliste
	private int toLoadPage;
	/**
	 * Page of six names in the load list; entry i of page p is Energy.levelFileNames[p*6+i].
	 */
	private int currentLoadPage;
	/**
	 * Row 0..5 chosen on the current page, or -1 for none; the load OK button stays disabled while
	 * it is -1.
	 */
	private int currentLoadEntry;
	// Buffer für das verlassen der Seite
	private int quitAction;
	// Shared Preferences, u.a. für den Verifizierungsstatus der Level
	SharedPreferences prefs;
	
	/**
	 * initData selects the start: 0 empty 6x6 level, 1 take the level from LevelData, 2 read file
	 * LevelData.fileName, 3 empty level sized by LevelData.
	 */
	public ScreenEditor(int initData){
		// The constructor relies on u, screenW and screenH being set once super() returns, since
		// every size and position below is computed from them.
		super();
		
		// Example with u=40 and screenW=800: toolbarWidth=60, fieldViewWidth=800-120=680 and
		// hDelta=15, so each height level lifts a cell 15 px on screen.
		toolbarWidth=u*3/2;
		fieldViewWidth=screenW-toolbarWidth*2;
		hDelta=u*3/8;
		
		// Erzeuge Arrays
		toolbarButtons=new Button[][]{
			new Button[]{
				new Button(bmpButtonObjects,-(u*2-toolbarWidth)/2,0-(u*2-screenH/4)/2),
				new Button(bmpButtonSetHeight,-(u*2-toolbarWidth)/2,screenH/4-(u*2-screenH/4)/2),
				new Button(bmpButtonSetGlobal,-(u*2-toolbarWidth)/2,screenH/2-(u*2-screenH/4)/2),
				new Button(bmpButtonMenu,-(u*2-toolbarWidth)/2,(screenH*3)/4-(u*2-screenH/4)/2)
			},
			new Button[]{
				new Button(bmpObject[0][0][0],screenW-toolbarWidth-(u*2-toolbarWidth)/2,0-(u*2-screenH/4)/2),
				new Button(bmpButtonObjectPower,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/4-(u*2-screenH/4)/2),
				new Button(bmpButtonObjLink,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/2-(u*2-screenH/4)/2),
				new Button(bmpButtonObjectSettings,screenW-toolbarWidth-(u*2-toolbarWidth)/2,(screenH*3)/4-(u*2-screenH/4)/2)
			},
			new Button[]{
				new Button(bmpButtonHeight2,screenW-toolbarWidth-(u*2-toolbarWidth)/2,0-(u*2-screenH/4)/2),
				new Button(bmpButtonHeight1,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/4-(u*2-screenH/4)/2),
				new Button(bmpButtonHeight0,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/2-(u*2-screenH/4)/2),
				new Button(bmpButtonHeightNone,screenW-toolbarWidth-(u*2-toolbarWidth)/2,(screenH*3)/4-(u*2-screenH/4)/2)
			},
			new Button[]{
				new Button(bmpRobot[0],screenW-toolbarWidth-(u*2-toolbarWidth)/2,0-(u*2-screenH/4)/2),
				new Button(bmpGoal,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/4-(u*2-screenH/4)/2),
				new Button(bmpButtonRobotEnergy,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/2-(u*2-screenH/4)/2),
				new Button(bmpButtonDirection,screenW-toolbarWidth-(u*2-toolbarWidth)/2,(screenH*3)/4-(u*2-screenH/4)/2)
			},
			new Button[]{
				new Button(bmpButtonTest,screenW-toolbarWidth-(u*2-toolbarWidth)/2,0-(u*2-screenH/4)/2),
				new Button(bmpButtonSave,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/4-(u*2-screenH/4)/2),
				new Button(bmpButtonLoad,screenW-toolbarWidth-(u*2-toolbarWidth)/2,screenH/2-(u*2-screenH/4)/2),
				new Button(bmpButtonQuit,screenW-toolbarWidth-(u*2-toolbarWidth)/2,(screenH*3)/4-(u*2-screenH/4)/2)
			}
		};
		
		// Sits in the bottom-left corner of the field view. ACTION_DOWN tests it with a square
		// u*3/2 wide at that corner, not with isTouched, and that test comes before any field hit
		// test.
		buttonInfo=new Button(bmpButtonInfo,toolbarWidth,screenH-u*7/4);
		
		// Buttons are placed with offsets such as screenW/2-u, which centre a region 2u wide; in
		// the same way, -(u*2-toolbarWidth)/2 centres 2u inside a toolbar. touch() identifies
		// buttons by their index in each array, so the chooser must keep buttons 0 to 12 in
		// bmpObject row order with delete as 13, and the load and help menus must keep next,
		// previous and OK as 0, 1 and 2.
		submenus=new Submenu[]{
			// reminder new Submenu(breite, höhe, new Button[]{})
			new Submenu(8,7,new Button[]{
				// reminder new Button(sourceBitmap, x position, y position)
				// Objektauswahl Submenu
				new Button(bmpObject[0][0][0],screenW/2-u-(u*27)/10,screenH/2-u-(u*12)/5),
				new Button(bmpObject[1][0][0],screenW/2-u-(u*9)/10,screenH/2-u-(u*12)/5),
				new Button(bmpObject[2][0][0],screenW/2-u+(u*9)/10,screenH/2-u-(u*12)/5),
				new Button(bmpObject[3][0][0],screenW/2-u+(u*27)/10,screenH/2-u-(u*12)/5),
				new Button(bmpObject[4][0][0],screenW/2-u-(u*27)/10,screenH/2-u-(u*4)/5),
				new Button(bmpObject[5][0][0],screenW/2-u-(u*9)/10,screenH/2-u-(u*4)/5),
				new Button(bmpObject[6][0][0],screenW/2-u+(u*9)/10,screenH/2-u-(u*4)/5),
				new Button(bmpObject[7][0][0],screenW/2-u+(u*27)/10,screenH/2-u-(u*4)/5),
				new Button(bmpObject[8][0][0],screenW/2-u-(u*27)/10,screenH/2-u+(u*4)/5),
				new Button(bmpObject[9][0][0],screenW/2-u-(u*9)/10,screenH/2-u+(u*4)/5),
				new Button(bmpObject[10][0][0],screenW/2-u+(u*9)/10,screenH/2-u+(u*4)/5),
				new Button(bmpObject[11][0][0],screenW/2-u+(u*27)/10,screenH/2-u+(u*4)/5),
				new Button(bmpObject[12][0][0],screenW/2-u-(u*27)/10,screenH/2-u+(u*12)/5),
				new Button(bmpButtonObjDelete,screenW/2-u+(u*27)/10,screenH/2-u+(u*12)/5)
			}),
			// Energie Submenu
			new Submenu(7,4,new Button[]{
				new Button(bmpButtonArrowRight,screenW/2-u+((u*3)/2),(screenH-u*4)/2+(u*7)/8),
				new Button(bmpButtonArrowLeft,screenW/2-u-((u*3)/2),(screenH-u*4)/2+(u*7)/8),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*4)/2+u*4-u*2)
			}),
			// Speichern nachfragen Submenu
			new Submenu(8,4,new Button[]{
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*4)/2+u*4-u*2)
			}),
			// Laden > wählen Sie ein Level aus Submenu
			new Submenu(8,7,new Button[]{
				new Button(bmpButtonArrowRight,screenW/2-u+u*3,(screenH-u*7)/2+u*7-u*2+u/8),
				new Button(bmpButtonArrowLeft,screenW/2-u-u*3,(screenH-u*7)/2+u*7-u*2+u/8),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*7)/2+u*7-u*2+u/8)
			}),
			// Wirklich beenden?
			new Submenu(7,4,new Button[]{
				new Button(bmpButtonQuitMainMenu,screenW/2-u+u*2,(screenH-u*4)/2+u*4-u*2),
				new Button(bmpButtonQuitNewLevel,screenW/2-u-u*2,(screenH-u*4)/2+u*4-u*2)
			}),
			// Überschreiben bestätigen
			new Submenu(6,4,new Button[]{
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*4)/2+u*4-u*2)
			}),
			// Änderungen gehen verloren
			new Submenu(7,4,new Button[]{
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*4)/2+u*4-u*2)
			}),
			// Neue Feld Größe
			new Submenu(6,6,new Button[]{
				new Button(bmpButtonArrowUp,screenW/2-u-u*3/2,(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u-u*3/2,(screenH-u*6)/2+u*14/5),
				new Button(bmpButtonArrowUp,screenW/2-u+u*3/2,(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u+u*3/2,(screenH-u*6)/2+u*14/5),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*6)/2+u*6-u*2)
			}),
			// Ladestation Submenu
			new Submenu(6,4,new Button[]{
				new Button(bmpButtonArrowRight,screenW/2-u+((u*3)/2),(screenH-u*4)/2+(u*7)/8),
				new Button(bmpButtonArrowLeft,screenW/2-u-((u*3)/2),(screenH-u*4)/2+(u*7)/8),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*4)/2+u*4-u*2)
			}),
			// Laser Submenu
			new Submenu(6,6,new Button[]{
				// Laser an Zeit
				new Button(bmpButtonArrowUp,screenW/2-u-(u*2)/2,(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u-(u*2)/2,(screenH-u*6)/2+u*14/5),
				// Laser aus Zeit
				new Button(bmpButtonArrowUp,screenW/2-u+((u*3)/2),(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u+((u*3)/2),(screenH-u*6)/2+u*14/5),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*6)/2+u*6-u*2)
			}),
			// EMP Submenu
			new Submenu(4,6,new Button[]{
				// Zehnerstelle
				new Button(bmpButtonArrowUp,screenW/2-u-(u*1)/2,(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u-(u*1)/2,(screenH-u*6)/2+u*14/5),
				// Einerstelle
				new Button(bmpButtonArrowUp,screenW/2-u+(u*1)/2,(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u+(u*1)/2,(screenH-u*6)/2+u*14/5),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*6)/2+u*6-u*2)
			}),
			// Magnet Submenu
			new Submenu(6,6,new Button[]{
				// An Zeit
				new Button(bmpButtonArrowUp,screenW/2-u-(u*2)/2,(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u-(u*2)/2,(screenH-u*6)/2+u*14/5),
				// Aus Zeit
				new Button(bmpButtonArrowUp,screenW/2-u+((u*3)/2),(screenH-u*6)/2+u*2/3),
				new Button(bmpButtonArrowDown,screenW/2-u+((u*3)/2),(screenH-u*6)/2+u*14/5),
				new Button(bmpButtonOK,screenW/2-u,(screenH-u*6)/2+u*6-u*2)
			}),
			// Hilfe Submenu
			new Submenu(10,7,new Button[]{
				new Button(bmpButtonArrowRight,(screenW-u*10)/2+u*10-u*2,(screenH-u*7)/2+u*7-u*2),
				new Button(bmpButtonArrowLeft,(screenW-u*10)/2,(screenH-u*7)/2+u*7-u*2),
				new Button(bmpButtonOK,(screenW-u*10)/2+u*10-u*2,(screenH-u*7)/2+u*7-u*2)
			})
		};
		
		// Soll das Feld auf diese Obj. reagieren
		touchInFieldView=false;
		// Werte für die relative FeldID steht auf -1 damit man vermeiden kann das ein Feld immer als angewählt angezeigt wird
		touchFieldX=-1;
		touchFieldY=-1;
		// Ziel-Toolbar bei Animationen
		toToolbar=-1;
		// Aktuelle Position der rechten Toolbar bei Animationen
		aniToolbar=0;
		// Position des zum Verlinken markierten Objekts
		linkMarkedObjectX=-1;
		// -1 means no link source is marked; draw and update only read these while linkObjects is
		// true.
		linkMarkedObjectY=-1;
		// Ziel-Submenu bei Animationen
		toSubmenu=-1;
		// Bewegungs-Deltas bei Animationen
		aniSubmenu=new int[2];
		
		// Toggle ob animierter Info-Button heller/dunkler werden soll
		infoBlinking=true;
		// Starting at 0, the first blink frame already decrements to -1, so the pressed overlay
		// shows at once.
		infoBlinkingCounter=0;
		
		// Help starts on page 0 and keeps its page between openings, because only the help arrows
		// change it.
		helpPage=0;
		toHelpPage=helpPage;
		
		// The load list also resets to page 0 with nothing selected each time the load button
		// opens it.
		currentLoadPage=0;
		currentLoadEntry=-1;
		
		// Initialisierung
		init(initData);
	}// Konstruktor
	
	/**
	 * Rebuilds all editor state for one of four starts, chosen by initData: an empty level, the
	 * level held in LevelData, a file named in LevelData.fileName, or an empty level of the size
	 * held in LevelData. It then reloads help text, resets every toolbar and paint setting to
	 * defaults and centres the camera. It reuses the buttons and submenus made in the constructor
	 * and only resets their flags.
	 */
	public void init(int initData){
		// The same private preferences store holds the verified flag of each level under its file
		// name and the help-unread flag under "%editorHelpUnread".
		prefs=Energy.activity.getPreferences(Activity.MODE_PRIVATE);
		switch(initData){
			case CHANGE_NO_INIT:
			// These two cases share one body; only the size differs. A new level is unnamed and
			// unverified.
			case CHANGE_NEW_LEVEL_SIZE:verified=0;
				levelName="";
				
				if(initData==CHANGE_NEW_LEVEL_SIZE){
					levelSizeX=LevelData.levelSizeX;
					levelSizeY=LevelData.levelSizeY;
				} else {
					// Default size when no size was handed over through LevelData.
					levelSizeX=6;
					levelSizeY=6;
				}
				// field is indexed [x][y]. The first constructor argument is the height, matching
				// the loader, which passes the first byte of each cell there; every new cell
				// starts at height 0.
				field=new FieldEditor[levelSizeX][levelSizeY];
				for(int y=0;y<levelSizeY;y++){
					for(int x=0;x<levelSizeX;x++){
						field[x][y]=new FieldEditor(0,x,y);
					}
				}
				
				// Goal in corner (0,levelSizeY-1), robot in corner (levelSizeX-1,0); for 6x6 that
				// is (0,5) and (5,0). The two only coincide on a 1x1 level, and the size submenu
				// stops at 2.
				goalX=0;
				goalY=levelSizeY-1;
				robotX=levelSizeX-1;
				robotY=0;
				// 100 is the upper bound of the energy submenu, whose arrows step by 10 between 10
				// and 100.
				robotEnergy=100;
				robotDirection=0;
				
				changeAsterisk="";
				
				// A new empty list, because no cell has links yet.
				allLinkedObjects=new ArrayList<int[]>();
			// Takes the references stored in LevelData, so the editor and LevelData share the same
			// field array and link list.
			break;case CHANGE_CATCH_LEVEL_DATA:catchLevelData();
			// If the file can't be opened, the level cached in LevelData is restored and break
			// leaves the switch before anything is read.
			break;case CHANGE_LOAD_LEVEL:FileInputStream in=null;
				try {
					in=Energy.activity.openFileInput(LevelData.fileName);
				} catch(FileNotFoundException e) {
					// Bei fehlgeschlagenem Laden werden die zwischengespeicherten Leveldaten übernommen
					createToastMessage(warning_load_failed,Toast.LENGTH_SHORT);
					catchLevelData();
					break;
				}
				try {
					// File format, one byte per read(): width, height, robot x and y, goal x and
					// y, energy, direction. Then for each cell, row by row (y outer, x inner):
					// height, object, power, direction, attribute, link count, and one x,y byte
					// pair per link. saveLevel writes the same order, and values above 255 can't
					// be stored in one byte.
					levelSizeX=in.read();
					levelSizeY=in.read();
					
					// The grid has to exist before the cell loop fills it; the robot and goal
					// bytes come next in the stream.
					field=new FieldEditor[levelSizeX][levelSizeY];
					
					allLinkedObjects=new ArrayList<int[]>();
					
					robotX=in.read();
					robotY=in.read();
					goalX=in.read();
					goalY=in.read();
					
					robotEnergy=in.read();
					robotDirection=in.read();
					
					// Übernehme Array der Objekte
					int tempRelatedFieldsSize;// Temporärer Container für die Array size des Links
					// Loop order must stay y outer and x inner, the same as in saveLevel, or cells
					// would be read into the wrong positions.
					for(int y=0;y<levelSizeY;y++){
						for(int x=0;x<levelSizeX;x++){
							field[x][y]=new FieldEditor(in.read(),x,y);
							field[x][y].object=in.read();
							field[x][y].power=in.read();
							field[x][y].direction=in.read();
							field[x][y].attribute=in.read();
							// Erstellen der verlinkten Felder
							tempRelatedFieldsSize=in.read();
							// Replaces whatever list the FieldEditor constructor set with one
							// filled only from the file.
							field[x][y].relatedFields=new ArrayList<int[]>();
							for(int i=0;i<tempRelatedFieldsSize;i++){
								int fieldX=in.read();
								int fieldY=in.read();
								field[x][y].relatedFields.add(new int[]{fieldX,fieldY});
								// Each stored link is added both to the cell's relatedFields and,
								// as {fromX,fromY,toX,toY}, to allLinkedObjects. draw walks the
								// second list and update edits both, so they have to describe the
								// same links.
								allLinkedObjects.add(new int[]{x,y,fieldX,fieldY});
							}
						}
					}
					// The stream is closed only on a full read; on an IOException control jumps to
					// the catch with the stream left open.
					in.close();
					
					// The level name becomes the file name, so a later save under the same name
					// counts as the same level in saveLevel and keeps its verified state.
					levelName=LevelData.fileName;
					changeAsterisk="";
					
					// Verified state is not in the file. It comes from preferences keyed by the
					// name and defaults to 0 when no entry exists.
					verified=prefs.getInt(levelName,0);
					
					createToastMessage(info_load_successful,Toast.LENGTH_SHORT);
				} catch(IOException e) {
					// A read that fails partway leaves field and allLinkedObjects half built;
					// catchLevelData then overwrites all of them with the LevelData copy.
					createToastMessage(warning_load_failed,Toast.LENGTH_SHORT);
					catchLevelData();
				}
			break;
		}
		
		// Loaded on every init, so the pages follow the current resources; helpPage must stay
		// within 0..5 to index this array.
		helpText=new String[6][];
		helpText[0]=resources.getStringArray(R.array.help_editor_0);
		helpText[1]=resources.getStringArray(R.array.help_editor_1);
		helpText[2]=resources.getStringArray(R.array.help_editor_2);
		helpText[3]=resources.getStringArray(R.array.help_editor_3);
		helpText[4]=resources.getStringArray(R.array.help_editor_4);
		helpText[5]=resources.getStringArray(R.array.help_editor_5);
		
		// Schon mal gelesen?
		infoBlinking=prefs.getBoolean("%editorHelpUnread",true);

		// FieldEditor greift auf diesen Screen zu
		FieldEditor.scr=this;

		// Right toolbar starts on objects, so only left button 0 is shown active.
		currentToolbar=TB_OBJECTS;
		
		toolbarButtons[0][0].activated=true;
		toolbarButtons[0][1].activated=false;
		toolbarButtons[0][2].activated=false;
		toolbarButtons[0][3].activated=false;
		// No submenu is open, so the next ACTION_DOWN goes to the toolbars and the field.
		currentSubmenu=-1;
		
		toolbarButtons[1][0].activated=false;
		toolbarButtons[1][3].activated=false;
		
		toolbarButtons[3][2].activated=false;
		
		toolbarButtons[4][1].activated=false;
		toolbarButtons[4][2].activated=false;
		toolbarButtons[4][3].activated=false;
		
		// Height buttons are ordered from the top down: [2][0] sets height 2, [2][1] height 1,
		// [2][2] height 0 and [2][3] no field (paintHeight 3). Height 1 is the default, so [2][1]
		// is active.
		paintHeight=1;
		toolbarButtons[2][0].activated=false;
		toolbarButtons[2][1].activated=true;
		toolbarButtons[2][2].activated=false;
		toolbarButtons[2][3].activated=false;
		
		// paintObject is also used as the first index of bmpObject when the toolbar icon is
		// redrawn, so the FieldEditor object constants must line up with the bmpObject rows.
		paintObject=FieldEditor.SWITCH;
		toolbarButtons[1][0].bmp=bmpObject[0][0][0];
		toolbarButtons[1][0].enabled=true;
		paintPower=0;
		toolbarButtons[1][1].enabled=true;
		toolbarButtons[1][1].activated=false;
		toolbarButtons[1][2].enabled=true;
			// The switch uses the direction slot as its link button, so that slot shows the link
			// icon and starts unarmed.
			toolbarButtons[1][2].bmp=bmpButtonObjLink;
		toolbarButtons[1][2].activated=false;
		toolbarButtons[1][3].enabled=true;
		paintDirection=0;
		paintAttribute=0;
		
		paintRobot=false;
		
		// Goal placement is the default mode, matching paintRobot=false above.
		toolbarButtons[3][0].activated=false;
		toolbarButtons[3][1].activated=true;
		// The robot button shows the robot facing robotDirection, which may come from a loaded
		// level.
		toolbarButtons[3][0].bmp=bmpRobot[robotDirection];
		
		linkObjects=false;
		
		// Camera bounds depend on levelSizeX and levelSizeY, so this has to follow the level setup
		// above.
		centerLevelView();
	}// init()
	
	/**
	 * Plain reference assignments: after this call, changes to field or allLinkedObjects also
	 * change the arrays LevelData holds.
	 */
	private void catchLevelData(){
		verified=LevelData.verified;
		levelName=LevelData.levelName;
		levelSizeX=LevelData.levelSizeX;
		levelSizeY=LevelData.levelSizeY;
		field=LevelData.field;
		allLinkedObjects=LevelData.linkedObjects;
		goalX=LevelData.goalX;
		goalY=LevelData.goalY;
		robotX=LevelData.robotX;
		robotY=LevelData.robotY;
		robotEnergy=LevelData.robotEnergy;
		robotDirection=LevelData.robotDirection;
		changeAsterisk=LevelData.changeAsterisk;
	}
	
	/**
	 * Sets the camera origin and the range it may pan in. The level diamond is
	 * (levelSizeX+levelSizeY)*u wide and half that tall; where it fits, both limits on an axis are
	 * equal and that axis can't pan. Example with u=40, screenW=800, screenH=480 and a 6x6 level:
	 * 480 px fits in 640, so both x limits are 160+240=400; the height of 240 fits in 380 but is
	 * under 320, so both y limits are (480-240)/2=120.
	 */
	private void centerLevelView(){
		// Hier wird die Startposition des Levels angeordnet, je größer der Level umso größer die Hierarchie für die if's
		if((levelSizeX+levelSizeY)*(u)<=fieldViewWidth-u){
			originLeftLimit=(screenW-(levelSizeX+levelSizeY)*(u))/2+(levelSizeX)*u;
			originRightLimit=originLeftLimit;
		} else {
			// Wider levels get a pan range instead. For 12x12 with the numbers above, the left
			// limit is 60+680-480-20=220 and the right limit is 60+480+20=560.
			originLeftLimit=toolbarWidth+fieldViewWidth-levelSizeY*u-u/2;
			originRightLimit=toolbarWidth+levelSizeX*u+u/2;
		}
		// Vertical: a diamond height between screenH-4u and screenH-5u/2 is pinned 2u from the top
		// instead of centred. With the example sizes, that band is 320..380.
		if ( ( (levelSizeX+levelSizeY)*u/2 ) <= (screenH-(u*5)/2) ){
			if ( ( (levelSizeX+levelSizeY)*u/2 ) >= (screenH-u*4) ){
				originTopLimit=u*2;
				originBottomLimit=originTopLimit;
			} else {
				originTopLimit=(screenH-(levelSizeX+levelSizeY)*u/2)/2;
				originBottomLimit=originTopLimit;
			}
		} else {
			// Too tall to fit: for 12x12 the height is 480, so the top limit is -480+480-20=-20,
			// the bottom limit is 80, and originY starts at 30.
			originTopLimit=-(levelSizeX+levelSizeY)*u/2+screenH-u/2;
			originBottomLimit=u*2;
		}
		// The start position is the middle of each range; when both limits on an axis are equal,
		// it is that value.
		originX=(originLeftLimit+originRightLimit)/2;
		originY=(originTopLimit+originBottomLimit)/2;
	}// centerLevelView()
	
	/**
	 * Starts the right toolbar sliding out. update multiplies aniToolbar by 5 each frame until it
	 * reaches toolbarWidth, swaps in toToolbar, then divides by 5 until it is at most 1. With a
	 * width of 60 the steps are 1, 5, 25, 125, then 25, 5, 1 and finally 0.
	 */
	private void switchToolbar(int toolbar){
		// Startet die Animation zur neuen rechten Toolbar
		toToolbar=toolbar;
		aniToolbarIn=false;
		aniToolbar=1;
		// toolbar-1 picks the left button, so this only works for TB_OBJECTS..TB_MENU; TB_LEFT
		// would index -1.
		toolbarButtons[0][currentToolbar-1].activated=false;
		toolbarButtons[0][toToolbar-1].activated=true;
		// Touch stays off until update finishes the slide back in and sets it to true.
		touchEnabled=false;
	}// switchToolbar(int toolbar)
	
	/**
	 * Opens directly, without a slide-out: aniSubmenu[1] is the vertical offset passed to draw,
	 * and it starts at -screenW above the screen. With aniSubmenuIn set, update multiplies it by
	 * 2/5 each frame: for 800 that is -800, -320, -128, -51, -20, -8, -3, -1, then 0.
	 */
	public void openSubmenu(int submenu){
		currentSubmenu=submenu;
		aniSubmenuIn=true;
		// screenW is used as the start distance even though this offset is vertical.
		aniSubmenu[1]=-screenW;
		touchEnabled=false;
	}// openSubmenu(int submenu)
	
	/**
	 * Swaps one open submenu for another with a horizontal slide. aniDirection must be -1 or 1,
	 * which is the first step; update multiplies by 5/2 until the offset passes ±screenW, then
	 * swaps in toSubmenu and negates the offset. For -1 and screenW 800 the steps are -1, -2, -5,
	 * -12, -30, -75, -187, -467, -1167, and the new menu enters from +1167.
	 */
	public void switchSubmenu(int submenu,int aniDirection){
		toSubmenu=submenu;
		aniSubmenuIn=false;
		// A nonzero horizontal offset makes update animate on axis 0; with 0 here, no animation
		// would run and touch would stay off.
		aniSubmenu[0]=aniDirection;
		touchEnabled=false;
	}// switchSubmenu(int submenu,int aniDirection)
	
	/**
	 * Slides the current submenu up off the screen; once it is gone, update sees toSubmenu -1,
	 * sets currentSubmenu to -1 and turns touch back on.
	 */
	public void closeSubmenu(){
		toSubmenu=-1;
		aniSubmenuIn=false;
		// -1 is the first step of the same 5/2 growth used by switchSubmenu, here on the vertical
		// axis.
		aniSubmenu[1]=-1;
		
		// Deaktiviere Buttons die, wenn man aus dem Submenu verschwindet nicht mehr gedrückt dargestellt werden sollen
		toolbarButtons[1][0].activated=false;
		toolbarButtons[1][3].activated=false;
		
		toolbarButtons[3][2].activated=false;
		
		toolbarButtons[4][1].activated=false;
		toolbarButtons[4][2].activated=false;
		toolbarButtons[4][3].activated=false;
		buttonInfo.activated=false;
		
		// Touch erst nach Ende der Animation wieder erlauben
		touchEnabled=false;
		
	}// closeSubmenu()
	
	/**
	 * Writes the level to an app-private file in the format init reads, refreshes the file list,
	 * stores the verified state under the new name and clears the unsaved marker. Returns false
	 * after a toast if opening or writing fails, leaving levelName and changeAsterisk unchanged.
	 */
	private boolean saveLevel(String fileName){
		// The old file is removed before it is opened again, so a failed write leaves no file
		// under this name.
		Energy.activity.deleteFile(fileName);
		FileOutputStream out;
		try {
			out=Energy.activity.openFileOutput(fileName,Activity.MODE_PRIVATE);
		} catch(FileNotFoundException e) {
			createToastMessage(warning_save_failed,Toast.LENGTH_SHORT);
			return false;
		}
		// Every value goes through write(int), which keeps only the low 8 bits; init reads the
		// bytes back in exactly this order.
		try {
			// Gleiches Format wie beim Laden in init()
			out.write(levelSizeX);
			out.write(levelSizeY);
			out.write(robotX);
			out.write(robotY);
			out.write(goalX);
			out.write(goalY);
			out.write(robotEnergy);
			out.write(robotDirection);
			// Same cell order as the loader: y outer, x inner.
			for(int y=0;y<levelSizeY;y++){
				for(int x=0;x<levelSizeX;x++){
					out.write(field[x][y].height);
					out.write(field[x][y].object);
					out.write(field[x][y].power);
					out.write(field[x][y].direction);
					out.write(field[x][y].attribute);
					// The link count takes one byte, followed by one x,y pair per link; the pairs
					// come from relatedFields, not allLinkedObjects.
					out.write(field[x][y].relatedFields.size());
					for(int[] element:field[x][y].relatedFields){
						out.write(element[0]);
						out.write(element[1]);
					}
				}
			}
			out.close();
		} catch(IOException e) {
			createToastMessage(warning_save_failed,Toast.LENGTH_SHORT);
			return false;
		}
		// Refreshed so the save and load menus see the new file at once.
		Energy.levelFileNames=Energy.activity.fileList();
		SharedPreferences.Editor editor=prefs.edit();
		// Same name keeps the current state. A new name keeps 0 when unverified; otherwise it is
		// stored as 1, so a state of 2 or more is lowered to 1 under another name.
		if(fileName.equals(levelName))editor.putInt(fileName,verified);
		else if(verified==0)editor.putInt(fileName,0);
		else {
			editor.putInt(fileName,1);
			verified=1;
		}
		// From here on, saving under this name again counts as the same level.
		levelName=fileName;
		editor.commit();
		changeAsterisk="";
		createToastMessage(info_save_successful,Toast.LENGTH_SHORT);
		return true;
	}// saveLevel(String fileName)
	
	/**
	 * Per-frame step, in order: info blink counter, toolbar slide, submenu slide, then at most one
	 * cell edit from a press held 400 ms.
	 */
	public void update(){
		// Info Button
		if(infoBlinking){
			// See infoBlinkingCounter for the 18-frame cycle this produces.
			infoBlinkingCounter--;
			if(infoBlinkingCounter<=-12)infoBlinkingCounter=6;
		}
		
		// Animationen
		if(aniToolbar!=0){
			// First phase: the old toolbar slides right until it is fully out.
			if(!aniToolbarIn){
				// Growth by 5 from 1 keeps the offset positive; draw adds it to the right
				// toolbar's x.
				aniToolbar*=5;
				if(aniToolbar>=toolbarWidth){
					// The swap happens while the toolbar is off screen, so the new buttons never
					// appear half moved.
					currentToolbar=toToolbar;
					
					// Leaving the object toolbar during link mode ends link mode; the same happens
					// when the link button is only armed. In both cases the object, power and (for
					// switches) settings buttons are enabled again.
					if(linkObjects){
						linkObjects=false;
						toolbarButtons[1][2].bmp=bmpButtonObjLink;
						// Andere Buttons wieder aktivieren
						toolbarButtons[1][0].enabled=true;
						toolbarButtons[1][1].enabled=true;
						if(paintObject==FieldEditor.SWITCH)toolbarButtons[1][3].enabled=true;
					} else if(toolbarButtons[1][2].activated){
						toolbarButtons[1][2].activated=false;
						toolbarButtons[1][0].enabled=true;
						toolbarButtons[1][1].enabled=true;
						if(paintObject==FieldEditor.SWITCH)toolbarButtons[1][3].enabled=true;
					}
					
					aniToolbarIn=true;
				}
			} else {
				// Second phase: integer division by 5 brings the toolbar back in; for example 125,
				// 25, 5, 1 ends at 0.
				aniToolbar/=5;
				if(aniToolbar<=1){
					aniToolbar=0;
					
					touchEnabled=true;
				}
			}
		}
		// Runs while either offset is nonzero; openSubmenu and closeSubmenu use index 1
		// (vertical), switchSubmenu uses index 0 (horizontal).
		if((aniSubmenu[0]!=0)||(aniSubmenu[1]!=0)){
			// Fallunterscheidung, in welcher Richtung animiert werden soll
			int axis=1;
			// Only one axis moves at a time: axis 0 when a horizontal offset exists, otherwise
			// axis 1.
			if(aniSubmenu[0]!=0)axis=0;
			
			if(!aniSubmenuIn){
				// On the first outgoing frame of the save menu (offset ±1), a message to the
				// handler hides and disables the text input drawn outside the canvas, so it
				// doesn't stay on screen while the menu slides away.
				if(currentSubmenu==SM_SAVE)if((aniSubmenu[axis]==-1)||(aniSubmenu[axis]==1)){
					Message msg2=Energy.msgHandler.obtainMessage();		
					Bundle b2=new Bundle();
					b2.putInt("action",1);
					b2.putInt("visible",View.INVISIBLE);
					b2.putInt("enable",0);
					msg2.setData(b2);
					Energy.msgHandler.sendMessage(msg2);
				}
				// Multiplying by 5/2 with integer division: -1 becomes -2, then -5, -12 and so on.
				aniSubmenu[axis]=(aniSubmenu[axis]*5)/2;
				// Once off screen, the target submenu becomes current; any page or size setup for
				// it has to happen here, before it slides in.
				if(aniSubmenu[axis]<=-screenW||aniSubmenu[axis]>=screenW){
					currentSubmenu=toSubmenu;
					// Closing: nothing more to animate, so the offset is reset and touch returns
					// at once.
					if(currentSubmenu==-1){
						aniSubmenu[axis]=0;

						touchEnabled=true;
					} else {
						// The load page switch takes effect here: the page is set, the selection
						// cleared, the arrows enabled by the remaining names and each name's paint
						// prepared.
						if(currentSubmenu==SM_LOAD){
							currentLoadPage=toLoadPage;
							currentLoadEntry=-1;
							submenus[currentSubmenu].buttons[2].enabled=false;

							submenus[currentSubmenu].buttons[1].enabled=currentLoadPage>0; // <- Seite
							// Example with 13 files: on page 1, 2*6=12<13 keeps next enabled; on
							// page 2, 18<13 disables it.
							submenus[currentSubmenu].buttons[0].enabled=(currentLoadPage+1)*6<Energy.levelFileNames.length; // Seite ->

							for(int i=0;i<=5;i++){
								if(currentLoadPage*6+i<Energy.levelFileNames.length){
									// Text size is 14u²/3 divided by the name's width in the
									// medium paint, then capped at 2u/3. With u=40 that is
									// 7466/width: a name 400 px wide gets about 18.7, and a short
									// name is capped at 26.
									loadNamePaint[i].setTextSize(u*7*2*u/3/(textPaint[PAINT_MEDIUM_LEFT_WHITE].measureText(Energy.levelFileNames[currentLoadPage*6+i])));
									if(loadNamePaint[i].getTextSize()>(u*2/3))loadNamePaint[i].setTextSize(u*2/3);
									// Names whose stored verified value is 1 or more are drawn
									// green, the others white.
									if(prefs.getInt(Energy.levelFileNames[currentLoadPage*6+i],0)>=1)loadNamePaint[i].setColor(Color.GREEN);
									else loadNamePaint[i].setColor(Color.WHITE);
								}
							}
						} else if(currentSubmenu==SM_SAVE_OVERWRITE){
							// Same scaling as the load list, with a 5u span instead of 7u, for the
							// name shown in the overwrite prompt.
							saveOverwritePaint.setTextSize(u*5*2*u/3/(textPaint[PAINT_MEDIUM_LEFT_WHITE].measureText(Energy.editorSavingEditText.getText().toString())));
							if(saveOverwritePaint.getTextSize()>(u*2/3))saveOverwritePaint.setTextSize((u*2/3));
						} else if(currentSubmenu==SM_HELP){
							// The new help page takes effect off screen; forward is enabled below
							// page 5, back above page 0, and OK only on page 5.
							helpPage=toHelpPage;
							
							submenus[SM_HELP].buttons[0].enabled=helpPage<5;
							submenus[SM_HELP].buttons[1].enabled=helpPage>0;
							submenus[SM_HELP].buttons[2].enabled=helpPage==5;
						}
					}
					aniSubmenuIn=true;
					// Negating the offset makes the new menu enter from the side opposite the one
					// the old menu left by.
					aniSubmenu[axis]=-aniSubmenu[axis];
				}
			} else {
				// Multiplying by 2/5 shrinks the offset toward 0; once it is within ±1 it snaps to
				// 0 and the slide ends.
				aniSubmenu[axis]=(aniSubmenu[axis]*2)/5;
				if(aniSubmenu[axis]>=-1&&aniSubmenu[axis]<=1){
					aniSubmenu[axis]=0;
					// When the save menu has settled, the text input is shown again, enabled and
					// filled with the current level name.
					if(currentSubmenu==SM_SAVE){
						Message msg2=Energy.msgHandler.obtainMessage();		
						Bundle b2=new Bundle();
						b2.putInt("action",1);
						b2.putString("text",levelName);
						b2.putInt("visible",View.VISIBLE);
						b2.putInt("enable",1);
						msg2.setData(b2);
						Energy.msgHandler.sendMessage(msg2);
					}
					touchEnabled=true;
				}
			}
		}
		
		// Platzieren von Dingen | Verlinken von Objekten
		if(touchFieldX!=-1&&System.currentTimeMillis()-touchPressTime>=400){
			// Height 3 marks a missing cell, so no object or link can be placed there.
			if(currentToolbar==TB_OBJECTS&&field[touchFieldX][touchFieldY].height!=3){
				// Link mode starts only when the link button is armed and the held cell has the
				// same object type as paintObject. That cell becomes the source, and the button
				// turns into OK.
				if(!linkObjects&&toolbarButtons[1][2].activated&&field[touchFieldX][touchFieldY].object==paintObject){
					linkObjects=true;
					linkMarkedObjectX=touchFieldX;
					linkMarkedObjectY=touchFieldY;
					toolbarButtons[1][2].bmp=bmpButtonOK;
					toolbarButtons[1][2].activated=false;
				} else if(linkObjects){
					// Schalter: Link zum angetippten Feld hinzufügen oder entfernen
					if(field[linkMarkedObjectX][linkMarkedObjectY].object==FieldEditor.SWITCH){
						// Switch links toggle: holding a cell already in the source's list removes
						// that link from both lists; any other cell is appended to both.
						boolean elementIsInList=false;
						for(int i=0;i<field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.size();i++){
							if(field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(i)[0]==touchFieldX&&field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(i)[1]==touchFieldY){
								elementIsInList=true;
								
								// Link aus beiden Listen entfernen
								field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.remove(i);
								// The matching {source,target} entry is removed from
								// allLinkedObjects too, so draw no longer shows the line.
								for(int j=0;j<allLinkedObjects.size();j++){
									if(allLinkedObjects.get(j)[0]==linkMarkedObjectX&&allLinkedObjects.get(j)[1]==linkMarkedObjectY&&allLinkedObjects.get(j)[2]==touchFieldX&&allLinkedObjects.get(j)[3]==touchFieldY){
										allLinkedObjects.remove(j);
										break;
									}
								}
								
								break;
							}
						}
						// Not found in the list, so the link is added to both lists with the same
						// coordinates.
						if(!elementIsInList){
							field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.add(new int[]{touchFieldX,touchFieldY});
							allLinkedObjects.add(new int[]{linkMarkedObjectX,linkMarkedObjectY,touchFieldX,touchFieldY});
						}
						changeAsterisk="*";
						verified=0;
						if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					} else if(field[linkMarkedObjectX][linkMarkedObjectY].object==FieldEditor.TELE&&field[touchFieldX][touchFieldY].object==FieldEditor.TELE){
						// A teleporter can't link to itself; holding the source does nothing.
						if((linkMarkedObjectX!=touchFieldX)||(linkMarkedObjectY!=touchFieldY)){ // Das Ziel darf nicht es selbst sein
							// If the source already has a target, the loop finds that link's entry
							// in allLinkedObjects. Holding the same target again removes the link;
							// another teleporter replaces the target in both lists in place.
							if(field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.size()!=0)for(int i=0;i<allLinkedObjects.size();i++){
								// Suche die Stelle an der sich die beiden Teleporter eingetragen haben
								if(allLinkedObjects.get(i)[0]==linkMarkedObjectX&&allLinkedObjects.get(i)[1]==linkMarkedObjectY&&allLinkedObjects.get(i)[2]==field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(0)[0]&&allLinkedObjects.get(i)[3]==field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(0)[1]){
									// Same cell as the current target: remove the link.
									if(field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(0)[0]==touchFieldX&&field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(0)[1]==touchFieldY){
										// Selbe Stelle aufs andere mal drücken -> löschen
										allLinkedObjects.remove(i);
										field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.remove(0);
										break;
									} else {
										// The entry in allLinkedObjects and the relatedFields
										// entry are separate arrays, so both are updated.
										allLinkedObjects.get(i)[2]=touchFieldX;
										allLinkedObjects.get(i)[3]=touchFieldY;
										field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(0)[0]=touchFieldX;
										field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.get(0)[1]=touchFieldY;
										break;
									}
								}
							} else {
								// First link of this teleporter.
								field[linkMarkedObjectX][linkMarkedObjectY].relatedFields.add(new int[]{touchFieldX,touchFieldY});
								allLinkedObjects.add(new int[]{linkMarkedObjectX,linkMarkedObjectY,touchFieldX,touchFieldY});
							}
							changeAsterisk="*";
							verified=0;
							if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
						}
					}
				} else if((robotX!=touchFieldX||robotY!=touchFieldY)&&(goalX!=touchFieldX||goalY!=touchFieldY)&&!toolbarButtons[1][2].activated){
					field[touchFieldX][touchFieldY].setObject(paintObject,paintPower,paintDirection,paintAttribute);
					changeAsterisk="*";
					verified=0;
					if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				}
			} else if(currentToolbar==TB_SET_HEIGHT&&(paintHeight!=3||((robotX!=touchFieldX||robotY!=touchFieldY)&&(goalX!=touchFieldX||goalY!=touchFieldY)))){
				field[touchFieldX][touchFieldY].height=paintHeight;
				// A removed cell also loses its object.
				if(paintHeight==3)field[touchFieldX][touchFieldY].setObject(FieldEditor.NONE,0,0,0);
				changeAsterisk="*";
				verified=0;
				if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
			} else if(currentToolbar==TB_SET_GLOBAL){
				// The robot only moves when paintRobot is set; otherwise the goal branch below
				// applies.
				if(paintRobot&&(goalX!=touchFieldX||goalY!=touchFieldY)&&field[touchFieldX][touchFieldY].object==FieldEditor.NONE&&field[touchFieldX][touchFieldY].height!=3){
					robotX=touchFieldX;
					robotY=touchFieldY;
						
					changeAsterisk="*";
					verified=0;
					if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				} else if(!paintRobot&&(robotX!=touchFieldX||robotY!=touchFieldY)&&field[touchFieldX][touchFieldY].object==FieldEditor.NONE&&field[touchFieldX][touchFieldY].height!=3){
					goalX=touchFieldX;
					goalY=touchFieldY;
					
					changeAsterisk="*";
					verified=0;
					if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
				}
			}
			// Clears the press so the next frame doesn't repeat the edit.
			touchFieldX=-1;
			touchFieldY=-1;
		}
		
	}// update()
	
	/**
	 * Handles one touch event in screen pixels. DOWN picks the target: toolbar band, info button,
	 * field cell or submenu button. UP runs the pressed button's action. MOVE pans the camera or
	 * cancels a press.
	 */
	public void touch(int evt, int x, int y){
		switch(evt){
			//	Finger fasst Touchscreen an
			case MotionEvent.ACTION_DOWN:touchX=x;
				touchY=y;
				// Toolbars and field take touches only while no submenu is open.
				if(currentSubmenu==-1){
					if(touchX<toolbarWidth){
						// Die Buttons der linken Toolbar
						if(touchY<=screenH/4){
							// The left toolbar is split into four equal height bands, so a touch
							// anywhere in a band presses that button, even between icons.
							pressedButton=toolbarButtons[0][0];
							pressedButton.pressed=true;
						} else if(touchY<=screenH/2){
							pressedButton=toolbarButtons[0][1];
							pressedButton.pressed=true;
						} else if(touchY<=(screenH*3)/4){
							pressedButton=toolbarButtons[0][2];
							pressedButton.pressed=true;
						} else {
							pressedButton=toolbarButtons[0][3];
							pressedButton.pressed=true;
						}
					} else if(touchX<toolbarWidth+fieldViewWidth){
						// The info square is tested before the field, so touches in that corner
						// never select a cell.
						if (touchX<=toolbarWidth+(u*3)/2&&touchY>=screenH-(u*3)/2){
							buttonInfo.pressed=true;
						} else {
							touchInFieldView=true;
							// Diese Zeile rechnet die Touchposition um in eine Level-INDEX-Position
							touchFieldX=((-touchX+originX)*u+(touchY-originY)*u*2)/(u*u*2);
							// Inverse isometric mapping from screen to cell indices. With origin
							// (400,120) and u=40, a touch at (400,140) gives (0,0), and a touch at
							// (440,160) gives X=(-1600+3200)/3200=0 and Y=(1600+3200)/3200=1, so
							// moving right raises the Y index.
							touchFieldY=((touchX-originX)*u+(touchY-originY)*u*2)/(u*u*2);
							// Outside the grid, or on the menu toolbar, no cell is selected, but
							// touchInFieldView stays true so dragging still pans.
							if(touchFieldX<0||touchFieldX>=levelSizeX||touchFieldY<0||touchFieldY>=levelSizeY||currentToolbar==TB_MENU){
								// Außerhalb der Levelgrenzen
								touchFieldX=-1;
								touchFieldY=-1;
							}
							// Start time of the 400 ms hold checked in update.
							touchPressTime=System.currentTimeMillis();
							originalTouchX=touchX;
							originalTouchY=touchY;
						}
					} else {
						// Right toolbar: same four bands, but disabled buttons are ignored, so
						// pressedButton stays null.
						if(touchY<=screenH/4){
							if(toolbarButtons[currentToolbar][0].enabled){
								pressedButton=toolbarButtons[currentToolbar][0];
								pressedButton.pressed=true;
							}
						} else if(touchY<=screenH/2){
							if(toolbarButtons[currentToolbar][1].enabled){
								pressedButton=toolbarButtons[currentToolbar][1];
								pressedButton.pressed=true;
							}
						} else if(touchY<=(screenH*3)/4){
							if(toolbarButtons[currentToolbar][2].enabled){
								pressedButton=toolbarButtons[currentToolbar][2];
								pressedButton.pressed=true;
							}
						} else {
							if(toolbarButtons[currentToolbar][3].enabled){
								pressedButton=toolbarButtons[currentToolbar][3];
								pressedButton.pressed=true;
							}
						}
					}
				} else {
					// Buttons des aktuellen Submenus
					for(Button b:submenus[currentSubmenu].buttons){
						// The first button whose area contains the touch wins.
						if(b.isTouched(touchX,touchY)){
							pressedButton=b;
							break;
						}
					}
					
					// Load list rows are 1/6 of h each, starting at the menu top. If pxHeight were
					// 280 with u=40, h would be 215 and rows about 35 px.
					if(currentSubmenu==SM_LOAD){
						// Auswahl eines Eintrags in der Ladeliste
						int menuY=(screenH-submenus[currentSubmenu].pxHeight)/2;
						// h covers the list area above the arrow and OK row.
						int h=u+(submenus[currentSubmenu].pxHeight*5)/8;
						if(touchX>(screenW-submenus[currentSubmenu].pxWidth)/2&&touchX<(screenW+submenus[currentSubmenu].pxWidth)/2&&touchY>menuY&&touchY<menuY+h){
							// Index des angetippten Eintrags
							int i=(touchY-menuY)/(h/6);
							// Integer division can yield 6 on the last pixels, so the row is
							// capped at 5.
							if(i>5)i=5;
							// Prüfe ob auf einen nicht existierenden Slot geklickt wurde...
							if(currentLoadPage*6+i<Energy.levelFileNames.length){
								// Selecting an existing row enables OK; rows beyond the last file
								// on this page are ignored.
								currentLoadEntry=i;
								submenus[SM_LOAD].buttons[2].enabled=true;
								// A row selection cancels any button found under the same touch.
								pressedButton=null;
							}
						}
					}
					// Marks the button drawn pressed until UP or a large MOVE.
					if(pressedButton!=null)pressedButton.pressed=true;
				}
			break;
			//	Finger lässt Touchscreen los
			case MotionEvent.ACTION_UP:// Info Button
				// The info button opens help and the first time also stores that help was read,
				// which stops the blinking.
				if(buttonInfo.pressed){
					if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					
					openSubmenu(SM_HELP);
					
					buttonInfo.activated=true;
					buttonInfo.pressed=false;
					
					// Nur bei ungelesener Hilfe-Seite
					if(infoBlinking){
						// commit writes synchronously, so the flag persists even if the app stops
						// right after.
						SharedPreferences.Editor editor=prefs.edit();
						editor.putBoolean("%editorHelpUnread",false);
						editor.commit();
						infoBlinking=false;
					}
					
					submenus[SM_HELP].buttons[0].enabled=helpPage<5;
					submenus[SM_HELP].buttons[1].enabled=helpPage>0;
					submenus[SM_HELP].buttons[2].enabled=helpPage==5;
					break;
				}
				// A button press triggers an action only on release, and only if MOVE hasn't
				// cancelled it.
				if(pressedButton!=null){
					if(Energy.vibration)Energy.vibrator.vibrate(Energy.VIBRATION_INTENSITY);
					
					// Wähle eine Funktion die der Button verrichten soll
					if(currentSubmenu!=-1){
						// Any object chooser button first resets power, direction and attribute to
						// 0, copies its icon to the object button and disables all three other
						// slots; each branch below then enables the slots that object uses.
						for(Button b:submenus[SM_OBJECT_CHOOSE].buttons){
							// Gemeinsame Einstellungen für alle Buttons im Objekt-Submenu
							if(pressedButton==b){
								// The chooser icons are the power 0, direction 0 images, matching
								// the reset paint values.
								toolbarButtons[1][0].bmp=pressedButton.bmp;
								// Setze den Power, Global & Obj. Settings Button auf Enabled false, das wird je nach Button anders gehandhabt
								paintPower=0;
								toolbarButtons[1][1].activated=false;
								paintDirection=0;
								paintAttribute=0;
								toolbarButtons[1][1].enabled=false;
								toolbarButtons[1][2].enabled=false;
								toolbarButtons[1][2].bmp=bmpButtonDirection;
								toolbarButtons[1][2].activated=false;
								toolbarButtons[1][3].enabled=false;
							}
						}
						// Slot 1 toggles power, slot 2 is link or direction and slot 3 holds
						// settings; the switch uses all three and gets the link icon back.
						if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[0]){// Schalter
							paintObject=FieldEditor.SWITCH;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][2].enabled=true;
							toolbarButtons[1][2].bmp=bmpButtonObjLink;
							toolbarButtons[1][3].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[1]){// Türe
							paintObject=FieldEditor.DOOR;
							toolbarButtons[1][2].enabled=true;
							toolbarButtons[1][3].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[2]){// Teleporter
							paintObject=FieldEditor.TELE;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][2].enabled=true;
							toolbarButtons[1][2].bmp=bmpButtonObjLink;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[3]){// Ladestation
							paintObject=FieldEditor.CHARGE;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][3].enabled=true;
								// Default charge attribute 1; the charge settings keep it between
								// 1 and 9.
								paintAttribute=1;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[4]){// Acrylblock
							paintObject=FieldEditor.ACRYL;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][2].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[5]){// Laser
							paintObject=FieldEditor.LASER;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][2].enabled=true;
							toolbarButtons[1][3].enabled=true;
								// 44 splits into tens 4 for the on time and ones 4 for the off
								// time, as the laser submenu shows them.
								paintAttribute=44;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[6]){// Spiegel
							paintObject=FieldEditor.MIRROR;
							toolbarButtons[1][2].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[7]){// EMP
							paintObject=FieldEditor.EMP;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][3].enabled=true;
								// Two-digit EMP value; its submenu arrows work between 1 and 99.
								paintAttribute=20;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[8]){// Mine
							paintObject=FieldEditor.MINE;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][3].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[9]){// Absorber
							paintObject=FieldEditor.ABSORBER;
							toolbarButtons[1][1].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[10]){// Magnet
							paintObject=FieldEditor.MAGNET;
							toolbarButtons[1][1].enabled=true;
							toolbarButtons[1][3].enabled=true;
								// Same tens and ones split as the laser; the magnet shares that
								// submenu layout.
								paintAttribute=44;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[11]){// Detektor
							paintObject=FieldEditor.DETECTOR;
							toolbarButtons[1][1].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[12]){// Schild
							paintObject=FieldEditor.SHIELD;
							toolbarButtons[1][1].enabled=true;
							closeSubmenu();
						} else if(pressedButton==submenus[SM_OBJECT_CHOOSE].buttons[13]){// Objekt löschen
							// Delete paints NONE with every other slot still disabled from the
							// reset above.
							paintObject=FieldEditor.NONE;
							closeSubmenu();
						// Robo Energie
						} else if(pressedButton==submenus[SM_ROBOT_ENERGY].buttons[0]){
							// Energy steps by 10; each arrow disables itself at its end (100 or
							// 10) and re-enables the other.
							robotEnergyBuffer+=10;
							if(robotEnergyBuffer==100)pressedButton.enabled=false;
							submenus[SM_ROBOT_ENERGY].buttons[1].enabled=true;
						} else if(pressedButton==submenus[SM_ROBOT_ENERGY].buttons[1]){
							robotEnergyBuffer-=10;
							if(robotEnergyBuffer==10)pressedButton.enabled=false;
							submenus[SM_ROBOT_ENERGY].buttons[0].enabled=true;
						} else if(pressedButton==submenus[SM_ROBOT_ENERGY].buttons[2]){
							// The buffer is copied only on OK; leaving by back discards it.
							robotEnergy=robotEnergyBuffer;
							changeAsterisk="*";
							verified=0;
							closeSubmenu();
						// Levelspeichern nachfragen
						} else if(pressedButton==submenus[SM_SAVE].buttons[0]){
							// Überprüfe ob das Level überschrieben werden wird
							if(levelName.equals(Energy.editorSavingEditText.getText().toString())){
								// Same name as the loaded level: overwrite without asking.
								saveLevel(Energy.editorSavingEditText.getText().toString());
								closeSubmenu();
							} else {
								// Another existing name switches to the overwrite prompt; a new
								// name saves at once.
								boolean found=false;
								for(String s:Energy.levelFileNames)if(Energy.editorSavingEditText.getText().toString().equals(s)){
									switchSubmenu(SM_SAVE_OVERWRITE,-1);
									found=true;
									break;
								}
								if(!found){
									saveLevel(Energy.editorSavingEditText.getText().toString());
									closeSubmenu();
								}
							}
						} else if(pressedButton==submenus[SM_SAVE_OVERWRITE].buttons[0]){
							// Confirmed overwrite under the typed name.
							saveLevel(Energy.editorSavingEditText.getText().toString());
							closeSubmenu();
						// Levelladenachfragen
						} else if(pressedButton==submenus[SM_LOAD].buttons[0]){
							// The page change only takes effect in update once the old page has
							// slid out, so the direction here is just the slide side.
							toLoadPage=currentLoadPage+1;
							switchSubmenu(SM_LOAD,-1);
						} else if(pressedButton==submenus[SM_LOAD].buttons[1]){
							toLoadPage=currentLoadPage-1;
							switchSubmenu(SM_LOAD,1);
						} else if(pressedButton==submenus[SM_LOAD].buttons[2]){
							// Unsaved changes go to the confirmation first; quitAction 0 makes its
							// OK continue the load.
							if(changeAsterisk.equals("*")){
								quitAction=0;
								switchSubmenu(SM_QUIT_SURE,-1);
							} else {
								// The current level is stored in LevelData before the editor
								// restarts, so a failed load in init can restore it through
								// catchLevelData.
								LevelData.verified=verified;
								LevelData.levelName=levelName;
								LevelData.levelSizeX=levelSizeX;
								LevelData.levelSizeY=levelSizeY;
								LevelData.field=field;
								LevelData.linkedObjects=allLinkedObjects;
								LevelData.goalX=goalX;
								LevelData.goalY=goalY;
								LevelData.robotX=robotX;
								LevelData.robotY=robotY;
								LevelData.robotEnergy=robotEnergy;
								LevelData.robotDirection=robotDirection;
								LevelData.changeAsterisk=changeAsterisk;
								// Row currentLoadEntry on page currentLoadPage; OK is only enabled
								// after a valid row is picked, so the index exists.
								LevelData.fileName=Energy.levelFileNames[currentLoadPage*6+currentLoadEntry];
								Panel.changeScreen(EDITOR,CHANGE_LOAD_LEVEL);
							}
						// Beenden nachfragen
						} else if(pressedButton==submenus[SM_QUIT].buttons[1]){
							// New level size starts from the current size; the arrows keep each
							// side within 2..12.
							levelSizeXBuffer=levelSizeX;
							levelSizeYBuffer=levelSizeY;
							
							submenus[SM_NEW_LEVEL].buttons[0].enabled=levelSizeXBuffer<12;
							submenus[SM_NEW_LEVEL].buttons[1].enabled=levelSizeXBuffer>2;
							
							submenus[SM_NEW_LEVEL].buttons[2].enabled=levelSizeYBuffer<12;
							submenus[SM_NEW_LEVEL].buttons[3].enabled=levelSizeYBuffer>2;
							
							// quitAction 1 makes the confirmation lead on to the size submenu.
							if(changeAsterisk.equals("*")){
								quitAction=1;
								switchSubmenu(SM_QUIT_SURE,-1);
							} else {
								switchSubmenu(SM_NEW_LEVEL,-1);
							}
						} else if(pressedButton==submenus[SM_QUIT].buttons[0]){
							// quitAction 2 makes the confirmation lead to the main menu.
							if(changeAsterisk.equals("*")){
								quitAction=2;
								switchSubmenu(SM_QUIT_SURE,-1);
							} else {
								Panel.changeScreen(MAINMENU,CHANGE_NO_INIT);
							}
						} else if(pressedButton==submenus[SM_QUIT_SURE].buttons[0]){
							// One OK button serves three flows, chosen by the quitAction set
							// before switching here.
							switch(quitAction){
								case 0:LevelData.verified=verified;
									LevelData.levelName=levelName;
									LevelData.levelSizeX=levelSizeX;
									LevelData.levelSizeY=levelSizeY;
									LevelData.field=field;
									LevelData.linkedObjects=allLinkedObjects;
									LevelData.goalX=goalX;
									LevelData.goalY=goalY;
									LevelData.robotX=robotX;
									LevelData.robotY=robotY;
									LevelData.robotEnergy=robotEnergy;
									LevelData.robotDirection=robotDirection;
									LevelData.changeAsterisk=changeAsterisk;
									LevelData.fileName=Energy.levelFileNames[currentLoadPage*6+currentLoadEntry];
									Panel.changeScreen(EDITOR,CHANGE_LOAD_LEVEL);
								break;case 1:switchSubmenu(SM_NEW_LEVEL,-1);
								break;case 2:Panel.changeScreen(MAINMENU,CHANGE_NO_INIT);
							}
						// Neue Feldgröße
						} else if(pressedButton==submenus[SM_NEW_LEVEL].buttons[0]){
							// Each arrow changes its buffer by 1 and disables itself at the limit
							// (12 or 2) while re-enabling its opposite.
							levelSizeXBuffer++;
							if(levelSizeXBuffer==12)pressedButton.enabled=false;
							submenus[SM_NEW_LEVEL].buttons[1].enabled=true;
						} else if(pressedButton==submenus[SM_NEW_LEVEL].buttons[1]){
							levelSizeXBuffer--;
							if(levelSizeXBuffer==2)pressedButton.enabled=false;
							submenus[SM_NEW_LEVEL].buttons[0].enabled=true;
						} else if(pressedButton==submenus[SM_NEW_LEVEL].buttons[2]){
							levelSizeYBuffer++;
							if(levelSizeYBuffer==12)pressedButton.enabled=false;
							submenus[SM_NEW_LEVEL].buttons[3].enabled=true;
						} else if(pressedButton==submenus[SM_NEW_LEVEL].buttons[3]){
							levelSizeYBuffer--;
							if(levelSizeYBuffer==2)pressedButton.enabled=false;
							submenus[SM_NEW_LEVEL].buttons[2].enabled=true;
						} else if(pressedButton==submenus[SM_NEW_LEVEL].buttons[4]){
							// The size goes through LevelData because the editor is rebuilt with
							// CHANGE_NEW_LEVEL_SIZE.
							LevelData.levelSizeX=levelSizeXBuffer;
							LevelData.levelSizeY=levelSizeYBuffer;
							
							// A new editor instance with an empty grid of this size replaces this
							// one.
							Panel.changeScreen(EDITOR,CHANGE_NEW_LEVEL_SIZE);
						// Ladestation Submenu
						} else if(pressedButton==submenus[SM_SETTINGS_CHARGE].buttons[0]){
							// Charge count runs from 1 to 9, a single digit as drawn on the cell.
							objectAttributeBuffer++;
							if(objectAttributeBuffer==9) pressedButton.enabled=false;
							submenus[SM_SETTINGS_CHARGE].buttons[1].enabled=true;
						} else if(pressedButton==submenus[SM_SETTINGS_CHARGE].buttons[1]){
							objectAttributeBuffer--;
							if(objectAttributeBuffer==1)pressedButton.enabled=false;
							submenus[SM_SETTINGS_CHARGE].buttons[0].enabled=true;
						} else if(pressedButton==submenus[SM_SETTINGS_CHARGE].buttons[2]){
							paintAttribute=objectAttributeBuffer;
							closeSubmenu();
						// Laser Submenu
						} else if(pressedButton==submenus[SM_SETTINGS_LASER].buttons[0]){
							// Tens are the on time, 1..9: up disables at 90 or more, down disables
							// below 20.
							objectAttributeBuffer+=10;
							if(objectAttributeBuffer>=90)pressedButton.enabled=false;
							submenus[SM_SETTINGS_LASER].buttons[1].enabled=true;
						} else if(pressedButton==submenus[SM_SETTINGS_LASER].buttons[1]){
							objectAttributeBuffer-=10;
							if(objectAttributeBuffer<20)pressedButton.enabled=false;
							submenus[SM_SETTINGS_LASER].buttons[0].enabled=true;
						} else if(pressedButton==submenus[SM_SETTINGS_LASER].buttons[2]){
							// Ones are the off time, 0..9. Raising it from 0 re-enables the tens
							// arrows within their limits.
							objectAttributeBuffer++;
							if(objectAttributeBuffer%10==9)pressedButton.enabled=false;
							if(objectAttributeBuffer<90)submenus[SM_SETTINGS_LASER].buttons[0].enabled=true;
							if(objectAttributeBuffer>=20)submenus[SM_SETTINGS_LASER].buttons[1].enabled=true;
							submenus[SM_SETTINGS_LASER].buttons[3].enabled=true;
						} else if(pressedButton==submenus[SM_SETTINGS_LASER].buttons[3]){
							objectAttributeBuffer--;
							// An off time of 0 locks both on-time arrows; the submenu then shows
							// the infinity sign instead of the on time.
							if(objectAttributeBuffer%10==0){
								pressedButton.enabled=false;
								submenus[SM_SETTINGS_LASER].buttons[0].enabled=false;
								submenus[SM_SETTINGS_LASER].buttons[1].enabled=false;
							}
							submenus[SM_SETTINGS_LASER].buttons[2].enabled=true;
						} else if(pressedButton==submenus[SM_SETTINGS_LASER].buttons[4]){
							// Any value with off time 0 is stored as 10. For example a buffer of
							// 40 becomes 10, which draw skips when painting digits and the submenu
							// shows as infinity.
							if(objectAttributeBuffer%10==0)paintAttribute=10;
							else paintAttribute=objectAttributeBuffer;
							closeSubmenu();
						// EMP Submenu
						} else if(pressedButton==submenus[SM_SETTINGS_EMP].buttons[0]){
							// Each EMP press recomputes all four arrows from the new value, so the
							// limits hold whichever arrow was used.
							objectAttributeBuffer+=10;
							submenus[SM_SETTINGS_EMP].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_EMP].buttons[1].enabled=objectAttributeBuffer>10;
							submenus[SM_SETTINGS_EMP].buttons[2].enabled=objectAttributeBuffer<99;
							submenus[SM_SETTINGS_EMP].buttons[3].enabled=objectAttributeBuffer>1;
						} else if(pressedButton==submenus[SM_SETTINGS_EMP].buttons[1]){
							objectAttributeBuffer-=10;
							submenus[SM_SETTINGS_EMP].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_EMP].buttons[1].enabled=objectAttributeBuffer>10;
							submenus[SM_SETTINGS_EMP].buttons[2].enabled=objectAttributeBuffer<99;
							submenus[SM_SETTINGS_EMP].buttons[3].enabled=objectAttributeBuffer>1;
						} else if(pressedButton==submenus[SM_SETTINGS_EMP].buttons[2]){
							objectAttributeBuffer++;
							submenus[SM_SETTINGS_EMP].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_EMP].buttons[1].enabled=objectAttributeBuffer>10;
							submenus[SM_SETTINGS_EMP].buttons[2].enabled=objectAttributeBuffer<99;
							submenus[SM_SETTINGS_EMP].buttons[3].enabled=objectAttributeBuffer>1;
						} else if(pressedButton==submenus[SM_SETTINGS_EMP].buttons[3]){
							objectAttributeBuffer--;
							submenus[SM_SETTINGS_EMP].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_EMP].buttons[1].enabled=objectAttributeBuffer>10;
							submenus[SM_SETTINGS_EMP].buttons[2].enabled=objectAttributeBuffer<99;
							submenus[SM_SETTINGS_EMP].buttons[3].enabled=objectAttributeBuffer>1;
						} else if(pressedButton==submenus[SM_SETTINGS_EMP].buttons[4]){
							paintAttribute=objectAttributeBuffer;
							closeSubmenu();
						// Magnet Submenu
						} else if(pressedButton==submenus[SM_SETTINGS_MAGNET].buttons[0]){
							// Magnet: tens and ones both stay within 1..9. Each press recomputes
							// all four arrows, and unlike the laser an off time of 0 can't be
							// reached.
							objectAttributeBuffer+=10;
							submenus[SM_SETTINGS_MAGNET].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_MAGNET].buttons[1].enabled=objectAttributeBuffer>=20;
							submenus[SM_SETTINGS_MAGNET].buttons[2].enabled=objectAttributeBuffer%10<9;
							submenus[SM_SETTINGS_MAGNET].buttons[3].enabled=objectAttributeBuffer%10>1;
						} else if(pressedButton==submenus[SM_SETTINGS_MAGNET].buttons[1]){
							objectAttributeBuffer-=10;
							submenus[SM_SETTINGS_MAGNET].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_MAGNET].buttons[1].enabled=objectAttributeBuffer>=20;
							submenus[SM_SETTINGS_MAGNET].buttons[2].enabled=objectAttributeBuffer%10<9;
							submenus[SM_SETTINGS_MAGNET].buttons[3].enabled=objectAttributeBuffer%10>1;
						} else if(pressedButton==submenus[SM_SETTINGS_MAGNET].buttons[2]){
							objectAttributeBuffer++;
							submenus[SM_SETTINGS_MAGNET].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_MAGNET].buttons[1].enabled=objectAttributeBuffer>=20;
							submenus[SM_SETTINGS_MAGNET].buttons[2].enabled=objectAttributeBuffer%10<9;
							submenus[SM_SETTINGS_MAGNET].buttons[3].enabled=objectAttributeBuffer%10>1;
						} else if(pressedButton==submenus[SM_SETTINGS_MAGNET].buttons[3]){
							objectAttributeBuffer--;
							submenus[SM_SETTINGS_MAGNET].buttons[0].enabled=objectAttributeBuffer<90;
							submenus[SM_SETTINGS_MAGNET].buttons[1].enabled=objectAttributeBuffer>=20;
							submenus[SM_SETTINGS_MAGNET].buttons[2].enabled=objectAttributeBuffer%10<9;
							submenus[SM_SETTINGS_MAGNET].buttons[3].enabled=objectAttributeBuffer%10>1;
						} else if(pressedButton==submenus[SM_SETTINGS_MAGNET].buttons[4]){
							paintAttribute=objectAttributeBuffer;
							closeSubmenu();
						// Hilfsseiten
						} else if(pressedButton==submenus[SM_HELP].buttons[0]){
							// The target page is set after the slide starts; the swap happens in
							// update several frames later.
							switchSubmenu(SM_HELP,-1);
							toHelpPage=helpPage+1;
						} else if(pressedButton==submenus[SM_HELP].buttons[1]){
							switchSubmenu(SM_HELP,1);
							toHelpPage=helpPage-1;
						} else if(pressedButton==submenus[SM_HELP].buttons[2]){
							closeSubmenu();
						}
					} else if(pressedButton==toolbarButtons[0][0]){// Objekte-Toolbar
						// Only starts a slide when the choice differs, so pressing the active
						// toolbar does nothing.
						if(currentToolbar!=TB_OBJECTS)switchToolbar(TB_OBJECTS);
					} else if(pressedButton==toolbarButtons[0][1]){
						if(currentToolbar!=TB_SET_HEIGHT)switchToolbar(TB_SET_HEIGHT);
					} else if(pressedButton==toolbarButtons[0][2]){
						if(currentToolbar!=TB_SET_GLOBAL)switchToolbar(TB_SET_GLOBAL);
					} else if(pressedButton==toolbarButtons[0][3]){// Menü-Toolbar
						if(currentToolbar!=TB_MENU)switchToolbar(TB_MENU);
					} else if(pressedButton==toolbarButtons[1][0]){// Objekt wählen
						// The chooser opens with the object button shown active; closeSubmenu
						// clears that.
						pressedButton.activated=true;
						openSubmenu(SM_OBJECT_CHOOSE);
					} else if(pressedButton==toolbarButtons[1][1]){// paintPower umschalten
						// Toggles power between 0 and 1 and redraws the icon with the current
						// direction.
						pressedButton.activated=!pressedButton.activated;
						paintPower=1-paintPower;
						toolbarButtons[1][0].bmp=bmpObject[paintObject][paintPower][paintDirection];
					} else if(pressedButton==toolbarButtons[1][2]){// 'Richtung' oder 'Linken'?
						// The meaning of slot 2 depends on the object: arming links for switch and
						// teleporter, a two-way direction toggle for door, acryl and mirror, and a
						// four-way rotation for the laser.
						switch(paintObject){
							case FieldEditor.SWITCH:
							// The first press arms linking and disables the other slots; a second
							// press disarms it. A source is only marked by holding a cell in
							// update.
							case FieldEditor.TELE:if(!linkObjects){
									pressedButton.activated=!pressedButton.activated;
									if(pressedButton.activated){
										toolbarButtons[1][0].enabled=false;
										toolbarButtons[1][1].enabled=false;
										toolbarButtons[1][3].enabled=false;
									} else {
										toolbarButtons[1][0].enabled=true;
										toolbarButtons[1][1].enabled=true;
										if(paintObject==FieldEditor.SWITCH)toolbarButtons[1][3].enabled=true;
									}
								} else {
									// Das ok Ding ist gedrückt worden
									linkObjects=false;
									// OK ends the current link session but leaves linking armed,
									// so another source can be picked at once; the other slots
									// stay disabled.
									toolbarButtons[1][2].bmp=bmpButtonObjLink;
									toolbarButtons[1][2].activated=true;
								}
							break;case FieldEditor.DOOR:
							case FieldEditor.ACRYL:
							// Two direction states for these objects, matching their two-element
							// image arrays.
							case FieldEditor.MIRROR:paintDirection=1-paintDirection;
								toolbarButtons[1][0].bmp=bmpObject[paintObject][paintPower][paintDirection];
							// Laser directions cycle 0..3, matching its four images.
							break;case FieldEditor.LASER:paintDirection++;
								if(paintDirection>3)paintDirection=0;
								toolbarButtons[1][0].bmp=bmpObject[paintObject][paintPower][paintDirection];
						}// switch(paintObject)
					} else if(pressedButton==toolbarButtons[1][3]){// Objekteinstellungen
						// Slot 3: direction for switch and mine, power for the door, or a settings
						// submenu for charge, laser, EMP and magnet, with the buffer taken from
						// the current attribute.
						switch(paintObject){
							case FieldEditor.SWITCH:// Richtung des Schalters umschalten
								paintDirection=1-paintDirection;
								toolbarButtons[1][0].bmp=bmpObject[paintObject][paintPower][paintDirection];
							break;case FieldEditor.DOOR:paintPower=1-paintPower;
								toolbarButtons[1][0].bmp=bmpObject[paintObject][paintPower][paintDirection];
							// The charge arrows start enabled only if the value can still move
							// that way.
							break;case FieldEditor.CHARGE:pressedButton.activated=true;
								objectAttributeBuffer=paintAttribute;
								submenus[SM_SETTINGS_CHARGE].buttons[0].enabled=objectAttributeBuffer<9;
								submenus[SM_SETTINGS_CHARGE].buttons[1].enabled=objectAttributeBuffer>1;
								openSubmenu(SM_SETTINGS_CHARGE);
							break;case FieldEditor.LASER:pressedButton.activated=true;
								objectAttributeBuffer=paintAttribute;
								submenus[SM_SETTINGS_LASER].buttons[2].enabled=objectAttributeBuffer%10<9;
								submenus[SM_SETTINGS_LASER].buttons[3].enabled=objectAttributeBuffer%10>0;
								// Ist die Aus-Zeit 0 (Dauerbetrieb), sind die Buttons der An-Zeit gesperrt
								if(objectAttributeBuffer%10==0){
									// Off time 0 (continuous) locks the on-time arrows, as in the
									// laser submenu handlers.
									submenus[SM_SETTINGS_LASER].buttons[0].enabled=false;
									submenus[SM_SETTINGS_LASER].buttons[1].enabled=false;
								} else {
									submenus[SM_SETTINGS_LASER].buttons[0].enabled=objectAttributeBuffer<90;
									submenus[SM_SETTINGS_LASER].buttons[1].enabled=objectAttributeBuffer>=20;
								}
								openSubmenu(SM_SETTINGS_LASER);
							break;case FieldEditor.EMP:pressedButton.activated=true;
								objectAttributeBuffer=paintAttribute;
								submenus[SM_SETTINGS_EMP].buttons[0].enabled=objectAttributeBuffer<90;
								submenus[SM_SETTINGS_EMP].buttons[1].enabled=objectAttributeBuffer>10;
								submenus[SM_SETTINGS_EMP].buttons[2].enabled=objectAttributeBuffer<99;
								submenus[SM_SETTINGS_EMP].buttons[3].enabled=objectAttributeBuffer>1;
								openSubmenu(SM_SETTINGS_EMP);
							break;case FieldEditor.MINE:// Richtung der Mine umschalten
								paintDirection=1-paintDirection;
								toolbarButtons[1][0].bmp=bmpObject[paintObject][paintPower][paintDirection];
							break;case FieldEditor.MAGNET:pressedButton.activated=true;
								objectAttributeBuffer=paintAttribute;
								submenus[SM_SETTINGS_MAGNET].buttons[0].enabled=objectAttributeBuffer<90;
								submenus[SM_SETTINGS_MAGNET].buttons[1].enabled=objectAttributeBuffer>=20;
								submenus[SM_SETTINGS_MAGNET].buttons[2].enabled=objectAttributeBuffer%10<9;
								submenus[SM_SETTINGS_MAGNET].buttons[3].enabled=objectAttributeBuffer%10>1;
								openSubmenu(SM_SETTINGS_MAGNET);
						}
					} else if(pressedButton==toolbarButtons[2][2]){// Höhe 0
						// The four height buttons work as radio buttons: the pressed one is
						// activated and the other three are cleared.
						pressedButton.activated=true;
						toolbarButtons[2][0].activated=false;
						toolbarButtons[2][1].activated=false;
						toolbarButtons[2][3].activated=false;
						// Height 0 is the third button, because the buttons run from height 2 at
						// the top down to no field.
						paintHeight=0;
					} else if(pressedButton==toolbarButtons[2][1]){// Höhe 1
						pressedButton.activated=true;
						toolbarButtons[2][0].activated=false;
						toolbarButtons[2][2].activated=false;
						toolbarButtons[2][3].activated=false;
						paintHeight=1;
					} else if(pressedButton==toolbarButtons[2][0]){// Höhe 2
						pressedButton.activated=true;
						toolbarButtons[2][1].activated=false;
						toolbarButtons[2][2].activated=false;
						toolbarButtons[2][3].activated=false;
						paintHeight=2;
					} else if(pressedButton==toolbarButtons[2][3]){// Kein Feld
						pressedButton.activated=true;
						toolbarButtons[2][0].activated=false;
						toolbarButtons[2][1].activated=false;
						toolbarButtons[2][2].activated=false;
						// Height 3 marks a missing cell in update and draw.
						paintHeight=3;
					} else if(pressedButton==toolbarButtons[3][0]){// Roboter platzieren
						toolbarButtons[3][0].activated=true;
						toolbarButtons[3][1].activated=false;
						// Robot and goal modes are a pair: exactly one of the two buttons is
						// active.
						paintRobot=true;
					} else if(pressedButton==toolbarButtons[3][1]){// Ziel platzieren
						toolbarButtons[3][0].activated=false;
						toolbarButtons[3][1].activated=true;
						paintRobot=false;
					} else if(pressedButton==toolbarButtons[3][2]){// Energie des Roboters
						pressedButton.activated=true;
						// Edits a copy; robotEnergy changes only on OK in the energy submenu.
						robotEnergyBuffer=robotEnergy;
						submenus[SM_ROBOT_ENERGY].buttons[0].enabled=robotEnergy<100;
						submenus[SM_ROBOT_ENERGY].buttons[1].enabled=robotEnergy>10;
						openSubmenu(SM_ROBOT_ENERGY);
					} else if(pressedButton==toolbarButtons[3][3]){// Roboter drehen
						// Rotation cycles 0..3, the same range bmpRobot indexes.
						robotDirection++;
						if(robotDirection>3)robotDirection=0;
						toolbarButtons[3][0].bmp=bmpRobot[robotDirection];
						
						changeAsterisk="*";
						verified=0;
					} else if(pressedButton==toolbarButtons[4][0]){// Level testen
						// The whole level goes to the game screen through LevelData;
						// levelFromServer=false marks it as a local level.
						LevelData.verified=verified;
						LevelData.levelName=levelName;
						LevelData.levelSizeX=levelSizeX;
						LevelData.levelSizeY=levelSizeY;
						LevelData.field=field;
						LevelData.linkedObjects=allLinkedObjects;
						LevelData.goalX=goalX;
						LevelData.goalY=goalY;
						LevelData.robotX=robotX;
						LevelData.robotY=robotY;
						LevelData.robotEnergy=robotEnergy;
						LevelData.robotDirection=robotDirection;
						LevelData.changeAsterisk=changeAsterisk;
						levelFromServer=false;
						// The game screen is started with CHANGE_CATCH_LEVEL_DATA, so it reads the
						// fields set just above.
						Panel.changeScreen(GAME,CHANGE_CATCH_LEVEL_DATA);
					} else if(pressedButton==toolbarButtons[4][1]){// Level speichern
						pressedButton.activated=true;
						// OK starts disabled; draw enables it once the slide has finished and the
						// typed name is valid.
						submenus[SM_SAVE].buttons[0].enabled=false;
						openSubmenu(SM_SAVE);
					} else if(pressedButton==toolbarButtons[4][2]){// Level laden
						pressedButton.activated=true;
						// Page 0 setup here mirrors what update does after a page switch, since
						// opening doesn't go through that branch.
						currentLoadPage=0;
						currentLoadEntry=-1;
						submenus[SM_LOAD].buttons[2].enabled=false;
						
						submenus[SM_LOAD].buttons[1].enabled=false;
						// On page 0, next is enabled only with more than six files.
						submenus[SM_LOAD].buttons[0].enabled=(currentLoadPage+1)*6<Energy.levelFileNames.length;
						
						for(int i=0;i<=5;i++){
							if(currentLoadPage*6+i<Energy.levelFileNames.length){
								loadNamePaint[i].setTextSize(u*7*2*u/3/(textPaint[PAINT_MEDIUM_LEFT_WHITE].measureText(Energy.levelFileNames[currentLoadPage*6+i])));
								if(loadNamePaint[i].getTextSize()>(u*2/3))loadNamePaint[i].setTextSize(u*2/3);
								if(prefs.getInt(Energy.levelFileNames[currentLoadPage*6+i],0)>=1)loadNamePaint[i].setColor(Color.GREEN);
								else loadNamePaint[i].setColor(Color.WHITE);
							}
						}
						// Opens after the page is prepared, so the first frame already shows the
						// right names.
						openSubmenu(SM_LOAD);
					} else if(pressedButton==toolbarButtons[4][3]){// Verlassen
						pressedButton.activated=true;
						openSubmenu(SM_QUIT);
					}
					// Clearing the press here ends the release; the field branch below is skipped.
					pressedButton.pressed=false;
					pressedButton=null;
					break;
				}
				// Releasing on the field ends the field touch and drops a hold still under 400 ms.
				if(touchInFieldView){
					touchInFieldView=false;
					touchFieldX=-1;
					touchFieldY=-1;
				}
			break;
			//	Finger bewegt sich über Touchscreen
			case MotionEvent.ACTION_MOVE:if(touchInFieldView){
					// Moving more than u/3 from the first touch point cancels the hold, so
					// dragging to pan doesn't also edit a cell.
					if(x-originalTouchX>u/3||x-originalTouchX<-u/3||y-originalTouchY>u/3||y-originalTouchY<-u/3){
						// Verschieben bricht die Feldauswahl ab
						touchFieldX=-1;
						touchFieldY=-1;
					}
					// The camera follows the finger by the delta since the last event, then is
					// clamped to the bounds from centerLevelView.
					originX+=x-touchX;
					originY+=y-touchY;
					touchX=x;
					touchY=y;
					// Prüfe ob die Neue Kameraposition in den Levelgrenzen liegt, wenn nicht setze es darauf
					if(originX<originLeftLimit)originX=originLeftLimit;
					else if(originX>originRightLimit)originX=originRightLimit;
					// When both limits on an axis are equal, this pins that axis so the level
					// can't pan that way.
					if(originY<originTopLimit)originY=originTopLimit;
					else if(originY>originBottomLimit)originY=originBottomLimit;
				} else if(x-touchX>u||x-touchX<-u||y-touchY>u||y-touchY<-u){
					// Outside the field, moving more than u from the press point cancels the
					// button press, so the release does nothing.
					if(pressedButton!=null){
						pressedButton.pressed=false;
						pressedButton=null;
					}
					buttonInfo.pressed=false;
				}
			break;
		}
	}// touch(int evt, int x, int y)
	
	/**
	 * Back does nothing while any button is held. Otherwise it steps back one level: it ends link
	 * mode, opens the quit prompt, returns from prompts to the menu that opened them, or closes
	 * the submenu.
	 */
	public void keyBackPressed(){
		// A held button means a release is still pending; acting now could close the submenu under
		// it.
		for(Submenu sm:submenus)for(Button b:sm.buttons)if(b.pressed)return;
		for(Button[] bb:toolbarButtons)for(Button b:bb)if(b.pressed)return;
		// Second-level prompts go back to their parent menu with a slide from the left (direction
		// 1), not closed.
		switch(currentSubmenu){
			case -1:// Kein Submenu offen
				// Back in link mode behaves like the OK button: it ends the session and leaves
				// linking armed.
				if(linkObjects){
					linkObjects=false;
					toolbarButtons[1][2].bmp=bmpButtonObjLink;
					toolbarButtons[1][2].activated=true;
				} else {
					openSubmenu(SM_QUIT);
					if(currentToolbar==TB_MENU)toolbarButtons[4][3].activated=true;
				}
			// The overwrite prompt goes back to the name entry.
			break;case SM_SAVE_OVERWRITE:
				switchSubmenu(SM_SAVE,1);
			break;case SM_QUIT_SURE:
				if(quitAction==0)switchSubmenu(SM_LOAD,1);
				else switchSubmenu(SM_QUIT,1);
			break;case SM_NEW_LEVEL:
				switchSubmenu(SM_QUIT,1);
			break;default:
				closeSubmenu();
		}
	}
	
	/**
	 * Paints the background, the cells, the links, the title and status icon, both toolbars with
	 * their numbers, the info button, then the open submenu, and last any screen transition.
	 */
	public void draw(Canvas c){
		c.drawBitmap(bmpBackground,0,0,null);
		
		// Cells are drawn in array order, x outer and y inner; later cells cover earlier ones
		// where they overlap.
		for(FieldEditor[] ff:field){
			for(FieldEditor f:ff){
				// Existing cells are drawn raised by height; robot or goal is drawn on top of its
				// cell at the same offset.
				if(f.height!=3){
					f.draw(c,originX,originY);
					
					// Zeichne Roboter und Ziel
					if(robotX==f.indexX&&robotY==f.indexY){
						// Each height level moves the image up by hDelta, 15 px with u=40.
						c.drawBitmap(bmpRobotShadow,f.pxX+originX,f.pxY+originY-f.height*hDelta,null);
						c.drawBitmap(bmpRobot[robotDirection],f.pxX+originX,f.pxY+originY-f.height*hDelta,null);
					} else if(goalX==f.indexX&&goalY==f.indexY){
						c.drawBitmap(bmpGoal,f.pxX+originX,f.pxY+originY-f.height*hDelta,null);
					}
				} else {
					// A missing cell shows only a marker at ground level.
					c.drawBitmap(bmpEmptyFieldMarker,f.pxX+originX,f.pxY+originY,null);
				}
				
				// The marker shows on the cell held now and, in link mode, on the link source;
				// missing cells get it at ground level.
				if((touchFieldX==f.indexX&&touchFieldY==f.indexY)||
				(linkObjects&&linkMarkedObjectX==f.indexX&&linkMarkedObjectY==f.indexY))
					c.drawBitmap(bmpMarker,f.pxX+originX,f.pxY+originY-(f.height==3?0:f.height*hDelta),null);
				
				// Zeichne Attribute
				switch(f.object){
					// The charge attribute is one digit, so bmpDigits[attribute] needs a value of
					// 0..9.
					case FieldEditor.CHARGE:
						c.drawBitmap(bmpDigits[f.attribute],f.pxX+originX+(u*3)/4,f.pxY+originY-f.height*hDelta+u/8,null);
					// Laser and magnet show on/off as tens, separator and ones; 10 (continuous)
					// shows no digits. EMP shows its two digits without a separator.
					break;case FieldEditor.LASER:case FieldEditor.MAGNET:if(f.attribute!=10){
						c.drawBitmap(bmpDigits[f.attribute/10],f.pxX+originX+(u*3)/4-u/4,f.pxY+originY-f.height*hDelta+u/8,null);
						c.drawBitmap(bmpDigits[10],f.pxX+originX+(u*3)/4,f.pxY+originY-f.height*hDelta+u/8,null);
						c.drawBitmap(bmpDigits[f.attribute%10],f.pxX+originX+(u*3)/4+u/4,f.pxY+originY-f.height*hDelta+u/8,null);
					}break;case FieldEditor.EMP:
						c.drawBitmap(bmpDigits[f.attribute/10],f.pxX+originX+(u*3)/4-u/8,f.pxY+originY-f.height*hDelta+u/8,null);
						c.drawBitmap(bmpDigits[f.attribute%10],f.pxX+originX+(u*3)/4+u/8,f.pxY+originY-f.height*hDelta+u/8,null);
					break;
				}
			}
		}
		
		// Links are drawn after all cells so the lines stay on top.
		for(int[] location:allLinkedObjects){
			int paintID=0;
			// Paint 0 normally; in link mode, paint 1 for the marked source's links and paint 2
			// for the rest.
			if(linkObjects&&location[0]==linkMarkedObjectX&&location[1]==linkMarkedObjectY)paintID=1;
			else if(linkObjects)paintID=2;
			
			// Lines join points u right and u below each cell's pixel position, and a small circle
			// marks the target end.
			c.drawLine(field[location[0]][location[1]].pxX+originX+u,field[location[0]][location[1]].pxY+originY+u,						
			field[location[2]][location[3]].pxX+originX+u,field[location[2]][location[3]].pxY+originY+u,linkObjectsPaint[paintID]);
			c.drawCircle(field[location[2]][location[3]].pxX+originX+u,field[location[2]][location[3]].pxY+originY+u,u/6,linkObjectsPaint[paintID]);
		}
		
		// The asterisk after the name marks unsaved changes; the text is drawn at a fixed y of 40
		// px.
		c.drawText(levelName+changeAsterisk,screenW/2,40,textPaint[PAINT_SMALL_CENTER_YELLOW]);
		// Verified state 1 shows the verified icon; 2 or more shows the uploaded icon.
		if(verified==1)c.drawBitmap(bmpIconVerified,screenW-toolbarWidth-(u*3)/2,screenH-u,null);
		else if(verified>=2)c.drawBitmap(bmpIconUploaded,screenW-toolbarWidth-(u*3)/2,screenH-u,null);
		
		// Toolbar backgrounds are tiled in 2u steps; the right one moves with aniToolbar during a
		// toolbar slide.
		c.drawBitmap(bmpLeftToolbarCorner,toolbarWidth-u*11/6,0,null);
		c.drawBitmap(bmpRightToolbarCorner,toolbarWidth+fieldViewWidth-u/6+aniToolbar,screenH-u*2,null);
		// Tiles start at i=1 because the corner pieces fill the first 2u of each toolbar.
		for(int i=1;i<=screenH/(u*2);i++){
			c.drawBitmap(bmpLeftToolbar,toolbarWidth-u*11/6,u*i*2,null);
			c.drawBitmap(bmpRightToolbar,toolbarWidth+fieldViewWidth-u/6+aniToolbar,screenH-(i+1)*u*2,null);
		}
		
			toolbarButtons[0][0].draw(c,0,0);
			toolbarButtons[0][1].draw(c,0,0);
			toolbarButtons[0][2].draw(c,0,0);
			toolbarButtons[0][3].draw(c,0,0);
		
			// Only the current right toolbar is drawn, shifted by the slide offset.
			toolbarButtons[currentToolbar][0].draw(c,aniToolbar,0);
			toolbarButtons[currentToolbar][1].draw(c,aniToolbar,0);
			toolbarButtons[currentToolbar][2].draw(c,aniToolbar,0);
			toolbarButtons[currentToolbar][3].draw(c,aniToolbar,0);
		// Below the settings slot, the object toolbar shows the current paint attribute with the
		// same digit layout used on cells.
		if(currentToolbar==TB_OBJECTS){
			switch(paintObject){
				case FieldEditor.CHARGE:
					c.drawBitmap(bmpDigits[paintAttribute],screenW-toolbarWidth/2+aniToolbar-u/4,(screenH*27)/32,null);
				break;case FieldEditor.LASER:case FieldEditor.MAGNET:if(paintAttribute!=10){
						c.drawBitmap(bmpDigits[paintAttribute/10],screenW-toolbarWidth/2+aniToolbar-u/4-u/4,(screenH*27)/32,null);
						c.drawBitmap(bmpDigits[10],screenW-toolbarWidth/2+aniToolbar-u/4,(screenH*27)/32,null);
						c.drawBitmap(bmpDigits[paintAttribute%10],screenW-toolbarWidth/2+aniToolbar-u/4+u/4,(screenH*27)/32,null);
				}break;case FieldEditor.EMP:
					c.drawBitmap(bmpDigits[paintAttribute/10],screenW-toolbarWidth/2+aniToolbar-u/4-u/8,(screenH*27)/32,null);
					c.drawBitmap(bmpDigits[paintAttribute%10],screenW-toolbarWidth/2+aniToolbar-u/4+u/8,(screenH*27)/32,null);
			}
		} else if(currentToolbar==TB_SET_GLOBAL){
			// Energy 100 needs three digits; other values are drawn as the tens digit followed by
			// 0, which matches the 10-step energy arrows.
			if(robotEnergy==100){
				c.drawBitmap(bmpDigits[1],screenW-toolbarWidth/2+aniToolbar-u/4-u/4,(screenH*19)/32,null);
				c.drawBitmap(bmpDigits[0],screenW-toolbarWidth/2+aniToolbar-u/4,(screenH*19)/32,null);
				c.drawBitmap(bmpDigits[0],screenW-toolbarWidth/2+aniToolbar-u/4+u/4,(screenH*19)/32,null);
			} else {
				c.drawBitmap(bmpDigits[robotEnergy/10],screenW-toolbarWidth/2+aniToolbar-u/4-u/8,(screenH*19)/32,null);
				c.drawBitmap(bmpDigits[0],screenW-toolbarWidth/2+aniToolbar-u/4+u/8,(screenH*19)/32,null);
			}
		}
		// Paint Info Button
		if(infoBlinking&&infoBlinkingCounter<0&&!buttonInfo.pressed&&!buttonInfo.activated)c.drawBitmap(bmpButtonPressed,buttonInfo.pxX,buttonInfo.pxY,null);
		// While help is unread, the pressed overlay drawn just before flashes with the blink
		// counter.
		buttonInfo.draw(c,0,0);
		
		// Zeichne die Submenus
		if(currentSubmenu!=-1){
			// Window and buttons share the slide offsets, so the whole submenu moves as one.
			submenus[currentSubmenu].drawWindow(c,aniSubmenu[0],aniSubmenu[1]);
			for(Button b:submenus[currentSubmenu].buttons)b.draw(c,aniSubmenu[0],aniSubmenu[1]);
			
			// Each submenu adds its own labels and values on top of the window.
			switch(currentSubmenu){
				// Energie Submenu
				case SM_ROBOT_ENERGY:c.drawText(label_energy,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					// Shows the buffer, not robotEnergy, so changes appear before OK.
					c.drawText(Integer.toString(robotEnergyBuffer),screenW/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*43)/20+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
				// Ladestation Submenu
				break;case SM_SETTINGS_CHARGE:c.drawText(label_charges,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					c.drawText(Integer.toString(objectAttributeBuffer),screenW/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*43)/20+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
				// Neuer Level erstellen Submenu
				break;case SM_NEW_LEVEL:c.drawText(label_new_size,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					// Width on the left, height on the right, with an x between them.
					c.drawText(String.valueOf(levelSizeXBuffer),submenus[currentSubmenu].pxX+u*3/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
					c.drawText("x",screenW/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
					 c.drawText(String.valueOf(levelSizeYBuffer),submenus[currentSubmenu].pxX+submenus[currentSubmenu].pxWidth-u*3/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
				// Beenden nachfragen
				break;case SM_QUIT:c.drawText(label_exit_line1,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					c.drawText(label_exit_line2,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
				// Änderungen gehen verloren...
				break;case SM_QUIT_SURE:c.drawText(info_changes_get_lost_line1,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					c.drawText(info_changes_get_lost_line2,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					c.drawText(info_changes_get_lost_line3,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+2*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
				// Neuen Level speichern
				break;case SM_SAVE:c.drawText(label_levelname,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					// The name is checked only while touch is on, that is after the slide ends,
					// and the check switches OK on or off each frame.
					if(touchEnabled){ // Levelnamen erst nach Ende der Animation prüfen
						if(!Energy.editorSavingEditText.fileNameValid){
							c.drawText(warning_invalid_levelname,screenW/2+aniSubmenu[0],submenus[currentSubmenu].pxY+submenus[currentSubmenu].pxHeight-u+aniSubmenu[1],textPaint[PAINT_SMALL_CENTER_RED]);
							if(submenus[SM_SAVE].buttons[0].enabled)
								submenus[SM_SAVE].buttons[0].enabled=false;
						} else if(!submenus[SM_SAVE].buttons[0].enabled)
							submenus[SM_SAVE].buttons[0].enabled=true;
					}
				// The name to overwrite is drawn with saveOverwritePaint, sized in update to fit.
				break;case SM_SAVE_OVERWRITE:c.drawText(Energy.editorSavingEditText.getText().toString(),submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],saveOverwritePaint);
					c.drawText(info_overwrite_line1,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					c.drawText(info_overwrite_line2,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+2*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize()+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
				// Level laden
				break;case SM_LOAD:if(Energy.levelFileNames.length==0)c.drawText(info_no_levels,screenW/2+aniSubmenu[0],screenH/2+aniSubmenu[1],textPaint[PAINT_SMALL_CENTER_RED]);
					else {
						// Up to six names with an underline each; rows are pxHeight/8 apart.
						for(int i=0;i<=5;i++){
							if(currentLoadPage*6+i<Energy.levelFileNames.length){
								c.drawText(Energy.levelFileNames[currentLoadPage*6+i],
								submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+submenus[currentSubmenu].pxHeight*i/8+aniSubmenu[1],loadNamePaint[i]);
								
								c.drawLine(
								submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u+submenus[currentSubmenu].pxHeight*i/8+aniSubmenu[1],
								submenus[currentSubmenu].pxX+submenus[currentSubmenu].pxWidth-u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u+submenus[currentSubmenu].pxHeight*i/8+aniSubmenu[1],
								textPaint[PAINT_MEDIUM_LEFT_DARKYELLOW]
								);
							}
						}
						// The selection band covers the strip between the underline above row
						// currentLoadEntry and that row's own underline.
						if(currentLoadEntry!=-1)c.drawRect(submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u+(currentLoadEntry-1)*submenus[currentSubmenu].pxHeight/8+aniSubmenu[1],submenus[currentSubmenu].pxX+submenus[currentSubmenu].pxWidth-u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u+currentLoadEntry*submenus[currentSubmenu].pxHeight/8+aniSubmenu[1],loadMarkPaint);
					}
				// Laser and magnet share one layout and the laser labels; the tens value is the on
				// time, or the infinity sign when the ones value is 0.
				break;case SM_SETTINGS_LASER:case SM_SETTINGS_MAGNET:c.drawText(label_laser,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+(u*7)/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					
					c.drawText(label_laser_on,submenus[currentSubmenu].pxX+(u*5)/4+aniSubmenu[0],submenus[currentSubmenu].pxY+u*23/8+aniSubmenu[1],textPaint[PAINT_SMALL_RIGHT_WHITE]);
					if(objectAttributeBuffer%10==0)c.drawBitmap(bmpInfinitySign,submenus[currentSubmenu].pxX+u*3/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*9/4+aniSubmenu[1],null);
					else c.drawText(String.valueOf(objectAttributeBuffer/10),submenus[currentSubmenu].pxX+(u*4)/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
					
					c.drawText(label_laser_off,submenus[currentSubmenu].pxX+submenus[currentSubmenu].pxWidth-u*9/4+aniSubmenu[0],submenus[currentSubmenu].pxY+u*23/8+aniSubmenu[1],textPaint[PAINT_SMALL_RIGHT_WHITE]);
					c.drawText(String.valueOf(objectAttributeBuffer%10),submenus[currentSubmenu].pxX+submenus[currentSubmenu].pxWidth-u*3/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
				// EMP Submenu
				break;case SM_SETTINGS_EMP:c.drawText(label_emp,submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+aniSubmenu[1],textPaint[PAINT_SMALL_LEFT_WHITE]);
					// EMP shows tens on the left and ones on the right, under its two arrow pairs.
					c.drawText(String.valueOf(objectAttributeBuffer/10),submenus[currentSubmenu].pxX+u*3/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
					c.drawText(String.valueOf(objectAttributeBuffer%10),submenus[currentSubmenu].pxX+submenus[currentSubmenu].pxWidth-u*3/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*3+aniSubmenu[1],textPaint[PAINT_GREAT_CENTER_DARKYELLOW]);
				// One line per string on the page, spaced by the small paint's text size.
				break;case SM_HELP:for(int i=0;i<helpText[helpPage].length;i++){
						c.drawText(helpText[helpPage][i],submenus[currentSubmenu].pxX+u/2+aniSubmenu[0],submenus[currentSubmenu].pxY+u*7/8+aniSubmenu[1]+i*textPaint[PAINT_SMALL_LEFT_WHITE].getTextSize(),textPaint[PAINT_SMALL_LEFT_WHITE]);
					}
				break;
			}
			
		}
		
		// A screen change in progress is drawn over everything.
		if(Panel.toScreenID!=-1)Panel.animateChangeScreen(c);
	}// draw()
	
	/**
	 * Drops the references to most bitmaps, the buttons and the submenus, then asks for garbage
	 * collection. After this, draw and touch can't run, because toolbarButtons and submenus are
	 * null.
	 */
	public void freeResources(){
		// One chained assignment sets every listed button bitmap to null.
		bmpButtonObjects=bmpButtonSetHeight=bmpButtonSetGlobal=bmpButtonMenu=bmpButtonObjectPower=bmpButtonDirection=bmpButtonObjectSettings=bmpButtonHeight0=bmpButtonHeight1=bmpButtonHeight2=bmpButtonHeightNone=bmpButtonRobotEnergy=bmpButtonTest=bmpButtonSave=bmpButtonLoad=bmpButtonQuit=bmpButtonObjLink=bmpButtonObjDelete=bmpButtonArrowLeft=bmpButtonArrowRight=bmpButtonOK=bmpButtonQuitNewLevel=bmpButtonQuitMainMenu=bmpButtonArrowUp=bmpButtonArrowDown=null;
		bmpEmptyFieldMarker=bmpMarker=bmpLeftToolbar=bmpLeftToolbarCorner=bmpRightToolbar=bmpRightToolbarCorner=null;
		bmpField=null;
		bmpObject=null;
		bmpRobot=null;
		bmpRobotShadow=bmpGoal=null;
		toolbarButtons=null;submenus=null;
		
		// Only a request; the VM may collect later.
		System.gc();
	}
	
	/**
	 * Tells the screen switcher that this is the editor, the same ID the editor passes to
	 * Panel.changeScreen to restart itself.
	 */
	public int getScreenID(){
		return EDITOR;
	}

}
