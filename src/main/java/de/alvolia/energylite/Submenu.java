/*
 * Builds a window centred on the screen from a size given in grid units of Screen.u, and draws it
 * as a frame of corner, edge and fill tiles, each u pixels square.
 */
package de.alvolia.energylite;

import android.graphics.Canvas;

final class Submenu
{
	public int uWidth;
	public int uHeight;
	public Button[] buttons;
	public int pxWidth;
	public int pxHeight;
	public int pxX;
	public int pxY;
	
	/**
	 * Pixel size is units times u, and the window is centred; e.g. u = 48, uWidth = 6 and screenW
	 * = 800 give pxWidth 288 and pxX 256. buttons are only stored here.
	 */
	public Submenu(int uWidth, int uHeight, Button[] buttons)
	{
		this.uWidth = uWidth;
		this.uHeight = uHeight;
		this.buttons = buttons;
		pxWidth = Screen.u * uWidth;
		pxHeight = Screen.u * uHeight;
		pxX = (Screen.screenW - pxWidth) / 2;
		pxY = (Screen.screenH - pxHeight) / 2;
	}
	
	/**
	 * Corners go at the four corners, edges fill tiles 1 to size-2 along each side, and the fill
	 * covers the interior. With a size of 2 only the corners are drawn, and the offsets shift the
	 * whole window.
	 */
	public void drawWindow(Canvas c, int offsetX, int offsetY)
	{
		c.drawBitmap(Screen.bmpSubmenuCornerLT, pxX + offsetX, pxY + offsetY, null);
		c.drawBitmap(Screen.bmpSubmenuCornerRT, pxX + offsetX + pxWidth - Screen.u, pxY + offsetY, null);
		c.drawBitmap(Screen.bmpSubmenuCornerRB, pxX + offsetX + pxWidth - Screen.u, pxY + offsetY + pxHeight - Screen.u, null);
		c.drawBitmap(Screen.bmpSubmenuCornerLB, pxX + offsetX, pxY + offsetY + pxHeight - Screen.u, null);
		for(int i = 1; i <= uWidth - 2; i++) // top / bottom bar
		{
			c.drawBitmap(Screen.bmpSubmenuEdgeTop, pxX + offsetX + i * Screen.u, pxY + offsetY, null);
			c.drawBitmap(Screen.bmpSubmenuEdgeBottom, pxX + offsetX + i * Screen.u, pxY + offsetY + pxHeight - Screen.u, null);
		}
		for(int i = 1; i <= uHeight - 2; i++) // left / right bar
		{
			c.drawBitmap(Screen.bmpSubmenuEdgeLeft, pxX + offsetX, pxY + offsetY + i * Screen.u, null);
			c.drawBitmap(Screen.bmpSubmenuEdgeRight, pxX + offsetX + pxWidth - Screen.u, pxY + offsetY + i * Screen.u, null);
		}
		for(int y = 1; y <= uHeight - 2; y++) // inside background
		{
			for(int x = 1; x <= uWidth - 2; x++)
			{
				c.drawBitmap(Screen.bmpSubmenuInside, pxX + offsetX + x * Screen.u, pxY + offsetY + y * Screen.u, null);
			}
		}
	}
}
