package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {

    private static final int ALIVE = 0x0001;

    private static final int LOCKED = 0x0002;

    private static final int TIMED = 0x0040;

    public static final int[] layerSizes;

    public static final byte[] fontBytes;

    public static final int[][] frameTable;

    public static final byte[] actionCodes =
    {0x01, 0x06, 0x07, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-121, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1,};

    public static final byte[] animationTable =
    {(byte)-1, 0x01, 0x01, 0x03, 0x0D, 0x04, (byte)-1, 0x05, 0x06, 0x04, 0x07, 0x08, (byte)-1, 0x09, 0x09, 0x0A, 0x0B,
            0x0C, (byte)-1, 0x0A, 0x0E, 0x01, 0x01, 0x03, (byte)-1,};

    private String label; // Text label for rendering
    private ScoreService anims;

    public static short[][] animFrames;

    public static int itemCount;

    public static Actor[][] cellGrid;

    public static byte[] headIndex;

    public static byte[] byteBufferC;

    public static byte[][] nextIndex;

    public static byte[][] auxIndex;

    public static short[][] actorParams;

    public static int currentIndex;

    public static int frameCount;

    public static int angle;

    public static int cooldown2;

    public static Actor player;

    public static int actionResult;

    public static int cellX;

    public static int cellY;

    public static int cellZ;

    public static int[] frameCounts;

    private int[] primaryData;
    private int[] secondaryData;
    private ScoreService animSet;
    private int fadeLevel;
    private int[] extraData;
    private int auxValue;
    private int cacheIndex;
    public int boundsIndex; // Current frame index within action
    public int bestX;
    public long hideStart;
    public long lastActionTime;
    public int targetHeading;
    public boolean waiting;
    public boolean active;
    public byte kind;
    public byte kind2;
    public byte variant;
    public int animIndex2;
    public short tag;
    public short startY;
    public short startHeading;
    public short startX;
    public short startZ;
    public short subTag;
    public short flags;
    public int mode;
    public short friction2;
    public int maxHp;
    public int linkIndex;
    public int action;
    public int tileRow;
    public int heading;
    public int fixedCharWidth;
    public boolean spawned;
    public int pendingAction;
    public int missionPhase;
    public int lastFrame;
    public int advance; // Character width for text advance
    public int bonusCount;
    public byte[] byteBufferAA;
    public int[] eventTimes;
    public int heightOffset;
    public int[] eventVolumes;
    public int[] eventOrder;
    public int score;
    public int meterBlue;
    public int energy;
    public int accelX;
    public int friction;
    public int direction;
    public int reserved;
    public long flagsA;
    public int accelY;
    public int activeCount;
    public int meterPurple;
    public int fixedX;
    public int fixedY;
    public int alpha;
    public long startTime;
    public int pendingY;
    public int mood;
    public int bodyType;
    public int badgeIndex;
    public long nextTime;
    public int meterBlueRate;
    public long lastTime;
    public int timerD;
    public int[] barValues;
    public int pendingX;
    public int[] barTypes;
    public int[] barParams;
    public int stateBits;
    public int lastOwner;
    public int barCount;
    public int posX;
    public int timerE;
    public int cellOffset;

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4){
        this(false, false, false, false, false);
    }

    public Actor(String imageName, String spriteName, String label, int advance){
        this.label = label;
        this.advance = advance;
        Image image = PawGame.loadImage(imageName);
        anims = new ScoreService((PawGame) AppMidlet.getScreen());
        // On a failed image or sprite load the actor stays inactive with heightOffset 0.
        if(image != null && anims.loadSprites(spriteName)){
            anims.frameImage = image;
            int x = anims.adjustX(0, 0, false);
            int y = anims.offsetY(0, 0);
            anims.offsetBy(x, y);
            anims.stopped = false;


            for(int k = 0; k < label.length(); ++k){
                this.drawChar(null, label.charAt(k), 0, 0);
            }


            heightOffset = anims.getHeight(0);
            active = true;
        } else {
            heightOffset = 0;
            active = false;
        }


        bonusCount = -1;
    }

    /**
     * Positions are 8.8 fixed point: 34304 is 134 << 8 and 25088 is 98 << 8.
     */
    public void place(int slot, boolean alternate){
        spawned = true;
        waiting = false;
        if(alternate){
            fixedX = 34304;
            fixedY = 0;
            alpha = 24576;
            prepare(slot, false);
            setDelay(100);
            return;
        }
        fixedX = 25088;
        fixedY = 0;
        alpha = 20480;
        prepare(slot, true);
        setDelay(17);
    }

    public void setTileFlag(int column, boolean set){
        if(set){
            // Row index is offset by 8; bit 0x1000000 is set or cleared alone, leaving the other
            // tile flags intact.
            PawGame.tileFlags[tileRow + 8][column] |= 0x1000000;
            return;
        }
        PawGame.tileFlags[tileRow + 8][column] &= 0xfeffffff;
    }

    public void moveTo(int x, int y){
        // While an action is pending the target is only remembered
        if(pendingAction != -1){
            pendingX = x;
            pendingY = y;
            return;
        }
        posX = x;
        heightOffset = y;
    }

    public void applyKindOf(int index, int group){
        if(index != -1){
            group = cellGrid[group][index].kind;
        }
        applyKind(group, false);
    }

    public void moveToSpawnOf(int index, int group){
        if(index != -1){
            heading = cellGrid[group][index].startHeading;
            targetHeading = heading;
            // Spawn x and z are stored as whole units and shifted into 8.8 fixed point; y is
            // copied unshifted.
            fixedX = cellGrid[group][index].startX << 8;
            fixedY = cellGrid[group][index].startY;
            alpha = cellGrid[group][index].startZ << 8;
        }
    }

    public void copySpawnTo(Actor other){
        other.fixedX = startX << 8;
        other.fixedY = startY;
        other.alpha = startZ << 8;
        other.heading = startHeading;
    }

    /**
     * Walks the singly linked list for group linkIndex (headIndex → nextIndex, -1 ends it) and
     * answers for the first actor of the kind only, even if later ones differ.
     */
    public static final boolean isGroupActive(int linkIndex, int kind){
        byte node = headIndex[linkIndex];
        while(node != -1){
            if(cellGrid[linkIndex][node].kind2 == kind){
                return cellGrid[linkIndex][node].isLocked();
            }


            node = nextIndex[linkIndex][node];
        }


        return false;
    }
    /**
     * Also records linkIndex in the static frameCount as a side effect. A group whose byteBufferC
     * entry is 20 is treated as empty.
     */
    public static int findIndexOfGroup(int index, int linkIndex){
        frameCount = linkIndex;
        if(byteBufferC[linkIndex] == 20){
            return -1;
        } else {
            for(byte node = headIndex[linkIndex]; node != -1; node = nextIndex[linkIndex][node]){
                if(cellGrid[linkIndex][node].kind2 == index){
                    return node;
                }
            }


            return -1;
        }
    }
    public static final int countOfGroup(int index, int linkIndex){
        int count = 0;

        byte node;
        for(node = headIndex[linkIndex]; node != -1; node = nextIndex[linkIndex][node]){
            if(cellGrid[linkIndex][node].kind2 == index){
                ++count;
            }
        }


        return count;
    }

    /**
     * Steps current toward target on a 0..255 ring, taking the short way round: when the gap
     * exceeds 128 the smaller value gets 256 added. Example: current 250, target 10 → target
     * becomes 266, half = 8, result (266 - 8) & 255 = 2.
     */
    public static int interpolateAngle(int current, int target) {
        int distance = ScoreService.abs(target - current);
        if (distance > 128) {
            if (target <= current)
                target += 256;
            else
                current += 256;
        }
        // Half the remaining gap. A gap of 21 or more leaves current exactly 21 short of target, a
        // smaller one closes by half, and a half of 0 or ±1 leaves current unchanged, so the
        // result can stop up to 3 short of the target.
        int half = target - current >> 1;
        if (ScoreService.abs(half) > 1) {
            if (ScoreService.abs(half) >= 21)
                if (half < 0)
                    current = target + 21;
                else
                    current = target - 21;
            else
                current = target - half;
        }
        // Wraps the result back into 0..255 after the possible +256 shift.
        current &= 255;
        return current;
    }
    /**
     * Codes 0..2 live in the first ring of fontBytes (layerSizes[0] entries) and 3..6 in the
     * second, which starts right after the first. Returns the entry before code, wrapping to the
     * ring's last entry; -1 if code is out of range or absent.
     */
    public static int nextInRing(int code){
        if(code < 0 || code >= 7){
            return -1;
        }

        int count = layerSizes[(code < 3) ? 0:1];
        int offset = ((code < 3) ? 0:1) * layerSizes[0];

        for(int i = 0; i < count; ++i){
            if(fontBytes[offset + i] == code){
                return fontBytes[offset + ((i > 0) ? i - 1:count - 1)];
            }
        }

        return -1;
    }
    /**
     * Mirror of nextInRing: returns the entry after code, wrapping to the ring's first entry.
     */
    public static int prevInRing(int code){
        if(code < 0 || code >= 7){
            return -1;
        }

        int count = layerSizes[(code < 3) ? 0:1];
        int offset = ((code < 3) ? 0:1) * layerSizes[0];

        for(int i = 0; i < count; ++i){
            if(fontBytes[offset + i] == code){
                return fontBytes[offset + ((i < count - 1) ? i + 1:0)];
            }
        }

        return -1;
    }
    /**
     * animFrames[index] holds frameCounts[index] slots of four shorts each; a slot is free when
     * its first short is -1.
     */
    public static final int countSlots(int index){
        int count = 0;


        for(int slot = 0; slot < frameCounts[index]; ++slot){
            if(animFrames[index][slot * 4 + 0] != -1){
                ++count;
            }
        }


        return count;
    }
    /**
     * Only slots whose second short is 7 match; the third short is compared with linkIndex.
     */
    public static final int findSlotByValue(int index, int linkIndex){
        for(int slot = 0; slot < frameCounts[index]; ++slot){
            if(animFrames[index][slot * 4 + 1] == 7 && animFrames[index][slot * 4 + 2] == linkIndex){
                return slot;
            }
        }


        return -1;
    }
    /**
     * Fills the first free slot; when all are in use the call does nothing and reports no failure.
     */
    public static final void addSlot(int index, int first, int linkIndex, int third, int fourth){
        int slot;
        for(slot = 0; slot < frameCounts[index] && animFrames[index][slot * 4 + 0] != -1; ++slot){
        }
        if(slot < frameCounts[index]){
            animFrames[index][slot * 4 + 0] = (short)first;
            animFrames[index][slot * 4 + 1] = (short)linkIndex;
            animFrames[index][slot * 4 + 2] = (short)third;
            animFrames[index][slot * 4 + 3] = (short)fourth;
        }
    }
    /**
     * Always clears the other three fields; returns true only if the slot was in use before, so
     * removing twice returns false the second time.
     */
    public static final boolean removeSlot(int index, int linkIndex){
        animFrames[index][linkIndex * 4 + 1] = 0;
        animFrames[index][linkIndex * 4 + 3] = 0;
        animFrames[index][linkIndex * 4 + 2] = -1;
        if(animFrames[index][linkIndex * 4 + 0] != -1){
            animFrames[index][linkIndex * 4 + 0] = -1;
            return true;
        } else {
            return false;
        }
    }
    public boolean hasState(){
        return cacheIndex != -1;
    }
    public boolean isRouted(){
        return pendingAction != -1 && pendingAction != lastFrame;
    }
    public boolean isLocked(){
        return (flags & LOCKED) != 0;
    }
    public boolean hasEffect(){
        return (stateBits & 0x700) != 0;
    }
    /**
     * Compares whole units, taking the integer part of fixedX and alpha; the test is strict, so a
     * distance of exactly r counts as outside.
     */
    public boolean isWithinRange(int x, int y, int r){
        int dx = (fixedX >> 8) - x;
        int dy = (alpha >> 8) - y;
        return dx * dx + dy * dy < r * r;
    }
    /**
     * The timestamp is refreshed only when the value actually changes.
     */
    public void setVersion(int value) {
        if(linkIndex != value) {
            linkIndex = value;
            lastActionTime = PawGame.pausedTotal;
        }
    }
    /**
     * A real chain id holds for 3000 ms of paused-total time, while -1 expires at once.
     */
    public void setChainId(int chainId){
        if(chainId == -1){
            badgeIndex = chainId;
            nextTime = PawGame.pausedTotal;
        } else {
            badgeIndex = chainId;
            nextTime = PawGame.pausedTotal + 3000;
        }
    }
    /**
     * Throws when animIndex2 is negative because child stays null; callers check animIndex2 >= 0
     * first.
     */
    public int getFrameCell(){
        int frame = (boundsIndex < 0) ? 0:boundsIndex;
        ScoreService child;
        if(animIndex2 >= 0){
            child = animSet.getChild(animIndex2);
        } else {
            child = null;
        }
        return child.frameIndices[frame];

    }
    public void drawFrame(Graphics g){
        if(animIndex2 >= 0){
            if(boundsIndex < 0){
                boundsIndex = 0;
            }


            int cell = getFrameCell();
            if(cell >= 0){
                animSet.drawSprite(g, cell, heightOffset, action, false);
            }
        }
    }
    public void drawFrameWithFlag(Graphics g, int flag){
        if(animIndex2 >= 0){
            if(boundsIndex < 0){
                boundsIndex = 0;
            }


            int cell = getFrameCell();
            if(cell >= 0){
                animSet.drawFrame(g, cell, heightOffset, action, flag);
            }
        }
    }
    /**
     * Space (32) and no-break space (160) advance by glyph 0's width without drawing. A char not
     * found in label gives width 0. A null g only measures, which the constructor uses to walk
     * every glyph.
     */
    public int drawChar(Graphics g, char c, int x, int y){
        if(c != 32 && c != 160){
            int glyph = label.indexOf(c);
            if(glyph != -1){
                int width = anims.getWidth(glyph) + advance;
                if(g != null){
                    anims.drawSprite(g, glyph, x, y, false);
                }


                return width;
            } else {
                return 0;
            }
        } else {
            return anims.getWidth(0);
        }
    }

    /**
     * Event strength is 32767 minus its time, so newer events are stronger; only those above 10813
     * trigger. The first matching event wins and its setState result is returned; 1 means no
     * reaction.
     */
    public int reactToEvents(){
        for(int k = 0; k < activeCount; k++){
            int event = eventOrder[k];
            byte type = byteBufferAA[event];
            int strength = 32767 - eventTimes[event];
            switch(type){
                case 1:
                    if(missionPhase == 0 && strength > 10813){
                        Actor other = findActor(27, 0);
                        if(other != null && other.isLocked()){
                            return setState(6);
                        }
                    }
                    break;
                case 2:
                    if(missionPhase == 0 && strength > 10813){
                        Actor other = findActor(28, 0);
                        if(other != null && other.isLocked()){
                            return setState(7);
                        }
                    }
                    if(missionPhase == 1 && strength > 10813){
                        Actor other = findActor(40, 5);
                        if(other != null && other.isLocked()){
                            return setState(25);
                        }
                    }
                    break;
                case 3:
                    if(strength > 10813 && targetIndex() != -1){
                        return setState(24);
                    }
                    break;
                default:
                    break;
            }
        }
        return 1;
    }

    // Reads a count, a bit width and then the packed values; values above the mask are negative
    public static int[] parseIntTable(int offset, String data) {
        char count = data.charAt(offset);
        int pos = offset + 1;
        int mask = (1 << data.charAt(pos++)) - 1;
        int[] table = new int[count];
        for (int k = 0; k < count; k++) {
            int value = data.charAt(pos++);
            if (value > mask)
                value = mask - value;
            table[k] = value;
        }

        return table;
    }
    // Reads a count and then the packed values; values above 32767 are negative
    public static short[] parseShortTable(int offset, String data) {
        // Value 40000 decodes to 32767 - 40000 = -7233; no bit width is read here, unlike
        // parseIntTable.
        int pos = offset + 1;
        char count = data.charAt(offset);
        short[] table = new short[count];
        for (int k = 0; k < count; k++) {
            int value = data.charAt(pos++);
            if (value > 32767)
                value = 32767 - value;
            table[k] = (short)value;
        }

        return table;
    }
    /**
     * 0..2 gives 0 and 3..5 gives 1; every other value, negatives included, gives 2.
     */
    public static int classOfIndex(int index){
        if(index >= 0 && index <= 2){
            return 0;
        } else {
            return (index >= 3 && index <= 5) ? 1:2;
        }
    }
    /**
     * Scans groups 0..6 and returns the group number, whereas firstValueFor returns the node index
     * inside that group.
     */
    public static int firstIndexFor(int kind){
        for(int group = 0; group < 7; ++group){
            if(findIndexOfGroup(kind, group) != -1){
                return group;
            }
        }


        return -1;
    }
    public static int firstValueFor(int kind){
        for(int group = 0; group < 7; ++group){
            int found = findIndexOfGroup(kind, group);
            if(found != -1){
                return found;
            }
        }


        return -1;
    }
    public int indexOfEvent(int type){
        for(int k = 0; k < byteBufferAA.length; ++k){
            if(byteBufferAA[k] == type){
                return k;
            }
        }


        return -1;
    }
    /**
     * A state out of range does nothing and returns 1. While the current state's row has flag 8
     * set, a new state is not taken, but the script still runs.
     */
    public int setState(int state){
        int count = frameTable.length;
        if(state >= 0 && state < count){
            // fadeLevel starts at 2; drawMeters shows it minus 2 as the step number.
            if(cacheIndex == -1 || (frameTable[cacheIndex][1] & 8) == 0){
                cacheIndex = state;
                fadeLevel = 2;
            }


            return runScript();
        } else {
            return 1;
        }
    }
    private void resetFrameCount(){
        fadeLevel = frameTable[cacheIndex].length - 1;
    }
    public void markDirty(){
        if((stateBits & 0x0040) == 0){
            lastOwner = lastFrame;
            startTime = PawGame.pausedTotal;
            stateBits |= 0x0200;
        }
    }
    /**
     * If the head of the player's group lacks the ALIVE flag, it moves once to the next linked
     * node; a second dead node in a row is not skipped here.
     */
    public static final void updateCurrentIndex(){
        currentIndex = headIndex[player.lastFrame];
        if(currentIndex != -1 && (cellGrid[player.lastFrame][currentIndex].flags & ALIVE) == 0){
            currentIndex = nextLinked(player.lastFrame, currentIndex);
        }
    }
    /**
     * At most 6 events; further ones are dropped. Volume scales with 32767 - time, in 1/256 units
     * of volume: time 0 and volume 256 give 32767.
     */
    public void addEvent(byte type, int time, int volume){
        if(activeCount < 6){
            byteBufferAA[activeCount] = type;
            eventTimes[activeCount] = time;
            eventVolumes[activeCount] = (32767 - time) * volume >> 8;
            ++activeCount;
        }
    }
    /**
     * Divides by 256 - |offset - cellOffset|, so a distance of exactly 256 divides by zero and
     * larger ones flip the sign, which the scaled > 0 test then rejects. At most 12 bars; results
     * of 0 or below are dropped.
     */
    public void addBar(int offset, int value, int type, int param){
        if(barCount < 12){
            int scaled = value * 256 / (256 - ScoreService.abs(offset - cellOffset));
            if(scaled > 0){
                barValues[barCount] = scaled;
                barTypes[barCount] = type;
                barParams[barCount] = param;
                ++barCount;
            }
        }
    }
    /**
     * Each bar is 10 px wide and 100 px tall at most; a meter of 0 is a full bar and 32767 an
     * empty one.
     */
    public void drawMeters(Graphics g){
        g.setColor(16711680);
        g.fillRect(0, 0, 10, (32767 - timerE) * 100 / 32767);
        g.setColor(0);
        g.drawRect(0, 0, 10, 100);
        g.setColor(255);
        g.fillRect(10, 0, 10, (32767 - meterBlue) * 100 / 32767);
        g.setColor(0);
        g.drawRect(10, 0, 10, 100);
        g.setColor(16776960);
        g.fillRect(20, 0, 10, (32767 - energy) * 100 / 32767);
        g.setColor(0);
        g.drawRect(20, 0, 10, 100);
        g.setColor(65280);
        g.fillRect(30, 0, 10, (32767 - timerD) * 100 / 32767);
        g.setColor(0);
        g.drawRect(30, 0, 10, 100);
        g.setColor(16711935);
        g.fillRect(40, 0, 10, (32767 - meterPurple) * 100 / 32767);
        g.setColor(0);
        g.drawRect(40, 0, 10, 100);
        if(hasState()){
            g.drawString((new StringBuffer()).append("MOD ").append(cacheIndex).append(",").append(fadeLevel - 2).toString(), 1, 101, 0);
        }
    }
    /**
     * Meters drain in whole 90 ms steps, and flagsA moves only when at least one step passed, so
     * leftover time carries over. timerD uses >>16 and so drains twice as fast per unit of rate as
     * the others, which use >>17.
     */
    public void tickMeters(){
        long steps = (PawGame.gameTime - flagsA) / 90L;
        if(steps > 0L){
            flagsA = PawGame.gameTime;
            timerE = (int)(timerE - (accelX * steps >> 17));
            meterBlue = (int)(meterBlue - (meterBlueRate * steps >> 17));
            energy = (int)(energy - (accelY * steps >> 17));
            meterPurple = (int)(meterPurple - (direction * steps >> 17));
            timerD = (int)(timerD - (friction * steps >> 16));
            clampMeters();
        }


        updateTimers();
    }
    public void clampMeters(){
        timerE = ScoreService.clamp(timerE, 0, 32767);
        meterBlue = ScoreService.clamp(meterBlue, 0, 32767);
        energy = ScoreService.clamp(energy, 0, 32767);
        timerD = ScoreService.clamp(timerD, 0, 32767);
        meterPurple = ScoreService.clamp(meterPurple, 0, 32767);
    }
    public void resetState2(){
        boundsIndex = -1;
        advance = 0;
        linkIndex = -1;
        bestX = -1;
        hideStart = -1L;
    }
    /**
     * Switching to another animation resets the frame and timing fields; selecting the current one
     * keeps them, unlike setFrameByNameKeepState, which never resets.
     */
    public boolean setFrameByName(String name){
        int found = animSet.indexOfName(name);
        if(found >= 0){
            if(found != animIndex2){
                animIndex2 = found;
                boundsIndex = -1;
                advance = 0;
                fixedCharWidth = -1;
                linkIndex = -1;
                bestX = -1;
                hideStart = -1L;
            }


            return true;
        } else {
            return false;
        }
    }
    public boolean setFrameByNameKeepState(String name){
        int found = animSet.indexOfName(name);
        if(found != -1){
            if(found != animIndex2){
                animIndex2 = found;
            }


            return true;
        } else {
            return false;
        }
    }
    public static void applyTypeEffect(int index, int group, int dir){
        switch(cellGrid[group][index].kind){
            case 29:
            case 55:
                applyTypeBonus(index, group, 10, dir + (ScoreService.randomInt(64) - 32));
                break;
            case 31:
                applyTypeBonus(index, group, 8, dir + (ScoreService.randomInt(64) - 32));
                break;
            case 38:
                applyTypeBonus(index, group, 1, dir);
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 49:
            case 57:
                setScale(index, group, ScoreService.randomInt(8) + 8, dir + (ScoreService.randomInt(64) - 32));
                break;
            case 50:
                applyTypeBonus(index, group, 32, 163);
                break;
            case 56:
                applyTypeBonus(index, group, 8, 64);
                break;
            default:
                break;
        }
    }
    /**
     * Index -1 is ignored. Kinds with no case here are stopped: advance is set to 0, friction2 to
     * 2048 and heightOffset to 32768.
     */
    public static final void applyTypeBonus(int index, int group, int speed, int dir){
        if(index == -1){
            return;
        }


        cellGrid[group][index].flags &= ~TIMED;
        angle = dir;
        switch(cellGrid[group][index].kind){
            case 29:
            case 31:
            case 55:
                cellGrid[group][index].advance = speed;
                cooldown2 = (byte)(1 + ScoreService.randomInt(6));
                break;
            case 38:
                if(GameScreen.rewardAdvanced){
                    cellGrid[group][index].advance = speed;
                }


                break;
            case 56:
                cellGrid[group][index].advance = speed;
                break;
            default:
                cellGrid[group][index].friction2 = 2048;
                cellGrid[group][index].advance = 0;
                cellGrid[group][index].heightOffset = 32768;
        }


    }
    public static final void setScale(int index, int group, int speed, int dir){
        cellGrid[group][index].advance = speed * ScoreService.sin(dir);
        cellGrid[group][index].heightOffset = speed * ScoreService.cos(dir);
    }
    public int getHeightOffset(){
        return heightOffset;
    }
    public static final void setPlayerLevel(int level){
        actionResult = level;
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6){
    }
    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
                 boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
                 boolean flag15){
    }
    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
                 boolean flag9){
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public static void setOrigin(int x, int y, int z){
        cellX = x;
        cellY = y;
        cellZ = z;
    }
    public static void resetPlayerStats(){
        player.maxHp = 0;
        player.score = 0;
        player.mood = 38;
        player.bodyType = 55;
        player.advance = 2;
        actionResult = 0;
    }
}
