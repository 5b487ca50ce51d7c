package unnamed;

public class Actor {

    // ==================================================================================
    // STATIC GAME STATE
    // ==================================================================================

    public static PawGame activeDialog;
    public static final byte[] animationTable = {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14,
            1, 1, 3, -1};

    // Top-level scene state
    public static int state;
    public static int currentFrame;
    public static int angle;
    public static int cameraY;
    public static Actor player;

    // Group tables
    public static Actor[][] cellGrid; // 7×20 cell grid
    public static byte[] headIndex;
    public static byte   [][] nextIndex; // 7×20
    public static byte   [][] typeTable; // 7×20

    // Menu / inventory cursor and paging
    public static int pageSize, pageCount;

    // Anchor
    public static int anchorX, anchorY;

    // Additional menu paging state
    public static int headerHeight;
    public static short[] itemIds;
    public static short[] itemCounts;
    public static int[] frameCounts;
    public static short[][] animFrames;
    public static boolean isAvailable;
    public static short[][] actorParams;
    public static int selectedIndex, cursorIndex, actorCount, defaultType;
    public static int cameraX;
    public static int itemCount, columnCount, actionResult;
    public static int cellGapX, offsetX, originY, cellWidth, cellHeight;
    public static int[] animationLengths;
    public static byte[] byteBufferC;

    public static final int[] layerOffsets;

    public static final short[][] animData;

    // ==================================================================================
    // CONSTRUCTOR
    // ==================================================================================

    public Actor() {
        this(false);
    }

    public void resetMinimums() {
        timerE = 32767;
        meterBlue = 32767;
        meterPurple = 32767;
        energy = 32767;
        timerD = 32767;
    }

    public void resetCache() {
        cacheIndex = -1;
    }

    public void invalidateCache() {
        cacheIndex = -1;
    }

    // ──────────────────────────────────────────────────────────────────────
    // Per-instance fields
    // ──────────────────────────────────────────────────────────────────────
    public  long flagsA, flagsB;
    public  byte kind2;
    public  int  nextAction,   actionOffset;
    public  int  counter2;
    public  int  timerD,    timerE;
    public  int  direction;
    public  int  energy, meterBlue, meterPurple;
    public  int  bonusFlag;
    public  int  attackOffset;
    public  int  lastFrame;
    public  int  animPhase;
    public  int  frameBase;  // base row into PawGame.frameTable
    public  int  frameIndex; // animation index into PawGame.wordOffsets
    private String label;

    private int[] headings;
    private int cacheIndex;

    /**
     * Poses this actor's joints for the 16.16 time animTime, rotated by angle_i32 and placed at
     * (pjX, pjY, pjZ). It writes the X, Y and Z rows at frameBase+3..5 of PawGame.frameTable and
     * re-sorts headings into back-to-front draw order.
     */
    public void blendPose(int pjX, int pjY, int pjZ, int angle_i32, int animTime, int scale) {
        int i, rotY, rotZ;
        int j, p0;
        int[] curPose = new int[PawGame.frameCount * 3];
        int r10;
        int nKf, lo, hi;
        // The integer part of the 16.16 animTime selects the keyframe; the fraction is used later
        // for blending.
        int targetTime = animTime >> 16;
        rotY = ScoreService.sin(-angle_i32);
        rotZ = ScoreService.cos(-angle_i32);
        p0 = PawGame.wordOffsets[frameIndex];
        nKf = PawGame.wordBytes[p0++];
        // find the keyframes around targetTime
        for (i = 0, lo = 0, hi = 0; i < nKf; i++) {
            // An exact time match uses that single keyframe, so lo == hi and the span r10 is 0.
            if ((PawGame.wordBytes[p0 + i * 3] & 0xFF) == targetTime) {
                lo = hi = i;
                break;
            }
            // The first keyframe later than targetTime becomes hi and the one before it becomes
            // lo, so the time falls between them.
            if ((PawGame.wordBytes[p0 + i * 3] & 0xFF) > targetTime) {
                lo = hi;
                hi = i;
                break;
            }
            lo = hi;
            hi = i;
        }
        int loTime = (PawGame.wordBytes[p0 + lo * 3] & 0xFF);
        r10 = (PawGame.wordBytes[p0 + hi * 3] & 0xFF) - loTime;
        // The time is past the last keyframe, so both indices point at the last one. The span r10
        // was already measured from the last two keyframes.
        if (i == nKf) {
            lo = nKf - 1;
            hi = lo;
        }
        if (r10 != 0) {
            int[] pose_lo = getCachedArray(frameIndex, lo, hi);
            int[] pose_hi = getCachedArray(frameIndex, hi, lo);
            // The blend fraction is in 16.16, where 65536 means the full span. For example, loTime
            // 4, span 2 and animTime 5<<16 give 65536/2 = 32768, halfway.
            int t_norm = ((animTime - (loTime << 16)) / r10);
            for (p0 = 0; p0 < PawGame.frameCount * 3; p0 += 3) {
                int lo_x = pose_lo[p0 + 0];
                int lo_y = pose_lo[p0 + 1];
                int lo_z = pose_lo[p0 + 2];
                // Adding 32767 before >>16 rounds the blended value, and the final >>1 halves it.
                // The single-keyframe path halves the same way, so both paths give the same scale.
                int e = ((pose_hi[p0 + 0] - lo_x) * t_norm + 32767 >> 16) + lo_x >> 1;
                int lx = ((pose_hi[p0 + 1] - lo_y) * t_norm + 32767 >> 16) + lo_y >> 1;
                int ly = ((pose_hi[p0 + 2] - lo_z) * t_norm + 32767 >> 16) + lo_z >> 1;
                curPose[p0 + 0] = e;
                curPose[p0 + 1] = lx;
                curPose[p0 + 2] = ly;
            }
        } else {
            int[] pose = getCachedArray(frameIndex, lo, -1);
            for (p0 = 0; p0 < PawGame.frameCount * 3; p0++) {
                // The halving matches the >>1 applied in the blended path.
                curPose[p0] = pose[p0] >> 1;
            }
        }
        int s = -curPose[0];
        int t2 = curPose[2];
        // Joint 0 is the root. Its offset is rotated about the vertical axis, and the fixed 16.16
        // multipliers then mix depth into the screen Y.
        j = (rotZ * t2 - rotY * s >> 16); // rotated depth
        PawGame.frameTable[frameBase + 3][0] = pjX + ((rotY * t2 + rotZ * s) >> 16); // X
        PawGame.frameTable[frameBase + 4][0] = pjY + ((63162 * curPose[1] - 17479 * j >> 16)); // Y
        PawGame.frameTable[frameBase + 5][0] = pjZ + j;                                              // Z
        // Each joint is placed relative to its parent, whose index is in row frameBase+6. A parent
        // must come before its child, or this reads a position that has not been computed yet this
        // frame.
        for (i = 1; i < PawGame.frameCount; i++) {
            int pp = PawGame.frameTable[frameBase + 6][i];
            int px = PawGame.frameTable[frameBase + 3][pp];
            int py = PawGame.frameTable[frameBase + 4][pp];
            int pz = PawGame.frameTable[frameBase + 5][pp];
            // Child offsets are scaled by the 16.16 scale before rotation; the root offset is not
            // scaled.
            int dx = (-(curPose[i * 3 + 0] * scale) >> 16);
            int dy = (63162 * (curPose[i * 3 + 1] * scale >> 16));
            int dz = (curPose[i * 3 + 2] * scale >> 16);
            PawGame.frameTable[frameBase + 3][i] = px + (rotY * dz + rotZ * dx >> 16); // X
            j = (rotZ * dz - rotY * dx >> 16);
            PawGame.frameTable[frameBase + 4][i] = py + (dy - 17479 * j >> 16);       // Y
            PawGame.frameTable[frameBase + 5][i] = pz + j;                                             // Z
        }
        // The anchor takes X from joint 4 and Y from joint 3.
        anchorX = PawGame.frameTable[frameBase + 3][4];
        anchorY = PawGame.frameTable[frameBase + 4][3];

        // bubble-sort the draw order by depth, farthest first
        r10 = 1;
        // A bubble sort by Z, farthest first. nKf counts the passes, and the sort stops after a
        // pass with no swap. Only the low byte of each headings entry is used as a joint index.
        for (nKf = p0 = 0; r10 != 0; nKf++) {
            r10 = 0;
            for (rotZ = 1; rotZ < PawGame.actorCount - nKf; rotZ++) {
                if (PawGame.frameTable[frameBase + 5][(headings[rotZ - 1] & 255)] < PawGame.frameTable[frameBase + 5][(headings[rotZ] & 255)]) {
                    p0 = headings[rotZ - 1];
                    r10 = 1;
                    headings[rotZ - 1] = headings[rotZ];
                    headings[rotZ] = p0;
                }
            }
        }
    }

    /**
     * Rebuilds the pose of keyframe k by adding the delta streams of keyframes 0..k. k is clamped
     * to the keyframe range. With a keyframe count of 0 the clamp gives -1, so out is only zeroed.
     */
    public static void decodePose(int k, int frameIdx, int[] out) {
        // ---- header: keyframe count byte, then 3-byte keyframe records ------
        int r24, r11, r18, r21 = PawGame.wordOffsets[frameIdx];
        r11 = r21 + 1;
        r18 = PawGame.wordBytes[r21];
        r24 = k;
        if (r24 < 0) r24 = 0;
        if (r24 > r18 - 1) r24 = r18 - 1;

        // ---- allocate out[] if needed and zero it (3 ints per joint) ----------
        if (out == null) out = new int[PawGame.frameCount * 3];
        for (r18 = 0; r18 < PawGame.frameCount * 3; r18 += 3) {
            out[r18 + 0] = 0;
            out[r18 + 1] = 0;
            out[r18 + 2] = 0;
        }

        // ---- accumulate the delta streams of keyframes 0..r24 -----------------
        // Each keyframe record holds a 16-bit offset to its stream in bytes [1..2].
        for (int r20 = 0; r20 <= r24; r20++) {
            // The 16-bit stream offset is relative to the count byte at the start of this
            // animation's record.
            r21 = ((PawGame.wordBytes[r11 + r20 * 3 + 1] & 255) << 8
                    | PawGame.wordBytes[r11 + r20 * 3 + 2] & 255) + (r11 - 1);

            int r30 = 0; // joint id

            // 0xFF ends the keyframe's stream
            while (PawGame.wordBytes[r21] != -1) {
                // top two bits clear: 4-byte record with three 10-bit deltas for the current joint
                if ((PawGame.wordBytes[r21] & 192) == 0) {
                    // Four bytes hold three 10-bit fields in bits 29..0. Each field is biased by
                    // 512, giving deltas from -512 to 511, and the joint then advances by one.
                    int v = ((PawGame.wordBytes[r21++] & 255) << 8
                            | PawGame.wordBytes[r21++] & 255);
                    v = (v << 8 | PawGame.wordBytes[r21++] & 255);
                    v = (v << 8 | PawGame.wordBytes[r21++] & 255);
                    out[r30 * 3 + 0] += (v >> 20 & 1023) - 512;
                    out[r30 * 3 + 1] += (v >> 10 & 1023) - 512;
                    out[r30 * 3 + 2] += (v & 1023) - 512;
                    r30++;
                    continue;
                }

                // bit 7 only: jump to the joint given by the low 6 bits
                if ((PawGame.wordBytes[r21] & 64) == 0) {
                    // A one-byte jump sets the current joint to the low 6 bits (0..63), so later
                    // deltas apply to that joint.
                    r30 = PawGame.wordBytes[r21++] & 63;
                    continue;
                }

                // bit 6 set: load a whole absolute pose from extraBytes and end the keyframe
                int r8 = (PawGame.wordBytes[r21 + 1] & 255) * (PawGame.frameCount * 4);
                for (int joint = 0; joint < PawGame.frameCount; joint++) {
                    int v = ((PawGame.extraBytes[r8++] & 255) << 8
                            | PawGame.extraBytes[r8++] & 255);
                    v = (v << 8 | PawGame.extraBytes[r8++] & 255);
                    v = (v << 8 | PawGame.extraBytes[r8++] & 255);
                    // Absolute values replace the sums so far. The break ends this keyframe's
                    // stream without reading its 0xFF terminator.
                    out[joint * 3 + 0] = (v >> 20 & 1023) - 512;
                    out[joint * 3 + 1] = (v >> 10 & 1023) - 512;
                    out[joint * 3 + 2] = (v & 1023) - 512;
                }
                break;
            }
        }
    }

    public static void initTables() {
        // Only the first 9 animation slots are rebuilt, so frameCounts and animFrames need at
        // least 9 entries.
        int N = 9;

        // Pass 1  - null every animation-frame array, then reallocate it.
        //   frameCounts[a3] gives the capacity; animFrames[a3] stores each frame's data as a 4-short record
        //   Writes -1 into sub[0], 0 into sub[1], -1 into sub[2], 0 into sub[3].
        for (int a3 = 0; a3 < N; a3++)
            animFrames[a3] = null;
        // Each frame record is 4 shorts. The defaults are -1, 0, -1, 0, and a -1 in field 0 marks
        // a record as empty, as updateSelection shows when it clears a used one.
        for (int a3 = 0; a3 < N; a3++) {
            int capN = frameCounts[a3];
            animFrames[a3] = new short[capN * 4];
            for (int a5 = 0; a5 < frameCounts[a3] * 4; a5 += 4) {
                animFrames[a3][a5 + 0] = -1;
                animFrames[a3][a5 + 1] = 0;
                animFrames[a3][a5 + 2] = -1;
                animFrames[a3][a5 + 3] = 0;
            }
        }

        addSlot(0, 512, 1, -4, 7);
        addSlot(1, 513, 7, 20, 15);
        addSlot(2, 515, 7, 4, 2);
        addSlot(4, 1280, 7, 16, 10);
    }


    /**
     * Rebuilds the 71 type descriptors and the seven 20-cell groups, then inserts each group's
     * starting entries. The order matters: the overrides need the defaults first, and the inserts
     * need empty groups.
     */
    public static void initSlots()
    {
        // Pass 1 - null out the per-type descriptors and the group tables.
        for (int i = 0; i < 71; i++) {
            actorParams[i] = null;
        }
        for (int i = 0; i < 7; ++i) {
            cellGrid[i] = null;
            nextIndex[i] = null;
            typeTable[i] = null;
        }
        
        // Pass 2 - allocate a 14-short descriptor per type.
        for (int i = 0; i < 71; i++) {
            actorParams[i] = new short[14];
        }

        // Pass 3 - set default field values per type.
        for (int i = 0; i < 71; i++) {
            // Types 49 and 50 get 55 in field 1; every other type gets 54.
            if (i != 49 && i != 50)
                actorParams[i][1] = (short)54;
            else
                actorParams[i][1] = (short)55;
            actorParams[i][3] = 0;
            actorParams[i][4] = 0;
            actorParams[i][5] = 0;
            actorParams[i][6] = 0;
            actorParams[i][7] = 0;
            actorParams[i][8] = 0;
            actorParams[i][2] = -1;
            actorParams[i][9] = -1;
            actorParams[i][10] = -1;
            actorParams[i][11] = 0;
            actorParams[i][12] = -1;
            actorParams[i][13] = -1;
        }

        // Pass 4 - apply the [type, index, value, index, value, ...] overrides from animData.
        for (int i = 0; i < animData.length; i++) {
            int j = 1;
            short key = animData[i][0];
            while (j < animData[i].length) {
                short k1 = animData[i][j++];
                short v2 = animData[i][j++];
                actorParams[key][k1] = v2;
            }
        }

        // Pass 5 - rebuild the seven groups of 20 cells.
        for (int i = 0; i < 7; i++) {
            int j;
            // 1) slot-array allocations per group:
            cellGrid[i] = new Actor[20];
            for (j = 0; j < 20; ++j)
                cellGrid[i][j] = new Actor(false, false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false);
            nextIndex[i] = new byte[20];
            typeTable[i] = new byte[20];
            for (j = 0; j < 20; j++) {
                // -1 in kind2, nextIndex and typeTable marks a cell as unused.
                cellGrid[i][j].kind2 = -1;
                nextIndex[i][j] = -1;
                typeTable[i][j] = -1;
            }
            // Each group's counter starts at 20, its full cell count.
            byteBufferC[i] = 20;
            // A head index of -1 means the group's list is empty.
            headIndex[i] = -1;
        }

        Actor.player.actionOffset = 3;
        Actor.player.actionOffset = 18;

        // Pass 6 - insert the initial entries of each group.
        long t0 = PawGame.pausedTotal;

        insertEntry(0, 52, 0, 0, 500, 4, t0);
        insertEntry(0, 53, 0, 0, 500, 4, t0);
        insertEntry(0, 28, 40, 0, 155, 260, t0);
        insertEntry(0, 27, 40, 0, 108, 260, t0);
        insertEntry(0, 25, 80, 112, 255, 257, t0);
        insertEntry(0, 26, 280, 64, 256, 261, t0);
        insertEntry(0, 69, 140, 0, 210, 262, t0);
        insertEntry(0, 45, 10, 10, 0, 521, t0);
        insertEntry(0, 46, 50, 95, 0, 521, t0);
        insertEntry(0, 47, 5, 50, 0, 521, t0);
        insertEntry(0, 48, 95, 50, 0, 521, t0);
        insertEntry(1, 52, 0, 0, 500, 4, t0);
        insertEntry(1, 53, 0, 0, 500, 4, t0);
        insertEntry(1, 29, 176, 16, 256, 257, t0);
        insertEntry(1, 30, 232, 72, 256, 257, t0);
        insertEntry(1, 45, 10, 10, 0, 521, t0);
        insertEntry(1, 46, 50, 95, 0, 521, t0);
        insertEntry(1, 47, 5, 50, 0, 521, t0);
        insertEntry(1, 48, 95, 50, 0, 521, t0);
        insertEntry(2, 52, 0, 0, 500, 4, t0);
        insertEntry(2, 53, 0, 0, 500, 4, t0);
        insertEntry(2, 31, 208, 16, 224, 257, t0);
        insertEntry(2, 33, 160, 128, 128, 258, t0);
        insertEntry(2, 32, 56, 104, 256, 257, t0);
        insertEntry(2, 45, 10, 10, 0, 521, t0);
        insertEntry(2, 46, 50, 95, 0, 521, t0);
        insertEntry(2, 47, 5, 50, 0, 521, t0);
        insertEntry(2, 48, 95, 50, 0, 521, t0);
        insertEntry(3, 52, 0, 0, 500, 4, t0);
        insertEntry(3, 53, 0, 0, 500, 4, t0);
        insertEntry(3, 34, 16, 0, 208, 257, t0);
        insertEntry(3, 35, 224, 0, 256, 257, t0);
        insertEntry(3, 36, 160, 0, 80, 261, t0);
        insertEntry(3, 45, 10, 10, 0, 521, t0);
        insertEntry(3, 46, 50, 95, 0, 521, t0);
        insertEntry(3, 47, 5, 50, 0, 521, t0);
        insertEntry(3, 48, 95, 50, 0, 521, t0);
        insertEntry(4, 52, 0, 0, 500, 4, t0);
        insertEntry(4, 53, 0, 0, 500, 4, t0);
        insertEntry(4, 37, 224, 32, 256, 257, t0);
        insertEntry(4, 39, 0, 0, 224, 257, t0);
        insertEntry(4, 45, 10, 10, 0, 521, t0);
        insertEntry(4, 46, 50, 95, 0, 521, t0);
        insertEntry(4, 47, 5, 50, 0, 521, t0);
        insertEntry(4, 48, 95, 50, 0, 521, t0);
        insertEntry(5, 52, 0, 0, 500, 4, t0);
        insertEntry(5, 53, 0, 0, 500, 4, t0);
        insertEntry(5, 41, -48, 0, 280, 261, t0);
        insertEntry(5, 40, 264, 80, 256, 261, t0);
        insertEntry(5, 45, 10, 10, 0, 521, t0);
        insertEntry(5, 46, 50, 95, 0, 521, t0);
        insertEntry(5, 47, 5, 50, 0, 521, t0);
        insertEntry(5, 48, 95, 50, 0, 521, t0);
        insertEntry(6, 52, 0, 0, 500, 4, t0);
        insertEntry(6, 53, 0, 0, 500, 4, t0);
        insertEntry(6, 43, 50, 30, 0, 513, t0);
        insertEntry(6, 42, 50, 50, 0, 513, t0);
        insertEntry(6, 44, 50, 70, 0, 513, t0);

        insertEntry(6, 46, 50, 95, 0, 521, t0);

        updateCurrentIndex();
    }


    public static void updateSelection() {
        // cell is the index of the first cell in the cursor's row.
        int row = cursorIndex / columnCount;
        int cell = row * columnCount;
        if ((((GameInput) activeDialog).isKeyPressed(14) || (((GameInput) activeDialog).isKeyPressed(5) || (((GameInput) activeDialog).isKeyPressed(21))))) {
            // Converts the cursor position on the current page into an index into the whole item
            // list.
            int index = cameraX * pageSize + cursorIndex;
            int v11 = 0;
            int v10;
            // A cursor of -1 means no cell is selected, so defaultType decides the action and the
            // count is 0.
            if (cursorIndex != -1) {
                if (index < itemCount) {
                    v11 = itemIds[index];
                    v10 = itemCounts[index];
                } else {
                    v10 = 0;
                }
            } else {
                v10 = 0;
                v11 = defaultType;
            }
            switch (v11) {
                case 1:
                    PawGame.busy = false;
                    if (state == 2) {
                        selectedIndex = index;
                        actionResult = 1;
                        showMenu(2);
                    } else {
                        // Frees the used record in slot 0, keeping field 2, the stored type.
                        animFrames[0][cursorIndex * 4 + 0] = -1;
                        animFrames[0][cursorIndex * 4 + 1] = 0;
                        animFrames[0][cursorIndex * 4 + 3] = 0;
                        enableSelect(0, findIndexOfGroup(27, 0));
                        Actor.player.actionOffset = v10;
                        actionResult = 1;
                        PawGame.setImages(62, 30);
                        return;
                    }
                    break;
                case 2:
                    PawGame.busy = false;
                    if (state == 2) {
                        selectedIndex = index;
                        actionResult = 1;
                        showMenu(2);
                    } else {
                        animFrames[0][cursorIndex * 4 + 0] = -1;
                        animFrames[0][cursorIndex * 4 + 1] = 0;
                        animFrames[0][cursorIndex * 4 + 3] = 0;
                        enableSelect(0, findIndexOfGroup(28, 0));
                        Actor.player.nextAction = v10;
                        actionResult = 1;
                        PawGame.setImages(62, 30);
                        return;
                    }
                    break;
                case 7:
                    PawGame.busy = false;
                    selectedIndex = index;
                    if (state == 2) {
                        // In state 2, item type 7 opens menu 3 only when actorCount is 8 and the
                        // last availability check passed; otherwise it opens menu 2.
                        if ((actorCount == 8) && (isAvailable)) {
                            showMenu(3);
                        } else {
                            showMenu(2);
                        }
                        actionResult = 1;
                    } else {
                        attackFrom(Actor.player.lastFrame);
                        // Field 2 of the record holds the type to spawn. Types 6, 7 and 56 spawn
                        // at Y 196, type 7 with 1031 instead of 7, and type 56 spawns type 6. Type
                        // 54 instead refills the player's five stats to 32767.
                        short v7 = animFrames[Actor.player.lastFrame][index * 4 + 2];
                        if (v7 != 6) {
                            if (v7 != 7) {
                                if (v7 != 54) {
                                    if (v7 == 56) {
                                        insertEntry(Actor.player.lastFrame, 6, 100, 196, 110, 7, PawGame.pausedTotal);
                                        ((GameInput) activeDialog).setKeyState(5, 1);
                                    } else {
                                        insertEntry(Actor.player.lastFrame, v7, 100, 0, 110, 7, PawGame.pausedTotal);
                                    }
                                } else {
                                    Actor v8 = Actor.player;
                                    v8.timerE = 32767;
                                    v8.meterBlue = 32767;
                                    v8.energy = 32767;
                                    v8.meterPurple = 32767;
                                    v8.timerD = 32767;
                                    ((GameInput) activeDialog).setKeyState(5, 1);
                                }
                            } else {
                                insertEntry(Actor.player.lastFrame, v7, 100, 196, 110, 1031, PawGame.pausedTotal);
                            }
                        } else {
                            insertEntry(Actor.player.lastFrame, v7, 100, 196, 110, 7, PawGame.pausedTotal);
                        }
                        animFrames[Actor.player.lastFrame][index * 4 + 0] = -1;
                        animFrames[Actor.player.lastFrame][index * 4 + 1] = 0;
                        animFrames[Actor.player.lastFrame][index * 4 + 3] = 0;
                        actionResult = 1;
                        PawGame.setImages(62, 30);
                        return;
                    }
                    break;
            }
        }
        if (((GameInput) activeDialog).isKeyPressed(22)) {
            PawGame.busy = false;
            switch (defaultType) {
                case 3:
                case 4:
                case 5:
                case 9:
                    PawGame.setImages(62, 30);
                    actionResult = 1;
                    return;
                case 10:
                    actionResult = 1;
                    showMenu(0);
                    return;
            }
        }
        if (((GameInput) activeDialog).isKeyPressed(17)) {
            // Moving left from column 0 also turns to the previous page, wrapping from the first
            // page to the last.
            if (cursorIndex % columnCount == 0) {
                if (--cameraX < 0) {
                    cameraX = pageCount - 1;
                }
            }
            --cursorIndex;
            // Moving left from the row start wraps to the row end. On a short last row it is
            // clamped to pageSize-1.
            if (cursorIndex < cell) {
                cursorIndex += columnCount;
                if (cursorIndex >= pageSize) {
                    cursorIndex = pageSize - 1;
                }
            }
        }
        if (((GameInput) activeDialog).isKeyPressed(18)) {
            // Moving right from the last column also turns to the next page, wrapping to page 0.
            if (cursorIndex % columnCount == columnCount - 1) {
                if (++cameraX >= pageCount) {
                    cameraX = 0;
                }
            }
            if (++cursorIndex >= pageSize) {
                cursorIndex = cell;
            }
            if (cursorIndex >= cell + columnCount) {
                cursorIndex -= columnCount;
            }
        }
        // Moving up wraps through the page. Adding pageSize before % keeps the index non-negative,
        // for example cursor 1 with 4 columns and page size 12 gives 9.
        if (((GameInput) activeDialog).isKeyPressed(15)) {
            cursorIndex -= columnCount;
            cursorIndex += pageSize;
            cursorIndex %= pageSize;
        }

        if (((GameInput) activeDialog).isKeyPressed(16)) {
            cursorIndex += columnCount;
            cursorIndex %= pageSize;
        }

        int v9 = cursorIndex / columnCount;
        cell = v9 * columnCount;
        // The cell centre, offset by the margins and the header, becomes origin 5.
        int XO = (cursorIndex - cell) * cellWidth + offsetX + cellGapX;
        int YO = v9 * cellHeight + originY + headerHeight;
        setOrigin(5, XO + (cellWidth >> 1), YO + (cellHeight >> 1));
        if ((state == 0) || ((state == 0) || ((state == 2) && (currentFrame == 1)))) {
            int v5 = cameraX * pageSize + cursorIndex;
            if (v5 < itemCount) {
                if (itemIds[v5] != 0) {
                    if (actorCount == 8) {
                        short v4 = animFrames[8][v5 * 4 + 2];
                        // Types above 9 are looked up in group 4, others in group 2. An item
                        // counts as available if either lookup finds it.
                        int tp = (v4 > 9) ? (4) : (2);
                        boolean is = (findSlotByValue(tp, v4) != -1) || (findIndexOfGroup(v4, tp) != -1);
                        if (is == false) {
                            isAvailable = false;
                            PawGame.setImages(105, PawGame.defaultSecondaryImage);
                        } else {
                            isAvailable = true;
                            PawGame.setImages(106, PawGame.defaultSecondaryImage);
                        }
                    } else {
                        if ((actorCount == 7) || (actorCount == 6)) {
                            PawGame.setImages(105, PawGame.defaultSecondaryImage);
                        } else {
                            // This returns early, skipping nothing after it; it only avoids the
                            // other image choices.
                            PawGame.setImages(171, 13);
                            return;
                        }
                    }
                } else {
                    if (state == 2) {
                        PawGame.setImages(PawGame.defaultPrimaryImage, PawGame.defaultSecondaryImage);
                    } else {
                        PawGame.setImages(PawGame.defaultPrimaryImage, 13);
                    }
                }
            } else {
                if (state != 2) {
                    PawGame.setImages(PawGame.defaultPrimaryImage, 13);
                } else {
                    PawGame.setImages(PawGame.defaultPrimaryImage, PawGame.defaultSecondaryImage);
                }
            }
        }
    }

}
