package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
    public static final int[] baseTable;

    public static final int[] extraTable;

    public static final byte[] actionCodes = {1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1};

    public static final byte[] animationTable = {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14, 1, 1, 3, -1};

    public static final int[] colors;

    public static final short[] negativeValues;

    private SpriteSet sprites;

    public static short[][] animFrames;

    public static int currentFrame;

    public static int selectedIndex;

    public static int cursorIndex;

    public static int cameraX;

    public static int itemCount;

    public static int columnCount;

    public static int gameStep;

    public static int pageSize;

    public static int pageCount;

    public static int screenHeight;

    public static int sourceCount;

    public static int counter;

    public static int lives;

    public static int cellGapX;

    public static int offsetX;

    public static int originY;

    public static int cellWidth;

    public static int cellHeight;

    public static boolean hasExtra;

    public static Actor[][] cellGrid;

    public static byte[] headIndex;

    public static byte[] byteBufferC;

    public static byte[][] nextIndex;

    public static byte[][] byteTableE;

    public static short[][] actorParams;

    public static int currentIndex;

    public static int frameCount;

    public static int angle;

    public static Actor player;

    public static Engine activeDialog;

    public static int state;

    public static int actionResult;

    public static Image imageA;

    public static SpriteSet anims;

    public static SpriteSet overlaySprites;

    public static SpriteSet gardenSprite;

    public static int actorCount;

    public static int headerHeight;

    public static short[] itemTypes;

    public static short[] itemIds;

    public static short[] itemCounts;

    public static short[] itemExtra;

    public static int lastCost;

    public static int[] fps;

    public static int[] frameCounts;

    public static int bufferWidth;

    public static SpriteSet fx;

    public static SpriteSet[] iconSets;

    public static SpriteSet[] alphaLayer;

    public int drawX;

    public long hideStart;

    public long spawnTick;

    public int capacity;

    public boolean animating;

    public boolean active;

    public byte kind2;

    public short mapX;

    public short offsetY;

    public short flags;

    public int linkIndex;

    public int cursorX;

    public int cursorY;

    public int frameBase;

    public int defaultCapacity;

    public boolean visible;

    public int missionPhase;

    public int lastFrame;

    public int bonusCount;

    public int heightOffset;

    public int meterBlue;

    public int energy;

    public int direction;

    public int basePos;

    public int[] angleTable;

    public int meterPurple;

    public int fixedX;

    public int alpha;

    public boolean flagBD;

    public boolean flagA;

    public long deadlineA;

    public Image background;

    public long deadlineB;

    public int timerD;

    public int anchorPos;

    public int timerE;

    public int cellOffset;

    /**
     * Draws the shop grid one page at a time, pageSize cells starting at cameraX * pageSize. Cells
     * past itemCount are drawn as empty frames but still advance the layout.
     */
    public static void paintBoard(Graphics g) {
        int tempX = offsetX + cellGapX;
        int tempY = originY + headerHeight;
        int cellW = cellWidth + cellGapX;
        int cellH = cellHeight;
        g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
        int tempo = 6;
        int col = 10727841;
        // The band colour and border tile depend on the class of the player's current group.
        switch (classOfIndex(player.lastFrame)) {
            case 0:
                tempo = 7;
                col = 10727841;
                break;
            case 1:
                col = 12497816;
                tempo = 8;
                break;
            case 2:
                tempo = 6;
                col = 8546157;
                break;
        }
        g.setColor(col);
        g.fillRect(0, originY, Engine.screenWidth, counter);
        int ancho = gardenSprite.getWidth(tempo);
        int alto = gardenSprite.getHeight(tempo);
        int yPos1 = originY - alto / 2;
        int yPos2 = originY + counter + alto / 2;
        // Using <= draws one extra tile so the border covers the right edge when the screen width
        // is not a multiple of the tile width. For example, width 176 and tile 16 give 12 tiles.
        for (int i = 0; i <= Engine.screenWidth / ancho; i++) {
            gardenSprite.drawSprite(g, tempo, ancho * i, yPos1, false);
            gardenSprite.drawSprite(g, tempo, ancho * i, yPos2, false);
        }
        final char[] heading = Engine.getText(screenHeight);
        int sizeW = Engine.measureText(heading, 1);
        Engine.drawText(g, Engine.getText(screenHeight), 1, offsetX + (lives - sizeW >> 1), originY);
        if (state == 2) {
            // Shows the cost only for the selected cell in state 2. animFrames rows hold four
            // shorts per entry, and offset 3 is the cost.
            int tempIndex = cameraX * pageSize + cursorIndex;
            if (tempIndex < itemCount && itemIds[tempIndex] != 0) {
                short costVal = animFrames[actorCount][tempIndex * 4 + 3];
                char[] costA = Integer.toString(costVal).toCharArray();
                char[] costText = Platform.wrapText(Engine.fonts[1], Engine.getText(207), Engine.screenWidth, new char[][] { costA })[0];
                int costLength = Engine.measureText(costText, 1);
                Engine.drawText(g, costText, 1, offsetX + (lives - costLength >> 1),
                        originY + counter - (Engine.fonts[0]).heightOffset);
            }
        }
        if (pageCount > 1) {
            int wArrow = gardenSprite.getWidth(0);
            gardenSprite.drawSprite(g, 0, wArrow, originY + counter / 2, false);
            gardenSprite.drawSprite(g, 1, Engine.screenWidth - wArrow, originY + counter / 2, false);
        }
        int cAuxY = 0;
        int cover = pageSize;
        int offsetIndex = cameraX * pageSize;
        int topIndex = offsetIndex + cover;
        while (offsetIndex < topIndex) {
            int actW = gardenSprite.getWidth(9);
            int actH = gardenSprite.getHeight(9);
            gardenSprite.drawSprite(g, 9, tempX + actW / 2, tempY + actH / 2, false);
            if (offsetIndex < itemCount) {
                // The high byte of itemTypes selects how the cell is drawn, and the low byte
                // selects the alphaLayer sprite set.
                short descType = (short)(itemTypes[offsetIndex] & 0xFF00);
                short itemId = (short)(itemTypes[offsetIndex] & 0xFF);
                short pType = 0;
                switch (descType) {
                    case 512:
                        // A non-negative count indexes actorParams. A negative count n maps to
                        // negativeValues[-n - 1], so -1 maps to entry 0.
                        if (itemCounts[offsetIndex] >= 0) {
                            pType = actorParams[itemCounts[offsetIndex]][2];
                        } else {
                            pType = negativeValues[Math.abs(itemCounts[offsetIndex]) - 1];
                        }
                        if (pType >= 0)
                            alphaLayer[itemId].drawSprite(g, pType, tempX + actW / 2, tempY + actH / 2, false);
                        break;
                    case 1280:
                        g.setColor(colors[0]);
                        g.fillArc(tempX + actW / 2 - 7, tempY + actH / 2 - 7, 14, 14, 0, 360);
                        g.setColor(16777215);
                        g.drawArc(tempX + actW / 2 - 4, tempY + actH / 2 - 4, 8, 8, 20, 80);
                        break;
                }
                tempX += cellW;
                cAuxY++;
                if (cAuxY == columnCount) {
                    cAuxY = 0;
                    tempY += cellH;
                    tempX = offsetX + cellGapX;
                }
            } else {
                tempX += cellW;
                if (++cAuxY == columnCount) {
                    tempY += cellH;
                    tempX = offsetX + cellGapX;
                    cAuxY = 0;
                }
            }
            offsetIndex++;
        }
    }

    public static void showMenu(int menu) {
        currentFrame = menu;
        int locy = Engine.screenHeight >> 1;
        int locw = Engine.screenWidth - 10;
        // The text box takes the lower half of the screen minus one line of font 1.
        int loch = (Engine.screenHeight >> 1) - (Engine.fonts[1]).heightOffset;
        char[][] values = new char[4][];
        switch (menu) {
            case 0:
                Engine.setImages(-1, -1);
                return;
            case 1:
                Engine.setImages(105, 13);
                return;
            case 2: {
                char[] text;
                if (itemCounts[selectedIndex] == 55) {
                    text = Engine.getText(220);
                } else {
                    text = Engine.getText(107);
                }
                values[0] = Integer.toString(animFrames[actorCount][selectedIndex * 4 + 3]).toCharArray();
                activeDialog.layoutTextBox(text, values, 5, locy, locw, loch, null, 16);
                if (!activeDialog.isTextDone()) {
                    Engine.setImages(166, Engine.skipImage);
                } else {
                    Engine.setImages(105, 13);
                }
                return;
            }
            case 3: {
                char[] text = Engine.getText(110);
                values[0] = Integer.toString(animFrames[actorCount][selectedIndex * 4 + 3]).toCharArray();
                activeDialog.layoutTextBox(text, values, 5, locy, locw, loch, null, 16);
                if (!activeDialog.isTextDone()) {
                    Engine.setImages(166, Engine.skipImage);
                } else {
                    Engine.setImages(106, 13);
                }
                return;
            }
            case 4:
                values[0] = Engine.playerName;
                Settings.showMessage(108, values, null);
                showMenu(0);
                return;
            case 5:
                Settings.showMessage(109, (char[][])null, null);
                showMenu(0);
                return;
            case 6:
                values[0] = Engine.playerName;
                if (bufferWidth == 0) {
                    Settings.showMessage(99, values, null);
                } else {
                    Settings.showMessage(100, values, null);
                }
                return;
        }
    }

    /**
     * Returns 1 if funds are short, 2 if the destination group is full, and 0 on success. Nothing
     * is deducted on codes 1 or 2.
     */
    public static int purchaseItem() {
        short itemType;
        short cost = animFrames[actorCount][selectedIndex * 4 + 3];
        if (Engine.bonusMeter < cost)
            return 1;
        byte dest = -1;
        lastCost = animFrames[actorCount][selectedIndex * 4 + 2];
        boolean doRemove = true;
        switch (actorCount) {
            case 6:
                dest = 0;
                break;
            case 7:
                dest = 1;
                break;
            case 8:
                itemType = animFrames[actorCount][selectedIndex * 4 + 2];
                if (itemType > 9) {
                    if (itemType <= 19) {
                        dest = 4;
                        doRemove = false;
                        break;
                    }
                    if (itemType == 57) {
                        doRemove = true;
                        break;
                    }
                    switch (itemType) {
                        case 54:
                        case 56:
                            dest = 2;
                            break;
                        case 55:
                            doRemove = false;
                            break;
                    }
                    break;
                }
                dest = 2;
                doRemove = false;
                break;
        }
        if (dest != -1) {
            int i;
            // Scans for the first free record, where field 0 is -1, within frameCounts[dest]
            // entries.
            for (i = 0; i < frameCounts[dest] && animFrames[dest][i * 4 + 0] != -1; i++);
            if (i >= frameCounts[dest]) {
                actionResult = 1;
                return 2;
            }
            // Copies all four shorts of the bought record into the free slot.
            for (int k = 0; k < 4; k++)
                animFrames[dest][i * 4 + k] = animFrames[actorCount][selectedIndex * 4 + k];
        }
        if (doRemove)
            removeSlot(actorCount, selectedIndex);
        Engine.bonusMeter -= cost;
        actionResult = 1;
        return 0;
    }

    /**
     * First tries to remove the item as a slot record by value. Failing that, it removes it as a
     * linked grid entry. The player is refunded the cost in either case.
     */
    public static boolean sellItem() {
        short cost = animFrames[actorCount][selectedIndex * 4 + 3];
        short itemId = animFrames[8][selectedIndex * 4 + 2];
        int dest;
        if (itemId > 9) {
            dest = 4;
        } else {
            dest = 2;
        }
        int index = findSlotByValue(dest, itemId);
        if (index == -1) {
            int i = findIndexOfGroup(itemId, dest);
            if (i != -1) {
                removeEntry(i, dest);
                Engine.bonusMeter += cost;
                return true;
            }
            return false;
        }
        removeSlot(dest, index);
        Engine.bonusMeter += cost;
        return true;
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public static void loadImage(String imageName, int indexImg, int indexObj) {
        int imageId = iconSets[indexImg].indexOfName(imageName);
        actorParams[52][12] = (short)imageId;
        actorParams[52][11] = (short)indexImg;
        int firstIndex = findIndexOfGroup(52, indexObj);
        // This relies on an entry of type 52 existing in group indexObj. A result of -1 would
        // index the array out of bounds.
        cellGrid[indexObj][firstIndex].spawnTick = Engine.pausedTotal;
    }

    public final void releaseResources() {
        background = null;
        if (iconSets != null)
            for (int i = 0; i < iconSets.length; i++)
                iconSets[i] = null;
        // Rows 52 and 53 hold image references into iconSets, so they are reset to -1 together
        // with the freed sets.
        actorParams[52][12] = -1;
        actorParams[52][11] = -1;
        actorParams[53][12] = -1;
        actorParams[53][11] = -1;
        anims = null;
        overlaySprites = null;
        imageA = null;
        fx = null;
        releaseIcons();
        System.gc();
    }

    public static void releaseIcons() {
        if (alphaLayer != null) {
            for (int i = 0; i < alphaLayer.length; i++)
                alphaLayer[i] = null;
        }
        System.gc();
    }

    public static void loadSavedSlots() {
        int slot = findIndexOfGroup(25, 0);
        if (slot != -1)
            disableSelect(0, slot);
        slot = findIndexOfGroup(29, 2);
        if (slot != -1)
            disableSelect(2, slot);
        slot = findIndexOfGroup(31, 1);
        if (slot != -1)
            disableSelect(1, slot);
        slot = findIndexOfGroup(39, 4);
        if (slot != -1)
            disableSelect(4, slot);
    }

    public static Actor findEntry(int type, int side) {
        // A side of -1 means the group is looked up from the type.
        if (side == -1)
            side = firstIndexFor(type);
        int index = findIndexOfGroup(type, side);
        if (index == -1 || side == -1)
            return null;
        return cellGrid[side][index];
    }

    /**
     * Copies group tipo's records out of animFrames (four shorts each) into the per-field item
     * arrays and computes the page layout.
     */
    public static final void setupGrid(int tipo, int crew, int numElems, int newTitle, boolean free) {
        Engine.busy = true;
        actionResult = 2;
        cursorIndex = 0;
        cameraX = 0;
        sourceCount = crew;
        itemCount = numElems;
        columnCount = 3;
        gameStep = 2;
        pageSize = columnCount * gameStep;
        // Rounds up: 7 items with pageSize 6 give 2 pages.
        pageCount = itemCount / pageSize;
        if (itemCount % pageSize != 0)
            pageCount++;
        hasExtra = free;
        actorCount = tipo;
        screenHeight = newTitle;
        itemTypes = null;
        itemIds = null;
        itemCounts = null;
        itemExtra = null;
        itemTypes = new short[itemCount];
        itemIds = new short[itemCount];
        itemCounts = new short[itemCount];
        if (free)
            itemExtra = new short[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemTypes[i] = animFrames[tipo][i * 4 + 0];
            itemIds[i] = animFrames[tipo][i * 4 + 1];
            itemCounts[i] = animFrames[tipo][i * 4 + 2];
            if (hasExtra)
                itemExtra[i] = animFrames[tipo][i * 4 + 3];
        }
        headerHeight = (Engine.fonts[1]).heightOffset + 2;
        cellWidth = gardenSprite.getWidth(9) + 2;
        cellHeight = gardenSprite.getHeight(9) + 2;
        counter = gameStep * cellHeight + headerHeight * 2;
        int tempWidthGrid = columnCount * cellWidth;
        int realTextW = Engine.measureText(Engine.getText(screenHeight), 1);
        // Spreads any extra title width as gaps across the columns. This is clamped to zero when
        // the grid is wider than the title.
        cellGapX = (realTextW - tempWidthGrid) / (columnCount + 1);
        if (cellGapX < 0)
            cellGapX = 0;
        if (realTextW > tempWidthGrid) {
            // The panel width is the larger of the title width and the grid width. offsetX then
            // centres the panel.
            lives = realTextW;
        } else {
            lives = tempWidthGrid;
        }
        offsetX = Engine.screenWidth - lives >> 1;
        originY = Engine.screenHeight - (Engine.fonts[1]).heightOffset - counter >> 1;
    }

    // Adds an entry to the group's linked list, which is kept in descending order of mapX.
    public static void insertEntry(int end, int kind, int startX, int offsetX, int startY, int extra, long depth) {
        // Each group is a doubly linked list over a fixed slot array: headIndex holds the first
        // slot, nextIndex and byteTableE hold next and previous links, and -1 ends a chain.
        // byteBufferC counts the free slots left.
        byte next = headIndex[end];
        byte slot;
        byte prev;
        if (next != -1) {
            // With a non-empty list and no free slots left, the insert is dropped without any
            // signal to the caller.
            if (byteBufferC[end] == 0)
                return;
            // Finds the first slot marked free (kind2 == -1). The scan has no bound, so it relies
            // on byteBufferC being nonzero, which means at least one free slot exists.
            for (slot = 0; cellGrid[end][slot].kind2 != -1; slot++);
            // If the new key is larger than the head's mapX, it becomes the new head (prev = -1,
            // next = old head). Otherwise the loop walks forward to find the first node whose mapX
            // is smaller.
            if (startY <= cellGrid[end][next].mapX) {
                byte temp = nextIndex[end][next];
                while (temp != -1) {
                    byte candidate = temp;
                    temp = nextIndex[end][candidate];
                    // Setting temp to -1 stops the walk, leaving next on the first node the new
                    // entry must come before.
                    if (startY > cellGrid[end][candidate].mapX)
                        temp = -1;
                    next = candidate;
                }
                prev = byteTableE[end][next];
                // The walk reached the tail without finding a smaller key, so the entry is
                // appended after that tail. Equal keys go after existing ones.
                if (startY <= cellGrid[end][next].mapX) {
                    prev = next;
                    next = -1;
                }
            } else {
                prev = -1;
            }
        } else {
            slot = 0;
            // The first insert into an empty group resets its free count to 20, so the group is
            // assumed to hold 20 slots.
            byteBufferC[end] = 20;
            next = -1;
            prev = -1;
        }
        cellGrid[end][slot] = new Actor(kind, startX, offsetX, startY, extra, depth);
        byteTableE[end][slot] = prev;
        nextIndex[end][slot] = next;
        if (next != -1)
            byteTableE[end][next] = slot;
        if (prev != -1) {
            nextIndex[end][prev] = slot;
        } else {
            headIndex[end] = slot;
        }
        // Decremented only on a real insert. removeEntry increments it again, so the count stays
        // balanced across insert and remove.
        byteBufferC[end] = (byte)(byteBufferC[end] - 1);
        switch (kind) {
            case 5:
            case 6:
            case 7:
            case 66:
            case 68:
                applyTypeEffect(slot, end, 32);
                break;
            case 8:
                applyTypeEffect(slot, end, 64);
                break;
        }
    }

    public void resetAnimation() {
        this.timerE = 18021;
        this.meterBlue = 19660;
        this.energy = 21298;
        this.meterPurple = 16383;
        this.timerD = 26213;
        for (int i = 0; i < 40; i++) {
            // All 40 entries in each of the five bands get the same percentage. For example, 18021
            // * 100 / 32767 = 54. The array must hold at least 200 ints.
            this.angleTable[i + 0] = this.timerE * 100 / 32767;
            this.angleTable[i + 40] = this.meterBlue * 100 / 32767;
            this.angleTable[i + 80] = this.energy * 100 / 32767;
            this.angleTable[i + 120] = this.meterPurple * 100 / 32767;
            this.angleTable[i + 160] = this.timerD * 100 / 32767;
        }
        this.flagA = false;
        this.active = false;
        this.deadlineA = 0L;
        this.deadlineB = 0L;
    }

    public void fillCircle(Graphics g, int pos, int zoom, int bright) {
        int size = Engine.shapeData[this.frameBase + 7][pos];
        int colIx = Engine.shapeData[this.frameBase + 8][pos];
        int col;
        if ((colIx & 0x1000000) == 0) {
            // The palette is indexed in rows of 8 per brightness level. Bit 0x1000000 picks the
            // high nibble of colIx instead of the low one.
            col = Engine.palette[(bright * 8) + (colIx & 0xF)];
        } else {
            col = Engine.palette[(bright * 8) + ((colIx & 0xF0) >> 4)];
        }
        g.setColor(col);
        // zoom is 16.16 fixed point. For example, size 10 with zoom 65536 gives a radius of 11,
        // and the +1 keeps the radius from ever being 0.
        int val = (size * zoom >> 16) + 1;
        g.fillArc(Engine.shapeData[this.frameBase + 3][pos] - val, Engine.shapeData[this.frameBase + 4][pos] - val, val << 1, val << 1, 0, 360);
    }

    public void drawShadow(Graphics g, int pos, int zoom, int bright) {
        int size = (Engine.shapeData[this.frameBase + 7][pos] * zoom >> 16) + 1;
        int colOffset = Engine.shapeData[this.frameBase + 9][pos];
        // A zero offset means the shape has no shadow.
        if (colOffset != 0) {
            g.setColor(Engine.palette[(bright * 8)]);
            g.fillArc(Engine.shapeData[this.frameBase + 3][pos] - size, Engine.shapeData[this.frameBase + 4][pos] - size + colOffset, size << 1, size << 1, 0, 360);
        }
    }

    public void init() {
        this.fixedX = 32768;
        this.alpha = 20480;
        this.anchorPos = this.basePos = 0;
        this.missionPhase = this.lastFrame = 0;
        this.bonusCount = 0;
        this.capacity = this.defaultCapacity = 32;
        setVersion(3);
        setAnchor(2, 1);
        this.visible = true;
        this.animating = true;
        pickMove(108);
    }

    public void startGame() {
        Engine.hasSave = true;
        setVersion(3);
        setAnchor(3, 1);
        this.visible = true;
        this.animating = true;
        pickMove(15);
        resetState();
        this.cellOffset = SpriteSet.randomBetween(32, 208);
        Engine.resetClock();
        // init() runs last and re-applies its own version, anchor and move, overriding the earlier
        // pickMove(15).
        init();
    }

    public static final int useItem(int i, int k) {
        if (i != -1) {
            byte kind = cellGrid[k][i].kind2;
            cellGrid[k][i].hideStart = 0L;
            int result;
            switch (kind) {
                case 30:
                case 34:
                case 40:
                    result = i;
                    // Kinds 30, 34, 40 and 41 stay in the grid and are timestamped and disabled.
                    // Most other kinds are removed and moved to a slot via addSlot.
                    cellGrid[k][i].spawnTick = Engine.pausedTotal;
                    disableSelect(k, i);
                    break;
                case 38:
                    result = removeEntry(i, k);
                    int index = findIndexOfGroup(37, 4);
                    cellGrid[player.lastFrame][index].flags = (short)(cellGrid[player.lastFrame][index].flags | 0x1);
                    cellGrid[k][i].flags = (short)(cellGrid[k][i].flags | 0x1);
                    cellGrid[k][i].spawnTick = Engine.pausedTotal;
                    disableSelect(k, i);
                    break;
                case 22:
                case 23:
                case 24:
                    // When flagBD is set, the item is consumed without creating a slot, and the
                    // flag is cleared.
                    if (!player.flagBD) {
                        addSlot(k, actorParams[kind][10] | actorParams[kind][11], 7, kind, 0);
                        result = removeEntry(i, k);
                        break;
                    }
                    result = removeEntry(i, k);
                    player.flagBD = false;
                    break;
                case 41:
                    result = i;
                    cellGrid[k][i].flags = (short)(cellGrid[k][i].flags | 0x1);
                    cellGrid[k][i].spawnTick = Engine.pausedTotal;
                    disableSelect(k, i);
                    break;
                default:
                    addSlot(k, actorParams[kind][10] | actorParams[kind][11], 7, kind, 0);
                    result = removeEntry(i, k);
                    break;
            }
            // Clears the player's cursor if it pointed at the entry just used.
            if (player.cursorX == i && player.cursorY == k) {
                player.cursorX = -1;
                player.cursorY = -1;
            }
            return result;
        }
        return i;
    }

    // Unlinks the entry from its group's list and returns the entry to use next.
    public static final int removeEntry(int i, int k) {
        // The freed slot is marked with kind2 = -1, which is the marker insertEntry looks for when
        // reusing slots.
        byteBufferC[k] = (byte)(byteBufferC[k] + 1);
        cellGrid[k][i].kind2 = -1;
        byte index = byteTableE[k][i];
        byte count = nextIndex[k][i];
        if (index != -1) {
            nextIndex[k][index] = count;
        } else {
            headIndex[k] = count;
        }
        // If the removed node was the tail, the returned entry wraps around to the head. If the
        // list is now empty, count stays -1, and the cellGrid lookup below would index with -1.
        if (count != -1) {
            byteTableE[k][count] = index;
        } else {
            count = headIndex[k];
        }
        // An entry whose flag bit 0x1 is clear is passed over in favour of the next linked one.
        // The cursor never lands on such entries here.
        if ((cellGrid[k][count].flags & 0x1) == 0)
            count = (byte) nextLinked(k, count);
        // Keeps the global cursor valid when the entry it pointed to in the player's current group
        // is removed.
        if (currentIndex == i && player.lastFrame == k)
            currentIndex = count;
        return count;
    }
}
