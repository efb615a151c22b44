/*
 * Starts the app on a fresh surface and checks its screen size, its unit, that the main menu is
 * current and that the game loop draws a frame.
 */
package de.alvolia.energylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
public class EnergyTest {
	@After
	public void stop() {
		Device.stop();
	}

	@Test
	public void startsOnTheMainMenu() {
		Device.start();
		assertEquals(800, Screen.screenW);
		assertEquals(480, Screen.screenH);
		// The other tests' unit of 64 relies on this value at the default qualifiers.
		assertEquals(64, Screen.u);
		assertEquals(Screen.MAINMENU, Panel.currentScreen.getScreenID());
		// the game loop draws the menu: the frame is no longer empty
		assertTrue(Device.await(() -> Device.frame.getPixel(5, 5) != 0, 3000));
	}
}
