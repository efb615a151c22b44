package de.alvolia.energylite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

public final class ScreenGame extends Screen {
	public static final int[][] aniDataFrames;
	public int aniSubmenu;
	public boolean aniSubmenuIn;
	public boolean changeHeightForCamera;
	private int currentRound; // absolute level round
	public FieldGame[][] field;
	public int goalX;
	public int goalY;
	public int infoBlinkingCounter;
	public String levelName;
	public int levelSizeX;
	public int levelSizeY;
	public int markedFieldX;
	public int markedFieldY;
	public boolean openRatingSubmenu;
	public int originX;
	public int originY;
	public SharedPreferences prefs;
	public int robotDirection;
	public int robotEnergy;
	public int robotX;
	public int robotY;
	public int startNetworkConnection; // -1 = nothing to do
	public int submenuID;
	public int toFieldDeltaHeight;
	public int toFieldX;
	public int toFieldY;
	public int toRobotDirection;
	public int winAni;
	public Bitmap bmpButtonRestartSmall;
	public Button buttonSettings;
	public Button buttonCamera;
	public int[][] aniDataJumpStepYSizes;
	public int[][] aniDataJumpShadowYSizes;
	public int[] aniGoalFrames;
	public int touchFieldX;
	public int touchFieldY;
	public int hDelta;
	public boolean robotExploded;
	public boolean robotShutdown;
	public boolean robotInGoal;
	public boolean robotAffectedByAbsorber;
	public boolean empExploded;
	public int empQuakeAniFrame;
	public int[] empQuakeAniX;
	public int[] empQuakeAniY;
	public int aniMoveOffsetX;
	public int aniMoveOffsetY;
	public int aniShadowOffsetY;
	public int robotAni;
	public int robotFrame;
	public int aniRobotCurrentFrameIndex;
	public boolean robotInDeactivatingTele;
	public boolean buttonsEnabled;
	public boolean infoBlinking;
	public Button buttonWin;
	public int goalAniFrameIndex;
	public int goalAniOffsetY;
	public int[] aniDataMoveStepXSizes;
	public int[] aniDataWalkStepYSizes;

	@Override
	public void update() {
		// submenu slide animation
		if (aniSubmenu != 0) {
			if (aniSubmenuIn) {
				// Slides in by shrinking a negative offset toward zero, with Java division
				// truncating toward zero: -800, -320, -128, -51, -20, -8, -3, -1. The check below
				// then snaps it to 0 and restores touch.
				aniSubmenu = aniSubmenu * 2 / 5;
				if (aniSubmenu >= -1) {
					aniSubmenu = 0;
					openRatingSubmenu = false;
					touchEnabled = true;
				}
			} else {
				// Slides out by growing the negative offset, so it must start below zero: -1, -2,
				// -5, -12 and so on until it passes -screenH.
				aniSubmenu = aniSubmenu * 5 / 2;
				if (aniSubmenu <= -screenH) {
					// The rating submenu takes the place of the current one and slides in from the
					// off-screen position instead of closing.
					if (openRatingSubmenu) {
						submenuID = 1;
						aniSubmenuIn = true;
					} else {
						aniSubmenu = 0;
						submenuID = -1;
						touchEnabled = true;
					}
				}
			}
		}

		// win animation
		if (winAni != 0) {
			// Starts at screenW when the goal is reached, e.g. 720, 240, 80, 26, 8, 2, then 0 and
			// touch returns.
			winAni /= 3;
			if (winAni <= 1) {
				winAni = 0;
				touchEnabled = true;
			}
		}

		// info blinking (for shutdown / exploded)
		if (infoBlinking || robotExploded || robotShutdown) {
			infoBlinkingCounter--;
			if (infoBlinkingCounter <= -12) {
				// The counter runs from 6 down to -11 and restarts, an 18-update cycle.
				infoBlinkingCounter = 6;
			}
		}

		// network action with progress dialog
		if (startNetworkConnection != -1) {
			Message msg = Energy.msgHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("action", 3);
			// The dialog is opened before rateLevel runs and closed after it whatever the result.
			// The same bundle is reused, so the closing message also carries action 3.
			bundle.putBoolean("createDialog", true);
			msg.setData(bundle);
			Energy.msgHandler.sendMessage(msg);
			switch (startNetworkConnection) {
				case 0:
					if (rateLevel()) {
						if (lastScreenID == 1) {
							Panel.changeScreen(1, 1);
							break;
						}
						if (lastScreenID == 2) {
							Panel.changeScreen(2, 0);
						}
					}
					break;
				default:
					break;
			}
			// Reset so the network action runs only once.
			startNetworkConnection = -1;
			msg = Energy.msgHandler.obtainMessage();
			bundle.putBoolean("createDialog", false);
			msg.setData(bundle);
			Energy.msgHandler.sendMessage(msg);
		}

		// long press marks / unmarks a field
		if (touchFieldX != -1 && System.currentTimeMillis() - touchPressTime >= 400L) {
			if (markedFieldX == touchFieldX && markedFieldY == touchFieldY) {
				markedFieldX = -1;
				markedFieldY = -1;
			} else if (this.field[touchFieldX][touchFieldY].object == 0
					|| this.field[touchFieldX][touchFieldY].object == 2) {
				markedFieldX = touchFieldX;
				markedFieldY = touchFieldY;
			}
			touchFieldX = -1;
			touchFieldY = -1;
		}

		// emp quake animation
		if (empExploded) {
			// Offsets are added every frame and the origin is not reset here, so it ends moved by
			// their sum. empQuakeAniY needs at least as many entries as empQuakeAniX.
			originX += empQuakeAniX[empQuakeAniFrame];
			originY += empQuakeAniY[empQuakeAniFrame];
			empQuakeAniFrame++;
			if (empQuakeAniFrame >= empQuakeAniX.length) {
				empExploded = false;
			}
		}

		// Alternates between 0 and 1 on every update.
		FieldGame.laserPaintID = 1 - FieldGame.laserPaintID;

		// goal animation
		goalAniFrameIndex++;
		if (goalAniFrameIndex >= aniGoalFrames.length) {
			goalAniFrameIndex = 0;
		}
		goalAniOffsetY = aniGoalFrames[goalAniFrameIndex];

		// robot animation
		if (robotAni != 0) {
			if (aniRobotCurrentFrameIndex < aniDataFrames[robotAni].length) {
				if (robotAni != 1 && robotAni != 4) {
					if (robotAni == 6) {
						if (aniRobotCurrentFrameIndex == 3) {
							robotX = toFieldX;
							robotY = toFieldY;
						}
					} else if (robotAni == 5 || robotAni == 9) {
						int dirX;
						int dirY;
						// Direction 0 is +x+y, 1 is +x-y, 2 is -x-y and the rest are -x+y. The y
						// steps are half the x steps.
						switch (robotDirection) {
							case 0:
								dirX = u / 12;
								dirY = u / 24;
								break;
							case 1:
								dirX = u / 12;
								dirY = -u / 24;
								break;
							case 2:
								dirX = -u / 12;
								dirY = -u / 24;
								break;
							default:
								dirX = -u / 12;
								dirY = u / 24;
								break;
						}
						// Moves toward the target for the first third of aniDataFrames[5], holds,
						// then returns in the last third. With 12 frames it moves out on frames
						// 0-3, back on 8-11, and the sound plays at 6.
						if (aniRobotCurrentFrameIndex < aniDataFrames[5].length / 3) {
							aniMoveOffsetX += dirX;
							aniMoveOffsetY += dirY;
						} else if (aniRobotCurrentFrameIndex >= aniDataFrames[5].length * 2 / 3) {
							aniMoveOffsetX -= dirX;
							aniMoveOffsetY -= dirY;
						}
						if (aniRobotCurrentFrameIndex == aniDataFrames[5].length / 2) {
							sounds[3].start();
						}
						aniShadowOffsetY = aniMoveOffsetY;
					}
				} else {
					// walking (1) or jumping (4)
					if (robotDirection != 0 && robotDirection != 1) {
						aniMoveOffsetX += -aniDataMoveStepXSizes[aniRobotCurrentFrameIndex];
					} else {
						aniMoveOffsetX += aniDataMoveStepXSizes[aniRobotCurrentFrameIndex];
					}
					switch (robotAni) {
						case 1:
							if (robotDirection != 0 && robotDirection != 3) {
								aniMoveOffsetY += -aniDataWalkStepYSizes[aniRobotCurrentFrameIndex];
							} else {
								aniMoveOffsetY += aniDataWalkStepYSizes[aniRobotCurrentFrameIndex];
							}
							aniShadowOffsetY = aniMoveOffsetY;
							break;
						case 4:
							if (robotDirection != 0 && robotDirection != 3) {
								// Directions 1 and 2 read the row for the negated height change
								// and play its frames in reverse. Row length comes from row 0, so
								// both tables need rows at least that long, and
								// -toFieldDeltaHeight + 1 must be a valid row.
								aniMoveOffsetY += -aniDataJumpStepYSizes[-toFieldDeltaHeight + 1][aniDataJumpStepYSizes[0].length
										- aniRobotCurrentFrameIndex - 1];
								aniShadowOffsetY += -aniDataJumpShadowYSizes[-toFieldDeltaHeight + 1][aniDataJumpStepYSizes[0].length
										- aniRobotCurrentFrameIndex - 1];
								break;
							}
							aniMoveOffsetY += aniDataJumpStepYSizes[toFieldDeltaHeight + 1][aniRobotCurrentFrameIndex];
							aniShadowOffsetY += aniDataJumpShadowYSizes[toFieldDeltaHeight + 1][aniRobotCurrentFrameIndex];
							break;
						default:
							break;
					}
					// switch robot to the target field during the animation
					if (aniRobotCurrentFrameIndex == 3 && (robotDirection == 0 || robotDirection == 3)) {
						robotX = toFieldX;
						robotY = toFieldY;
						aniMoveOffsetX += robotDirection == 0 ? -u : u;
						aniMoveOffsetY += -u / 2 + toFieldDeltaHeight * hDelta;
						if (robotAni == 1) {
							aniShadowOffsetY = aniMoveOffsetY;
						} else {
							aniShadowOffsetY += -u / 2 + toFieldDeltaHeight * hDelta;
						}
						// Landing on a powered protection field starts its animation and locks the
						// buttons.
						if (this.field[robotX][robotY].object == 12 && this.field[robotX][robotY].newPower == 1) {
							this.field[robotX][robotY].animation = 3;
							sounds[8].start();
							this.field[robotX][robotY].frameObject = 0;
							this.field[robotX][robotY].frameObjectIndex = 0;
							buttonsEnabled = false;
						}
					} else if (aniRobotCurrentFrameIndex == 8 && (robotDirection == 1 || robotDirection == 2)) {
						robotX = toFieldX;
						robotY = toFieldY;
						aniMoveOffsetX += robotDirection == 1 ? -u : u;
						aniMoveOffsetY += u / 2 + toFieldDeltaHeight * hDelta;
						if (robotAni == 1) {
							aniShadowOffsetY = aniMoveOffsetY;
						} else {
							aniShadowOffsetY += u / 2 + toFieldDeltaHeight * hDelta;
						}
						if (this.field[robotX][robotY].object == 12 && this.field[robotX][robotY].newPower == 1) {
							this.field[robotX][robotY].animation = 3;
							sounds[8].start();
							this.field[robotX][robotY].frameObject = 0;
							this.field[robotX][robotY].frameObjectIndex = 0;
							buttonsEnabled = false;
						}
					}
				}
				robotFrame = aniDataFrames[robotAni][aniRobotCurrentFrameIndex];
				aniRobotCurrentFrameIndex++;
				if (buttonCamera.activated && !robotShutdown && !robotExploded) {
					centerCamera();
				}

				// end of a round
				if (robotAni != 6 && robotAni != 7 && robotAni != 8
						&& aniRobotCurrentFrameIndex == aniDataFrames[robotAni].length - 2) {
					currentRound++;
					if (robotAni == 5) {
						switch (this.field[toFieldX][toFieldY].direction) {
							case 0:
								// toggle power of related fields
								for (int[] element : this.field[toFieldX][toFieldY].relatedFields) {
									switch (this.field[element[0]][element[1]].object) {
										case 0:
										case 2:
										case 3:
										case 5:
										case 8:
										case 9:
										case 11:
										case 12:
											// Object 5 only toggles when untimed (attribute 10).
											// Switching off lowers only newPower, and power stays
											// 1 here.
											if (this.field[element[0]][element[1]].object == 5
													&& this.field[element[0]][element[1]].attribute != 10) {
												continue;
											}
											if (this.field[element[0]][element[1]].power == 0) {
												this.field[element[0]][element[1]].power = 1;
												this.field[element[0]][element[1]].newPower = 1;
												this.field[element[0]][element[1]].animation = 1;
												this.field[element[0]][element[1]].frameObjectIndex = 0;
												continue;
											}
											this.field[element[0]][element[1]].newPower = 0;
											this.field[element[0]][element[1]].animation = 2;
											this.field[element[0]][element[1]].frameObjectIndex = 0;
											if (this.field[element[0]][element[1]].object == 2 && robotX == element[0]
													&& robotY == element[1]) {
												// Read when the animation ends, so the robot does
												// not teleport from a tele switched off this round.
												robotInDeactivatingTele = true;
											}
											continue;
										case 1:
										case 4:
											// Objects 1 and 4 under the robot keep their state.
											if (element[0] == robotX && element[1] == robotY) {
												continue;
											}
											if (this.field[element[0]][element[1]].power == 0) {
												this.field[element[0]][element[1]].power = 1;
												this.field[element[0]][element[1]].newPower = 1;
												this.field[element[0]][element[1]].animation = 1;
												this.field[element[0]][element[1]].frameObjectIndex = 0;
												continue;
											}
											this.field[element[0]][element[1]].newPower = 0;
											this.field[element[0]][element[1]].animation = 2;
											this.field[element[0]][element[1]].frameObjectIndex = 0;
											continue;
										case 6:
											this.field[element[0]][element[1]].animation = 3;
											this.field[element[0]][element[1]].frameObjectIndex = 0;
											continue;
										case 7:
											if (this.field[element[0]][element[1]].power == 0
													&& this.field[element[0]][element[1]].attribute > 0) {
												this.field[element[0]][element[1]].power = 1;
												this.field[element[0]][element[1]].newPower = 1;
												this.field[element[0]][element[1]].animation = 1;
												this.field[element[0]][element[1]].frameObjectIndex = 0;
												// The countdown loop below already decrements a
												// powered emp in this same round, so this increment
												// keeps the activation round from costing a count.
												this.field[element[0]][element[1]].attribute++;
											}
											continue;
										default:
											continue;
									}
								}
								break;
							case 1:
								// change height of related fields
								for (int[] element : this.field[toFieldX][toFieldY].relatedFields) {
									this.field[element[0]][element[1]].changeHeight = true;
									changeHeightForCamera = true;
									// Raising only bumps newHeight, while lowering drops height at
									// once and sets newHeight to match.
									if (this.field[element[0]][element[1]].moveUp) {
										this.field[element[0]][element[1]].newHeight++;
									} else {
										this.field[element[0]][element[1]].height--;
										this.field[element[0]][element[1]].newHeight = this.field[element[0]][element[1]].height;
										this.field[element[0]][element[1]].framePlatform = 3;
									}
									calculateLaserCourses();
								}
								break;
							default:
								break;
						}
					} else if (robotAni == 9) {
						this.field[toFieldX][toFieldY].attribute = 0;
						this.field[toFieldX][toFieldY].animation = 2;
						this.field[toFieldX][toFieldY].newPower = 0;
						this.field[toFieldX][toFieldY].frameObjectIndex = 0;
						this.field[toFieldX][toFieldY].frameObject = 0;
					}

					// energy costs (doubled near an active absorber)
					switch (robotAni) {
						case 1:
						case 2:
						case 3:
							robotEnergy -= 2;
							if (robotAffectedByAbsorber) {
								robotEnergy -= 2;
							}
							break;
						case 4:
						case 9:
							robotEnergy -= 6;
							if (robotAffectedByAbsorber) {
								robotEnergy -= 6;
							}
							break;
						case 5:
							robotEnergy -= 4;
							if (robotAffectedByAbsorber) {
								robotEnergy -= 4;
							}
							break;
						case 10:
							robotEnergy--;
							if (robotAffectedByAbsorber) {
								robotEnergy--;
							}
							break;
						default:
							break;
					}
					if (robotEnergy < 0) {
						robotEnergy = 0;
					}
					adjustEnergyPaint();

					// round based objects
					for (FieldGame[] row : this.field) {
						for (FieldGame f : row) {
							switch (f.object) {
								// Timed objects keep two counters in attribute: the tens are
								// rounds on and the units are rounds off, while exactly 10 means
								// untimed. With a level value of 32 the object is on at 32, 22 and
								// 12, then resets to 32 and turns off. It is off at 32 and 31,
								// then resets and turns on, giving three rounds on and two off.
								case 5:
								case 10:
									if (f.attribute != 10) {
										if (f.power == 1) {
											if (f.attribute >= 20) {
												f.attribute -= 10;
												break;
											}
											f.attribute = LevelData.field[f.indexX][f.indexY].attribute;
											f.power = 0;
											f.newPower = 0;
											f.frameObjectIndex = 0;
											f.frameObject = 0;
											break;
										}
										if (f.attribute % 10 > 1) {
											f.attribute--;
											break;
										}
										f.attribute = LevelData.field[f.indexX][f.indexY].attribute;
										f.power = 1;
										f.newPower = 1;
										f.animation = 1;
									}
									break;
								case 7:
									// emp countdown and explosion
									if (f.power == 1 && f.attribute > 0) {
										f.attribute--;
										if (f.attribute == 0) {
											f.newPower = 0;
											f.animation = 2;
											sounds[7].start();
											f.frameObject = 0;
											f.frameObjectIndex = 0;
											empExploded = true;
											empQuakeAniFrame = 0;
											// A robot within two fields of the emp loses 20 energy
											// unless it stands on a powered protection field.
											if (robotX >= f.indexX - 2 && robotX <= f.indexX + 2
													&& robotY >= f.indexY - 2 && robotY <= f.indexY + 2
													&& (this.field[robotX][robotY].object != 12
													|| this.field[robotX][robotY].newPower != 1)) {
												robotEnergy -= 20;
												if (robotEnergy < 0) {
													robotEnergy = 0;
												}
												adjustEnergyPaint();
											}
											for (int y = -2; y <= 2; y++) {
												for (int x = -2; x <= 2; x++) {
													// The 5x5 blast is clipped to the level and spares
													// other emps and object 1 under the robot. Objects
													// 10 and timed 5 only restart their frames.
													if (f.indexX + x >= 0 && f.indexX + x < levelSizeX
															&& f.indexY + y >= 0 && f.indexY + y < levelSizeY
															&& this.field[f.indexX + x][f.indexY + y].newPower == 1
															&& this.field[f.indexX + x][f.indexY + y].object != 7
															&& (this.field[f.indexX + x][f.indexY + y].object != 1
															|| robotX != f.indexX + x || robotY != f.indexY + y)) {
														this.field[f.indexX + x][f.indexY + y].frameObject = 0;
														this.field[f.indexX + x][f.indexY + y].frameObjectIndex = 0;
														if (this.field[f.indexX + x][f.indexY + y].object != 10
																&& (this.field[f.indexX + x][f.indexY + y].object != 5
																|| this.field[f.indexX + x][f.indexY + y].attribute
																== 10)) {
															this.field[f.indexX + x][f.indexY + y].animation = 2;
															this.field[f.indexX + x][f.indexY + y].newPower = 0;
														}
													}
												}
											}
										}
									}
									break;
								default:
									break;
							}
						}
					}
					calculateLaserCourses();
				}
			} else if (!robotExploded && !robotShutdown) {
				// robot animation finished
				switch (robotAni) {
					case 1:
					case 4:
					case 5:
					case 9:
						aniMoveOffsetX = 0;
						aniMoveOffsetY = 0;
						aniShadowOffsetY = 0;
						toFieldDeltaHeight = 0;
						break;
					case 2:
					case 3:
						robotDirection = toRobotDirection;
						break;
					case 7:
						robotExploded = true;
						// Explosion and shutdown return before the reset below, so robotAni stays
						// 7 or 8 and later updates skip the robot block entirely.
						calculateLaserCourses();
						return;
					case 8:
						robotShutdown = true;
						return;
					default:
						break;
				}
				aniRobotCurrentFrameIndex = 0;
				robotFrame = 0;
				calculateLaserCourses();
				adjustCommandButtons();
				if (this.field[robotX][robotY].object == 10 && this.field[robotX][robotY].newPower == 1 && (robotAni
						!= 10 || this.field[robotX][robotY].attribute == LevelData.field[robotX][robotY].attribute)) {
					sounds[11].start();
				}
				// Checking robotAni 6 means arriving by teleport on a tele does not teleport
				// again. The tele needs at least one related field as its target.
				if (this.field[robotX][robotY].object == 2 && this.field[robotX][robotY].newPower == 1 && robotAni != 6
						&& !robotInDeactivatingTele && this.field[robotX][robotY].relatedFields.size() != 0) {
					robotTele(this.field[robotX][robotY].relatedFields.get(0)[0],
							this.field[robotX][robotY].relatedFields.get(0)[1]);
				} else {
					robotAni = 0;
					robotInDeactivatingTele = false;
				}

				// fail block and laser hits (not on a powered protection field)
				if (this.field[robotX][robotY].object != 12 || this.field[robotX][robotY].newPower != 1) {
					if (this.field[robotX][robotY].object == 8 && this.field[robotX][robotY].newPower == 1) {
						robotAni = 7;
						sounds[2].start();
						this.field[robotX][robotY].direction = 2;
						return;
					}
					// A layer-1 laser at the robot's height or one above destroys it unless its
					// offset equals its width. Teleporting is exempt.
					for (int h = 0; h < 3; h++) {
						for (int d = 0; d < 4; d++) {
							if (this.field[robotX][robotY].laserDir[1][h][d] && (h
									== this.field[robotX][robotY].newHeight
									|| h == this.field[robotX][robotY].newHeight + 1) && robotAni != 6
									&& this.field[robotX][robotY].laserOffset[1][h][d]
									!= this.field[robotX][robotY].laserWidth[1][h][d]) {
								robotAni = 7;
								sounds[2].start();
								return;
							}
						}
					}
				}

				// goal reached
				if (robotX == goalX && robotY == goalY) {
					sounds[4].start();
					robotInGoal = true;
					buttonWin.enabled = true;
					winAni = screenW;
					buttonSettings.bmp = bmpButtonRestartSmall;
					touchEnabled = false;
					// For server levels a stored 1 becomes 3 and a 2 becomes 4. Campaign progress
					// advances only from the furthest level reached and stops at 23.
					if (levelFromServer) {
						if (prefs.getInt(levelName, 0) == 1) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(levelName, 3);
							editor.commit();
						} else if (prefs.getInt(levelName, 0) == 2) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(levelName, 4);
							editor.commit();
						}
					} else if (lastScreenID == 1 && LevelData.verified == 0) {
						LevelData.verified = 1;
						LevelData.changeAsterisk = "*";
					} else if (lastScreenID == 2 && LevelData.verified == 0) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(levelName, 1);
						editor.commit();
					} else if (lastScreenID == 4 && prefs.getInt("%progress", 0) == campaignLevelID
							&& campaignLevelID < 23) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("%progress", campaignLevelID + 1);
						editor.commit();
					}
				}

				// active absorber in range
				robotAffectedByAbsorber = false;
				if (this.field[robotX][robotY].object != 12 || this.field[robotX][robotY].newPower != 1) {
					for (int y = -2; y <= 2; y++) {
						for (int x = -2; x <= 2; x++) {
							if (robotX + x >= 0 && robotX + x < levelSizeX && robotY + y >= 0 && robotY + y < levelSizeY
									&& this.field[robotX + x][robotY + y].object == 9
									&& this.field[robotX + x][robotY + y].power == 1) {
								robotAffectedByAbsorber = true;
							}
						}
					}
				}

				// moveway or shutdown without energy
				if (this.field[robotX][robotY].object == 3 && this.field[robotX][robotY].newPower == 1
						&& this.field[robotX][robotY].attribute > 0) {
					this.field[robotX][robotY].animation = 3;
					sounds[5].start();
					this.field[robotX][robotY].attribute--;
					buttonsEnabled = false;
				} else if (robotEnergy == 0 && robotAni != 6) {
					robotAni = 8;
					sounds[1].start();
					return;
				}
			}
		}
		if (buttonCamera.activated && changeHeightForCamera) {
			centerCamera();
			// Keeps recentering while heights change, until the robot's own field stops changing.
			if (!this.field[robotX][robotY].changeHeight) {
				changeHeightForCamera = false;
			}
		}
	}
}
