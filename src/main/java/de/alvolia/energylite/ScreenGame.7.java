package de.alvolia.energylite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

/*
 * Game screen. Handles touch input and the back key: the menu buttons, the
 * submenus, the rating controls, the robot command buttons and panning of the
 * field view.
 */
public final class ScreenGame extends Screen {
	// Level settings
	public String levelName;
	public int levelSizeX, levelSizeY;
	/**
	 * Indexed as field[x][y], with x below levelSizeX and y below levelSizeY.
	 */
	public FieldGame[][] field;
	public SharedPreferences prefs;
	
	// Defines the variables needed to handle the buttons on the screen
	public Button buttonSettings, buttonInfo, buttonCamera, buttonControl, buttonWin;
	public Submenu[] submenus;
	/**
	 * -1 is the "none" value for pressedButton, submenuID, touchFieldX/Y and markedFieldX/Y.
	 * submenuID 0 is settings, 1 rating and 2 info.
	 */
	public int pressedButton, currentCommandButton, submenuID, aniSubmenu, touchFieldX, touchFieldY, markedFieldX, markedFieldY;
	public boolean buttonsEnabled, aniSubmenuIn, openRatingSubmenu, ratingQualityPressed, ratingDifficultyPressed, touchInFieldView, infoBlinking;
	
	// Defines the rating for the current level
	public int ratingQuality, ratingDifficulty;
	
	// Defines the robot state
	public int robotX, robotY, robotDirection, robotAni, startNetworkConnection;
	public boolean robotAffectedByAbsorber, robotExploded, robotShutdown, robotInGoal, empExploded;
	
	// Defines the variables needed to shift the field view (camera)
	public int originX, originY, originLeftLimit, originRightLimit, originTopLimit, originBottomLimit;
	public int originalTouchX, originalTouchY;

	@Override
	public void touch(final int evt, final int evtX, final int evtY) {
		// If there is an EMP explosion all buttons are disabled
		if (empExploded == false) {
			// Check the kind of touch event
			switch (evt) {
			// Records the down point that ACTION_MOVE measures drags and cancel distances against.
			case MotionEvent.ACTION_DOWN:
				touchX = evtX;
				touchY = evtY;
				// check if a submenu is open
				if (submenuID != -1) {
					// Check which submenu is open
					switch (submenuID) {
					case 0:
						// Check if the user pressed a submenu button
						if (submenus[submenuID].buttons[0].isTouched(touchX,
								touchY)) {
							submenus[submenuID].buttons[0].pressed = true;
						} else if (submenus[submenuID].buttons[1].isTouched(
								touchX, touchY)) {
							submenus[submenuID].buttons[1].pressed = true;
						}
						break;
					case 1:
						if (submenus[submenuID].buttons[0].isTouched(touchX,
								touchY)) {
							submenus[submenuID].buttons[0].pressed = true;
						} else if (submenus[submenuID].buttons[1].isTouched(
								touchX, touchY)) {
							submenus[submenuID].buttons[1].pressed = true;
						} else if (touchX > submenus[submenuID].pxX && touchX < screenW / 2 && touchY > screenH/3 && touchY < submenus[submenuID].pxY + submenus[submenuID].pxHeight - u*3/2) {
							// The rating submenu splits its body into a left half for quality and
							// a right half for difficulty. The area runs from a third of the
							// screen down to 1.5u above the submenu's bottom edge, which keeps the
							// button row out of it.
							ratingQualityPressed = true;
						} else if (touchX < submenus[submenuID].pxX + submenus[submenuID].pxWidth && touchX > screenW / 2 && touchY > screenH/3 && touchY < submenus[submenuID].pxY + submenus[submenuID].pxHeight - u*3/2) {
							ratingDifficultyPressed = true;
						}
						break;
					case 2:
						// Check if the user pressed a submenu button
						if (submenus[submenuID].buttons[0].isTouched(touchX,
								touchY)) {
							submenus[submenuID].buttons[0].pressed = true;
						} else if (submenus[submenuID].buttons[1].isTouched(
								touchX, touchY)) {
							submenus[submenuID].buttons[1].pressed = true;
						}
						break;
					}
				} else {
					// Check if the user pressed the options button
					if (touchX > screenW - u * 3 / 2 && touchY < u * 3 / 2) {
						// Top-bar buttons are hit-tested as plain rectangles 1.5u high. Settings
						// and camera sit in the corners; info and control take the next slot in,
						// from 9u/8 to 3u from the edge. Info reacts only while enabled.
						buttonSettings.pressed = true;

						// Check if the user pressed the info button
					} else if (buttonInfo.enabled
							&& touchX > screenW - u * 24 / 8
							&& touchX < screenW - u * 9 / 8 && touchY < u * 3
							/ 2) {
						buttonInfo.pressed = true;

						// Check if the user pressed the camera button
					} else if (touchX < u * 3 / 2 && touchY < u * 3 / 2) {
						buttonCamera.pressed = true;

						// Check if the user pressed the control button
					} else if (touchX < u * 24 / 8 && touchX > u * 9 / 8
							&& touchY < u * 3 / 2) {
						buttonControl.pressed = true;

						// Check if the win button on the right of the screen
						// was pressed
					} else if (buttonWin.isTouched(touchX, touchY)) {
						buttonWin.pressed = true;

						// Check if the user touched the button in bottom right
						// corner of the screen
					} else if (buttonsEnabled
							&& robotExploded == false
							&& robotShutdown == false
							&& robotInGoal == false
							&& ((((screenW - u * 2 - touchX)
									* (screenW - u * 2 - touchX) + (screenH
									- u * 2 - touchY)
									* (screenH - u * 2 - touchY)) < u * 2 * 2
									* u && buttonControl.activated == false)
							|| (touchX > screenW - u * 7 / 2
									&& touchY > screenH - u * 7 / 2 && buttonControl.activated))) {

						// Check for control mode (standard or relative)
						if (buttonControl.activated) {
							// Check which triangle was pressed (left, right,
							// top, bottom) in relative or standard mode
							if (touchX < screenW - u * 7 / 4) {
								// left side
								if (touchY < screenH - u * 7 / 4) {
									// top side
									switch (robotDirection) {
									// The relative pad is split into quadrants about (screenW -
									// 7u/4, screenH - 7u/4). Each switch rotates the mapping with
									// robotDirection, so the quadrant the robot faces gives
									// currentCommandButton and the opposite one gives shutdown.
									// For direction 0, bottom-right is the command and top-left is
									// shutdown.
									case 0:
										pressedButton = 6;
										break;
									case 1:
										pressedButton = 2;
										break;
									case 2:
										pressedButton = currentCommandButton;
										break;
									case 3:
										pressedButton = 4;
										break;
									}
								} else {
									// bottom side
									switch (robotDirection) {
									case 0:
										pressedButton = 4;
										break;
									case 1:
										pressedButton = 6;
										break;
									case 2:
										pressedButton = 2;
										break;
									case 3:
										pressedButton = currentCommandButton;
										break;
									}
								}
							} else {
								// right side
								if (touchY < screenH - u * 7 / 4) {
									// top side
									switch (robotDirection) {
									case 0:
										pressedButton = 2;
										break;
									case 1:
										pressedButton = currentCommandButton;
										break;
									case 2:
										pressedButton = 4;
										break;
									case 3:
										pressedButton = 6;
										break;
									}
								} else {
									// bottom side
									switch (robotDirection) {
									case 0:
										pressedButton = currentCommandButton;
										break;
									case 1:
										pressedButton = 4;
										break;
									case 2:
										pressedButton = 6;
										break;
									case 3:
										pressedButton = 2;
										break;
									}
								}
							}
						} else {
							// Standard mode reacts inside a circle of radius 2u centred 2u in from
							// the bottom-right corner (u = 40: radius 80, tested as squared
							// distance < 4u²). Relative mode instead uses a 3.5u square in that
							// corner. The axis with the larger offset picks the direction: up
							// gives the command, down shutdown (6), left 2 and right 4.
							if (Math.abs(screenW - u * 2 - touchX) < Math
									.abs(screenH - u * 2 - touchY)) {
								if (screenH - u * 2 - touchY < 0) {
									pressedButton = 6;
								} else {
									pressedButton = currentCommandButton;
								}
							} else {
								if (screenW - u * 2 - touchX < 0) {
									pressedButton = 4;
								} else {
									pressedButton = 2;
								}
							}
						}

						// Check if the user must face the energy absorbing
						// fields
						if (field[robotX][robotY].object == 10
								&& field[robotX][robotY].newPower == 1
								&& (pressedButton == currentCommandButton
										|| pressedButton == 2 || pressedButton == 4)) {
							// -1 means nothing is executed on ACTION_UP.
							pressedButton = -1;
						}

						// Check if the shutdown button should be accessible
						if (lastScreenID == 4 && campaignLevelID < 5
								&& pressedButton == 6) {
							pressedButton = -1;
						}
					} else {
						touchInFieldView = true;
						// Maps a screen point to isometric tile coordinates, relative to the field
						// origin: x = (2dy - dx) / 2u and y = (2dy + dx) / 2u, where dx, dy is the
						// offset from originX, originY. With u = 40, dx = 0 and dy = 80, both give
						// 160 / 80 = 2. So one tile is 2u wide and u high on screen.
						touchFieldX = ((-touchX + originX) * u + (touchY - originY)
								* u * 2)
								/ (u * u * 2);
						touchFieldY = ((touchX - originX) * u + (touchY - originY)
								* u * 2)
								/ (u * u * 2);
						// A point outside the level is stored as -1/-1, the same value as "no
						// field touched", so later code never indexes field out of range.
						if (touchFieldX < 0 || touchFieldX >= levelSizeX
								|| touchFieldY < 0 || touchFieldY >= levelSizeY) {
							touchFieldX = -1;
							touchFieldY = -1;
						}
						// originalTouchX/Y stay fixed for the whole gesture. touchX/Y follow the
						// finger during panning.
						touchPressTime = System.currentTimeMillis();
						originalTouchX = touchX;
						originalTouchY = touchY;
					}
				}
				break;
			case android.view.MotionEvent.ACTION_UP:
				// check if a submenu is open
				if (submenuID != -1) {
					// submenu settings
					if (submenus[0].buttons[0].pressed == true) {

						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						submenus[0].buttons[0].pressed = false;

						// Check for level from the server and whether it was
						// not already successfully completed
						if (levelFromServer
								&& (prefs.getInt(levelName, 0) == 1 || prefs
										.getInt(levelName, 0) == 3)) {
							openRatingSubmenu = true;
							ratingQuality = 2;
							ratingDifficulty = 2;
							ratingQualityPressed = false;
							ratingDifficultyPressed = false;

							// Start animation
							aniSubmenu = -1;
							aniSubmenuIn = false;
							touchEnabled = false;
						} else if (lastScreenID == 1) {
							// Go back to the custom level selection
							Panel.changeScreen(1, 1);
						} else if (lastScreenID == 2) {
							// Go back to the level selection
							Panel.changeScreen(2, 0);
						} else if (lastScreenID == 4) {
							// Go back to the campaign selection
							Panel.changeScreen(4, 0);
						}
					} else if (submenus[0].buttons[1].pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						submenus[0].buttons[1].pressed = false;

						// Restart level
						Panel.changeScreen(3, 1);
					} else {
						// Rating button quality/difficulty
						if (ratingQualityPressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(10L);

							ratingQualityPressed = false;
							ratingQuality++;

							if (ratingQuality > 3) {
								ratingQuality = 0;
							}
						} else if (ratingDifficultyPressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(10L);

							ratingDifficultyPressed = false;
							ratingDifficulty++;

							if (ratingDifficulty > 3) {
								ratingDifficulty = 0;
							}

							// submenu rating
						} else if (submenus[1].buttons[0].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(10L);

							submenus[1].buttons[0].pressed = false;

							// Go back to the selected level section
							if (lastScreenID == 1) {
								// Go back to the custom level selection
								Panel.changeScreen(1, 1);
							} else if (lastScreenID == 2) {
								// Go back to the level selection
								Panel.changeScreen(2, 0);
							} else if (lastScreenID == 4) {
								// Go back to the campaign selection
								Panel.changeScreen(4, 0);
							}
						} else if (submenus[1].buttons[1].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(10L);

							submenus[1].buttons[1].pressed = false;

							// Start the network connection
							startNetworkConnection = 0;

							// submenu info
						} else if (submenus[2].buttons[0].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(10L);

							submenus[2].buttons[0].pressed = false;

							// Go back to the level
							
							// Start animation
							aniSubmenu = -1;
							aniSubmenuIn = false;

							touchEnabled = false;
							buttonInfo.activated = false;
						} else if (submenus[2].buttons[1].pressed == true) {
							if (Energy.vibration)
								Energy.vibrator.vibrate(10L);

							submenus[2].buttons[1].pressed = false;

							Energy.activity
									.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(Energy.marketLink)));
						}
					}
				} else {
					// check if a button push is ready for
					if (pressedButton != -1) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						// currentCommandButton selects which of 0 (trap), 1 (switch), 3 (walk) or
						// 5 (jump) fires. Each targets the tile the robot faces.
						if (pressedButton == 3) {
							// Robot walk
							int destX, destY;
							// Direction 0 faces +y, 1 faces -x, 2 faces -y and any other value
							// faces +x. The same table is used for jump, switch and trap.
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotWalk(destX, destY);

						} else if (pressedButton == 2) {
							// Turn left
							int destDir;
							// Turning left counts the direction up and wraps 3 to 0.
							if (robotDirection + 1 > 3) {
								destDir = 0;
							} else {
								destDir = robotDirection + 1;
							}

							robotTurnLeft(destDir);
						} else if (pressedButton == 4) {
							// Turn right
							int destDir;
							// Turning right counts the direction down and wraps 0 to 3.
							if (robotDirection - 1 < 0) {
								destDir = 3;
							} else {
								destDir = robotDirection - 1;
							}

							robotTurnRight(destDir);
						} else if (pressedButton == 5) {
							// Robot jump
							int destX, destY;
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotJump(destX, destY);
						} else if (pressedButton == 6) {
							// Robot shutdown
							robotAni = 10;
							sounds[0].start();
							if (robotAffectedByAbsorber) {
								sounds[10].start();
							}
						} else if (pressedButton == 1) {
							// Switch
							int destX, destY;
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotSwitch(destX, destY);
						} else if (pressedButton == 0) {
							// Mounting trap
							int destX, destY;
							switch (robotDirection) {
							case 0:
								destX = robotX;
								destY = robotY + 1;
								break;
							case 1:
								destX = robotX - 1;
								destY = robotY;
								break;
							case 2:
								destX = robotX;
								destY = robotY - 1;
								break;
							default:
								destX = robotX + 1;
								destY = robotY;
								break;
							}

							robotTrap(destX, destY);
						}

						// Reset so that a later release cannot repeat the command.
						pressedButton = -1;

						// Check if an options button was pressed
					} else if (buttonSettings.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						buttonSettings.pressed = false;
						buttonSettings.activated = true;
						// Once the robot is in the goal, settings restarts the level directly
						// instead of opening the submenu.
						if (robotInGoal) {
							Panel.changeScreen(3, 1);
						} else {
							submenuID = 0;

							// Start animation
							aniSubmenu = -screenH;
							aniSubmenuIn = true;
							touchEnabled = false;
						}
						// Check if an info button was pressed
					} else if (buttonInfo.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						buttonInfo.pressed = false;
						buttonInfo.activated = true;
						infoBlinking = false;

						submenuID = 2;

						// Start animation
						aniSubmenu = -screenH;
						aniSubmenuIn = true;

						// The second info button opens Energy.marketLink. It is enabled only in
						// campaign level 6 and only when Energy.oldUser is false.
						submenus[2].buttons[1].enabled = campaignLevelID == 6 && !Energy.oldUser ? true
								: false;

						touchEnabled = false;
						// Check if an camera button was pressed
					} else if (buttonCamera.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						buttonCamera.pressed = false;
						buttonCamera.activated = !buttonCamera.activated;

						// commit() writes synchronously, so the setting is stored before the toast
						// appears.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("%camera", buttonCamera.activated);
						editor.commit();

						if (buttonCamera.activated) {
							createToastMessage(Energy.activity
									.getString(R.string.camera_on),
									Toast.LENGTH_SHORT);
							centerCamera();
						} else {
							createToastMessage(Energy.activity
									.getString(R.string.camera_off),
									Toast.LENGTH_SHORT);
						}
						// Check if an control button was pressed
					} else if (buttonControl.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						buttonControl.pressed = false;
						buttonControl.activated = !buttonControl.activated;

						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("%relativeControl",
								buttonControl.activated);
						editor.commit();

						if (buttonControl.activated) {
							createToastMessage(Energy.activity
									.getString(R.string.control_on),
									Toast.LENGTH_SHORT);
						} else {
							createToastMessage(Energy.activity
									.getString(R.string.control_off),
									Toast.LENGTH_SHORT);
						}

						// Check if the win button was pressed
					} else if (buttonWin.pressed == true) {
						if (Energy.vibration)
							Energy.vibrator.vibrate(10L);

						buttonWin.pressed = false;

						if (levelFromServer
								&& (prefs.getInt(levelName, 0) == 1 || prefs
										.getInt(levelName, 0) == 3)) {
							openRatingSubmenu = true;
							ratingQuality = 2;
							ratingDifficulty = 2;
							ratingQualityPressed = false;
							ratingDifficultyPressed = false;

							// Start animation
							aniSubmenu = -1;
							aniSubmenuIn = false;
							touchEnabled = false;
						} else {
							if (lastScreenID == 1) {
								// Go back to the custom level selection
								Panel.changeScreen(1, 1);
							} else if (lastScreenID == 2) {
								// Go back to the level selection
								Panel.changeScreen(2, 0);
							} else if (lastScreenID == 4) {
								// Go back to the campaign selection
								Panel.changeScreen(4, 0);
							}
						}
					} else if (touchInFieldView == true) {
						touchInFieldView = false;
						touchFieldX = -1;
						touchFieldY = -1;
					}
				}
				break;
			case android.view.MotionEvent.ACTION_MOVE:
				if (touchInFieldView) {
					// Dragging more than u/3 from the first touch drops the field selection, so a
					// pan never also marks a tile.
					if (evtX - originalTouchX > u / 3
							|| evtX - originalTouchX < -u / 3
							|| evtY - originalTouchY > u / 3
							|| evtY - originalTouchY < -u / 3) {
						touchFieldX = -1;
						touchFieldY = -1;
					}

					final int tempX = evtX, tempY = evtY;
					// Panning moves the origin by the finger's delta since the previous event,
					// then clamps it into the limits.
					originX += tempX - touchX;
					originY += tempY - touchY;
					touchX = tempX;
					touchY = tempY;

					// Check for grid limits
					if (originX < originLeftLimit) {
						originX = originLeftLimit;
					} else if (originX > originRightLimit) {
						originX = originRightLimit;
					}
					if (originY < originTopLimit) {
						originY = originTopLimit;
					} else if (originY > originBottomLimit) {
						originY = originBottomLimit;
					}
				} else if (evtX - touchX > u || evtX - touchX < -u || evtY - touchY > u
						|| evtY - touchY < -u) {
					// Disable pressed button
					pressedButton = -1;
					submenus[0].buttons[0].pressed = false;
					submenus[0].buttons[1].pressed = false;
					submenus[1].buttons[0].pressed = false;
					submenus[1].buttons[1].pressed = false;
					submenus[2].buttons[0].pressed = false;
					submenus[2].buttons[1].pressed = false;
					ratingQualityPressed = false;
					ratingDifficultyPressed = false;
					buttonSettings.pressed = false;
					buttonInfo.pressed = false;
					buttonCamera.pressed = false;
					buttonControl.pressed = false;
					buttonWin.pressed = false;
				}
				break;
			}
		}
	}

	/**
	 * Back is ignored while any button is held. Otherwise it closes an open submenu, then clears a
	 * marked field, then opens settings. With the robot in the goal and no submenu open, it does
	 * nothing.
	 */
	@Override
	public void keyBackPressed() {
		for (Submenu sm : submenus)
			for (Button b : sm.buttons)
				if (b.pressed == true)
					return;

		if (buttonSettings.pressed == false && buttonWin.pressed == false
				&& buttonInfo.pressed == false && buttonCamera.pressed == false
				&& pressedButton == -1) {
			if (submenuID != -1) {
				// Start animation
				aniSubmenu = -1;
				aniSubmenuIn = false;

				touchEnabled = false;
				buttonSettings.activated = false;
				buttonInfo.activated = false;
			} else if (!robotInGoal) {
				if (markedFieldX != -1) {
					markedFieldX = -1;
					markedFieldY = -1;
				} else {
					submenuID = 0;

					// Start animation
					aniSubmenu = -screenH;
					aniSubmenuIn = true;

					buttonSettings.activated = true;
					touchEnabled = false;
				}
			}
		}
	}
}
