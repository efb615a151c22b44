/*
 * Holds a bitmap button at a pixel position, hit-tests touches against a square two Screen.u wide,
 * and draws it only while enabled, overlaid by the pressed bitmap or else the activated one.
 */
package de.alvolia.energylite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

final class Button {
	
	public boolean pressed = false;
	public boolean activated = false;
	public boolean enabled = true;

	public int pxX, pxY;
	public Bitmap bmp;
	
	
	public Button(Bitmap bmp, int pxX, int pxY) {
		this.bmp = bmp;
		this.pxX = pxX;
		this.pxY = pxY;
	}
	
	
	public boolean isTouched(int touchX, int touchY) {
		// Bounds are strict, so a touch exactly on an edge misses, and a disabled button never
		// counts as touched.
		return enabled && touchX > pxX && touchX < pxX + 2*Screen.u && touchY > pxY && touchY < pxY + 2*Screen.u;
	}
	
	
	public void draw(Canvas c, int offsetX, int offsetY) {
		if(enabled) {
			c.drawBitmap(bmp, pxX + offsetX, pxY + offsetY, null);
			if(pressed) c.drawBitmap(Screen.bmpButtonPressed, pxX + offsetX, pxY + offsetY, null);
			else if(activated) c.drawBitmap(Screen.bmpButtonActivated, pxX + offsetX, pxY + offsetY, null);
		}
	}

}
