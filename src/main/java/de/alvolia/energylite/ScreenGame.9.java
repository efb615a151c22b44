package de.alvolia.energylite;

import android.graphics.Bitmap;

public final class ScreenGame extends Screen {
	
	public Bitmap bmpBattery = makeBitmap(R.drawable.battery);
	public Bitmap bmpButtons[][];
	/**
	 * Only three outer slots are created here; each row stays null until assigned.
	 */
	public Bitmap bmpField[][] = new Bitmap[3][];
	public Bitmap bmpObject[][][][];
	public Bitmap bmpRobot[][][];
	public Bitmap bmpRobotShadow;
	public Bitmap bmpDoorPillar[];
	public Bitmap bmpTeleLight;
	public Bitmap bmpChargePillar[];
	public Bitmap bmpGoalFloor;
	public Bitmap bmpGoalArrow;
	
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
		// Fields are nulled first so this collection request can reclaim the bitmaps, unless other
		// references remain.
		System.gc();
	}

	@Override
	public int getScreenID() {
		return 3;
	}
}
