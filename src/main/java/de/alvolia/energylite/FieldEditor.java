/*
 * Models one tile of the level editor grid: its height, an object type from the constants with
 * power, direction and attribute, and a pixel position fixed at construction. The static scr must
 * be set before use, as setObject edits its shared link list and draw reads its bitmaps. setObject
 * clears links tied to this tile when its object type changes or is removed.
 */
package de.alvolia.energylite;

import android.graphics.Canvas;

import java.util.ArrayList;

final class FieldEditor {
	
	public static ScreenEditor scr;
	
	public static final int SWITCH = 0x00;
	public static final int DOOR = 0x01;
	public static final int TELE = 0x02;
	public static final int CHARGE = 0x03;
	public static final int ACRYL = 0x04;
	public static final int LASER = 0x05;
	public static final int MIRROR = 0x06;
	public static final int EMP = 0x07;
	public static final int MINE = 0x08;
	public static final int ABSORBER = 0x09;
	public static final int MAGNET = 0x0a;
	public static final int DETECTOR = 0x0b;
	public static final int SHIELD = 0x0c;
	public static final int NONE = 0x0d;

	public int height, object = NONE, power = 0, direction = 0, attribute = 0;
	
	public int indexX, indexY;
	public int pxX, pxY; //PixelkoordinatenY ist fuer h = 0
	
	public ArrayList<int[]> relatedFields;
	
	
	public FieldEditor(int height, int indexX, int indexY) {
		this.relatedFields = new ArrayList<int[]>();
		this.height = height;
		this.indexX = indexX;
		this.indexY = indexY;
		// Isometric projection: with u = 40 and index (1, 2), pxX = -40 + 80 - 40 = 0 and pxY = 20
		// + 40 - 30 = 30.
		pxX = -indexX * Screen.u + indexY * Screen.u - Screen.u;
		pxY = indexX * Screen.u/2 + indexY * Screen.u/2 - Screen.u * 3/4;
	}
	
	
	public void setObject(int object, int power, int direction, int attribute) {
		// Links are stored as [fromX, fromY, toX, toY]. Setting the same type again keeps them; a
		// new type or NONE drops every link starting here.
		if(this.object != object || object == NONE) {
			for (int i = 0; i < scr.allLinkedObjects.size(); i++) {
				if(scr.allLinkedObjects.get(i)[0] == indexX && scr.allLinkedObjects.get(i)[1] == indexY) {
					scr.allLinkedObjects.remove(i);
					i--;
				}
			}
			// Links ending here are removed, including the back entry in the linking tile's
			// relatedFields, only when the old object was a TELE or the tile is being cleared.
			if(this.object == TELE || object == NONE) {
				for (int i = 0; i < scr.allLinkedObjects.size(); i++) {
					if(scr.allLinkedObjects.get(i)[2] == indexX && scr.allLinkedObjects.get(i)[3] == indexY) {
						ArrayList<int[]> linkingRelatedFields = scr.field[scr.allLinkedObjects.get(i)[0]][scr.allLinkedObjects.get(i)[1]].relatedFields;
						for (int j = 0; j < linkingRelatedFields.size(); j++) {
							if(linkingRelatedFields.get(j)[0] == indexX && linkingRelatedFields.get(j)[1] == indexY) linkingRelatedFields.remove(j);
						}
						scr.allLinkedObjects.remove(i);
						i--;
					}
				}
			}
			relatedFields = new ArrayList<int[]>();
		}
		this.object = object;
		if(object == NONE) {
			this.power = 0;
			this.direction = 0;
			this.attribute = 0;
		} else {
			this.power = power;
			this.direction = direction;
			this.attribute = attribute;
		}
	}
	
	
	public void draw(Canvas c, int offsetX, int offsetY) {
		c.drawBitmap(scr.bmpField[height], pxX + offsetX, pxY + offsetY, null);
		// The object is lifted by hDelta per height level, so it sits on top of the tile.
		if(object != NONE) c.drawBitmap(
			scr.bmpObject[object][power][direction], pxX + offsetX, pxY + offsetY - height * scr.hDelta, null);
	}

}
