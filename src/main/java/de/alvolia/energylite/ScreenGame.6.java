package de.alvolia.energylite;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Game screen holding the level grid and the laser sources. Beam state is kept per field as
 * [component][height][direction].
 */
public final class ScreenGame extends Screen {

    /**
     * Indexed field[x][y]. The first index must cover levelSizeX and the second levelSizeY, since
     * the tracer indexes up to those bounds.
     */
    public FieldGame[][] field;
    /**
     * Each entry holds its source field's x at [0] and y at [1]; the beam's direction and height
     * are read from that field.
     */
    public ArrayList<int[]> lasers;
    public int levelSizeX, levelSizeY;
    public int robotX, robotY;
    public boolean robotExploded;

    /**
     * Traces every source for component curComp (0 or 1, used as the first array index), recording
     * per field, height and direction whether a beam passes and the offset and width to draw.
     */
    public void calculateLaserCourses(int curComp) {

        // Only the arrays of the component being traced are cleared. Each height holds four
        // direction slots, indices 0 to 3, matching the direction codes below.
        for (FieldGame[] fieldGames : field) {
            for (FieldGame fieldGame : fieldGames) {
                for (boolean[] boolArray : fieldGame.laserDir[curComp]) {
                    boolArray[0] = false;
                    boolArray[1] = false;
                    boolArray[2] = false;
                    boolArray[3] = false;
                }
                for (int[] intArray : fieldGame.laserOffset[curComp]) {
                    intArray[0] = 0;
                    intArray[1] = 0;
                    intArray[2] = 0;
                    intArray[3] = 0;
                }
                for (int[] intArray : fieldGame.laserWidth[curComp]) {
                    intArray[0] = 0;
                    intArray[1] = 0;
                    intArray[2] = 0;
                    intArray[3] = 0;
                }
                // Only the component-1 pass clears the attribute of object-2 fields. The marks set
                // during teleporting are therefore rebuilt each time component 1 is traced, and
                // they survive the component-0 pass.
                if (fieldGame.object == 2 && curComp == 1) {
                    fieldGame.attribute = 0;
                }
                // Every field starts out visible. Each beam then overwrites visibility on the
                // fields it touches, so where beams overlap, the last one traced wins.
                fieldGame.laserVisible = true;
            }
        }

        int[] laser;
        int curFieldX, curFieldY, curDir, curHeight;

        int laserDirX, laserDirY;
        boolean laserVisible, key;

        // This list is local, so it starts empty on every call and covers all sources of the call,
        // not just one beam.
        ArrayList<int[]> passedTeles = new ArrayList<>();
        int[] tele;
        int exitX, exitY;

        outer:
        for (int[] lasere : lasers) {
            laser = lasere;

            curFieldX = laser[0];
            curFieldY = laser[1];
            curDir = field[curFieldX][curFieldY].direction;
            curHeight = field[curFieldX][curFieldY].newHeight;

            // Source filter. An unpowered source fires only if attribute % 10 is 1, and only for
            // component 0. A powered source is skipped for component 0 when attribute is 11 to 19.
            // Examples: attribute 21 with power 0 fires for component 0 only; attribute 12 with
            // power 1 fires for component 1 only.
            if (field[curFieldX][curFieldY].newPower == 0 && (field[curFieldX][curFieldY].attribute % 10 != 1)) {
                continue;
            } else if (curComp == 1 && field[curFieldX][curFieldY].newPower == 0) {
                continue;
            } else if (curComp == 0 && field[curFieldX][curFieldY].newPower == 1 && (field[curFieldX][curFieldY].attribute / 10 == 1) && (field[curFieldX][curFieldY].attribute != 10)) {
                continue;
            }

            field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
            // A source on a field with changeHeight set draws invisibly. That flag is carried
            // along the whole path, through mirrors and teleporters.
            field[curFieldX][curFieldY].laserVisible = !field[curFieldX][curFieldY].changeHeight;
            laserVisible = field[curFieldX][curFieldY].laserVisible;

            // Source segment for u = 48: directions 1 and 2 start at offset 12, directions 0 and 3
            // at offset 6, both with width 24.
            if (curDir == 1 || curDir == 2) {
                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u / 4;
                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
            } else {
                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u / 8;
                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
            }

            // Follow the beam field by field until it is stopped or leaves the level
            inner:
            while (true) {

                // Direction codes: 0 moves +y, 1 moves -x, 2 moves -y, 3 moves +x, and any other
                // value moves like 3. So 0 and 2 are opposites, as are 1 and 3.
                switch (curDir) {
                    case 0:
                        laserDirX = 0;
                        laserDirY = 1;
                        break;
                    case 1:
                        laserDirX = -1;
                        laserDirY = 0;
                        break;
                    case 2:
                        laserDirX = 0;
                        laserDirY = -1;
                        break;
                    default:
                        laserDirX = 1;
                        laserDirY = 0;
                        break;
                }

                curFieldX = curFieldX + laserDirX;
                curFieldY = curFieldY + laserDirY;

                // Leaving the grid: only component 1 stretches the last in-grid segment to width u
                // * 10 (480 for u = 48); a component-0 beam just ends. If the source is on the
                // edge, that last field is the source itself.
                if (curFieldX < 0 || curFieldX >= levelSizeX || curFieldY < 0 || curFieldY >= levelSizeY) {
                    if (curComp == 1) {
                        field[curFieldX - laserDirX][curFieldY - laserDirY].laserWidth[curComp][curHeight][curDir] = u * 10;
                    }
                    break;
                }
                // The next field is marked before any blocker test, so a beam stopped here still
                // leaves a stub. Blockers that set this flag back to false leave no mark at all.
                field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                field[curFieldX][curFieldY].laserVisible = laserVisible;

                // Height 3 is tested before the climb checks, so a height-3 field is always
                // crossed, even when it sits one or two levels above the beam (for example, a beam
                // at height 2 is not stopped by it).
                if (field[curFieldX][curFieldY].newHeight == 3) {
                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                    continue;
                }

                // Climbs are judged against the height fixed at the source or at the last
                // teleporter exit. A field one level up stops the beam with an empty 0/0 segment.
                if (field[curFieldX][curFieldY].newHeight == curHeight + 1) {
                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                    break inner;
                }

                if (field[curFieldX][curFieldY].newHeight == curHeight + 2) {
                    // Two levels up, beams of component 0, or beams travelling in direction 0 or
                    // 3, stop with an empty segment. Component-1 beams travelling in direction 1
                    // or 2 stop with a negative width (-8 for u = 48).
                    if ((curDir == 0 || curDir == 3) || curComp == 0) {
                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                        break inner;
                    } else {
                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 6;
                        break inner;
                    }
                }

                // Fields lower than the beam are crossed in full by most object types. Object
                // types without a case here let the beam continue without writing this field's
                // offset or width.
                switch (field[curFieldX][curFieldY].object) {
                    case 0:
                    case 3:
                    case 7:
                    case 8:
                    case 10:
                    case 13:
                        // These object types never block the beam: the segment spans the whole
                        // field, -24 to 24 for u = 48.
                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        break;
                    case 1:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // Unpowered object 1 stops beams from all four directions; its
                            // direction only changes which sides get a stub, and how long. Powered
                            // with direction 0, it passes directions 1 and 3 and erases 0 and 2;
                            // every other combination does the reverse.
                            if (field[curFieldX][curFieldY].direction == 0 && field[curFieldX][curFieldY].newPower == 0) {
                                switch (curDir) {
                                    case 1:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        // The multiplication comes first: for u = 48 this is -144
                                        // / 8 = -18. Integer division truncates toward zero, so u
                                        // * -4 / 9 gives -21.
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -3 / 8;
                                        break inner;
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                }
                            } else if (field[curFieldX][curFieldY].direction == 1 && field[curFieldX][curFieldY].newPower == 0) {
                                switch (curDir) {
                                    case 0:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -3 / 8;
                                        break inner;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                                        break inner;
                                }
                            } else if (field[curFieldX][curFieldY].direction == 0 && field[curFieldX][curFieldY].newPower == 1) {
                                switch (curDir) {
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                }
                            } else {
                                switch (curDir) {
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                }
                            }
                        }
                        break;
                    case 6:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // Object 6 turns the beam 90 degrees, and tracing continues from this
                            // field. The incoming part is stored under revDir, the opposite of the
                            // travel direction; the outgoing part is stored under the new curDir.
                            // With direction 0: 0 becomes 1, 3 becomes 2, 1 becomes 0, 2 becomes
                            // 3. With any other direction: 0 becomes 3, 1 becomes 2, 2 becomes 1,
                            // 3 becomes 0.
                            int revDir;
                            if (field[curFieldX][curFieldY].direction == 0) {
                                if (curDir != 1 && curDir != 2) {
                                    if (curDir == 0) {
                                        revDir = 2;
                                    } else {
                                        revDir = 1;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    // Both halves use offset 3u/8 here (18 for u = 48). The other
                                    // direction pair uses 0, and the other setting uses u/16 (3).
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = u * 3 / 8;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 2;

                                    switch (curDir) {
                                        case 0:
                                            curDir = 1;
                                            break;
                                        case 3:
                                            curDir = 2;
                                            break;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u * 3 / 8;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                } else {
                                    if (curDir == 1) {
                                        revDir = 3;
                                    } else {
                                        revDir = 0;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = 0;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 2;

                                    switch (curDir) {
                                        case 1:
                                            curDir = 0;
                                            break;
                                        case 2:
                                            curDir = 3;
                                            break;
                                    }
                                    field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                    field[curFieldX][curFieldY].laserVisible = laserVisible;
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                }
                            } else {
                                switch (curDir) {
                                    case 0:
                                        revDir = 2;
                                        break;
                                    case 1:
                                        revDir = 3;
                                        break;
                                    case 2:
                                        revDir = 0;
                                        break;
                                    default:
                                        revDir = 1;
                                        break;
                                }
                                field[curFieldX][curFieldY].laserDir[curComp][curHeight][revDir] = true;
                                field[curFieldX][curFieldY].laserVisible = laserVisible;
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][revDir] = u / 16;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][revDir] = u / 2;

                                switch (curDir) {
                                    case 0:
                                        curDir = 3;
                                        break;
                                    case 1:
                                        curDir = 2;
                                        break;
                                    case 2:
                                        curDir = 1;
                                        break;
                                    case 3:
                                        curDir = 0;
                                        break;
                                }
                                field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                field[curFieldX][curFieldY].laserVisible = laserVisible;
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = u / 16;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                            }
                        }
                        break;
                    case 4:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // With direction 0, object 4 passes directions 1 and 3 and erases 0
                            // and 2; any other direction does the reverse.
                            if (field[curFieldX][curFieldY].direction == 0) {
                                switch (curDir) {
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                }
                            } else {
                                switch (curDir) {
                                    case 0:
                                    case 2:
                                        field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                        field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                        break;
                                    case 1:
                                    case 3:
                                        field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = false;
                                        break inner;
                                }
                            }
                        }
                        break;
                    case 5:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // Object 5 ends the beam, and its segment is stored under the
                            // direction opposite to travel. The curDir entry marked above keeps
                            // its earlier offset and width. For u = 48 the width is 12 for
                            // directions 0 and 3, and 8 for directions 1 and 2.
                            int tempDir;
                            switch (curDir) {
                                case 0:
                                    tempDir = 2;
                                    break;
                                case 1:
                                    tempDir = 3;
                                    break;
                                case 2:
                                    tempDir = 0;
                                    break;
                                default:
                                    tempDir = 1;
                                    break;
                            }
                            field[curFieldX][curFieldY].laserDir[curComp][curHeight][tempDir] = true;
                            field[curFieldX][curFieldY].laserVisible = laserVisible;
                            if (curDir == 0 || curDir == 3) {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][tempDir] = u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][tempDir] = u / 4;
                            } else {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][tempDir] = u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][tempDir] = u / 6;
                            }
                            break inner;
                        }
                        break;
                    case 9:
                        if (field[curFieldX][curFieldY].newHeight < curHeight) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // Reaching here means object 9 is at the beam's own height, and it
                            // stops the beam. For u = 48 the widths are -6 (power 0) or -21
                            // (powered) for directions 0 and 3, and -5 or -8 for directions 1 and
                            // 2.
                            if (curDir == 0 || curDir == 3) {
                                if (field[curFieldX][curFieldY].newPower == 0) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 8;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -4 / 9;
                                }
                            } else {
                                if (field[curFieldX][curFieldY].newPower == 0) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 9;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 6;
                                }
                            }
                            break inner;
                        }
                        break;
                    case 2:
                        // A teleporter lets the beam straight through when it is lower, unpowered
                        // or has no linked field. Only the first entry of relatedFields is used as
                        // the exit.
                        if (field[curFieldX][curFieldY].newHeight < curHeight || field[curFieldX][curFieldY].newPower == 0 || field[curFieldX][curFieldY].relatedFields.size() == 0) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            // This direction's offset and width have not been written yet in this
                            // step, so they still hold the reset 0/0 or whatever an earlier beam
                            // or exit left. Offset 0 with width u/2 is exactly what an exit
                            // writes, so a teleporter that already served as an exit in this
                            // direction is crossed in full. Otherwise the beam ends at offset -u/2
                            // with width 0.
                            if (field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] == u / 2 && field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] == 0) {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                            } else {
                                field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = 0;
                            }
                            // Component 1 marks both the entrance and the exit with attribute 1.
                            if (curComp == 1) {
                                field[curFieldX][curFieldY].attribute = 1;
                            }
                            exitX = field[curFieldX][curFieldY].relatedFields.get(0)[0];
                            exitY = field[curFieldX][curFieldY].relatedFields.get(0)[1];
                            // A beam leaves each teleporter exit only once per direction and component
                            key = true;
                            for (int[] ints : passedTeles) {
                                tele = ints;
                                if (tele[0] == exitX && tele[1] == exitY && tele[2] == curDir && tele[3] == curComp) {
                                    key = false;
                                    break;
                                }
                            }
                            if (key) {
                                curFieldX = exitX;
                                curFieldY = exitY;
                                // After the jump the beam takes the exit's height, so later climb
                                // tests compare against the exit, not the source.
                                curHeight = field[curFieldX][curFieldY].newHeight;
                                passedTeles.add(new int[]{curFieldX, curFieldY, curDir, curComp});
                                if (curComp == 1) {
                                    field[curFieldX][curFieldY].attribute = 1;
                                }
                                // If the exit already carries a drawn beam in this direction
                                // (offset differs from width, so it is neither untouched nor a 0/0
                                // stub), that beam stays a full crossing. Otherwise the beam
                                // starts here with offset 0 and width u/2, the pair the entrance
                                // check looks for.
                                if (field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] && field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] != field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir]) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = 0;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                                }
                                field[curFieldX][curFieldY].laserDir[curComp][curHeight][curDir] = true;
                                field[curFieldX][curFieldY].laserVisible = laserVisible;
                            } else {
                                // A repeated exit drops this beam and moves on to the next source.
                                // A beam that reaches an exit it already left, in the same
                                // direction, would have the same height and direction again and so
                                // would loop forever. passedTeles is shared by every source in
                                // this call, so a later beam reaching an exit that an earlier beam
                                // already used in that direction is dropped too.
                                continue outer;
                            }
                        }
                        break;
                    case 11:
                        // Object 11 two levels below the beam is crossed in full. At equal height
                        // it stops the beam with width -9 (directions 0 and 3) or -6 (1 and 2) for
                        // u = 48; one level below, with -6 or -4. Any other height difference lets
                        // the beam continue without writing offset or width.
                        if (field[curFieldX][curFieldY].newHeight == curHeight - 2) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        } else {
                            if (field[curFieldX][curFieldY].newHeight == curHeight) {
                                if (curDir == 0 || curDir == 3) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 5;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 8;
                                }
                                break inner;
                            } else if (field[curFieldX][curFieldY].newHeight == curHeight - 1) {
                                if (curDir == 0 || curDir == 3) {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 8;
                                } else {
                                    field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                                    field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 12;
                                }
                                break inner;
                            }
                        }
                        break;
                    case 12:
                        // Object 12 stops the beam only while it is powered and robotX/robotY is
                        // on it, at the beam's height or one level below (width -24 or -19 for u =
                        // 48). It is crossed in full two levels down, or when it is not above the
                        // beam and the robot is elsewhere, robotExploded is set, or power is 0.
                        if (field[curFieldX][curFieldY].newHeight == curHeight && field[curFieldX][curFieldY].newPower == 1 && (robotX == curFieldX && robotY == curFieldY)) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = -u / 2;
                            break inner;
                        } else if (field[curFieldX][curFieldY].newHeight == curHeight - 1 && field[curFieldX][curFieldY].newPower == 1 && (robotX == curFieldX && robotY == curFieldY)) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u * -2 / 5;
                            break inner;
                        } else if ((field[curFieldX][curFieldY].newHeight == curHeight - 2) || (field[curFieldX][curFieldY].newHeight <= curHeight && ((robotX != curFieldX || robotY != curFieldY) || robotExploded || (field[curFieldX][curFieldY].newPower == 0)))) {
                            field[curFieldX][curFieldY].laserOffset[curComp][curHeight][curDir] = -u / 2;
                            field[curFieldX][curFieldY].laserWidth[curComp][curHeight][curDir] = u / 2;
                        }

                        break;
                }
            }
        }
        // Component 1 is always traced first and component 0 second, so calling with 1 refreshes
        // both while calling with 0 leaves the component-1 arrays alone. The component-0 pass
        // resets laserVisible on every field, which overwrites the visibility written during the
        // component-1 pass.
        if (curComp == 1) {
            calculateLaserCourses(0);
        }
    }
}
