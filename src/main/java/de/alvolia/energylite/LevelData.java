/*
 * Static holder for the level being edited: its name, file, goal, size, FieldEditor grid, linked
 * objects and robot start settings. No field has an initializer, so references start null and
 * numbers 0.
 */
package de.alvolia.energylite;

import java.util.ArrayList;

final class LevelData
{
  // Level Editor
	public static String    levelName;
	public static String    fileName;
	public static String    changeAsterisk;
	public static int       goalX;
	public static int       goalY;
	public static int       levelSizeX;
	public static int       levelSizeY;
	public static FieldEditor[][] field;
	public static ArrayList<int[]> linkedObjects;
	// RobotConfig
	public static int       robotX;
	public static int       robotY;
	public static int       robotDirection;
	public static int       robotEnergy;
	public static int       verified;
}
