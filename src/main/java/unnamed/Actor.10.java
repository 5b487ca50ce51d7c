package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game actor that keeps its own skeleton, movement, need meters and action choice. Positions
 * carried in fixedX/alpha are fixed point with 8 fractional bits (screen pixel << 8), and zoom is
 * 16.16 with 65536 meaning full size.
 */
public class Actor {
    public static final int[] turnRatesSlow;
    public static final int[] edgeIndex;
    public static final byte[] actionCodes = {1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1};
    public static final int[] colors;
    private String label;
    public int[] defaultItems;
    public int[] itemCounts2;
    public int[] itemX;
    public static Actor[][] cellGrid;
    public static byte[] headIndex;
    public static byte[][] nextIndex;
    public static short[][] actorParams;
    public static int angle;
    public static int lastKeyState;
    public static int anchorX;
    public static int anchorY;
    public static ScoreService gardenSprite;
    public static ScoreService fallbackFrames;
    public static int[] eventIntervals;
    public static int[] frameCounts;
    public static ScoreService[] iconSets;
    public static ScoreService[] altImageSets;
    private ScoreService animSet;
    private int[] headings;
    private int cacheIndex;
    public int tag;
    public long stateStartTime;
    public long spawnTick;
    public long[] lastTimes;
    public int capacity;
    public boolean animating;
    public boolean flagB;
    public byte kind;
    public byte kind2;
    public byte subtype;
    public int attackPhase;
    public int counter;
    public short baseX;
    public short altitude;
    public boolean animated;
    public short mapX;
    public short angle2;
    public short hitX;
    public short hitY;
    public short offsetX2;
    public short offsetY;
    public int screenX2;
    public short flags;
    public int screenBaseY;
    public int zoom;
    public int phase;
    public short friction2;
    public int behaviorMode;
    public int action;
    public int x;
    public int y;
    public int frameBase;
    public int defaultCapacity;
    public int angleOffset;
    public boolean visible;
    public int pendingAction;
    public boolean autoRepeat;
    public int missionPhase;
    public int lastFrame;
    public int verticalOffset;
    public int bonusCount;
    public int faceKind;
    public int lastState;
    public byte[] eventKinds;
    public int[] eventTimes;
    public int heightOffset;
    public int[] eventVolumes;
    public int[] eventOrder;
    public int meterBlue;
    public int energy;
    public int accelX;
    public int animPhase;
    public int friction;
    public int direction;
    public int screenRange;
    public long lastActionTime;
    public int accelY;
    public long flagsB;
    public int basePos;
    public int activeCount;
    public int[] angleTable;
    public int meterPurple;
    public long expireTime;
    public int fixedX;
    public int fixedY;
    public int alpha;
    public int cooldown;
    public int stage;
    public boolean flagA;
    public long deadlineA;
    public int radiusArg;
    public long deadlineB;
    public boolean active;
    public int cursor;
    public int bonusCount2;
    public boolean reactionPending;
    public int badgeIndex;
    public long nextTime;
    public int meterBlueRate;
    public int bonus;
    public int bonusFlag;
    public long expiry;
    public int timerD;
    public int[] barValues;
    public int pendingX;
    public int[] barTypes;
    public int motionStep;
    public int[] barParams;
    public int anchorPos;
    public int stateBits;
    public int barCount;
    public int targetX;
    public int totalScore;
    public int timerE;
    public int defaultColor;

    /**
     * Draws the actor as filled discs, one per skeleton node, read from PawGame.frameTable rows
     * offset by frameBase (row +3 x, +4 y, +7 radius, +9 shadow flag). Only draws when the actor
     * is at rest on its base position or marked visible.
     */
    public void draw(Graphics graphics) {
        int color = this.defaultColor;
        // attackPhase of -1 means no override, so the default colour is used. Any other value is
        // used as the colour index.
        if (attackPhase != -1) {
            color = attackPhase;
        }
        boolean atRest;
        if (lastFrame == basePos) {
            atRest = true;
        } else {
            atRest = false;
        }
        autoRepeat = atRest;
        if (autoRepeat || visible) {
            // Clip is reset to the full screen because earlier drawing may have left a smaller
            // clip.
            graphics.setClip(0, 0, PawGame.x, PawGame.y);
            if (PawGame.startIndex != -1) {
                // outline pass: slightly larger discs behind every node
                graphics.setColor(PawGame.colorTable[color * 8]);
                int outline;
                // Outline width scales with zoom only when shrinking. For example startIndex 4 at
                // zoom 32768 gives 2, and it never drops below 1 so the outline stays visible.
                if (zoom < 65536) {
                    outline = PawGame.startIndex * zoom >> 16;
                    if (outline < 1) {
                        outline = 1;
                    }
                } else {
                    outline = PawGame.startIndex;
                }
                for (int part = 0; part < PawGame.baseCount; part++) {
                    // Each headings entry packs two forms. The high bits (>>> 8) hold an index
                    // into headings where a node count is followed by that many node indices. When
                    // those bits are zero, the low byte holds a single node, where 0 means none.
                    int link = headings[part] >>> 8;
                    if (link != 0) {
                        int done = 0;
                        int count = headings[link];
                        link++;
                        while (done < count) {
                            int node = headings[link];
                            done++;
                            link++;
                            // Radius is the node radius scaled by zoom plus the outline and one
                            // extra pixel, so the outline disc shows around the main disc drawn
                            // later.
                            int radius = (PawGame.frameTable[frameBase + 7][node] * zoom >> 16) + outline + 1;
                            graphics.fillArc(PawGame.frameTable[frameBase + 3][node] - radius, PawGame.frameTable[frameBase + 4][node] - radius, radius << 1, radius << 1, 0, 360);
                        }
                    } else {
                        int node = headings[part] & 0xff;
                        if (node != 0) {
                            int radius = (PawGame.frameTable[frameBase + 7][node] * zoom >> 16) + outline + 1;
                            graphics.fillArc(PawGame.frameTable[frameBase + 3][node] - radius, PawGame.frameTable[frameBase + 4][node] - radius, radius << 1, radius << 1, 0, 360);
                        }
                    }
                }
            }
            // Main pass. Within a group every shadow is drawn before any disc, so no shadow is
            // painted over a disc of the same group.
            for (int part = 0; part < PawGame.baseCount; part++) {
                int link = headings[part] >>> 8;
                if (link != 0) {
                    int count = headings[link];
                    int index = 0;
                    link++;
                    for (; index < count; index++) {
                        int node = headings[link + index];
                        if (PawGame.frameTable[frameBase + 9][node] != 0) {
                            drawShadow(graphics, node, zoom, color);
                        }
                    }
                    for (int done = 0; done < count; done++) {
                        fillCircle(graphics, headings[link], zoom, color);
                        link++;
                    }
                } else {
                    int node = headings[part] & 0xff;
                    if (node != 0) {
                        if (PawGame.frameTable[frameBase + 9][node] != 0) {
                            drawShadow(graphics, node, zoom, color);
                        }
                        fillCircle(graphics, node, zoom, color);
                    }
                }
            }
        }
    }

    /**
     * Draws the actor's state marker, chosen by the draw mode in actorParams column 10 with the
     * sprite set in column 11. Flag bit 0x20 suppresses it entirely, and bonusCount of -1 means
     * there is no frame to draw.
     */
    public void drawState(Graphics graphics) {
        if ((flags & 0x20) == 0) {
            byte kindIndex = this.kind2;
            short drawMode = actorParams[kindIndex][10];
            short spriteSet = actorParams[kindIndex][11];
            switch (drawMode) {
                case 256:
                    if (bonusCount != -1 && spriteSet != -1) {
                        iconSets[spriteSet].drawSprite(graphics, bonusCount, lastKeyState, 0, false);
                        return;
                    }
                    break;
                case 512:
                    {
                        int drawX;
                        int drawY;
                        // Flag bit 0x10 places the marker relative to the shared anchor rather
                        // than the actor's own projected position.
                        if ((flags & 0x10) != 0) {
                            drawX = actorParams[kindIndex][7] + anchorX;
                            drawY = actorParams[kindIndex][8] + anchorY;
                        } else {
                            drawX = actorParams[kindIndex][7] + offsetX2;
                            drawY = actorParams[kindIndex][8] + offsetY;
                        }
                        if (bonusCount != -1) {
                            altImageSets[spriteSet].drawSprite(graphics, bonusCount, drawX, drawY, false);
                            return;
                        }
                        break;
                    }
                case 768:
                    {
                        int drawX = actorParams[kindIndex][7] + offsetX2;
                        int drawY = actorParams[kindIndex][8] + offsetY;
                        if (bonusCount != -1) {
                            gardenSprite.drawSprite(graphics, bonusCount, drawX, drawY, false);
                            return;
                        }
                        break;
                    }
                case 1024:
                    {
                        // Kind 45 is skipped while the session reports its item hidden.
                        if (this.kind2 == 45 && PawGame.session.isItemHidden()) {
                            break;
                        }
                        int drawX = actorParams[kindIndex][7] + offsetX2;
                        int drawY = actorParams[kindIndex][8] + offsetY;
                        if (bonusCount != -1) {
                            fallbackFrames.drawSprite(graphics, bonusCount, drawX, drawY, false);
                        }
                        break;
                    }
                case 1280:
                    {
                        int drawX = actorParams[kindIndex][7] + offsetX2;
                        int drawY = actorParams[kindIndex][8] + offsetY;
                        // Disc radius 14 is scaled by projectScale with depth mapX, so farther
                        // actors get smaller discs. The arc drawn 3 pixels inside, from 20 to 100
                        // degrees, is a white highlight.
                        int radius = projectScale(14, mapX);
                        graphics.setColor(colors[0]);
                        graphics.fillArc(drawX - radius, drawY - radius, radius << 1, radius << 1, 0, 360);
                        graphics.setColor(16777215);
                        radius -= 3;
                        graphics.drawArc(drawX - radius, drawY - radius, radius << 1, radius << 1, 20, 80);
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Creates an actor of row kindIndex in actorParams. Column 9 supplies kind, columns 3 and 4
     * the hit offset, and bonusCount starts at -1, meaning no marker frame.
     */
    public Actor(int kindIndex, int posX, int posY, int posZ, int flagBits, long tick) {
        bonusCount = -1;
        byte kindValue = (byte) actorParams[kindIndex][9];
        kind2 = (byte) kindIndex;
        kind = kindValue;
        flags = (short) flagBits;
        spawnTick = tick;
        // Unless flag bit 0x200 is set, the position is a world point (x, height, depth) projected
        // to the screen. With the flag it is a screen percentage, for example posX 50 on a
        // 240-wide screen gives 120, and the world fields stay zero.
        if ((flagBits & 0x200) == 0) {
            baseX = (short) posX;
            altitude = (short) posY;
            mapX = (short) posZ;
            offsetX2 = projectX(posX, posZ);
            offsetY = projectY(posX, posY, posZ);
        } else {
            // position given in percent of the screen
            offsetX2 = (short) (PawGame.x * posX / 100);
            offsetY = (short) (PawGame.y * posY / 100);
        }
        hitX = (short) (posX + actorParams[kindIndex][3]);
        hitY = (short) (posZ + actorParams[kindIndex][4]);
        // Facing is derived from the hit offset and masked to 0..255, the same angle range used by
        // the movement code.
        angle2 = (short) (ScoreService.arctan(actorParams[kindIndex][4], -actorParams[kindIndex][3]) & 0xff);
        switch (kindIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 64:
            case 67:
                verticalOffset = 0;
                heightOffset = 0;
                // These kinds get friction2 16384, which is 0.25 in 16.16. The second group
                // returns without setting it and keeps 0.
                friction2 = 16384;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 66:
            case 68:
                verticalOffset = 0;
                heightOffset = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Begins a move toward newX with speed newPhase. A move to a different base position while not
     * at rest snaps to the edge between the two positions. A move while at rest first turns toward
     * that edge, storing the real target in pendingX, radiusArg and pendingAction until
     * stepTowardTarget finishes the turn.
     */
    public void startMove(int newX, int newRadius, int newAnimPhase, int newPhase, int newBasePos) {
        this.phase = newPhase;
        if (newBasePos != this.basePos) {
            if (lastFrame != this.basePos) {
                // edgeIndex and turnRatesSlow are 3x3 tables indexed by from % 3 and to % 3. For
                // example moving from position 1 to 2 reads entry 1*3+2 = 5.
                fixedX = edgeIndex[this.basePos % 3 * 3 + newBasePos % 3] << 8;
                // 2560 is y 10 in 8.8 fixed point, the same start height used by resetState.
                alpha = 2560;
                setTarget(newX, fixedY, newRadius);
                anchorPos = this.basePos;
                this.basePos = newBasePos;
                missionPhase = classOfIndex(newBasePos);
                pendingAction = -1;
            } else {
                // turn first, then continue with the stored move
                this.pendingX = newX;
                this.radiusArg = newRadius;
                int turnTarget = turnRatesSlow[this.basePos % 3 * 3 + newBasePos % 3];
                anchorPos = this.basePos;
                pendingAction = newBasePos;
                setTarget(turnTarget, fixedY, 10);
            }
        } else {
            pendingAction = -1;
            setTarget(newX, fixedY, newRadius);
        }
        this.animPhase = newAnimPhase;
    }

    /**
     * Advances one tick toward the target and returns true only when the final target is reached
     * with arrive set. The step is the speed phase times the elapsed ms / 1000, in 8.8 units.
     */
    public boolean stepTowardTarget(boolean arrive) {
        int step = (int) (PawGame.tickDelta * phase / 1000);
        int range = step >> 8;
        // Arrival tolerance is at least 2 pixels, so slow or zero steps cannot overshoot forever
        // without ever arriving.
        if (ScoreService.abs(range) < 2) {
            range = 2;
        }
        if (isWithinRange(targetX, heightOffset, range) && arrive) {
            defaultCapacity = capacity;
            // Reaching the turn target while a move is pending chains into the stored move instead
            // of reporting arrival.
            if (pendingAction == -1) {
                fixedX = targetX << 8;
                alpha = heightOffset << 8;
                if (animPhase != -1) {
                    // A requested final facing (animPhase not -1) overrides the heading once, then
                    // is cleared.
                    defaultCapacity = capacity = animPhase;
                }
                animPhase = -1;
                return true;
            }
            fixedX = edgeIndex[anchorPos % 3 * 3 + pendingAction % 3] << 8;
            alpha = 2560;
            setTarget(pendingX, 0, radiusArg);
            basePos = pendingAction;
            pendingAction = -1;
        } else if (action == 19 || action == 20 || action == 131 || action == 47 || lastState == 12) {
            int dx = (targetX << 8) - fixedX;
            int dy = (heightOffset << 8) - alpha;
            // A negative step means moving backward, so the heading is taken from the reversed
            // vector and the actor keeps facing the same way.
            if (step >= 0) {
                capacity = ScoreService.arctan(-dy, dx) & 0xff;
            } else {
                capacity = ScoreService.arctan(dy, -dx) & 0xff;
            }
            // Heading eases toward the target angle rather than snapping.
            defaultCapacity = interpolateAngle(capacity, defaultCapacity);
            fixedX += step * ScoreService.sin(defaultCapacity) >> 16;
            alpha -= step * ScoreService.cos(defaultCapacity) >> 16;
            return false;
        }
        return false;
    }

    /**
     * Returns the actor to standing at base position 0 with default speed 17920 and position (240,
     * 10) in 8.8 fixed point (61440 >> 8 = 240). It restarts the 30 s expiry window.
     */
    public void resetState() {
        PawGame.friction = 0;
        lastActionTime = GameScreen.now();
        resetAnimation();
        PawGame.updateTimers(true);
        expireTime = PawGame.gameTime + 30000;
        basePos = 0;
        anchorPos = basePos;
        phase = 17920;
        pendingAction = -1;
        fixedX = 61440;
        fixedY = 0;
        alpha = 2560;
        angleOffset = 0;
        animated = false;
        motionStep = 0;
        defaultCapacity = 0;
        lastState = 11;
        stage = 1;
        bonusCount2 = 0;
        cursor = 0;
    }

    /**
     * One-time setup. It must run before updateTimers and decideAction, since those rely on
     * eventOrder, lastTimes and the rates computed here.
     */
    public void initialize() {
        for (int slot = 0; slot < eventOrder.length; slot++) {
            eventOrder[slot] = slot;
        }
        // Only 6 timer slots are reset. lastTimes must hold at least 6 entries.
        for (int slot = 0; slot < 6; slot++) {
            lastTimes[slot] = GameScreen.now();
        }
        cacheIndex = -1;
        screenX2 = 128;
        screenBaseY = 80;
        accelX = 110;
        meterBlueRate = 125;
        accelY = 100;
        friction = 50;
        direction = 75;
        screenRange = 960;
        // Rates become 16.16 and are then divided by half the screen range. For example accelX 110
        // << 16 / 480 gives about 15018 per unit.
        accelX <<= 16;
        meterBlueRate <<= 16;
        accelY <<= 16;
        friction <<= 16;
        direction <<= 16;
        accelX /= screenRange / 2;
        meterBlueRate /= screenRange / 2;
        accelY /= screenRange / 2;
        friction /= screenRange / 2;
        direction /= screenRange / 2;
        fixedX = screenX2 << 8;
        alpha = screenBaseY << 8;
        defaultCapacity = 0;
        nextTime = PawGame.expiry;
        badgeIndex = -1;
        PawGame.updateTimers(true);
        PawGame.prevGameTime = PawGame.gameTime;
        expireTime = PawGame.gameTime + 30000;
        animating = true;
        active = true;
        resetState();
    }

    /**
     * Rebuilds the active need events and their priority order each tick. It also fires the A and
     * B deadlines once (0 means unarmed) and samples a history row every 30 s.
     */
    public void updateTimers() {
        totalScore = countOfGroup(49, 0);
        totalScore += countOfGroup(49, 1);
        totalScore += countOfGroup(49, 2);
        activeCount = 0;
        addEvent((byte) 1, timerE, 491);
        addEvent((byte) 2, meterBlue, 589);
        addEvent((byte) 3, energy, 262);
        addEvent((byte) 5, meterPurple, 262);
        addEvent((byte) 4, timerD, 327);
        if (deadlineA != 0L && deadlineA < GameScreen.now()) {
            flagA = true;
            deadlineA = 0L;
        }
        if (deadlineB != 0L && deadlineB < GameScreen.now()) {
            flagB = true;
            deadlineB = 0L;
        }
        // History is not sampled on screen 18, and the next sample is due 30 s later.
        if (flagsB < GameScreen.now() && PawGame.screenId != 18) {
            flagsB = GameScreen.now() + 30000;
            // shift each 40-entry history row left by one and append the current levels
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 39; column++) {
                    int[] history = this.angleTable;
                    int index = row * 40 + column;
                    history[index] = this.angleTable[index + 1];
                }
            }
            // Levels are stored as percent of 32767. Each row's newest sample sits at index
            // row*40+39, and event kinds 5 and 4 take rows 3 and 4.
            this.angleTable[39] = eventTimes[indexOfEvent(1)] * 100 / 32767;
            this.angleTable[79] = eventTimes[indexOfEvent(2)] * 100 / 32767;
            this.angleTable[119] = eventTimes[indexOfEvent(3)] * 100 / 32767;
            this.angleTable[159] = eventTimes[indexOfEvent(5)] * 100 / 32767;
            this.angleTable[199] = eventTimes[indexOfEvent(4)] * 100 / 32767;
        }
        // sort event order by volume, highest first
        for (int pass = 1; pass <= activeCount - 1; pass++) {
            for (int slot = 0; slot < activeCount - pass; slot++) {
                int first = eventOrder[slot];
                int second = eventOrder[slot + 1];
                if (eventVolumes[first] < eventVolumes[second]) {
                    eventOrder[slot] = second;
                    eventOrder[slot + 1] = first;
                }
            }
        }
        if (activeCount > 0) {
            byte topKind = eventKinds[eventOrder[0]];
        }
    }

    /**
     * Picks the next action code. Needs are checked in priority order, each no more often than its
     * interval, and a need level above 10813, 16383 or 21626 of 32767 selects a mild, medium or
     * strong state. With no need, idle behaviour follows. flagA overrides everything.
     */
    public int decideAction() {
        stateBits &= ~0x40;
        if (!flagA) {
            for (int slot = 0; slot < activeCount; slot++) {
                int eventIndex = eventOrder[slot];
                byte eventKind = eventKinds[eventIndex];
                // The time check comes first, so a need is re-evaluated only after its kind's
                // interval, and checking stamps lastTimes even when no state results.
                if (eventIntervals[eventKind] <= (int) (GameScreen.now() - lastTimes[eventIndex])) {
                    lastTimes[eventIndex] = GameScreen.now();
                    int level = 32767 - eventTimes[eventIndex];
                    switch (eventKind) {
                        case 1:
                            if (missionPhase == 0) {
                                if (level <= 21626) {
                                    if (level <= 16383) {
                                        if (level > 10813) {
                                            return setState(0);
                                        }
                                        break;
                                    }
                                    setChainId(15);
                                    return setState(1);
                                }
                                setChainId(16);
                                return setState(2);
                            }
                            break;
                        case 2:
                            if (missionPhase == 0) {
                                if (level <= 21626) {
                                    if (level <= 16383) {
                                        if (level > 10813) {
                                            return setState(3);
                                        }
                                        break;
                                    }
                                    setChainId(12);
                                    return setState(4);
                                }
                                setChainId(13);
                                return setState(5);
                            }
                            break;
                        case 3:
                            if (missionPhase == 0) {
                                if (level <= 21626) {
                                    if (level <= 16383) {
                                        if (level > 10813) {
                                            return setState(11);
                                        }
                                        break;
                                    }
                                    setChainId(18);
                                    return setState(12);
                                }
                                setChainId(19);
                                return setState(13);
                            }
                            break;
                        case 4:
                            if (missionPhase == 0) {
                                if (level <= 21626) {
                                    if (level <= 16383) {
                                        if (level > 10813) {
                                            // For kind 4, an actor with group 49 items at its base
                                            // position gets the alternate state.
                                            if (countOfGroup(49, basePos) > 0) {
                                                return setState(20);
                                            }
                                            return setState(14);
                                        }
                                        break;
                                    }
                                    setChainId(24);
                                    if (countOfGroup(49, basePos) <= 0) {
                                        return setState(15);
                                    }
                                    return setState(21);
                                }
                                setChainId(25);
                                return setState(16);
                            }
                            break;
                        case 5:
                            if (missionPhase == 0) {
                                if (level <= 21626) {
                                    if (level <= 16383) {
                                        if (level <= 10813) {
                                            break;
                                        }
                                        return setState(8);
                                    }
                                    setChainId(21);
                                    return setState(9);
                                }
                                setChainId(22);
                                return setState(10);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Idle path is taken only when chooseAction finds nothing. Otherwise state 24 is used.
            if (chooseAction() == -1) {
                if (flagB && bonusCount == 1 && !isGroupActive(3, 34)) {
                    return setState(26);
                }
                if (behaviorMode == 3 || behaviorMode == 7) {
                    if (reactionPending) {
                        reactionPending = false;
                        faceKind = 15;
                        return 8;
                    }
                    // Idle time is counted from stateStartTime against the shared expiry clock.
                    // Beyond 10-19 s it returns 4.
                    long idleSeconds = (PawGame.expiry - stateStartTime) / 1000;
                    int idleLimit = 10 + ScoreService.randomInt(10);
                    if (expiry < GameScreen.now()) {
                        cooldown = 0;
                        expiry = GameScreen.now() + 60000L;
                        return setState(23);
                    }
                    if (idleSeconds > idleLimit) {
                        return 4;
                    }
                    // A negative cooldown means a bar set was just rolled, so a themed item
                    // follows with a short cooldown.
                    if (cooldown < 0) {
                        switch (lastState) {
                            case 2:
                                faceKind = itemCounts2[ScoreService.randomInt(itemCounts2.length)];
                                cooldown = 1 + ScoreService.randomInt(3);
                                return 2;
                            case 32:
                                faceKind = itemX[ScoreService.randomInt(itemX.length)];
                                cooldown = 1 + ScoreService.randomInt(3);
                                return 32;
                            default:
                                faceKind = defaultItems[ScoreService.randomInt(defaultItems.length)];
                                cooldown = 1 + ScoreService.randomInt(2);
                                return 3;
                        }
                    }
                    // Each bar is (weight, ?, item, action). Bars are refilled from scratch, and
                    // missionPhase 1 adds one heavy option.
                    if (cooldown <= 0) {
                        cooldown = -1;
                        barCount = 0;
                        switch (lastState) {
                            case 32:
                                addBar(224, 60, 27, 32);
                                addBar(80, 40, 25, 2);
                                addBar(144, 40, 24, 2);
                                addBar(160, 40, 26, 2);
                                addBar(224, 40, 22, 3);
                                addBar(144, 40, 43, 3);
                                addBar(160, 40, 42, 3);
                                addBar(144, 40, 160, 32);
                                addBar(144, 40, 175, 32);
                                addBar(144, 40, 176, 32);
                                break;
                            default:
                                if (missionPhase == 1) {
                                    addBar(160, 100, 105, 31);
                                }
                                addBar(112, 40, 2, 32);
                                addBar(32, 40, 52, 3);
                                addBar(96, 40, 25, 2);
                                addBar(144, 40, 24, 2);
                                addBar(160, 40, 26, 2);
                                addBar(224, 40, 22, 3);
                                addBar(144, 40, 43, 3);
                                addBar(160, 40, 42, 3);
                                break;
                        }
                        int totalWeight = 0;
                        for (int bar = 0; bar < barCount; bar++) {
                            totalWeight += barValues[bar];
                        }
                        // weighted random pick among the collected bars
                        int chosen;
                        pick: {
                            if (totalWeight > 0) {
                                // Roll in [0, total). For example weights 224, 60 with roll 250
                                // land on the second bar, because 250 >= 224 and 250 < 284.
                                int roll = ScoreService.randomInt(totalWeight);
                                int sum = 0;
                                for (chosen = 0; chosen < barCount; chosen++) {
                                    sum += barValues[chosen];
                                    if (roll < sum) {
                                        bonus = barTypes[chosen];
                                        bonusFlag = barParams[chosen];
                                        break pick;
                                    }
                                }
                            }
                            // Zero total weight means no choice is made, and the code falls
                            // through to return 1.
                            chosen = -1;
                        }
                        if (chosen != -1) {
                            faceKind = bonus;
                            return bonusFlag;
                        }
                    } else {
                        // While cooldown is positive the actor wanders to a random item from the
                        // list for its last state, and each wander uses up one step.
                        switch (lastState) {
                            case 2:
                                pickMove(itemCounts2[ScoreService.randomInt(itemCounts2.length)]);
                                break;
                            case 32:
                                pickMove(itemX[ScoreService.randomInt(itemX.length)]);
                                break;
                            default:
                                pickMove(defaultItems[ScoreService.randomInt(defaultItems.length)]);
                                break;
                        }
                        cooldown--;
                    }
                }
                return 1;
            }
            return setState(24);
        }
        setChainId(26);
        return setState(22);
    }
}
