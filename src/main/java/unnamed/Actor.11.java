package unnamed;

// Part of the Actor class: choosing and running scripted actions, animation
// frames and movement. The other members it uses are declared in the other
// parts of the class.
public class Actor {
    public static final int[][] frameTable;
    public static final byte[] actionCodes = {1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1};
    public static final byte[] animationTable = {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14, 1, 1, 3, -1};
    private String label;
    private ScoreService anims;
    public int[] itemY;
    public int[] itemFlags;
    public static int cameraX;
    public static int pageCount;
    public static int screenHeight;
    public static int sharedValue;
    public static int cellWidth;
    public static Actor[][] cellGrid;
    public static byte[] headIndex;
    public static byte[][] nextIndex;
    public static byte[][] byteTableE;
    public static int currentIndex;
    public static int frameCount;
    public static int angle;
    public static Actor player;
    public static int cellX;
    public static int[] colorTable;
    private int[] valueTable;
    private ScoreService animSet;
    private int fadeLevel;
    private int cacheIndex;
    public int drawX;
    public int boundsY;
    public int attackOffset;
    public int boundsIndex;
    public int bestX;
    public int bestY;
    public long hideStart;
    public long spawnTick;
    public int capacity;
    public int direction2;
    public byte kind2;
    public byte byteE;
    public int attackPhase;
    public int animIndex2;
    public short baseX;
    public boolean animated;
    public short mapX;
    public boolean canRetreat;
    public short angle2;
    public short attackPower;
    public short offsetX2;
    public int screenX2;
    public short flags;
    public int screenBaseY;
    public int phase;
    public int maxHp;
    public int animType;
    public int linkIndex;
    public int action;
    public int x;
    public int y;
    public int counter2;
    public int defaultCapacity;
    public int angleOffset;
    public int fixedCharWidth;
    public boolean autoRepeat;
    public int missionPhase;
    public int lastFrame;
    public int advance;
    public int bonusCount;
    public int faceKind;
    public int lastState;
    public int mode;
    public long lastIdleTime;
    public int moveRange;
    public int basePos;
    public long startTime;
    public int anchorY2;
    public int animLength;
    public int endX;
    public int cursor;
    public int bonusCount2;
    public int actionOffset;
    public int maxOffset;
    public int stateBits;
    public int lastOwner;
    public int retreatTarget;
    public int lastState2;

    /**
     * Scans three rows of the cell grid, rows 3 to 5 when missionPhase is 1 and rows 0 to 2
     * otherwise, and keeps the row whose linked target scores highest. A row scores 1 if it has a
     * target and 2 if it is also basePos, so with a tie the earlier row wins because only a
     * strictly higher score replaces the best.
     */
    public int chooseAction() {
        int i = -1;
        int i2 = -1;
        int i4 = 0;
        int i5;
        int i6;
        if (missionPhase == 1) {
            i5 = 3;
            i6 = 3;
        } else {
            i5 = 0;
            i6 = 0;
        }
        while (i5 < i6 + 3) {
            int i7 = 0;
            int findLinkedTarget = findLinkedTarget(i5);
            if (findLinkedTarget != -1) {
                i7 = 0 + 1;
                if (basePos == i5) {
                    i7++;
                }
            }
            if (i7 > i4) {
                i = i5;
                i4 = i7;
            } else {
                // When this row does not beat the best so far, the column remembered from the best
                // row is carried forward, so bestX always pairs with bestY.
                findLinkedTarget = i2;
            }
            i2 = findLinkedTarget;
            i5++;
        }
        // Both stay -1 when no row in the scanned range has a target.
        bestX = i2;
        bestY = i;
        byte b;
        if (bestX != -1) {
            int i9 = -1;
            b = cellGrid[bestY][bestX].kind2;
            int i7 = -1;
            // Kinds 30, 34 and 38 get fixed bound values passed to setTarget; every other kind
            // passes -1 for both.
            if (b != 30) {
                if (b != 34) {
                    if (b == 38) {
                        i7 = 192;
                        i9 = 192;
                    }
                } else {
                    i9 = 100;
                    i7 = 160;
                }
            } else {
                i7 = 180;
                i9 = 160;
            }
            if (setTarget(b, i, i9, i7)) {
                x = bestX;
                y = bestY;
            } else {
                b = 0;
            }
        } else {
            b = 0;
        }
        if (b != 0) {
            return nextAnimState(b);
        }
        return -1;
    }

    /**
     * Steps the current animation sequence by one frame once its timer at hideStart has passed,
     * and returns true when the sequence ended and control moved back to the fallback index in
     * bonusCount or the last frame is being held. A negative animIndex2 means nothing is playing
     * and nothing changes.
     */
    public boolean advanceFrame() {
        if (animIndex2 >= 0) {
            long now = GameScreen.now();
            if (now >= hideStart) {
                ScoreService seq = animSet.getState(animIndex2);
                // The next step is scheduled relative to now, not to the old deadline, so a late
                // call does not make frames catch up.
                hideStart = seq.total + now;
                int loopMode = seq.count;
                int length = seq.frameIndices.length;
                boundsIndex++;
                advance++;
                // The sequence ends either by running past its last frame or by reaching the frame
                // limit in fixedCharWidth, where -1 means no limit.
                boolean z = boundsIndex >= length;
                boolean z2 = fixedCharWidth != -1 && advance >= fixedCharWidth;
                if (z || z2) {
                    if (linkIndex == -1) {
                        // A frame limit always ends the sequence, whatever loop mode it has. Mode
                        // 1 restarts from frame 0, and mode 2 steps back so the last frame is
                        // held.
                        if (loopMode == 0 || z2) {
                            animIndex2 = bonusCount;
                            boundsIndex = 0;
                            advance = 0;
                            fixedCharWidth = -1;
                            return true;
                        } else if (loopMode == 1) {
                            boundsIndex = 0;
                            return false;
                        } else if (loopMode == 2) {
                            boundsIndex--;
                            return true;
                        }
                    } else {
                        animIndex2 = linkIndex;
                        boundsIndex = 0;
                        // advance starts at 1 here rather than 0, so the first frame of the linked
                        // sequence counts toward its limit.
                        advance = 1;
                        fixedCharWidth = bestX;
                        linkIndex = -1;
                        bestX = -1;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves angleOffset toward endX at a speed taken from animIndex2 and scaled by the tick delta.
     * It returns 0 while still moving, 1 when there is no speed or the path is done with no
     * follow-up state, and 2 when the path is done and the actor can retreat.
     */
    public int updateMovement() {
        // 1966 >> 8 is about 7.68, so a speed index of 10 gives 19660 >> 8 = 76 units per tick
        // before the delta is applied. An index of 0 gives 0 and returns 1 at once.
        int i2 = 1966 * animIndex2 >> 8;
        mode = 0;
        if (i2 > 0) {
            i2 *= (int) PawGame.tickDelta;
            int i3 = 0;
            int i4 = 0;
            if (direction2 < 0) {
                angleOffset -= i2;
                if (angleOffset <= maxOffset) {
                    i3 = 1;
                }
                // Going past endX wraps back by moveRange and is then clamped to endX. Each wrap
                // counts as one finished segment in animLength.
                if (angleOffset < endX) {
                    angleOffset += moveRange;
                    if (angleOffset < endX) {
                        angleOffset = endX;
                    }
                    i4 = 1;
                }
            } else {
                angleOffset += i2;
                if (angleOffset >= maxOffset) {
                    i3 = 1;
                }
                if (angleOffset > endX) {
                    angleOffset -= moveRange;
                    if (angleOffset > endX) {
                        angleOffset = endX;
                    }
                    i4 = 1;
                }
            }
            // Passing maxOffset clears the animated flag only once per segment, and the sound
            // plays only on screen 9 with autoRepeat set.
            if (animated && i3 != 0) {
                if (autoRepeat && PawGame.screenId == 9) {
                    playSound(retreatTarget);
                }
                animated = false;
            }
            if (i4 != 0) {
                animLength--;
                if (animLength > 0) {
                    // animated is set again for the next segment only when maxOffset is positive,
                    // so a non-positive maxOffset never triggers the crossing sound.
                    if (maxOffset > 0) {
                        animated = true;
                    }
                } else {
                    // After the last segment the next path segment for this action is read. If it
                    // cannot be read, the method returns 2 when canRetreat is set and 0 otherwise.
                    if (readSegment(action)) {
                        if (lastState2 != -1) {
                            pickMove(lastState2);
                            return 0;
                        }
                        return 1;
                    }
                    if (canRetreat) {
                        return 2;
                    }
                }
            }
            return 0;
        }
        return 1;
    }

    /**
     * Commands 2 and 3 use move i3 with anchor i2 and version 3. For move 17 they also set
     * capacity from defaultCapacity: 240 above 128, otherwise 32. Command 32 uses i3 without
     * touching capacity. Any other command falls back to move 15 with anchor 1 and version 0.
     */
    public int issueCommand(int i, int i2, int i3) {
        switch (i) {
            case 2:
            case 3:
                if (i3 == 17) {
                    if (defaultCapacity > 128) {
                        capacity = 240;
                        break;
                    }
                    capacity = 32;
                    break;
                }
                break;
            case 32:
                break;
            default:
                pickMove(15);
                setAnchor(i, 1);
                setVersion(0);
                return i;
        }
        pickMove(i3);
        setAnchor(i, i2);
        setVersion(3);
        return i;
    }

    /**
     * Runs one step of the script at row cacheIndex of frameTable. Entries 0 and 1 hold the
     * argument and flags, so a script starts at fadeLevel 2. It returns the next state, and 3
     * means wait. While spawnTick lies in the future it only waits.
     */
    public int runScript() {
        int i3 = 3;
        if (spawnTick != -1 && spawnTick > GameScreen.now()) {
            bonusCount2 = 90;
        } else {
            // Running off the end of the script resets the draw target to the base position,
            // clears the script with cacheIndex -1, and returns state 4.
            if (fadeLevel >= frameTable[cacheIndex].length) {
                drawX = screenX2;
                boundsY = screenBaseY;
                attackOffset = -1;
                animType = 10;
                bonusCount2 = 3;
                cacheIndex = -1;
                return 4;
            }
            // A negative cacheIndex means no script, and the method then returns 3.
            if (cacheIndex >= 0) {
                // Entry 0 of a script is its argument, entry 1 its interrupt flags.
                int i4;
                int i5 = frameTable[cacheIndex][1];
                // Interrupt flag bits are checked in order and only while missionPhase is 0. Bit 1
                // jumps to state 6, bit 2 to state 7 and bit 4 to state 19. An interrupt leaves
                // fadeLevel where it is, so the same step runs again later.
                if (i5 != 0) {
                    if ((i5 & 1) != 0 && missionPhase == 0 && findEntry(27, 0).isLocked()) {
                        i4 = 6;
                    } else if ((i5 & 2) != 0 && missionPhase == 0 && findEntry(28, 0).isLocked()) {
                        i4 = 7;
                    } else if ((i5 & 4) != 0 && missionPhase == 0 && findLinkedTarget(2) != -1) {
                        i4 = 19;
                    } else {
                        i4 = -1;
                    }
                } else {
                    i4 = -1;
                }
                if (i4 != -1) {
                    return setState(i4);
                }
                int i2 = frameTable[cacheIndex][fadeLevel];
                // Non-positive steps are script commands, positive ones name a move.
                if (i2 <= 0) {
                    int i6 = frameTable[cacheIndex][0];
                    bonusCount2 = 90;
                    i3 = 3;
                    // Command codes are checked one after another in separate if statements rather
                    // than in a switch. This matters for -23, which can rewrite i2 to -13 so that
                    // the -13 block further down also runs in the same step.
                    if (i2 == -4) {
                        setBounds(0, 140, 160, 85);
                        animType = 10;
                        i3 = 4;
                    }
                    if (i2 == -3) {
                        setBounds(0, 90, 100, 199);
                        animType = 10;
                        i3 = 4;
                    }
                    if (i2 == -5) {
                        setBounds(2, 160, 145, 96);
                        i3 = 4;
                        animType = 10;
                    }
                    if (i2 == -1) {
                        i3 = 4;
                        setTarget(i6, -1, -1, -1);
                        animType = 10;
                    }
                    if (i2 == -29) {
                        setBounds(5, 200, 256, 96);
                        animType = 11;
                        i3 = 4;
                    }
                    if (i2 == -30) {
                        i3 = 4;
                        setBounds(3, 64, 160, 110);
                        animType = 11;
                    }
                    if (i2 == -16) {
                        drawX = screenX2;
                        boundsY = screenBaseY;
                        attackOffset = 14;
                        boundsIndex = lastFrame;
                        animType = 42;
                        bonusCount2 = 3;
                        i3 = 4;
                    }
                    if (i2 == -6) {
                        drawX = screenX2;
                        boundsY = screenBaseY;
                        attackOffset = 21;
                        boundsIndex = lastFrame;
                        animType = 11;
                        i3 = 4;
                        bonusCount2 = 3;
                    }
                    if (i2 == -10) {
                        i3 = 4;
                        drawX = 160;
                        boundsY = screenBaseY;
                        attackOffset = 0;
                        boundsIndex = lastFrame;
                        animType = 11;
                    }
                    // -7 finishes the mission only when basePos matches lastFrame. Otherwise it
                    // drops the script and returns the default wait of 3.
                    if (i2 == -7) {
                        if (basePos == lastFrame) {
                            setChainId(-1);
                            pickMove(17);
                            setVersion(103);
                            capacity = 248;
                            PawGame.session.applyFlags(counter2);
                        } else {
                            cacheIndex = -1;
                            anchorY2 = 1;
                            bonusCount2 = 0;
                        }
                    }
                    if (i2 == -14) {
                        drawX = screenX2 - 10;
                        boundsY = screenBaseY + 20;
                        attackOffset = -1;
                        boundsIndex = lastFrame;
                        animType = 10;
                        i3 = 4;
                    }
                    if (i2 == -15) {
                        drawX = screenX2;
                        boundsY = screenBaseY;
                        attackOffset = -1;
                        i3 = 4;
                        boundsIndex = lastFrame;
                        animType = 11;
                    }
                    if (i2 == -11) {
                        PawGame.session.clearText();
                        int firstValueFor = firstValueFor(36);
                        if (firstValueFor != -1) {
                            GameScreen.setState(5, firstValueFor, 3);
                        }
                    }
                    // -9 takes the move stored in the session when there is one. Only when it has
                    // to ask for a new move is the frame count reset.
                    if (i2 == -9) {
                        bonusCount2 = 2;
                        if (PawGame.session.bonusCount2 != -1) {
                            PawGame.session.isTextDone();
                            i3 = startMove(PawGame.session.bonusCount2);
                        } else {
                            i3 = startMove(PawGame.session.nextMove());
                            resetFrameCount();
                        }
                    }
                    if (i2 == -12) {
                        animType = 90;
                        spawnTick = PawGame.session.delayFor(-2) + GameScreen.now();
                        i3 = startMove(17);
                    }
                    if (i2 == -8) {
                        int findLinkedTarget = findLinkedTarget(2);
                        if (findLinkedTarget != -1) {
                            byte b = cellGrid[2][findLinkedTarget].kind2;
                            if (setTarget(b, 2, -1, -1)) {
                                x = findLinkedTarget;
                                y = 2;
                                resetFrameCount();
                                i3 = nextAnimState(b);
                            }
                        }
                    }
                    if (i2 == -27) {
                        animType = 11;
                        int chosen = chooseAction();
                        if (chosen != -1) {
                            i3 = chosen;
                        }
                    }
                    if (i2 == -28) {
                        // randomInt(3) appears to yield values 0 to 2, so case 3 is never reached.
                        switch (ScoreService.randomInt(3)) {
                            case 0:
                                i3 = startMove(105);
                                break;
                            case 1:
                                i3 = startMove(25);
                                break;
                            case 2:
                                i3 = startMove(21);
                                break;
                            case 3:
                                i3 = startMove(22);
                                break;
                        }
                    }
                    // -2 returns state 0 with version 101 when no entry is found. Entries for 27,
                    // 28 and 40 set their own state and move, taken at random from itemY or
                    // itemFlags. Those arrays must not be empty for a random index to be valid.
                    if (i2 == -2) {
                        Actor findEntry = findEntry(i6, basePos);
                        int i7 = 101;
                        i3 = 0;
                        if (findEntry != null) {
                            switch (i6) {
                                case 27:
                                    findEntry.copyPositionTo(this);
                                    i7 = 2;
                                    if (actionOffset != 13) {
                                        pickMove(itemY[ScoreService.randomInt(itemY.length)]);
                                    } else {
                                        pickMove(59);
                                    }
                                    i3 = 14;
                                    break;
                                case 28:
                                case 40:
                                    if (i6 == 28) {
                                        findEntry.copyPositionTo(this);
                                    }
                                    i7 = 2;
                                    i3 = 15;
                                    pickMove(itemFlags[ScoreService.randomInt(itemFlags.length)]);
                                    break;
                                default:
                                    break;
                            }
                        }
                        setAnchor(i3, 4);
                        setVersion(i7);
                    }
                    if (i2 == -18) {
                        i3 = 31;
                        animType = 10;
                        bonusCount2 = 3;
                        startAttack(3);
                    }
                    if (i2 == -19) {
                        i3 = 31;
                        animType = 42;
                        bonusCount2 = 3;
                        startAttack(3);
                    }
                    if (i2 == -23) {
                        i5 = ScoreService.randomInt(3);
                        if (i5 != 0) {
                            if (i5 == 1) {
                                i3 = startMove(23);
                            } else {
                                // The third outcome rewrites the step to -13 so the -13 block
                                // below runs as part of this same step.
                                i2 = -13;
                            }
                        } else {
                            i3 = startMove(24);
                        }
                    }
                    if (i2 == -24) {
                        i5 = ScoreService.randomInt(3);
                        if (i5 != 0) {
                            if (i5 == 1) {
                                i3 = startMove(23);
                            } else {
                                i3 = startMove(169);
                            }
                        } else {
                            i3 = startMove(29);
                        }
                    }
                    if (i2 == -13) {
                        i3 = 31;
                        animType = 11;
                        bonusCount2 = 3;
                        startAttack(3);
                    }
                    if (i2 == -21) {
                        if (ScoreService.randomInt(2) == 0) {
                            i3 = startMove(105);
                        } else {
                            i3 = startMove(25);
                        }
                    }
                    if (i2 == -31) {
                        if (ScoreService.randomInt(2) == 0) {
                            i3 = startMove(186);
                        } else {
                            i3 = startMove(26);
                        }
                    }
                    if (i2 == -32) {
                        if (ScoreService.randomInt(2) == 0) {
                            i3 = startMove(186);
                        } else {
                            i3 = startMove(107);
                        }
                    }
                    if (i2 == -22) {
                        if (ScoreService.randomInt(2) != 0) {
                            i3 = startMove(42);
                        } else {
                            i3 = startMove(105);
                        }
                    }
                    if (i2 == -17) {
                        if (ScoreService.randomInt(2) != 0) {
                            i3 = startMove(42);
                        } else {
                            i3 = startMove(105);
                        }
                    }
                    if (i2 == -33) {
                        if (ScoreService.randomInt(2) != 0) {
                            i3 = startMove(154);
                        } else {
                            i3 = startMove(106);
                        }
                    }
                    if (i2 == -34) {
                        if (ScoreService.randomInt(2) == 0) {
                            i3 = startMove(165);
                        } else {
                            i3 = startMove(38);
                        }
                    }
                    if (i2 == -35) {
                        if (ScoreService.randomInt(2) == 0) {
                            i3 = startMove(183);
                        } else {
                            i3 = startMove(105);
                        }
                    }
                    if (i2 == -20) {
                        boundsIndex = lastFrame;
                        animType = 10;
                        Actor findEntry2 = findEntry(49, basePos);
                        drawX = screenX2;
                        boundsY = screenBaseY;
                        i3 = 4;
                        if (findEntry2 != null) {
                            attackOffset = 199;
                            drawX = findEntry2.baseX + 20;
                            boundsY = findEntry2.mapX;
                        }
                    }
                    // -25 acts only when cursor is below 5 or bonusCount is set. Otherwise the
                    // step passes with the default wait.
                    if (i2 == -25 && (cursor < 5 || bonusCount != 0)) {
                        i3 = 21;
                        setChainId(-1);
                        selectOption(21, 4);
                    }
                    if (i2 == -26) {
                        i3 = 22;
                        selectOption(22, 4);
                    }
                } else {
                    // A positive step holds the move number in its low 8 bits. The flag bits above
                    // them are not part of the move.
                    int move = i2 & 0xff;
                    // Moves flagged with 0x200 only run while the screen allows it.
                    if ((i2 & 0x200) != 0) {
                        if (GameScreen.isEnabled()) {
                            // On this path the result of startMove is dropped, so i3 keeps the
                            // wait value 3.
                            startMove(move);
                        } else {
                            i3 = 3;
                            bonusCount2 = 90;
                        }
                    } else {
                        i3 = startMove(move);
                    }
                }
                // The step counter advances after every handled step, including commands that only
                // wait.
                fadeLevel++;
                return i3;
            }
        }
        return 3;
    }

    /**
     * Stamps the targeted cell with the paused time the first time it is touched, then picks the
     * move for command i. Commands 19 and 38 override the anchor with 12, and 39 turns into 40 or
     * 41 depending on group 5/41.
     */
    public int applyCommand(int i, int i2) {
        if (x != -1 && cellGrid[y][x].hideStart == 0L) {
            cellGrid[y][x].hideStart = PawGame.pausedTotal;
        }
        switch (i) {
            case 16:
                {
                    int i3 = x;
                    int i4 = y;
                    // Row 7 and above are skipped when resetting the cell counters.
                    if (i3 != -1 && i4 < 7) {
                        cellGrid[i4][i3].advance = 0;
                        cellGrid[i4][i3].stepCount = 0;
                    }
                    pickMove(30);
                    break;
                }
            case 17:
                pickMove(21);
                break;
            case 18:
                pickMove(2);
                break;
            case 19:
                pickMove(22);
                i2 = 12;
                bonusCount2 = 19;
                break;
            case 20:
                markCell(x, y);
                pickMove(2);
                break;
            case 24:
                markCell(x, y);
                pickMove(38);
                break;
            case 34:
                markCell(x, y);
                pickMove(39);
                break;
            case 36:
                capacity = 85;
                pickMove(116);
                break;
            case 38:
                pickMove(22);
                bonusCount2 = 38;
                i2 = 12;
                break;
            case 39:
                if (isGroupActive(5, 41)) {
                    i = 40;
                    pickMove(163);
                    break;
                }
                pickMove(162);
                i = 41;
                break;
            default:
                break;
        }
        setAnchor(i, i2);
        setVersion(5);
        return i;
    }

    /**
     * Runs one decision tick. Bit 0x400 of stateBits hands control to the player state at once.
     * Bits 0x300 mark a pending return to base, which happens only if no more than 30 seconds have
     * passed since startTime. After the decision, the chosen state is carried out unless the
     * session is busy; state 11 still runs while it is busy, and nothing runs while linkIndex is
     * 103.
     */
    public void update(int i) {
        if ((stateBits & 0x400) == 0) {
            boolean z2;
            if ((stateBits & 0x300) != 0) {
                switch (lastState) {
                    case 2:
                    case 3:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 24:
                    case 31:
                    case 32:
                    case 34:
                    case 35:
                    case 36:
                    case 38:
                    case 40:
                    case 41:
                        {
                            long elapsed = (PawGame.pausedTotal - startTime) / 1000;
                            // A negative elapsed time, which comes from a clock that went
                            // backwards, also cancels the return and clears bit 0x40.
                            if (elapsed >= 0L && elapsed <= 30) {
                                if ((stateBits & 0x200) != 0) {
                                    boundsIndex = lastOwner;
                                    stateBits |= 0x40;
                                } else {
                                    boundsIndex = basePos;
                                }
                                z2 = true;
                                stateBits &= ~0x300;
                                drawX = screenX2;
                                boundsY = screenBaseY;
                                break;
                            }
                            stateBits &= ~0x340;
                            z2 = false;
                            break;
                        }
                    default:
                        z2 = false;
                        break;
                }
            } else {
                z2 = false;
            }
            if (!z2) {
                if (i == 1) {
                    switch (lastState) {
                        case 4:
                        case 6:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 37:
                        case 42:
                            {
                                if (bonusCount2 == 0) {
                                    // With nothing pending, there is roughly a 3 in 10 chance of
                                    // picking state 11 over state 10.
                                    if (ScoreService.randomInt(10) < 3) {
                                        i = 11;
                                    } else {
                                        i = 10;
                                    }
                                } else {
                                    i = animType;
                                }
                                // A script is only consulted for the states that wait or attack.
                                // Any other value is used directly.
                                boolean z = i == 2 || i == 3 || i == 32 || i == 90;
                                if (z && hasState()) {
                                    i = runScript();
                                }
                                break;
                            }
                        default:
                            if (!hasState()) {
                                i = evaluateEvents();
                                if (i == 1) {
                                    i = decideAction();
                                }
                                break;
                            }
                            i = runScript();
                            break;
                    }
                } else if (i == 90) {
                    if (!hasState()) {
                        i = 1;
                    } else {
                        i = runScript();
                    }
                }
            } else {
                animType = 11;
                bonusCount2 = 3;
                i = 4;
            }
        } else {
            if ((counter2 & 0x700) == 512) {
                i = player.setState(18);
            } else {
                i = player.setState(17);
            }
            stateBits &= ~0x400;
        }
        // Cases that return skip the end of the method; case 8 breaks, but nothing follows the
        // switch, so the result is the same.
        if ((!PawGame.session.isBusy() || i == 11) && linkIndex != 103) {
            switch (i) {
                case 2:
                case 3:
                case 32:
                    issueCommand(i, 1, faceKind);
                    return;
                case 4:
                case 6:
                    pickMove(0);
                    setAnchor(i, 1);
                    setVersion(0);
                    return;
                case 8:
                    claimCell(x, y);
                    pickMove(32);
                    lastIdleTime = GameScreen.now();
                    capacity = 149;
                    setAnchor(i, 8);
                    setVersion(7);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 37:
                case 42:
                    {
                        int i1;
                        if (bonusCount2 == 0) {
                            // range is 7 for base 0 and 10 for the others, so only the first rows
                            // of decodeTable are used for base 0. A negative y forces another try,
                            // and so does a spot within 32 of another actor. The loop ends only
                            // when a valid spot comes up.
                            int retry = 1;
                            int range;
                            if (basePos == 0) {
                                range = 7;
                            } else {
                                range = 10;
                            }
                            // Pick random spots until one is free and on screen.
                            while (retry != 0) {
                                int e = ScoreService.randomInt(range);
                                drawX = decodeTable[e][0];
                                boundsY = decodeTable[e][1];
                                if (!isWithinRange(drawX, boundsY, 32)) {
                                    retry = 0;
                                }
                                if (boundsY < 0) {
                                    retry = 1;
                                }
                            }
                            i1 = 3;
                            boundsIndex = basePos;
                        } else {
                            // A pending bonusCount2 is used once as the skill's third-to-last
                            // argument and then cleared.
                            i1 = bonusCount2;
                            bonusCount2 = 0;
                        }
                        startSkill(drawX, boundsY, boundsIndex, attackOffset, i, i1);
                        attackOffset = -1;
                        return;
                    }
                case 16:
                case 17:
                case 18:
                case 19:
                case 38:
                    applyCommand(i, 1);
                    return;
                case 20:
                case 24:
                case 34:
                case 36:
                case 39:
                    applyCommand(i, 4);
                    return;
                case 21:
                case 22:
                    selectOption(i, 4);
                    return;
                case 23:
                    {
                        int h = findIndexOfGroup(34, 3);
                        // State 23 needs the cell for group 34 in row 3 with flag bit 2 set.
                        // Otherwise it falls back to command 2 with move 17.
                        if (h != -1 && (cellGrid[3][h].flags & 2) != 0) {
                            switch (i) {
                                case 23:
                                    pickMove(28);
                                    break;
                                default:
                                    break;
                            }
                            setAnchor(i, 4);
                            setVersion(8);
                            return;
                        }
                        issueCommand(2, 1, 17);
                        return;
                    }
                case 31:
                    startAttack(3);
                    return;
                default:
                    break;
            }
        }
    }
}
