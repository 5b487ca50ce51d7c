package unnamed;

public class Actor {
    public static final byte[] dataBytes;
    public static final int[] dataInts;
    public static final byte[] kindCodes = {1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1};
    public static final byte[] stateCodes = {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14, 1, 1, 3,
            -1};
    private String label;
    public static short[][] animFrames;
    public static int totalCount;
    public static int stepCount;
    public static Actor[][] cellGrid;
    public static byte[] firstInRoom;
    public static byte[][] nextIndex;
    public static short[][] frameOffsets;
    public static int tickCount;
    public static int cursorIndex;
    public static long startTime;
    public static boolean paused;
    public static long elapsedMillis;
    public static short[] models;
    public static int activeCount;
    public static int slotCount;
    public static int[] slotValues;
    public static PawGame animator;
    private int[] scratchValues;
    private ScoreService scores;
    private int[] extraValues;
    private int playerCharIndex;
    public int drawX;
    public int boundsY;
    public int attackOffset;
    public int boundsIndex;
    public long hideStart;
    public long lastMoveTime;
    public int capacity;
    public boolean animating;
    public boolean holdActive;
    public byte kind;
    public int cameraAngle;
    public byte kind2;
    public byte byteE;
    public int attackPhase;
    public int extraWidth;
    public short baseX;
    public short mapX;
    public short offsetZ;
    public short attackPower;
    public short offsetX;
    public int spinAngle;
    public short offsetY;
    public int screenX2;
    public short flags;
    public int screenBaseY;
    public int zoom;
    public int quantity;
    public short facing;
    public int range;
    public int animType;
    public int linkIndex;
    public int action;
    public int cursorX;
    public int cursorY;
    public int depth;
    public int screenColumn;
    public int screenRow;
    public int frameBase;
    public int angleOffset;
    public int lastHeading;
    public int tilt;
    public int fixedCharWidth;
    public boolean visible;
    public int pendingAction;
    public boolean autoRepeat;
    public int missionPhase;
    public int currentPos;
    public int bonusCount;
    public int faceKind;
    public int lastState;
    public int moveMode;
    public int nextAction;
    public int meterBlue;
    public int energy;
    public long lastIdleTime;
    public int accelX;
    public int friction;
    public int direction;
    public long lastDecayTime;
    public int accelY;
    public int basePos;
    public int meterPurple;
    public long nextDecayTime;
    public int fixedX;
    public int alpha;
    public int fixedY;
    public boolean bonusGiven;
    public boolean guaranteedReward;
    public int anchorY2;
    public boolean dropPending;
    public long deadlineA;
    public long deadlineB;
    public boolean dropAtSpot;
    public long nextRewardTime;
    public int lastFrame;
    public boolean playedLong;
    public int meterBlueRate;
    public int extraState;
    public int actionOffset;
    public int timerD;
    public int prevPos;
    public int stateBits;
    public int timerE;
    public int lastState2;

    public void update() {
        // The target cell is dropped once its 0x02 flag is gone. Every later use of
        // cellGrid[cursorY][cursorX] first checks cursorX != -1.
        if (cursorX != -1 && (cellGrid[cursorY][cursorX].flags & 0x02) == 0) {
            cursorX = -1;
        }
        if (playedLong == false) {
            // This latches once more than 300000 ms (five minutes) have elapsed. Nothing in
            // update() ever clears it.
            playedLong = (Actor.elapsedMillis > 300000);
        }
        // The drain runs at most once every 30 s of game time, whatever the update rate.
        if (nextDecayTime <= PawGame.gameTime) {
            nextDecayTime = PawGame.gameTime + 30000;
            // drain each meter by its rate for the ticks elapsed since the last drain
            long time = (PawGame.gameTime - lastDecayTime) / 90;
            if (time > 0) {
                lastDecayTime = PawGame.gameTime;
                timerE -= (accelX * time) >> 16;
                meterBlue -= (meterBlueRate * time) >> 16;
                energy -= (accelY * time) >> 16;
                meterPurple -= (direction * time) >> 16;
                timerD -= (friction * time) >> 16;
                clampMeters();
            }
        }
        updateTimers();
        states:
        switch (this.linkIndex) {
            case 1: {
                int arriving = 0;
                moving:
                {
                    if (updateMovement() == 1) {
                        arriving = 1;
                    }
                    if (pendingAction == -1) {
                        if (lastState == 12) {
                            short cx = 0;
                            short cy = 0;
                            if (cursorX != -1) {
                                cx = cellGrid[cursorY][cursorX].baseX;
                                cy = cellGrid[cursorY][cursorX].mapX;
                                setTarget(cx, cy);
                                if (cellGrid[cursorY][cursorX].kind == 55) {
                                    if ((arriving != 0)
                                            && (action == 20)
                                            && (ScoreService.randomInt(10) < 3)) {
                                        pickMove(22);
                                        lastState2 = 20;
                                    }
                                } else if ((arriving != 0)
                                        && (action == 20)
                                        && (ScoreService.randomInt(10) < 6)) {
                                    int rand = ScoreService.randomInt(3);
                                    if (rand == 0) {
                                        pickMove(104);
                                    } else if (rand == 1) {
                                        pickMove(25);
                                    } else {
                                        pickMove(22);
                                    }
                                    lastState2 = 20;
                                }
                            }
                            if (isWithinRange(cx, cy, 10)) {
                                goToState(anchorY2);
                                break moving;
                            }
                        }
                        if (lastState == 13) {
                            if (cursorX != -1) {
                                short roamX = cellGrid[cursorY][cursorX].attackPower;
                                short roamY = cellGrid[cursorY][cursorX].attackPower;
                                setTarget(roamX, roamY);
                                if (isWithinRange(roamX, roamY, 10)) {
                                    goToState(anchorY2);
                                } else if (stepTowardTarget(true)) {
                                    stateBits &= -65;
                                }
                            } else {
                                goToState(1);
                            }
                            break moving;
                        }
                    }
                    if (stepTowardTarget(true)) {
                        goToState(anchorY2);
                    }
                }
                break;
            }
            case 2:
                if (updateMovement() == 1) {
                    if (basePos != 5) {
                        int stateIdx = -1;
                        if (lastState == 14) {
                            // stateIdx stays -1 unless lastState is 14 or 15, and -1 skips
                            // disableSelect.
                            stateIdx = findIndexOfGroup(27, 0);
                            switch (actionOffset) {
                                case -15:
                                    attackPhase = 6;
                                    ((GameInput) animator).signal(5, 1);
                                    break;
                                case -16:
                                    fixedCharWidth = 0xc000;
                                    ((GameInput) animator).signal(5, 1);
                                    break;
                                case -17:
                                    fixedCharWidth = 0x14000;
                                    ((GameInput) animator).signal(5, 1);
                                    break;
                                default:
                                    int action2 = actionOffset;
                                    // These snapshots are taken before the meters change. Points
                                    // are added only when the deficit 32767 - timerE goes from
                                    // over half of 32767 to under 10813 in this single step. The
                                    // chain id is set on any drop from over 10813 to under it.
                                    boolean isInactive = (32767 - timerE) > 10813;
                                    boolean isAboveThird = false;
                                    if (isInactive) {
                                        if ((32767 - timerE) > (32767 / 2)) {
                                            isAboveThird = true;
                                        } else {
                                            isAboveThird = false;
                                        }
                                    }
                                    timerE += cosValue(action2);
                                    energy += sinValue(action2);
                                    // The meters are clamped before the "after" test, so the
                                    // comparison sees the stored values.
                                    clampMeters();
                                    boolean isActive = (32767 - timerE) < 10813;
                                    deadlineA = GameScreen.now() + 30000;
                                    if (isAboveThird & isActive) {
                                        addPointsFromTimers();
                                    }
                                    if (isInactive & isActive) {
                                        setChainId(14);
                                    }
                                    break;
                            }
                        }
                        if (lastState == 15) {
                            stateIdx = findIndexOfGroup(28, 0);
                            feed(nextAction);
                        }
                        if (stateIdx != -1) {
                            disableSelect(0, stateIdx);
                        }
                        // fixedX and fixedY hold pixels in 24.8 fixed point; >> 8 gives whole
                        // pixels. For example, 0x5000 becomes 80.
                        drawX = (fixedX >> 8) + 32;
                        boundsY = fixedY >> 8;
                        startSkill(drawX, boundsY, basePos, -1, 37, 90);
                    } else {
                        // In room 5 the skill starts 32 pixels to the left instead of the right,
                        // and feed gets -1.
                        drawX = (fixedX >> 8) - 32;
                        boundsY = fixedY >> 8;
                        startSkill(drawX, boundsY, basePos, -1, 37, 90);
                        feed(-1);
                    }
                }
                break;
            case 0:
                if (updateMovement() == 1) {
                    goToState(anchorY2);
                }
                break;
            case 3:
                // The heading eases toward capacity each update, before any state change.
                angleOffset = interpolateAngle(capacity, angleOffset);
                if (hasEffect()) {
                    goToState(1);
                } else {
                    int arriving = updateMovement();
                    if (arriving == 1) {
                        goToState(anchorY2);
                    } else {
                        if (arriving != 2) {
                            break;
                        }
                        if (hasState()) {
                            break;
                        }
                        int restState = evaluateEvents();
                        // A rest state of 0 or 1 with an available action is replaced by state 24.
                        // Any result other than 1 then moves to that state.
                        if ((restState <= 1) && (chooseAction() != -1)) {
                            restState = setState(24);
                        }
                        if (restState != 1) {
                            goToState(restState);
                        }
                    }
                }
                break;
            case 5:
                if (hasEffect()) {
                    applyTile(cursorX, cursorY);
                    goToState(1);
                } else {
                    boolean arriving = updateMovement() == 1;
                    switch (lastState) {
                        case 20:
                            if (cursorX != -1) {
                                if ((cellGrid[cursorY][cursorX].kind2 == 4)
                                        || ((cellGrid[cursorY][cursorX].kind2 == 0)
                                        && GameScreen.rewardBasic)) {
                                    ((GameInput) animator).signal(8, 1);
                                }
                            }
                            break;
                        case 24:
                            if (cursorX != -1) {
                                // Bit 16 set here is cleared again at the case 24 fallback, once
                                // the effect window has passed.
                                cellGrid[cursorY][cursorX].flags |= 16;
                            }
                            // fall through
                        case 36:
                            angleOffset = interpolateAngle(capacity, angleOffset);
                            break;
                        case 34:
                            if (cursorX != -1) {
                                cellGrid[cursorY][cursorX].flags &= ~4;
                                cellGrid[cursorY][cursorX].flags |= 8;
                                cellGrid[cursorY][cursorX].offsetX = (short) PawGame.frameTable[(frameBase + 3)][13];
                                cellGrid[cursorY][cursorX].offsetY = (short) PawGame.frameTable[(frameBase + 4)][13];
                                // val takes bits 6..9 of pausedTotal, so it runs 0..15 and changes
                                // every 64 ms. This gives the small jitter added to the offsets.
                                int val = (int) (PawGame.pausedTotal >> 6) & 0xF;
                                switch (cellGrid[cursorY][cursorX].kind2) {
                                    case 20:
                                        cellGrid[cursorY][cursorX].offsetX += (val >> 1);
                                        cellGrid[cursorY][cursorX].offsetY += val;
                                        break;
                                    case 22:
                                    case 23:
                                    case 24:
                                        cellGrid[cursorY][cursorX].offsetX = (short) (PawGame.screenWidth >> 1);
                                        cellGrid[cursorY][cursorX].offsetY = (short) (PawGame.screenHeight >> 1);
                                        // Bit 32 toggles at most once per 500 ms of paused time,
                                        // making the cell blink.
                                        if ((PawGame.pausedTotal - hideStart) > 500) {
                                            if ((cellGrid[cursorY][cursorX].flags & 32) == 0) {
                                                cellGrid[cursorY][cursorX].flags |= 32;
                                            } else {
                                                cellGrid[cursorY][cursorX].flags &= -33;
                                            }
                                            hideStart = PawGame.pausedTotal;
                                        }
                                        break;
                                    default:
                                        cellGrid[cursorY][cursorX].offsetX += 15 - val;
                                        break;
                                }
                            }
                            break;
                        case 40:
                            if (moveMode == 7) {
                                useItem(cursorX, cursorY);
                            }
                            if (arriving) {
                                goToState(4);
                                adjustEnergy(65, true);
                            }
                            // break states leaves the whole state switch, skipping the te
                            // handling. The room-item pass and the pose update below still run.
                            break states;
                        case 41:
                            if (arriving) {
                                if (autoRepeat && ((ScoreService.randomInt(8) == 0) || guaranteedReward)) {
                                    boolean itemAdded = true;
                                    char[][] sname = new char[2][];
                                    sname[0] = PawGame.rexTag;
                                    int[] tmpIds = {2, 1, 54, 58};
                                    int tmpId = tmpIds[ScoreService.randomInt(tmpIds.length)];
                                    switch (tmpId) {
                                        // Items 1, 2 and 54 are given only if not already held in
                                        // slot group 2 or in the item groups. If either holds one,
                                        // no message is shown. Item 58 always adds 50 to the bonus
                                        // meter.
                                        case 1:
                                            if ((findSlotByValue(2, tmpId) != -1)
                                                    || (findIndexOfGroup(tmpId, 2) != -1)) {
                                                itemAdded = false;
                                            } else {
                                                addSlot(2, 515, 7, 1, 20);
                                                sname[1] = PawGame.getText(190);
                                            }
                                            break;
                                        case 2:
                                            if ((findSlotByValue(2, tmpId) != -1)
                                                    || (findIndexOfGroup(tmpId, 2) != -1)) {
                                                itemAdded = false;
                                            } else {
                                                addSlot(2, 515, 7, 2, 8);
                                                sname[1] = PawGame.getText(189);
                                            }
                                            break;
                                        case 54:
                                            if ((findSlotByValue(2, tmpId) != -1)
                                                    || (findIndexOfGroup(tmpId, 2) != -1)) {
                                                itemAdded = false;
                                            } else {
                                                addSlot(2, 515, 7, 54, 25);
                                                sname[1] = PawGame.getText(183);
                                            }
                                            break;
                                        case 58:
                                            PawGame.bonusMeter += 50;
                                            sname[1] = PawGame.getText(184);
                                            break;
                                    }
                                    if (itemAdded) {
                                        GameScreen
                                                .enqueueMessage(182, sname, "/pi.png");
                                        ((GameInput) animator).signal(5, 1);
                                    }
                                }
                                // The next reward window opens 60 s later, whether or not a reward
                                // was given.
                                nextRewardTime = PawGame.pausedTotal + 60000;
                                adjustEnergy(65, true);
                                goToState(4);
                            }
                            break states;
                        default:
                            break;
                    }
                    // While still moving toward a live target, wait. With no target, the
                    // end-of-move handling below runs at once.
                    if (!arriving && cursorX != -1) {
                        break;
                    }
                    // seconds since the target cell was last hidden
                    long te = cursorX == -1 ? 100
                            : (PawGame.pausedTotal - cellGrid[cursorY][cursorX].hideStart) / 1000;
                    switch (lastState) {
                        case 16:
                        case 17:
                        case 18:
                        case 38:
                            // The effect applies only within 20 seconds of the cell being hidden.
                            // A negative te, meaning hideStart lies in the future, also falls to
                            // the fallback.
                            if ((te >= 0) && (te <= 20)) {
                                applyTypeEffect(cursorX, cursorY, angleOffset);
                                lastFrame = 16;
                                goToState(12);
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            goToState(2);
                            break states;
                        case 19:
                            if ((te >= 0) && (te <= 20)) {
                                applyTypeEffect(cursorX, cursorY, angleOffset);
                                lastFrame = 19;
                                goToState(12);
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            goToState(2);
                            break states;
                        case 20:
                            if ((te >= 0) && (te <= 20)) {
                                if ((action == 31) && (ScoreService.randomInt(10) < 5)) {
                                    int rand = ScoreService.randomInt(3);
                                    if (rand != 0) {
                                        if (rand == 1) {
                                            pickMove(25);
                                        } else {
                                            pickMove(42);
                                        }
                                    } else {
                                        pickMove(104);
                                    }
                                    lastState2 = 31;
                                    break states;
                                }
                                pickMove(31);
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            useItem(cursorX, cursorY);
                            goToState(4);
                            break states;
                        case 24:
                            if ((te >= 0) && (te <= 20)) {
                                pickMove(38);
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            if (cursorX != -1) {
                                cellGrid[cursorY][cursorX].flags &= 0xffffffef;
                            }
                            goToState(4);
                            break states;
                        case 34:
                            // With no target, this breaks out to the goToState(anchorY2) after the
                            // switch instead of using the cell.
                            if (((te >= 0) && (te <= 20)) || (cursorX == -1)) {
                                if (cursorX != -1) {
                                    pickMove(39);
                                    break states;
                                }
                                break;
                            }
                            byte kind = cellGrid[cursorY][cursorX].kind;
                            adjustFatigue(kind, false);
                            cellGrid[cursorY][cursorX].flags &= 0xfffffff7;
                            cellGrid[cursorY][cursorX].flags |= 4;
                            useItem(cursorX, cursorY);
                            goToState(4);
                            if (kind == 46) {
                                pickMove(24);
                            }
                            if (kind == 30) {
                                pickMove(102);
                            }
                            if (kind == 67) {
                                pickMove(29);
                                bonusGiven = true;
                            }
                            if (kind == 68) {
                                pickMove(28);
                                bonusGiven = true;
                            }
                            if (kind == 69) {
                                pickMove(22);
                                bonusGiven = true;
                            }
                            break states;
                        case 36:
                            if ((te >= 0) && (te <= 20)) {
                                switch (ScoreService.randomInt(10)) {
                                    case 4:
                                        pickMove(171);
                                        break;
                                    default:
                                        pickMove(116);
                                        break;
                                }
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            goToState(4);
                            break states;
                        default:
                            break;
                    }
                    goToState(anchorY2);
                }
                break;
            case 6:
                if (updateMovement() == 1) {
                    switch (lastState) {
                        case 21:
                            if (dropPending) {
                                int dx, dy;
                                dropPending = false;
                                deadlineA = 0;
                                int toEerie = 0;
                                if (dropAtSpot) {
                                    dx = (fixedX >> 8) - 140;
                                    dy = (fixedY >> 8) - 210;
                                    // 256 is 16 squared, so the spot counts only when the actor is
                                    // within 16 pixels of (140, 210).
                                    if ((dx * dx + dy * dy) <= 256) {
                                        toEerie = 1;
                                    }
                                }
                                if (toEerie == 0) {
                                    // sin and cos return 16.16 values, so this places the drop 36
                                    // pixels from the actor, set by angleOffset. The result is
                                    // then clamped to the box x 80..192, y 64..200.
                                    dx = (fixedX >> 8) - ((36 * ScoreService.sin(angleOffset)) >> 16);
                                    dy = (fixedY >> 8) + ((36 * ScoreService.cos(angleOffset)) >> 16);
                                    dx = ScoreService.clamp(dx, 80, 192);
                                    dy = ScoreService.clamp(dy, 64, 200);
                                    setPlacedAtSpot(false);
                                } else {
                                    dx = 140;
                                    dy = 210;
                                    setPlacedAtSpot(true);
                                }
                                insertEntry(basePos, 49, dx, 0, dy, 7, PawGame.pausedTotal);
                                // The warning is queued once, on the first drop when bonusCount is
                                // 1. The warnedPending flag stops repeats.
                                if ((bonusCount == 1) && (GameScreen.warnedPending == false)) {
                                    GameScreen
                                            .enqueueMessage(129, null, "/pi.png");
                                    GameScreen.warnedPending = true;
                                }
                            }
                            break;
                        case 22:
                            holdActive = false;
                            deadlineB = 0;
                            break;
                    }
                    pickMove(16);
                    goToState(2);
                }
                break;
            case 7:
                int baseAction = 34;
                if (ScoreService.randomInt(2) != 0) {
                    baseAction = 161;
                }
                angleOffset = interpolateAngle(capacity, angleOffset);
                switch (action) {
                    case 32:
                    case 33:
                        // If neither bit is set, control falls into default and waits for the move
                        // to finish.
                        if (((stateBits & 0x200) != 0) || ((stateBits & 0x400) != 0)) {
                            lastFrame = 1;
                            pickMove(baseAction);
                            setFlag(5, false);
                            setFlag(6, false);
                            break;
                        }
                    default:
                        if (updateMovement() == 1) {
                            switch (action) {
                                case 32:
                                    pickMove(33);
                                    setFlag(5, true);
                                    setFlag(6, true);
                                    break;
                                case 33:
                                    // A new action is chosen only before the five-minute latch is
                                    // set and after more than 30 s since lastIdleTime.
                                    if (((playedLong == false) && ((GameScreen.now() - lastIdleTime) > 30000))) {
                                        int nextAction = decideAction();
                                        if ((lastFrame != 8) && (nextAction != 1)) {
                                            lastFrame = nextAction;
                                            pickMove(baseAction);
                                            setFlag(5, false);
                                            setFlag(6, false);
                                        }
                                    }
                                    break;
                                default:
                                    goToState(lastFrame);
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 8:
                if (updateMovement() == 1) {
                    if (action == 28) {
                        adjustFatigue(66, true);
                        pickMove(29);
                    } else {
                        drawX = screenX2;
                        boundsY = screenBaseY;
                        attackOffset = 7;
                        boundsIndex = currentPos;
                        animType = 11;
                        lastFrame = 3;
                        faceKind = 29;
                        goToState(4);
                    }
                }
                break;
            case 9:
                if (hasEffect()) {
                    goToState(1);
                } else {
                    // The angle advances 92 units per second on a 256-unit circle, with the
                    // elapsed time taken from pausedTotal in ms. The mask wraps it into 0..255.
                    spinAngle = (int) (spinAngle + 92 * (PawGame.pausedTotal - PawGame.prevGameTime) / 1000);
                    spinAngle &= 255;
                    // The target circles (128, 128) at a radius of 40 pixels.
                    setTarget(128 + ((40 * ScoreService.sin(spinAngle)) >> 16),
                            128 + ((40 * ScoreService.cos(spinAngle)) >> 16));
                    stepTowardTarget(false);
                    if (updateMovement() == 1) {
                        // On arrival, the state switches only if more than 20 ms have passed since
                        // lastMoveTime. Otherwise the circling continues.
                        if ((GameScreen.now() - lastMoveTime) > 20) {
                            adjustEnergy(62, false);
                            goToState(2);
                        }
                    }
                }
                break;
            case 10:
                boolean angArr = false;
                basePos = currentPos;
                prevPos = basePos;
                missionPhase = bonusCount;
                if (updateMovement() == 1) {
                    angArr = true;
                }
                if (angArr) {
                    switch (lastState) {
                        case 25:
                            pickMove(36);
                            lastState = 26;
                            break;
                        case 27:
                            if ((dropPending) && (dropAtSpot)) {
                                selectOption(21, 4);
                            } else {
                                issueCommand(2, 1, 17);
                            }
                            break;
                    }
                }
                // ease toward the target, snapping once within 16 pixels
                int dx = screenX2;
                int dy = screenBaseY;
                // While a drop at the spot is pending in room 0, the actor is drawn toward (140,
                // 210) instead of its screen anchor.
                if ((dropPending) && (dropAtSpot) && (basePos == 0)) {
                    dx = 140;
                    dy = 210;
                }
                int offX = dx - (fixedX >> 8);
                int offY = dy - (fixedY >> 8);
                // Each update covers 1/16 of the remaining distance. An offset of 160 pixels moves
                // 10. Under 16 pixels, the shift would give 0, so the position snaps exactly
                // instead.
                if (ScoreService.abs(offX) >= 16) {
                    fixedX += (offX >> 4) << 8;
                } else {
                    fixedX = dx << 8;
                }
                if (ScoreService.abs(offY) >= 16) {
                    fixedY += (offY >> 4) << 8;
                } else {
                    fixedY = dy << 8;
                }
                break;
            case 11:
                if (updateMovement() == 1) {
                    if (paused) {
                        switch (lastState) {
                            case 28:
                                pickMove(23);
                                break;
                            case 29:
                                pickMove(24);
                                break;
                            case 30:
                                switch (action) {
                                    case 27:
                                        pickMove(40);
                                        break;
                                    case 28:
                                        pickMove(27);
                                        break;
                                }
                                break;
                        }
                    } else {
                        // Actions 27 and 40 pick move 151 and leave the switch before
                        // goToState(2).
                        if (lastState == 30) {
                            switch (action) {
                                case 27:
                                case 40:
                                    pickMove(151);
                                    break states;
                                default:
                                    adjustMood(2);
                                    break;
                            }
                        }
                        if (lastState == 29) {
                            adjustMood(1);
                        }
                        if (lastState == 28) {
                            adjustMood(0);
                        }
                        goToState(2);
                    }
                }
                break;
            case 99:
                boolean arriving = false;
                if (updateMovement() == 1) {
                    arriving = true;
                }
                if (arriving == true) {
                    int rand = 0;
                    rand = ScoreService.randomInt(4);
                    switch (rand) {
                        case 1:
                            pickMove(21);
                            break;
                        case 2:
                            pickMove(25);
                            break;
                        case 3:
                            pickMove(22);
                            break;
                        default:
                            pickMove(17);
                            break;
                    }
                }
                break;
            case 101:
                updateMovement();
                break;
            case 102:
                if (updateMovement() == 1) {
                    goToState(1);
                }
                // fall through
            default:
                goToState(0);
                break;
            case 103:
                angleOffset = interpolateAngle(capacity, angleOffset);
                if (updateMovement() == 1) {
                    PawGame.session.endSession();
                }
                break;
        }
        // react to the items lying in the actor's room
        int meX = fixedX >> 8;
        int meY = fixedY >> 8;
        int room = this.basePos;
        if (room < 7) {
            byte actorPos = firstInRoom[room];
            if (actorPos != -1) {
                // Items in each room form a linked list: firstInRoom[room] holds the head and
                // nextIndex[room] the links, with -1 ending the list. Only rooms 0..6 are scanned.
                for (; (actorPos != -1); actorPos = nextIndex[room][actorPos]) {
                    // A positive byteE is a per-item cooldown in updates. After a hit it is set to
                    // 10, so the same item is ignored for the next 10 updates.
                    if (cellGrid[room][actorPos].byteE > 0) {
                        cellGrid[room][actorPos].byteE -= 1;
                    } else {
                        switch (cellGrid[room][actorPos].kind) {
                            case 29:
                            case 31:
                            case 38:
                            case 50:
                            case 55:
                            case 56: {
                                boolean isCarrierInHit = false;
                                if ((cellGrid[room][actorPos].flags & 64) == 0) {
                                    int rx = meX - cellGrid[room][actorPos].baseX;
                                    int ry = meY - cellGrid[room][actorPos].mapX;
                                    int rr = 20;
                                    // rr * rr + 400 is 800, so a hit means the actor is within
                                    // about 28 pixels of the item.
                                    if ((rx * rx + ry * ry) < (rr * rr + 400)) {
                                        isCarrierInHit = true;
                                        switch (cellGrid[room][actorPos].kind) {
                                            case 29:
                                            case 55:
                                            case 56:
                                                // arctan(rx, ry) gives the direction from the item
                                                // to the actor, passed on as the push angle.
                                                applyTypeBonus(actorPos, room, 10, ScoreService.arctan(rx, ry));
                                                break;
                                            case 31:
                                                applyTypeBonus(actorPos, room, 8, ScoreService.arctan(rx, ry));
                                                break;
                                            case 50:
                                                if ((cellGrid[room][actorPos].flags & 128) != 0) {
                                                    cellGrid[room][actorPos].flags &= (~128);
                                                } else {
                                                    cellGrid[room][actorPos].flags |= 128;
                                                }
                                                applyTypeBonus(actorPos, room, 32, 163);
                                                // fall through
                                            case 38:
                                                if ((cellGrid[room][actorPos].flags & 128) != 0) {
                                                    cellGrid[room][actorPos].flags &= (~128);
                                                } else {
                                                    cellGrid[room][actorPos].flags |= 128;
                                                }
                                                break;
                                            default:
                                                if ((cellGrid[room][actorPos].flags & 128) != 0) {
                                                    cellGrid[room][actorPos].flags &= (~128);
                                                } else {
                                                    cellGrid[room][actorPos].flags |= 128;
                                                }
                                                applyTypeBonus(actorPos, room, 1, 163);
                                                break;
                                        }
                                    }
                                }
                                if (isCarrierInHit == true) {
                                    cellGrid[room][actorPos].byteE = 10;
                                }
                                break;
                            }
                            case 41:
                            case 42:
                            case 43:
                            case 44:
                            case 49:
                            case 57: {
                                boolean isCarrierInHitO = false;
                                int ox = meX - cellGrid[room][actorPos].baseX;
                                int oy = meY - cellGrid[room][actorPos].mapX;
                                int or = 20;
                                // This uses the same 800 squared-distance test as above.
                                if ((ox * ox + oy * oy) < (or * or + 400)) {
                                    isCarrierInHitO = true;
                                    setScale(actorPos, room, 16, ScoreService.arctan(ox, oy));
                                }
                                if (isCarrierInHitO == true) {
                                    cellGrid[room][actorPos].byteE = 10;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
        if (this.animating) {
            this.screenColumn = projectX(this.fixedX >> 8, this.fixedY >> 8);
            this.screenRow = projectDepth(this.fixedX >> 8, this.alpha, this.fixedY >> 8);
            // The scale is clamped to 20480..65536, that is 0.3125 to 1.0 in 16.16 fixed point.
            this.zoom = projectScale((int) ((long) this.cameraAngle * this.fixedCharWidth >> 16), this.fixedY >> 8);
            this.zoom = ScoreService.clamp(this.zoom, 20480, 65536);
            this.lastHeading = this.angleOffset;
        } else {
            this.screenColumn = this.fixedX >> 8;
            this.screenRow = this.fixedY;
            this.lastHeading = this.angleOffset;
        }

        // autoRepeat is true only while the actor is in the current room. The pose is drawn then,
        // or when visible is set.
        autoRepeat = (this.currentPos == this.basePos) ? true : false;
        updateActors();
        if (this.autoRepeat == true || this.visible) {
            blendPose(this.screenColumn, this.screenRow, this.fixedY, this.lastHeading, this.tilt, this.zoom);
        }
    }
}
