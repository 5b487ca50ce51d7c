/*
 * Runs a virtual pet and the rooms it lives in. One Actor, the player, holds the needs meters, the
 * scripted behaviour and a jointed pose, while static tables hold seven room groups of up to 20
 * placed entries and nine inventory or shop sets of four-short records. Each tick, update drains
 * the meters, rebuilds need events, runs the branch for the current linkIndex and calls goToState,
 * which picks the next state through reactToEvents, decideAction or runScript and starts a move
 * with pickMove. readSegment loads moves from PawGame.worldData, updateMovement plays them and
 * blendPose turns them into joint positions that draw paints as discs. allocBuffers must run
 * before any table method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructors that take only booleans ignore their arguments and differ only in the fields
 * they set. Each one delegates to another by argument count, and the delegate's body runs first.
 * The no-argument form passes through 1, 2, 3, 4, 5, 7, 6, 18, 13, 9, 10, 11, 8 and 15 arguments,
 * so it sets layer, the empty pose-cache keys, attackPhase, scale, fixedCharWidth, enabled and
 * activeDialog. The 16-argument form adds the 14-, 17-, 12- and 19-argument bodies and then makes
 * itself the player.
 */
public class Actor {
    public int targetHeading;
    // Data for parseIntTable/parseShortTable: designed placeholder values.
    private static final String DATA =
            "\4\10\33\1\u0100\0\4\10\34\2\u0100\0\4\10\33\0\u0100\u0101\4\10\34\0\u0100\u0101\4\10\0\0\u0105\u0114\3"
            + "\10\0\0\u010c\4\10\0\0\u0103\u0118\5\10\0\0\u0105\u0108\u0106\3\10\0\0\u0107\4\10\0\0\u0113\u0118\4\10\0"
            + "\0\u0103\u0119\4\10\42\0\u0100\0\3\10\0\0\u011a\4\10\50\0\u0100\u0101\4\10\42\0\u0100\u0119\11\10\100"
            + "\200\300\100\200\300\100\200\300\11\10\100\100\100\200\200\200\300\300\300\1\10\377\2\10\3\4\1\10\0\6\20"
            + "\0\u2710\u2710\u2710\u2710\u2710\11\10\22\22\22\22\22\22\22\22\22\21\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\3"
            + "\31\12\u0100\3\32\12\u0100\3\105\12\u0100\5\35\12\u0100\13\1\5\37\12\u0100\13\2\5\40\12\u0100\13\2\5\41"
            + "\12\u0100\13\2\5\43\12\u0100\13\3\5\44\12\u0100\13\3\5\45\12\u0100\13\4\5\47\12\u0100\13\4\5\33\12\u0100"
            + "\3\30\5\34\12\u0100\3\30\5\36\12\u0100\13\1\11\42\12\u0100\13\3\3\124\4\u802f\7\46\12\u0100\13\4\11\46"
            + "\11\50\12\u0100\13\5\3\u8047\4\u8037\5\51\12\u0100\13\5\3\64\12\u0100\3\65\12\u0100\7\55\12\u0400\14\0"
            + "\15\1\7\56\12\u0400\14\2\15\2\7\57\12\u0400\14\3\15\3\7\60\12\u0400\14\4\15\4\7\52\12\u0400\14\5\15\5\7"
            + "\53\12\u0400\14\6\15\6\0\2\60\140\2\240\250\2\110\310\2\270\310\2\140\250\2\200\310\2\300\170\2\100\170"
            + "\2\200\220\2\300\140\7\54\12\u0400\14\7\15\7\3\61\12\u0300\3\62\12\u0300\3\63\12\u0300\7\0\12\u0200\13\3"
            + "\11\33\7\1\12\u0200\13\3\11\33\7\2\12\u0200\13\3\11\33\7\3\12\u0200\13\3\11\33\7\4\12\u0200\13\3\11\33\7"
            + "\5\12\u0200\13\3\11\33\7\6\12\u0200\13\3\11\33\7\7\12\u0200\13\3\11\33\7\10\12\u0200\13\3\11\33\7\11\12"
            + "\u0200\13\3\11\33\7\66\12\u0200\13\3\11\33\7\67\12\u0200\13\3\11\33\7\70\12\u0200\13\3\11\33\7\71\12"
            + "\u0200\13\3\11\33\7\12\12\u0200\13\4\11\33\7\13\12\u0200\13\4\11\33\7\15\12\u0200\13\4\11\33\7\16\12"
            + "\u0200\13\4\11\33\7\14\12\u0200\13\4\11\51\5\17\12\u0500\11\51\5\20\12\u0500\11\51\5\21\12\u0500\11\51\5"
            + "\22\12\u0500\11\51\5\23\12\u0500\11\51\7\24\12\u0200\13\1\11\33\7\25\12\u0200\13\1\11\33\7\26\12\u0200"
            + "\13\1\11\33\7\27\12\u0200\13\1\11\33\7\30\12\u0200\13\1\11\33\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
            + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
            + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
            + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\3"
            + "\10\106\107\110\6\10\77\100\101\102\103\104\4\10\111\112\113\114\3\10\115\116\117\3\10\74\75\76";
    // Rows built by parseShortTable from an offset into DATA.
    public static short targetSpots[][] = {
            parseShortTable(347, DATA),
            parseShortTable(344, DATA),
            parseShortTable(338, DATA),
            parseShortTable(329, DATA),
            parseShortTable(332, DATA),
            parseShortTable(335, DATA),
            parseShortTable(350, DATA),
            parseShortTable(326, DATA),
            parseShortTable(353, DATA),
            parseShortTable(341, DATA)};
    public static int shopSet; // the item set shown in the grid (a row of animFrames)
    public int bestX;
    public int bestY;
    public static int cellGapX;
    public static short[] sideEffects;
    public static short[] mainEffects;
    public static int cellHeight;
    public static boolean hasExtra;
    /**
     * headIndex[g] is the first slot of group g's linked list, or -1 when the group is empty.
     * nextIndex and prevIndex hold the forward and backward links of each of the group's 20 slots.
     */
    public static byte[] headIndex;
    public static byte[][] nextIndex;
    /**
     * One 14-short descriptor per object type 0..70. Column 2 is the still frame, 3 and 4 the
     * use-spot offset in x and z, 7 and 8 the draw offset, 9 the kind copied into each new entry,
     * 10 the owner code of its sheet (256, 512, 768, 1024 or 1280) and 11 the sheet index. Columns
     * 12 and 13 are the animation indices that animate uses while an entry is unselectable or
     * selectable.
     */
    public static short[][] actorParams;
    public static int currentIndex;
    /**
     * findIndexOfGroup sets this to the last group it searched, so after a successful
     * firstValueFor it names the group where the match was found.
     */
    public static int frameCount;
    public static int cellWidth;
    public static int offsetX;
    public static long lastKeyV;
    public static int originX;
    public static int originY;
    public static int lastCost;
    public static Actor selectedActor;
    public static ScoreService mainSprite;
    public static int mapHeight;

    public static short[] itemExtra;
    public static boolean isLoaded;
    public static int selectedIndex;
    public static int scrollOffset;
    public static int itemCount;
    public static boolean isAvailable;
    public long startTime;
    public static Image backgroundImage;
    public static ScoreService firstService;
    public static ScoreService secondService;
    public static ScoreService thirdService;
    public static ScoreService fourthService;
    public static Actor targetActor;
    public static int tileCount;
    public static int tileSize;
    public static short[] posXTable;
    public static short[] posYTable;
    public static short[] sizeTable;
	public static int[] colorTable;
    public static boolean paused;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    /**
     * Capacity of each of the nine inventory sets, counted in four-short records. initTables,
     * addSlot, countSlots and the set scans all bound their loops by it.
     */
    public static int[] frameCounts = parseIntTable(128, DATA);
    public static int frameTotal;
    public static int[] frameOffsets;
    public static int playerX;
    public static int playerY;
    public static int playerState;
    public static boolean gameOver;
    public static ScoreService activeService;
    public static ScoreService[] services;
    public static ScoreService[] backupServices;
    public static String petName;
    public static int nameLength;
    public static ScoreService overlaySprite;
    /**
     * Decoded pose for animation cachedAnimA at keyframe cachedKeyframeA, three ints per joint.
     * getCache keeps a second buffer of the same kind in cachedPoseB, so two keyframes can be held
     * at once.
     */
    private int[] cachedPoseA;
    /**
     * This actor's own copy of PawGame.layoutSizes. blendPose re-sorts it by depth every frame,
     * and draw walks it in that order.
     */
    private int[] drawOrder;
    private ScoreService animSet;
    /**
     * Row of stateScripts being run, or -1 when no script is active, which is what hasState tests.
     */
    private int scriptIndex;
    private int cachedKeyframeA;
    /**
     * Index of the next entry the running script will execute. Entries 0 and 1 are the header, so
     * a fresh script starts at 2.
     */
    private int scriptStep;
    private int cachedAnimA;
    private int cachedAnimB;
    public static int backgroundX;
    public int attackPhase;
    public int animIndex;
    public int frameIndex;
    public int fixedCharWidth;
    public int level;
    public long hideStart;
    public long lastMoveTime;
    public long lastActionTime;
    public long spawnTick;
    public long[] lastTimes;
    /**
     * Shared heading on a 256-unit circle. applyTypeBonus sets it and updateActors moves every
     * rolling item along it, so launching one item turns all of them.
     */
    public static int angle;
    public boolean animating;
    public boolean active;
    public int segmentDirection;
    /**
     * kind, objectType and subKind are bytes, so their values are limited to -128 to 127.
     */
    public byte kind;

    /**
     * Ticks left before updateActors gives kinds 29, 31 and 55 a small random turn. It is static,
     * so all such items share one countdown.
     */
    public static int turnCountdown;
    public byte objectType;
    public byte subKind;
    public int waterInBowl;
    public int hitCount;
    public short worldX;
    public short worldY;
    public boolean animated;
    public short worldZ;
    public boolean canRetreat;
    public short useSpotHeading;
    public short useSpotZ;
    public int spinAngle;

   public short projectedX;
    public short projectedY;
    public int screenBaseX;
    /**
     * Entry bit flags: 1 ALIVE (the cursor stops here), 2 SELECTABLE, 8 carried and 4 put down, 16
     * drawn at the pet's anchor, 32 hidden by drawState, 64 TIMED, 128 reversed travel, 0x200
     * placed in screen percent and 0x400 reversed depth travel.
     */
    public short flags;
    public int screenBaseY;
    /**
     * 16.16 display scale that update sets from perspective and clamps to 20480..65536. It scales
     * disc radii and the outline width.
     */
    public int zoom;
    public int moveSpeed;
    public short speedStep;
    public int moodRate;
    public int maxHp;
    public int screenY;
    public int animType;
    public int moveRange;
    public int linkIndex;
    public int action;
    public int cursorX;
    public int cursorY;
    public int lessonCode;
    public int screenColumn;
    public int screenRow;
    public int frameBase;
    public int currentHeading;
    public int lastHeading;
    public int angleOffset;
    public boolean enabled;
    public boolean visible;
    public int pendingAction;
    public boolean inShownRoom;
    public int missionPhase;
    public int shownRoom;
    public int advance;
    public int bonusCount;
    public int faceKind;
    public int prevState;
    public byte[] dataBytes;
    public static int[] slotValues;
    /**
     * Behaviour bits. markDirty sets 0x200 to mark a return to lastOwner's room, goToState tests
     * 0x100 and 0x200 together and sets 0x40 on such a return, and 0x400 is a pending mission.
     * hasEffect tests 0x700 as a whole.
     */
    public int stateBits;
    public int[] bonusList;
    public int mood;
    public int bonus;
    public int score;
    public int bodyType;
    public int energyMeter;
    public long energyTime;
    public int currentRoom;
    public int activeCount;
    public int timerStart;
    public int timerEnd;
    public int barCount;
    public int totalScore;
    public long moveTime;
    public int cellOffset;
    public long layerTime;
    public int layer;
    public int lastState;
    public int[] anchors;

    // Anchor
    public static int anchorX;
    public long chargeTime;
    public int energyBlue;
    public int energyBlueRate;
    public static int anchorY;
    public long attackTime;
    public int attackOffset;
    public boolean hasBonus;
    public boolean retreating;
    public int bonusFlag;
    public boolean selected;
    public int lastId;
    public long lastIdTime;
    public int stateAfterMove;
    public Image portrait;
    public long flagTime;
    public int stateFlags;
    public boolean hidden;
    public int maxOffset;
    public long offsetTime;
    public int extraFlags;
    public boolean fixed;
    public int fixedX;
    public int fixedY;
    public int pendingState;
    public long purpleTime;
    public int energyPurple;
    public int thirstMeter;
    public int moodMeter;
    public int endX;
    public long endTime;
    public int anchorPos;
    public int targetX;
    public int fixedZ;
    public int retreatTarget;
    public int[] pathFlags;
    public int foodInBowl;
    public int pendingY;
    public int careRate;
    public int hungerRate;
    public int energyRate;
    public int animLength;
    public int requestedHeading;
    public int animStep;
    public int screenX;
    public int mode;
    public int stepCount;

    public static PawGame activeDialog;
    /**
     * 5 x 5 table indexed as row * 5 + column. pickMove takes the row from the low nibble of the
     * current segment's head byte and the column from the high nibble of the target's. An entry of
     * -1 means the target plays directly.
     */
    public static final byte[] transitionMoves = {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14,
            1, 1, 3, -1};

    // Top-level scene state
    public static int state;
    public static int shownMenu;
    public static int cameraY;
    public static Actor player;

    // Group tables
    public static Actor[][] cellGrid; // 7×20

    // Menu / inventory cursor and paging
    public static int pageSize;
    public static int pageCount;

    // Additional menu paging state
    public static int headerHeight;
    public static short[] itemIds;
    public static short[] itemCounts;
    /**
     * Nine inventory or shop sets, each a run of four-short records. Field [0] is the draw code
     * (sheet owner in the high byte, sheet index in the low byte), or -1 for a free record. Field
     * [1] is the item kind (1 fills the food bowl, 2 the water bowl, 7 is placed in a room), [2]
     * an object type or item value, and [3] a price.
     */
    public static short[][] animFrames;
    public static int cursorIndex;
    public static int defaultType;
    public static int gridPage;
    public static int columnCount;
    public static int actionResult;
    public static int[] animationLengths;
    public static byte[] freeCounts;

    public static final int[] layerOffsets = {};

    /**
     * Override rows for actorParams, applied by initSlots pass 4. Each row is a type followed by
     * field and value pairs.
     */
    public static final short[][] animData = {parseShortTable(157, DATA), parseShortTable(161, DATA),
            parseShortTable(165, DATA), parseShortTable(169, DATA), parseShortTable(175, DATA),
            parseShortTable(181, DATA), parseShortTable(187, DATA), parseShortTable(193, DATA),
            parseShortTable(199, DATA), parseShortTable(205, DATA), parseShortTable(211, DATA),
            parseShortTable(217, DATA), parseShortTable(223, DATA), parseShortTable(229, DATA),
            parseShortTable(235, DATA), parseShortTable(245, DATA), parseShortTable(253, DATA),
            parseShortTable(263, DATA), parseShortTable(269, DATA), parseShortTable(273, DATA),
            parseShortTable(277, DATA), parseShortTable(285, DATA), parseShortTable(293, DATA),
            parseShortTable(301, DATA), parseShortTable(309, DATA), parseShortTable(317, DATA),
            parseShortTable(356, DATA), parseShortTable(364, DATA), parseShortTable(368, DATA),
            parseShortTable(372, DATA), parseShortTable(376, DATA), parseShortTable(384, DATA),
            parseShortTable(392, DATA), parseShortTable(400, DATA), parseShortTable(408, DATA),
            parseShortTable(416, DATA), parseShortTable(424, DATA), parseShortTable(432, DATA),
            parseShortTable(440, DATA), parseShortTable(448, DATA), parseShortTable(456, DATA),
            parseShortTable(464, DATA), parseShortTable(472, DATA), parseShortTable(480, DATA),
            parseShortTable(488, DATA), parseShortTable(496, DATA), parseShortTable(504, DATA),
            parseShortTable(512, DATA), parseShortTable(520, DATA), parseShortTable(528, DATA),
            parseShortTable(534, DATA), parseShortTable(540, DATA), parseShortTable(546, DATA),
            parseShortTable(552, DATA), parseShortTable(558, DATA), parseShortTable(566, DATA),
            parseShortTable(574, DATA), parseShortTable(582, DATA), parseShortTable(590, DATA)};

    public long lastDrainTime;
    public long nextHistorySample;
    public int careMeter;
    public int hungerMeter;
    private String label;
    public static final int[] baseTable = {};

    public static final int[] extraTable = {};

    /**
     * Indexed by the low four bits of a sound code. -1 does nothing, a value without bit 7 is a
     * sound id, and a value with bit 7 sets mode to its low seven bits.
     */
    public static final byte[] actionCodes = {1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1};

    public static final int[] colors = parseIntTable(110, DATA);

    /**
     * Still frames for negative inventory values: paintBoard reads entry n - 1 for the value -n.
     */
    public static final short[] negativeValues = parseShortTable(139, DATA);

    private ScoreService sprites;

    public static int gridRows;

    public static int gridTitleText;

    public static int sourceCount;

    public static int gridPanelHeight;

    public static int gridPanelWidth;

    public static byte[][] prevIndex;

	private ScoreService anims;

    public static ScoreService gardenSprite;

    public static short[] itemTypes;

    public static int[] fps;

    public static int bufferWidth;

    public static ScoreService fx;

    public static ScoreService[] iconSets;

    public int drawX;

    public int heightOffset;

    public int[] needHistory;

    public boolean skipSlotOnUse;

    public boolean needsToPoop;

    public long poopDueTime;

    public long peeDueTime;
  private String name;
  public static int screenMode;
  public static int screenSubMode;
  public static byte[] flagBytes;
  public static int sceneState;
  public static int sceneFlags;
  public static int sceneCounter;
  public static long sceneTime;
  public static int backgroundWidth;
  public static int backgroundHeight;
  public static Image wallpaperImage;
  public static ScoreService pcSprite;
  public static ScoreService fallbackFrames;
  public static Actor gardenActor;
  public static short[] extraValues;
  public static int[] rowCounts;
  public static Actor handActor;
  public static int dayPhase;
  public static ScoreService movingSprite;
  public static ScoreService[] altImageSets;
  public static String customAnimation;
  public static int flowerType;
  private int[] cachedPoseB;
  public int targetIndex;
  public long expiry;
  public int scale;
  public short hp;
  public int variant;
  public int depth;
  public int pathType;
  public boolean pathOverride;
  public int auxIndex;
  public char markerChar;
  public Image roomBackground;
  public int spriteState;
  public long timestamp;
  public int dirtyFlags;
  public int targetObject;
  public int pathSlot;
	public static int tickCount;
	public static long lastTick;
	private int cachedKeyframeB;
	public int boundsY;
	public int boundsIndex;
	public int animFrame;
    public int[] eventOrder;
	public int[] eventVolumes;
	public int[] eventTimes;
	public int cursor;
	public int badgeIndex;
	public long nextTime;
    public int[] barValues;
    public int[] barTypes;
    public int[] barParams;
    public int[] itemCounts2;
    public int[] itemX;
    public int[] itemY;
    public int[] itemFlags;
    public int[] defaultItems;

    /**
     * Entry bit that makes an entry a cursor stop. removeEntry, nextLinked and updateCurrentIndex
     * pass over entries without it.
     */
    private static final int ALIVE = 0x0001;

    private static final int SELECTABLE = 0x0002;

    private static final int TIMED = 0x0040;

    public static final int[] ringLengths = parseIntTable(113, DATA);

    public static final byte[] ringCodes = {0, 1, 2, 3, 4, 5, 6};

    /**
     * One script per state number 0..26, looked up by setState; several states share a row. Entry
     * 0 is the argument and entry 1 the flags: bits 1, 2 and 4 allow interrupts and bit 8 blocks
     * replacement. The remaining entries are steps, and runScript executes one per call.
     */
    public static final int[][] stateScripts = {parseIntTable(0, DATA), parseIntTable(0, DATA), parseIntTable(0, DATA),
            parseIntTable(6, DATA), parseIntTable(6, DATA), parseIntTable(6, DATA), parseIntTable(12, DATA),
            parseIntTable(18, DATA), parseIntTable(24, DATA), parseIntTable(24, DATA), parseIntTable(24, DATA),
            parseIntTable(30, DATA), parseIntTable(30, DATA), parseIntTable(30, DATA), parseIntTable(35, DATA),
            parseIntTable(35, DATA), parseIntTable(35, DATA), parseIntTable(41, DATA), parseIntTable(41, DATA),
            parseIntTable(48, DATA), parseIntTable(53, DATA), parseIntTable(53, DATA), parseIntTable(35, DATA),
            parseIntTable(65, DATA), parseIntTable(71, DATA), parseIntTable(76, DATA), parseIntTable(82, DATA)};

    public static int cursorOrigin;

    public static int cursorCenterX;

    public static int cursorCenterY;

    private int[] extraData;
    private int auxValue;
    public boolean waiting;
    public int animIndex2;
    public int tag;
    public short startY;
    public short subTag;
    public boolean spawned;
    public int reserved;
    public int thirstRate;
    public long lastTime;
    public int pendingX;
    public int lastOwner;

   public int queuedMove;
    /**
     * turnTargets and edgeX are 3 x 3 tables indexed from % 3 * 3 + to % 3. turnTargets gives the
     * x to walk to, at z 10, before changing rooms; edgeX gives the x the pet is placed at in the
     * new room.
     */
    public static final int[] turnTargets = parseIntTable(88, DATA);
    public static final int[] edgeX = parseIntTable(99, DATA);
    /**
     * Minimum milliseconds between two checks of each need kind in decideAction, indexed by event
     * kind.
     */
    public static int[] eventIntervals = parseIntTable(120, DATA);
    public static final int[] frameAngles7 = parseIntTable(117, DATA);
    public static final int[] frameAngles5 = parseIntTable(117, DATA);
    public boolean needsToPee;
    public byte subtype;
    public short useSpotX;
    public byte[] eventKinds;
    public int screenRange;
    public long expireTime;
    public int cooldown;
    public int stage;
    public boolean reactionPending;
    public int motionStep;
    public static int sharedValue;
    private int[] valueTable;
    /**
     * Updates left before update's item pass reacts to this item again; a hit sets it to 10.
     */
    public byte hitCooldown;
    public long lastIdleTime;
    public static final int[] dataInts = {};
    public static int totalCount;
    public static long elapsedMillis;
    public static short[] models;
    public static int slotCount;
    private int[] scratchValues;
    private ScoreService scores;
    private int playerCharIndex;
    public int extraWidth;
    public short offsetZ;
    public int quantity;
    public short facing;
    public int range;
    public boolean bonusGiven;
    public boolean guaranteedReward;
    public boolean dropAtSpot;
    public long nextRewardTime;
    public boolean playedLong;
    public int extraState;
    public boolean stockLow;
    public boolean flagBE;
    public boolean flagBL;
    public int phaseIndex;
    public static boolean advancedMode;
    public static int progressLevel;
    /* the dog's visits to the shop: its welcome is text 99 on the first, 100 after */
    public static int sessionCounter;
    public static Image backgroundTile;
    public static ScoreService arrowSprite;

    /**
     * Builds a plain actor through the constructor chain described at the class. Room entries,
     * sprite actors and fonts use other forms.
     */
    public Actor() {
        this(false);
    }


    /**
     * Fills all five meters to 32767, the top of their 0..32767 range. The need that every check
     * computes, 32767 - meter, becomes 0.
     */
    public void resetMinimums() {
        hungerMeter = 32767;
        thirstMeter = 32767;
        moodMeter = 32767;
        energyMeter = 32767;
        careMeter = 32767;
    }


    /**
     * Only forgets the running script. The pose caches and all other fields keep their contents.
     */
    public void resetCache() {
        scriptIndex = -1;
    }


    /**
     * Poses this actor's joints for the 16.16 time animTime, rotated by rotation and placed at
     * (x, y, z). It writes the X, Y and Z rows at frameBase+3..5 of PawGame.layoutTable and
     * re-sorts drawOrder back to front.
     */
    public void blendPose(int x, int y, int z, int rotation, int animTime, int scale) {
        int i, rotY, rotZ;
        int j, pos;
        int[] curPose = new int[PawGame.layoutCount * 3];
        int span;
        int keyframeCount, lo, hi;
        // The high 16 bits of the 16.16 animTime are whole time units, matched against the time
        // byte of each keyframe.
        int targetTime = animTime >> 16;
        // Sine and cosine of the negated rotation, in 16.16. They rotate each joint offset around
        // the vertical axis before it is placed.
        rotY = ScoreService.sin(-rotation);
        rotZ = ScoreService.cos(-rotation);
        // The animation data starts with its keyframe count, followed by three-byte records whose
        // first byte is the keyframe time.
        pos = PawGame.animationStarts[frameIndex];
        keyframeCount = PawGame.animationData[pos++];
        // find the keyframes around targetTime
        for (i = 0, lo = 0, hi = 0; i < keyframeCount; i++) {
            // An exact time match uses that single keyframe, so lo == hi and the span is 0.
            if ((PawGame.animationData[pos + i * 3] & 0xFF) == targetTime) {
                lo = hi = i;
                break;
            }
            if ((PawGame.animationData[pos + i * 3] & 0xFF) > targetTime) {
                lo = hi;
                hi = i;
                break;
            }
            // Otherwise the window slides: lo takes the old hi and hi becomes i. For keyframe
            // times 0, 10 and 20 and targetTime 15, this ends with lo 1, hi 2 and span 10. A
            // target before the first keyframe ends with lo = hi = 0 and no span.
            lo = hi;
            hi = i;
        }
        int loTime = (PawGame.animationData[pos + lo * 3] & 0xFF);
        span = (PawGame.animationData[pos + hi * 3] & 0xFF) - loTime;
        // The time is past the last keyframe, so both indices point at the last one. The span
        // was already measured from the last two keyframes.
        if (i == keyframeCount) {
            lo = keyframeCount - 1;
            hi = lo;
        }
        // With a span, t_norm is the 16.16 fraction of the way from lo to hi. animTime 15 << 16
        // with loTime 10 and span 10 gives 32768, which is halfway.
        if (span != 0) {
            int[] pose_lo = getCache(frameIndex, lo, hi);
            int[] pose_hi = getCache(frameIndex, hi, lo);
            int t_norm = ((animTime - (loTime << 16)) / span);
            for (pos = 0; pos < PawGame.layoutCount * 3; pos += 3) {
                int lo_x = pose_lo[pos + 0];
                int lo_y = pose_lo[pos + 1];
                int lo_z = pose_lo[pos + 2];
                // Each coordinate is lo plus the rounded fraction of the difference, and the whole
                // sum is then halved. The single-keyframe branch below halves too, so both paths
                // give offsets at half the decoded size.
                int blendX = ((pose_hi[pos + 0] - lo_x) * t_norm + 32767 >> 16) + lo_x >> 1;
                int blendY = ((pose_hi[pos + 1] - lo_y) * t_norm + 32767 >> 16) + lo_y >> 1;
                int blendZ = ((pose_hi[pos + 2] - lo_z) * t_norm + 32767 >> 16) + lo_z >> 1;
                curPose[pos + 0] = blendX;
                curPose[pos + 1] = blendY;
                curPose[pos + 2] = blendZ;
            }
        } else {
            int[] pose = getCache(frameIndex, lo, -1);
            for (pos = 0; pos < PawGame.layoutCount * 3; pos++) {
                curPose[pos] = pose[pos] >> 1;
            }
        }
        // Joint 0 is the root. Its x offset is negated, rotated together with z and added to (x,
        // y, z), without the scale factor the other joints get. Its y mixes height and rotated
        // depth with two fixed 16.16 factors.
        int rootDx = -curPose[0];
        int rootDz = curPose[2];
        j = (rotZ * rootDz - rotY * rootDx >> 16); // rotated depth
        PawGame.layoutTable[frameBase + 3][0] = x + ((rotY * rootDz + rotZ * rootDx) >> 16); // X
        PawGame.layoutTable[frameBase + 4][0] = y + ((63162 * curPose[1] - 17479 * j >> 16)); // Y
        PawGame.layoutTable[frameBase + 5][0] = z + j;                                              // Z
        // Every other joint hangs off the joint named in row frameBase + 6 and reads that joint's
        // position as written earlier in this same call. A parent therefore needs a lower index
        // than its children.
        for (i = 1; i < PawGame.layoutCount; i++) {
            int parent = PawGame.layoutTable[frameBase + 6][i];
            int px = PawGame.layoutTable[frameBase + 3][parent];
            int py = PawGame.layoutTable[frameBase + 4][parent];
            int pz = PawGame.layoutTable[frameBase + 5][parent];
            // Child offsets are multiplied by scale, a 16.16 factor where 65536 keeps their size.
            // dy is shifted down only after the depth term has been subtracted from it.
            int dx = (-(curPose[i * 3 + 0] * scale) >> 16);
            int dy = (63162 * (curPose[i * 3 + 1] * scale >> 16));
            int dz = (curPose[i * 3 + 2] * scale >> 16);
            PawGame.layoutTable[frameBase + 3][i] = px + (rotY * dz + rotZ * dx >> 16); // X
            j = (rotZ * dz - rotY * dx >> 16);
            PawGame.layoutTable[frameBase + 4][i] = py + (dy - 17479 * j >> 16);       // Y
            PawGame.layoutTable[frameBase + 5][i] = pz + j;                                             // Z
        }
        // The pet's anchor is the x of joint 4 and the y of joint 3. drawState places entries with
        // flag 16 there, so carried items follow the pose.
        anchorX = PawGame.layoutTable[frameBase + 3][4];
        anchorY = PawGame.layoutTable[frameBase + 4][3];

        // bubble-sort the draw order by depth, farthest first
        span = 1;
        // A bubble sort by Z, farthest first. keyframeCount counts the passes, span flags a swap,
        // and the sort stops after a pass with no swap. Only the low byte of each drawOrder entry
        // is used as a joint index.
        for (keyframeCount = pos = 0; span != 0; keyframeCount++) {
            span = 0;
            for (rotZ = 1; rotZ < PawGame.itemCount - keyframeCount; rotZ++) {
                if (PawGame.layoutTable[frameBase + 5][(drawOrder[rotZ - 1] & 255)] < PawGame.layoutTable[frameBase + 5][(drawOrder[rotZ] & 255)]) {
                    pos = drawOrder[rotZ - 1];
                    span = 1;
                    drawOrder[rotZ - 1] = drawOrder[rotZ];
                    drawOrder[rotZ] = pos;
                }
            }
        }
    }


    /**
     * Builds the absolute joint offsets of keyframe k of animation frameIdx into out by adding up
     * the delta streams of keyframes 0 through k, so later keyframes take longer to decode.
     * getCache passes its two cached buffers as out.
     */
    public static void decodePose(int k, int frameIdx, int[] out) {
        // Header: keyframe count byte, then 3-byte keyframe records.
        int lastKey, records, keyframeCount, pos = PawGame.animationStarts[frameIdx];
        records = pos + 1;
        keyframeCount = PawGame.animationData[pos];
        lastKey = k;
        // k is clamped into 0..count - 1, so a negative index decodes keyframe 0 and an index past
        // the end decodes the last keyframe.
        if (lastKey < 0) lastKey = 0;
        if (lastKey > keyframeCount - 1) lastKey = keyframeCount - 1;

        // Allocate out[] if needed and zero it (3 ints per joint).
        if (out == null) out = new int[PawGame.layoutCount * 3];
        for (keyframeCount = 0; keyframeCount < PawGame.layoutCount * 3; keyframeCount += 3) {
            out[keyframeCount + 0] = 0;
            out[keyframeCount + 1] = 0;
            out[keyframeCount + 2] = 0;
        }

        // Accumulate the delta streams of keyframes 0..lastKey.
        // Each keyframe record holds a 16-bit offset to its stream in bytes [1..2].
        for (int key = 0; key <= lastKey; key++) {
            // The 16-bit stream offset is counted from the animation's count byte, which sits at
            // records - 1.
            pos = ((PawGame.animationData[records + key * 3 + 1] & 255) << 8
                    | PawGame.animationData[records + key * 3 + 2] & 255) + (records - 1);

            int currentJoint = 0; // joint id

            // 0xFF ends the keyframe's stream
            while (PawGame.animationData[pos] != -1) {
                // top two bits clear: 4-byte record with three 10-bit deltas for the current joint
                if ((PawGame.animationData[pos] & 192) == 0) {
                    // Three 10-bit fields under two clear top bits, each biased by 512, so each
                    // field holds a delta of -512 to 511 and a field of 512 adds nothing. The
                    // joint then advances, so consecutive records cover consecutive joints.
                    int v = ((PawGame.animationData[pos++] & 255) << 8
                            | PawGame.animationData[pos++] & 255);
                    v = (v << 8 | PawGame.animationData[pos++] & 255);
                    v = (v << 8 | PawGame.animationData[pos++] & 255);
                    out[currentJoint * 3 + 0] += (v >> 20 & 1023) - 512;
                    out[currentJoint * 3 + 1] += (v >> 10 & 1023) - 512;
                    out[currentJoint * 3 + 2] += (v & 1023) - 512;
                    currentJoint++;
                    continue;
                }

                // bit 7 only: jump to the joint given by the low 6 bits
                if ((PawGame.animationData[pos] & 64) == 0) {
                    currentJoint = PawGame.animationData[pos++] & 63;
                    continue;
                }

                // bit 6 set: load a whole absolute pose from poseData and end the keyframe
                int poseOffset = (PawGame.animationData[pos + 1] & 255) * (PawGame.layoutCount * 4);
                for (int joint = 0; joint < PawGame.layoutCount; joint++) {
                    int v = ((PawGame.poseData[poseOffset++] & 255) << 8
                            | PawGame.poseData[poseOffset++] & 255);
                    v = (v << 8 | PawGame.poseData[poseOffset++] & 255);
                    v = (v << 8 | PawGame.poseData[poseOffset++] & 255);
                    out[joint * 3 + 0] = (v >> 20 & 1023) - 512;
                    out[joint * 3 + 1] = (v >> 10 & 1023) - 512;
                    out[joint * 3 + 2] = (v & 1023) - 512;
                }
                break;
            }
        }
    }


    /**
     * Allocates the shared group, type and inventory tables and this actor's pose caches, then
     * builds the default stage. PawGame calls it once, on the player, in loader step 6.
     */
    public void allocBuffers() {
        // Seven room groups of 20 slots, matched by the seven-entry link, free-count and head
        // arrays; initSlots fills them.
        cellGrid = new Actor[7][];
        nextIndex = new byte[7][];
        prevIndex = new byte[7][];
        headIndex = new byte[7];
        freeCounts = new byte[7];
        // One descriptor row for each of the 71 object types; initSlots gives each row 14 shorts.
        actorParams = new short[71][];
        rowCounts = new int[7];
        for (int i = 0; i < 7; i++)
            rowCounts[i] = 20;
        // Nine inventory sets; initTables allocates each one at its frameCounts capacity.
        animFrames = new short[9][];
        iconSets = new ScoreService[7];
        altImageSets = new ScoreService[5];
        mainEffects = new short[71];
        sideEffects = new short[71];
        // each kind gives a quarter of a meter
        for (int i = 0; i < 71; i++)
            mainEffects[i] = sideEffects[i] = 8191;
        // initCaches sizes this actor's buffers from PawGame.layoutCount and layoutSizes, so those
        // must already be loaded. resetStage writes the bowls through Actor.player, so player must
        // be set before this call.
        initCaches();
        resetStage(0);
    }


    /** Resets the inventory sets and the seven room groups to their defaults, in the given menu state. */
    public static void resetStage(int menuState) {
        // initTables rebuilds the inventory sets and initSlots the room groups. Neither reads the
        // other's tables, and the menu state is set last.
        initTables();
        initSlots();
        state = menuState;
    }


    /** Allocates inventory set {@code set} with empty records if it has none yet. */
    public static void prepareAnimation(int set) {
        // The step of 2 writes -1 into fields 0 and 2 of every record, the same free marker
        // initTables uses, while fields 1 and 3 stay 0.
        if (animFrames[set] == null) {
            animFrames[set] = new short[frameCounts[set] * 4];
            for (int k = 0; k < frameCounts[set] * 4; k += 2)
                animFrames[set][k] = -1;
        }
    }


    /** Shows the given room with its sheets loaded (the shop scene); the pet stays where it is. */
    public static void startScene(int room) {
        // shownRoom is set before loadRoom, which sets it again. updateCurrentIndex then places
        // the cursor on the room's first ALIVE entry.
        player.shownRoom = room;
        player.loadRoom(room);
        updateCurrentIndex();
    }


    public static void initTables() {
        // Nine sets. useItem files returned items into the set with the same number as their room
        // group, and purchaseItem sells from sets 6, 7 and 8.
        int N = 9;

        // Pass 1  - null every animation-frame array, then reallocate it.
        //   frameCounts[set] gives the capacity; animFrames[set] stores each frame's data as a 4-short record
        //   Writes -1 into sub[0], 0 into sub[1], -1 into sub[2], 0 into sub[3].
        for (int set = 0; set < N; set++)
            animFrames[set] = null;
        for (int set = 0; set < N; set++) {
            animFrames[set] = new short[frameCounts[set] * 4];
            for (int pos = 0; pos < frameCounts[set] * 4; pos += 4) {
                animFrames[set][pos + 0] = -1;
                animFrames[set][pos + 1] = 0;
                animFrames[set][pos + 2] = -1;
                animFrames[set][pos + 3] = 0;
            }
        }

        // Four starting records, as (set, draw code, kind, value, price). Set 0 gets a food record
        // with value -4, which mainEffect reads from its fixed table as 13652. Sets 1, 2 and 4 get
        // placeable types 20, 4 and 16, drawn from alt sheets 1 and 3 or as the 1280 disc.
        addSlot(0, 512, 1, -4, 7);
        addSlot(1, 513, 7, 20, 15);
        addSlot(2, 515, 7, 4, 2);
        addSlot(4, 1280, 7, 16, 10);
    }



    public static void initSlots()
    {
        // Pass 1 - null out the per-type descriptors and the group tables.
        for (int i = 0; i < 71; i++) {
            actorParams[i] = null;
        }
        for (int i = 0; i < 7; ++i) {
            cellGrid[i] = null;
            nextIndex[i] = null;
            prevIndex[i] = null;
        }
        
        // Pass 2 - allocate a 14-short descriptor per type.
        for (int i = 0; i < 71; i++) {
            actorParams[i] = new short[14];
        }

        // Pass 3 - set default field values per type.
        for (int i = 0; i < 71; i++) {
            // Defaults before the overrides: -1 in columns 2, 9, 10, 12 and 13 means no still
            // frame, kind, sheet owner or animation until animData or bindAnimations sets them.
            // Column 11, the sheet index, starts at 0.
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
            // Rows apply in order, so a later row overrides an earlier one for the same type and
            // field.
            int j = 1;
            short key = animData[i][0];
            while (j < animData[i].length) {
                short field = animData[i][j++];
                short value = animData[i][j++];
                actorParams[key][field] = value;
            }
        }

        // Pass 5 - rebuild the seven groups of 20 cells.
        for (int i = 0; i < 7; i++) {
            int j;
            // 1) slot-array allocations per group:
            cellGrid[i] = new Actor[20];
            // Every slot gets a placeholder actor so that scans can read objectType. insertEntry
            // later replaces the placeholder with a real entry.
            for (j = 0; j < 20; ++j)
                cellGrid[i][j] = new Actor(false, false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false);
            nextIndex[i] = new byte[20];
            prevIndex[i] = new byte[20];
            for (j = 0; j < 20; j++) {
                // -1 in objectType, nextIndex and prevIndex marks a cell as unused.
                cellGrid[i][j].objectType = -1;
                nextIndex[i][j] = -1;
                prevIndex[i][j] = -1;
            }
            // Each group's free count starts at 20, its full cell count.
            freeCounts[i] = 20;
            headIndex[i] = -1;
        }

        // Bowl contents are item values that are later passed to mainEffect and sideEffect. The
        // pet eats foodInBowl in update and drinks waterInBowl through drink.
        Actor.player.foodInBowl = 3;
        Actor.player.waterInBowl = 18;

        // Pass 6 - insert the initial entries of each group.
        long now = PawGame.totalElapsed;

        // Every group starts with types 52 and 53 at depth 500, which keeps them at the head of
        // the descending list. Entries with flag 0x200 (521 and 513) take x and y as screen
        // percentages.
        insertEntry(0, 52, 0, 0, 500, 4, now);
        insertEntry(0, 53, 0, 0, 500, 4, now);
        insertEntry(0, 28, 40, 0, 155, 260, now);
        insertEntry(0, 27, 40, 0, 108, 260, now);
        insertEntry(0, 25, 80, 112, 255, 257, now);
        insertEntry(0, 26, 280, 64, 256, 261, now);
        insertEntry(0, 69, 140, 0, 210, 262, now);
        insertEntry(0, 45, 10, 10, 0, 521, now);
        insertEntry(0, 46, 50, 95, 0, 521, now);
        insertEntry(0, 47, 5, 50, 0, 521, now);
        insertEntry(0, 48, 95, 50, 0, 521, now);
        insertEntry(1, 52, 0, 0, 500, 4, now);
        insertEntry(1, 53, 0, 0, 500, 4, now);
        insertEntry(1, 29, 176, 16, 256, 257, now);
        insertEntry(1, 30, 232, 72, 256, 257, now);
        insertEntry(1, 45, 10, 10, 0, 521, now);
        insertEntry(1, 46, 50, 95, 0, 521, now);
        insertEntry(1, 47, 5, 50, 0, 521, now);
        insertEntry(1, 48, 95, 50, 0, 521, now);
        insertEntry(2, 52, 0, 0, 500, 4, now);
        insertEntry(2, 53, 0, 0, 500, 4, now);
        insertEntry(2, 31, 208, 16, 224, 257, now);
        insertEntry(2, 33, 160, 128, 128, 258, now);
        insertEntry(2, 32, 56, 104, 256, 257, now);
        insertEntry(2, 45, 10, 10, 0, 521, now);
        insertEntry(2, 46, 50, 95, 0, 521, now);
        insertEntry(2, 47, 5, 50, 0, 521, now);
        insertEntry(2, 48, 95, 50, 0, 521, now);
        insertEntry(3, 52, 0, 0, 500, 4, now);
        insertEntry(3, 53, 0, 0, 500, 4, now);
        insertEntry(3, 34, 16, 0, 208, 257, now);
        insertEntry(3, 35, 224, 0, 256, 257, now);
        insertEntry(3, 36, 160, 0, 80, 261, now);
        insertEntry(3, 45, 10, 10, 0, 521, now);
        insertEntry(3, 46, 50, 95, 0, 521, now);
        insertEntry(3, 47, 5, 50, 0, 521, now);
        insertEntry(3, 48, 95, 50, 0, 521, now);
        insertEntry(4, 52, 0, 0, 500, 4, now);
        insertEntry(4, 53, 0, 0, 500, 4, now);
        insertEntry(4, 37, 224, 32, 256, 257, now);
        insertEntry(4, 39, 0, 0, 224, 257, now);
        insertEntry(4, 45, 10, 10, 0, 521, now);
        insertEntry(4, 46, 50, 95, 0, 521, now);
        insertEntry(4, 47, 5, 50, 0, 521, now);
        insertEntry(4, 48, 95, 50, 0, 521, now);
        insertEntry(5, 52, 0, 0, 500, 4, now);
        insertEntry(5, 53, 0, 0, 500, 4, now);
        insertEntry(5, 41, -48, 0, 280, 261, now);
        insertEntry(5, 40, 264, 80, 256, 261, now);
        insertEntry(5, 45, 10, 10, 0, 521, now);
        insertEntry(5, 46, 50, 95, 0, 521, now);
        insertEntry(5, 47, 5, 50, 0, 521, now);
        insertEntry(5, 48, 95, 50, 0, 521, now);
        insertEntry(6, 52, 0, 0, 500, 4, now);
        insertEntry(6, 53, 0, 0, 500, 4, now);
        insertEntry(6, 43, 50, 30, 0, 513, now);
        insertEntry(6, 42, 50, 50, 0, 513, now);
        insertEntry(6, 44, 50, 70, 0, 513, now);

        insertEntry(6, 46, 50, 95, 0, 521, now);

        // The lists the cursor pointed into were rebuilt, so the cursor is put back on the shown
        // room's first ALIVE entry.
        updateCurrentIndex();
    }



    /**
     * Handles one frame of grid input. The three action keys use the highlighted record, and key
     * 22 closes the panel for some defaultType values. Keys 17 and 18 move along a row and turn
     * pages at its ends, and 15 and 16 move between rows. The soft-key labels then follow the new
     * cell.
     */
    public static void updateSelection() {
        int row = cursorIndex / columnCount;
        int cell = row * columnCount;
        if ((activeDialog.isKeyHeld(14) || (activeDialog.isKeyHeld(5) || (activeDialog.isKeyHeld(21))))) {
            // index is the item's position across all pages: page 1, six cells per page and cursor
            // 2 give 8.
            int index = gridPage * pageSize + cursorIndex;
            int itemKind = 0;
            int count;
            // cursorIndex -1 means no cell, so defaultType picks the action with count 0. An index
            // past itemCount keeps kind 0, which no case handles.
            if (cursorIndex != -1) {
                if (index < itemCount) {
                    itemKind = itemIds[index];
                    count = itemCounts[index];
                } else {
                    count = 0;
                }
            } else {
                count = 0;
                itemKind = defaultType;
            }
            switch (itemKind) {
                // Food: in state 2 the pick goes to confirmation menu 2. Otherwise the record
                // leaves set 0 (its field 2 is kept), the food bowl (type 27 in group 0) becomes
                // selectable and the bowl takes the record's value.
                case 1:
                    PawGame.session.panelOpen = false;
                    if (state == 2) {
                        selectedIndex = index;
                        actionResult = 1;
                        showMenu(2);
                    } else {
                        animFrames[0][index * 4 + 0] = -1;
                        animFrames[0][index * 4 + 1] = 0;
                        animFrames[0][index * 4 + 3] = 0;
                        enableSelect(0, findIndexOfGroup(27, 0));
                        Actor.player.foodInBowl = count;
                        actionResult = 1;
                        PawGame.setSoftKeys(62, 30);
                        return;
                    }
                    break;
                // Water works the same way, on the water bowl (type 28 in group 0).
                case 2:
                    PawGame.session.panelOpen = false;
                    if (state == 2) {
                        selectedIndex = index;
                        actionResult = 1;
                        showMenu(2);
                    } else {
                        animFrames[0][index * 4 + 0] = -1;
                        animFrames[0][index * 4 + 1] = 0;
                        animFrames[0][index * 4 + 3] = 0;
                        enableSelect(0, findIndexOfGroup(28, 0));
                        Actor.player.waterInBowl = count;
                        actionResult = 1;
                        PawGame.setSoftKeys(62, 30);
                        return;
                    }
                    break;
                // Placeable items: in state 2 they open a shop menu. Otherwise attackFrom first
                // uses up the first usable entry of the shown room, and the record's type is then
                // spawned into the room at x 100, z 110.
                case 7:
                    PawGame.session.panelOpen = false;
                    selectedIndex = index;
                    if (state == 2) {
                        // In state 2, item type 7 opens menu 3 only when shopSet is 8 and the
                        // last availability check passed; otherwise it opens menu 2.
                        if ((shopSet == 8) && (isAvailable)) {
                            showMenu(3);
                        } else {
                            showMenu(2);
                        }
                        actionResult = 1;
                    } else {
                        attackFrom(Actor.player.shownRoom);
                        // Type 54 spawns nothing and refills all five meters. 56 spawns type 6.
                        // Types 6 and 7 spawn at y 196, 7 with flag 0x400 (1031 is 0x407) so that
                        // it travels with reversed depth. Every other type spawns at y 0 with
                        // flags 7, which is ALIVE, SELECTABLE and 4.
                        short spawnType = animFrames[Actor.player.shownRoom][index * 4 + 2];
                        if (spawnType != 6) {
                            if (spawnType != 7) {
                                if (spawnType != 54) {
                                    if (spawnType == 56) {
                                        insertEntry(Actor.player.shownRoom, 6, 100, 196, 110, 7, PawGame.totalElapsed);
                                        activeDialog.playSound(5, 1);
                                    } else {
                                        insertEntry(Actor.player.shownRoom, spawnType, 100, 0, 110, 7, PawGame.totalElapsed);
                                    }
                                } else {
                                    Actor pet = Actor.player;
                                    pet.hungerMeter = 32767;
                                    pet.thirstMeter = 32767;
                                    pet.energyMeter = 32767;
                                    pet.moodMeter = 32767;
                                    pet.careMeter = 32767;
                                    activeDialog.playSound(5, 1);
                                }
                            } else {
                                insertEntry(Actor.player.shownRoom, spawnType, 100, 196, 110, 1031, PawGame.totalElapsed);
                            }
                        } else {
                            insertEntry(Actor.player.shownRoom, spawnType, 100, 196, 110, 7, PawGame.totalElapsed);
                        }
                        // The used record is freed by setting field 0 to -1 and zeroing fields 1
                        // and 3.
                        animFrames[Actor.player.shownRoom][index * 4 + 0] = -1;
                        animFrames[Actor.player.shownRoom][index * 4 + 1] = 0;
                        animFrames[Actor.player.shownRoom][index * 4 + 3] = 0;
                        actionResult = 1;
                        PawGame.setSoftKeys(62, 30);
                        return;
                    }
                    break;
            }
        }
        // Key 22 closes the panel. For defaultType 3, 4, 5 and 9 it restores the soft keys; for 10
        // it also shows menu 0, which clears them.
        if (activeDialog.isKeyHeld(22)) {
            PawGame.session.panelOpen = false;
            switch (defaultType) {
                case 3:
                case 4:
                case 5:
                case 9:
                    PawGame.setSoftKeys(62, 30);
                    actionResult = 1;
                    return;
                case 10:
                    actionResult = 1;
                    showMenu(0);
                    return;
            }
        }
        // Left: in the first column the page turns back, wrapping to the last page. The cursor
        // then steps back, and if it left its row it wraps to the row's end, clamped to pageSize -
        // 1. With three columns, cursor 3 turns the page and lands on 5.
        if (activeDialog.isKeyHeld(17)) {
            if (cursorIndex % columnCount == 0) {
                if (--gridPage < 0) {
                    gridPage = pageCount - 1;
                }
            }
            --cursorIndex;
            if (cursorIndex < cell) {
                cursorIndex += columnCount;
                if (cursorIndex >= pageSize) {
                    cursorIndex = pageSize - 1;
                }
            }
        }
        // Right mirrors this: cursor 5 in the last column turns the page and becomes 6. That is
        // past pageSize 6, so the cursor returns to the row start, 3.
        if (activeDialog.isKeyHeld(18)) {
            if (cursorIndex % columnCount == columnCount - 1) {
                if (++gridPage >= pageCount) {
                    gridPage = 0;
                }
            }
            if (++cursorIndex >= pageSize) {
                cursorIndex = cell;
            }
            if (cursorIndex >= cell + columnCount) {
                cursorIndex -= columnCount;
            }
        }
        // Up adds pageSize before the modulo so the result stays non-negative: cursor 1 becomes 1
        // - 3 + 6 = 4.
        if (activeDialog.isKeyHeld(15)) {
            cursorIndex -= columnCount;
            cursorIndex += pageSize;
            cursorIndex %= pageSize;
        }

        // Down wraps the same way: cursor 4 becomes 7 % 6 = 1.
        if (activeDialog.isKeyHeld(16)) {
            cursorIndex += columnCount;
            cursorIndex %= pageSize;
        }

        // The highlighted cell's centre is sent to setOrigin under id 5, recomputed from the row
        // after the moves.
        int newRow = cursorIndex / columnCount;
        cell = newRow * columnCount;
        int cellLeft = (cursorIndex - cell) * cellWidth + offsetX + cellGapX;
        int cellTop = newRow * cellHeight + originY + headerHeight;
        setOrigin(5, cellLeft + (cellWidth >> 1), cellTop + (cellHeight >> 1));
        // Soft keys are refreshed only in state 0, and in state 2 while menu 1 shows.
        if ((state == 0) || ((state == 0) || ((state == 2) && (shownMenu == 1)))) {
            int itemIndex = gridPage * pageSize + cursorIndex;
            if (itemIndex < itemCount) {
                if (itemIds[itemIndex] != 0) {
                    // Set 8 lists items that may already be owned. Types above 9 are looked up in
                    // set and group 4 and others in set and group 2, either as an inventory record
                    // or as a placed entry. The result picks label 105 or 106, and on confirm menu
                    // 2 or 3.
                    if (shopSet == 8) {
                        short shopType = animFrames[8][itemIndex * 4 + 2];
                        int group = (shopType > 9) ? (4) : (2);
                        boolean available = (findSlotByValue(group, shopType) != -1) || (findIndexOfGroup(shopType, group) != -1);
                        if (available == false) {
                            isAvailable = false;
                            PawGame.setSoftKeys(105, PawGame.menuLabelId);
                        } else {
                            isAvailable = true;
                            PawGame.setSoftKeys(106, PawGame.menuLabelId);
                        }
                    } else {
                        if ((shopSet == 7) || (shopSet == 6)) {
                            PawGame.setSoftKeys(105, PawGame.menuLabelId);
                        } else {
                            // Every other set shows labels 171 and 13 and returns without further
                            // checks.
                            PawGame.setSoftKeys(171, 13);
                            return;
                        }
                    }
                } else {
                    if (state == 2) {
                        PawGame.setSoftKeys(PawGame.itemsLabelId, PawGame.menuLabelId);
                    } else {
                        PawGame.setSoftKeys(PawGame.itemsLabelId, 13);
                    }
                }
            } else {
                if (state != 2) {
                    PawGame.setSoftKeys(PawGame.itemsLabelId, 13);
                } else {
                    PawGame.setSoftKeys(PawGame.itemsLabelId, PawGame.menuLabelId);
                }
            }
        }
    }


    /**
     * Draws the shop grid one page at a time, pageSize cells starting at gridPage * pageSize. Cells
     * past itemCount are drawn as empty frames but still advance the layout.
     */
    public static void paintBoard(Graphics g) {
        int tempX = offsetX + cellGapX;
        int tempY = originY + headerHeight;
        int cellW = cellWidth + cellGapX;
        int cellH = cellHeight;
        // The clip is reset to the whole screen so that earlier drawing cannot cut off the panel.
        g.setClip(0, 0, PawGame.screenWidth, PawGame.screenHeight);
        int borderTile = 6;
        int bandColor = 10727841;
        // Rooms 0..2, 3..5 and 6 get border tiles 7, 8 and 6 with matching band colours.
        switch (classOfIndex(player.shownRoom)) {
            case 0:
                borderTile = 7;
                bandColor = 10727841;
                break;
            case 1:
                bandColor = 12497816;
                borderTile = 8;
                break;
            case 2:
                borderTile = 6;
                bandColor = 8546157;
                break;
        }
        g.setColor(bandColor);
        g.fillRect(0, originY, PawGame.screenWidth, gridPanelHeight);
        int tileW = gardenSprite.getWidth(borderTile);
        int tileH = gardenSprite.getHeight(borderTile);
        // The two border rows are centred on the band's top and bottom edges, half a tile out.
        int topBorderY = originY - tileH / 2;
        int bottomBorderY = originY + gridPanelHeight + tileH / 2;
        // width / tileW + 1 tiles are drawn, so a partial tile covers the right edge.
        for (int i = 0; i <= PawGame.screenWidth / tileW; i++) {
            gardenSprite.drawSprite(g, borderTile, tileW * i, topBorderY, false);
            gardenSprite.drawSprite(g, borderTile, tileW * i, bottomBorderY, false);
        }
        final char[] heading = PawGame.gameText(gridTitleText);
        int headingWidth = PawGame.measureText(heading, 1);
        // The title is centred in the panel at offsetX plus half of the panel width minus the text
        // width.
        PawGame.drawText(g, PawGame.gameText(gridTitleText), 1, offsetX + (gridPanelWidth - headingWidth >> 1), originY);
        // In state 2 the highlighted item's price is filled into text 207 and centred at the
        // bottom of the panel, one line up.
        if (state == 2) {
            int itemIndex = gridPage * pageSize + cursorIndex;
            if (itemIndex < itemCount && itemIds[itemIndex] != 0) {
                short costVal = animFrames[shopSet][itemIndex * 4 + 3];
                char[] costDigits = Integer.toString(costVal).toCharArray();
                char[] costText = PawGame.wrapText(PawGame.fonts[1], PawGame.gameText(207), PawGame.screenWidth, new char[][] { costDigits })[0];
                int costLength = PawGame.measureText(costText, 1);
                PawGame.drawText(g, costText, 1, offsetX + (gridPanelWidth - costLength >> 1),
                        originY + gridPanelHeight - (PawGame.fonts[0]).heightOffset);
            }
        }
        // The page arrows, frames 0 and 1, appear only when there is more than one page.
        if (pageCount > 1) {
            int wArrow = gardenSprite.getWidth(0);
            gardenSprite.drawSprite(g, 0, wArrow, originY + gridPanelHeight / 2, false);
            gardenSprite.drawSprite(g, 1, PawGame.screenWidth - wArrow, originY + gridPanelHeight / 2, false);
        }
        int column = 0;
        int cellsPerPage = pageSize;
        int itemIndex = gridPage * pageSize;
        int endIndex = itemIndex + cellsPerPage;
        // Every cell of the page gets frame 9 behind it. Filled and empty cells move tempX and
        // tempY the same way, starting a new row after columnCount cells.
        while (itemIndex < endIndex) {
            int actW = gardenSprite.getWidth(9);
            int actH = gardenSprite.getHeight(9);
            gardenSprite.drawSprite(g, 9, tempX + actW / 2, tempY + actH / 2, false);
            if (itemIndex < itemCount) {
                // The high byte of itemTypes selects how the cell is drawn, and the low byte
                // selects the altImageSets sprite set.
                short drawKind = (short)(itemTypes[itemIndex] & 0xFF00);
                short setIndex = (short)(itemTypes[itemIndex] & 0xFF);
                short frame = 0;
                switch (drawKind) {
                    case 512:
                        // Values from 0 up name an object type whose still frame is actorParams
                        // column 2. A negative value -n uses negativeValues[n - 1], so -4 reads
                        // entry 3. A frame below 0 draws nothing.
                        if (itemCounts[itemIndex] >= 0) {
                            frame = actorParams[itemCounts[itemIndex]][2];
                        } else {
                            frame = negativeValues[Math.abs(itemCounts[itemIndex]) - 1];
                        }
                        if (frame >= 0)
                            altImageSets[setIndex].drawSprite(g, frame, tempX + actW / 2, tempY + actH / 2, false);
                        break;
                    // Draw code 1280 is a disc with a white highlight at a fixed radius of 7,
                    // whereas drawState scales the same disc by depth.
                    case 1280:
                        g.setColor(colors[0]);
                        g.fillArc(tempX + actW / 2 - 7, tempY + actH / 2 - 7, 14, 14, 0, 360);
                        g.setColor(16777215);
                        g.drawArc(tempX + actW / 2 - 4, tempY + actH / 2 - 4, 8, 8, 20, 80);
                        break;
                }
                tempX += cellW;
                column++;
                if (column == columnCount) {
                    column = 0;
                    tempY += cellH;
                    tempX = offsetX + cellGapX;
                }
            } else {
                tempX += cellW;
                if (++column == columnCount) {
                    tempY += cellH;
                    tempX = offsetX + cellGapX;
                    column = 0;
                }
            }
            itemIndex++;
        }
    }


    /**
     * shownMenu is recorded before the switch, so even menus that only set soft keys are
     * remembered for updateSelection to read.
     */
    public static void showMenu(int menu) {
        shownMenu = menu;
        // Text boxes sit in the lower half of the screen, 5 pixels in from each side and one font
        // line shorter than half the screen.
        int boxY = PawGame.screenHeight >> 1;
        int boxWidth = PawGame.screenWidth - 10;
        int boxHeight = (PawGame.screenHeight >> 1) - (PawGame.fonts[1]).heightOffset;
        char[][] values = new char[4][];
        switch (menu) {
            case 0:
                PawGame.setSoftKeys(-1, -1);
                return;
            case 1:
                PawGame.setSoftKeys(105, 13);
                return;
            case 2: {
                char[] text;
                // Item value 55 gets text 220 instead of 107. Either text is filled with the
                // record's price.
                if (itemCounts[selectedIndex] == 55) {
                    text = PawGame.gameText(220);
                } else {
                    text = PawGame.gameText(107);
                }
                values[0] = Integer.toString(animFrames[shopSet][selectedIndex * 4 + 3]).toCharArray();
                activeDialog.layoutTextBox(text, values, 5, boxY, boxWidth, boxHeight, null, 16);
                // A text longer than the box shows label 166 until its last page, then the confirm
                // labels.
                if (!activeDialog.isLastPage()) {
                    PawGame.setSoftKeys(166, PawGame.labelUnchanged);
                } else {
                    PawGame.setSoftKeys(105, 13);
                }
                return;
            }
            case 3: {
                char[] text = PawGame.gameText(110);
                values[0] = Integer.toString(animFrames[shopSet][selectedIndex * 4 + 3]).toCharArray();
                activeDialog.layoutTextBox(text, values, 5, boxY, boxWidth, boxHeight, null, 16);
                if (!activeDialog.isLastPage()) {
                    PawGame.setSoftKeys(166, PawGame.labelUnchanged);
                } else {
                    PawGame.setSoftKeys(106, 13);
                }
                return;
            }
            // Cases 4 and 5 queue a message and then show menu 0, which clears the soft keys.
            case 4:
                values[0] = PawGame.playerName;
                GameScreen.enqueueMessage(108, values, null);
                showMenu(0);
                return;
            case 5:
                GameScreen.enqueueMessage(109, null, null);
                showMenu(0);
                return;
            case 6:
                values[0] = PawGame.playerName;
                if (sessionCounter == 0) {
                    GameScreen.enqueueMessage(99, values, null);
                } else {
                    GameScreen.enqueueMessage(100, values, null);
                }
                return;
        }
    }


    /**
     * Returns 1 when bonusMeter is below the price, and then nothing changes. Returns 2 when the
     * destination set has no free record; actionResult becomes 1 and nothing is paid. Returns 0
     * after paying.
     */
    public static int purchaseItem() {
        short itemType;
        short cost = animFrames[shopSet][selectedIndex * 4 + 3];
        if (PawGame.bonusMeter < cost)
            return 1;
        byte dest = -1;
        // lastCost receives the record's field 2, the object type, not the price.
        lastCost = animFrames[shopSet][selectedIndex * 4 + 2];
        boolean doRemove = true;
        // Set 6 sells into set 0 and set 7 into set 1, removing the shop record. Set 8 sorts by
        // type: 9 and below go to set 2 and stay listed, 10..19 go to set 4 and stay listed, 54
        // and 56 go to set 2 and are removed, 55 is kept without a copy, and 57 and all other
        // types are removed without a copy.
        switch (shopSet) {
            case 6:
                dest = 0;
                break;
            case 7:
                dest = 1;
                break;
            case 8:
                itemType = animFrames[shopSet][selectedIndex * 4 + 2];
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
            // Finds the first record whose field 0 is -1. i equal to the capacity means the set is
            // full.
            for (i = 0; i < frameCounts[dest] && animFrames[dest][i * 4 + 0] != -1; i++);
            if (i >= frameCounts[dest]) {
                actionResult = 1;
                return 2;
            }
            for (int k = 0; k < 4; k++)
                animFrames[dest][i * 4 + k] = animFrames[shopSet][selectedIndex * 4 + k];
        }
        if (doRemove)
            removeSlot(shopSet, selectedIndex);
        PawGame.bonusMeter -= cost;
        actionResult = 1;
        return 0;
    }


    /**
     * The price comes from the shopSet record, but the type is always read from set 8. The type is
     * removed from its inventory set (2, or 4 for types above 9) or, failing that, from the placed
     * entries of the group with the same number. The price is refunded only when one of these
     * removals happens.
     */
    public static boolean sellItem() {
        short cost = animFrames[shopSet][selectedIndex * 4 + 3];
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
                PawGame.bonusMeter += cost;
                return true;
            }
            return false;
        }
        removeSlot(dest, index);
        PawGame.bonusMeter += cost;
        return true;
    }


    /**
     * A link in the boolean chain with no body of its own.
     */
    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }


    /**
     * Binds the named animation of icon set setIndex to type 52 in column 12, the column animate
     * uses while an entry is unselectable; the type 52 entries are inserted with flags 4.
     * Resetting the entry's spawnTick restarts the animation from its first frame.
     */
    public static void loadImage(String imageName, int setIndex, int group) {
        int imageId = iconSets[setIndex].indexOfName(imageName);
        actorParams[52][12] = (short)imageId;
        actorParams[52][11] = (short)setIndex;
        int firstIndex = findIndexOfGroup(52, group);
        // This relies on an entry of type 52 existing in the group. A result of -1 would
        // index the array out of bounds.
        cellGrid[group][firstIndex].spawnTick = PawGame.totalElapsed;
    }


    /**
     * Drops the room sheets and clears the type 52 and 53 bindings so those entries no longer
     * refer to the released sheets. The gc calls ask the runtime to collect the freed images.
     */
    public final void releaseResources() {
        roomBackground = null;
        if (iconSets != null)
            for (int i = 0; i < iconSets.length; i++)
                iconSets[i] = null;
        actorParams[52][12] = -1;
        actorParams[52][11] = -1;
        actorParams[53][12] = -1;
        actorParams[53][11] = -1;
        anims = null;
        overlaySprite = null;
        wallpaperImage = null;
        fx = null;
        releaseIcons();
        System.gc();
    }


    public static void releaseIcons() {
        if (altImageSets != null) {
            for (int i = 0; i < altImageSets.length; i++)
                altImageSets[i] = null;
        }
        System.gc();
    }


    /**
     * Makes four fixed entries unselectable where they exist: type 25 in group 0, 29 in group 2,
     * 31 in group 1 and 39 in group 4.
     */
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


    /**
     * side -1 takes the first group, in order 0..6, that holds the type. Returns null when none
     * does.
     */
    public static Actor findEntry(int type, int side) {
        if (side == -1)
            side = firstIndexFor(type);
        int index = findIndexOfGroup(type, side);
        if (index == -1 || side == -1)
            return null;
        return cellGrid[side][index];
    }


    /**
     * Copies the records of inventory set {@code set} out of animFrames (four shorts each) into
     * the per-field item arrays and computes the page layout.
     */
    public static final void setupGrid(int set, int source, int count, int title, boolean shop) {
        // panelOpen and actionResult 2 mark the grid as showing, and the cursor and page start at
        // the first cell.
        PawGame.session.panelOpen = true;
        actionResult = 2;
        cursorIndex = 0;
        gridPage = 0;
        sourceCount = source;
        itemCount = count;
        columnCount = 3;
        gridRows = 2;
        pageSize = columnCount * gridRows;
        // pageCount rounds up: 7 items at six cells per page give 2 pages.
        pageCount = itemCount / pageSize;
        if (itemCount % pageSize != 0)
            pageCount++;
        hasExtra = shop;
        shopSet = set;
        gridTitleText = title;
        // The old arrays are dropped before the new ones are made; itemExtra exists only for
        // shops.
        itemTypes = null;
        itemIds = null;
        itemCounts = null;
        itemExtra = null;
        itemTypes = new short[itemCount];
        itemIds = new short[itemCount];
        itemCounts = new short[itemCount];
        if (shop)
            itemExtra = new short[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemTypes[i] = animFrames[set][i * 4 + 0];
            itemIds[i] = animFrames[set][i * 4 + 1];
            itemCounts[i] = animFrames[set][i * 4 + 2];
            if (hasExtra)
                itemExtra[i] = animFrames[set][i * 4 + 3];
        }
        // Cell size is frame 9 of gardenSprite plus 2, so the garden sheet must be loaded first.
        // The panel holds the two rows plus two header strips.
        headerHeight = (PawGame.fonts[1]).heightOffset + 2;
        cellWidth = gardenSprite.getWidth(9) + 2;
        cellHeight = gardenSprite.getHeight(9) + 2;
        gridPanelHeight = gridRows * cellHeight + headerHeight * 2;
        int gridWidth = columnCount * cellWidth;
        int titleWidth = PawGame.measureText(PawGame.gameText(gridTitleText), 1);
        // Width left over by a wider title is shared among the gaps around the columns: title 100
        // and grid 90 give 10 / 4 = 2. A narrower title gives 0.
        cellGapX = (titleWidth - gridWidth) / (columnCount + 1);
        if (cellGapX < 0)
            cellGapX = 0;
        if (titleWidth > gridWidth) {
            gridPanelWidth = titleWidth;
        } else {
            gridPanelWidth = gridWidth;
        }
        // The panel is centred across the screen, and vertically in the space above a one-line
        // strip at the bottom.
        offsetX = PawGame.screenWidth - gridPanelWidth >> 1;
        originY = PawGame.screenHeight - (PawGame.fonts[1]).heightOffset - gridPanelHeight >> 1;
    }


    // Adds an entry to the group's linked list, which is kept in descending order of worldZ.
    public static void insertEntry(int group, int type, int x, int y, int z, int flagBits, long tick) {
        // Each group is a doubly linked list over a fixed slot array: headIndex holds the first
        // slot, nextIndex and prevIndex hold next and previous links, and -1 ends a chain.
        // freeCounts counts the free slots left.
        byte next = headIndex[group];
        byte slot;
        byte prev;
        // A non-empty group needs a free slot; a full group (freeCounts 0) ignores the insert.
        if (next != -1) {
            if (freeCounts[group] == 0)
                return;
            // Finds the first slot marked free (objectType == -1). The scan has no bound, so it relies
            // on freeCounts being nonzero, which means at least one free slot exists.
            for (slot = 0; cellGrid[group][slot].objectType != -1; slot++);
            // If the new key is larger than the head's worldZ, it becomes the new head (prev = -1,
            // next = old head). Otherwise the loop walks forward to find the first node whose worldZ
            // is smaller.
            if (z <= cellGrid[group][next].worldZ) {
                byte temp = nextIndex[group][next];
                while (temp != -1) {
                    byte candidate = temp;
                    temp = nextIndex[group][candidate];
                    if (z > cellGrid[group][candidate].worldZ)
                        temp = -1;
                    next = candidate;
                }
                // The walk leaves next at the first node with a smaller worldZ, or at the tail.
                // Inserting 155 into 500, 260, 108 stops at 108, so prev is 260. If the tail is
                // not smaller, the new entry goes after it, so equal keys keep insertion order.
                prev = prevIndex[group][next];
                if (z <= cellGrid[group][next].worldZ) {
                    prev = next;
                    next = -1;
                }
            } else {
                prev = -1;
            }
        } else {
            // An empty list starts at slot 0, and its free count is reset to 20 because no slot is
            // in use.
            slot = 0;
            freeCounts[group] = 20;
            next = -1;
            prev = -1;
        }
        // The slot's placeholder is replaced by a new entry built from the type's descriptor.
        cellGrid[group][slot] = new Actor(type, x, y, z, flagBits, tick);
        prevIndex[group][slot] = prev;
        nextIndex[group][slot] = next;
        if (next != -1)
            prevIndex[group][next] = slot;
        if (prev != -1) {
            nextIndex[group][prev] = slot;
        } else {
            headIndex[group] = slot;
        }
        freeCounts[group] = (byte)(freeCounts[group] - 1);
        // Moving types get a launch direction, 32 for types 5, 6, 7, 66 and 68 and 64 for type 8.
        // applyTypeEffect then acts on the entry's kind, not its type.
        switch (type) {
            case 5:
            case 6:
            case 7:
            case 66:
            case 68:
                applyTypeEffect(slot, group, 32);
                break;
            case 8:
                applyTypeEffect(slot, group, 64);
                break;
        }
    }


    /**
     * Starting need levels. Each level is then repeated through its 40-entry history row as a
     * percentage: hunger 18021 gives 18021 * 100 / 32767 = 54. needHistory exists only on actors
     * built through the 17-argument constructor.
     */
    public void resetAnimation() {
        this.hungerMeter = 18021;
        this.thirstMeter = 19660;
        this.energyMeter = 21298;
        this.moodMeter = 16383;
        this.careMeter = 26213;
        for (int i = 0; i < 40; i++) {
            this.needHistory[i + 0] = this.hungerMeter * 100 / 32767;
            this.needHistory[i + 40] = this.thirstMeter * 100 / 32767;
            this.needHistory[i + 80] = this.energyMeter * 100 / 32767;
            this.needHistory[i + 120] = this.moodMeter * 100 / 32767;
            this.needHistory[i + 160] = this.careMeter * 100 / 32767;
        }
        this.needsToPoop = false;
        this.needsToPee = false;
        this.poopDueTime = 0L;
        this.peeDueTime = 0L;
    }


    /**
     * Draws joint pos as a disc: row +7 is its size, +8 its colour index, +3 and +4 its centre.
     * The radius is size scaled by the 16.16 zoom plus 1, so size 10 at zoom 32768 gives 6.
     */
    public void fillCircle(Graphics g, int pos, int zoom, int bright) {
        int size = PawGame.layoutTable[this.frameBase + 7][pos];
        int colorIndex = PawGame.layoutTable[this.frameBase + 8][pos];
        int color;
        if ((colorIndex & 0x1000000) == 0) {
            // The palette is indexed in rows of 8 per brightness level. Bit 0x1000000 picks the
            // high nibble of colorIndex instead of the low one.
            color = PawGame.paletteColors[(bright * 8) + (colorIndex & 0xF)];
        } else {
            color = PawGame.paletteColors[(bright * 8) + ((colorIndex & 0xF0) >> 4)];
        }
        g.setColor(color);
        int radius = (size * zoom >> 16) + 1;
        g.fillArc(PawGame.layoutTable[this.frameBase + 3][pos] - radius, PawGame.layoutTable[this.frameBase + 4][pos] - radius, radius << 1, radius << 1, 0, 360);
    }


    /**
     * Row +9 is a vertical offset. When it is nonzero, a disc in the first colour of the palette
     * row is drawn that far below the joint; draw does this before drawing the joint itself.
     */
    public void drawShadow(Graphics g, int pos, int zoom, int bright) {
        int size = (PawGame.layoutTable[this.frameBase + 7][pos] * zoom >> 16) + 1;
        int shadowOffset = PawGame.layoutTable[this.frameBase + 9][pos];
        if (shadowOffset != 0) {
            g.setColor(PawGame.paletteColors[(bright * 8)]);
            g.fillArc(PawGame.layoutTable[this.frameBase + 3][pos] - size, PawGame.layoutTable[this.frameBase + 4][pos] - size + shadowOffset, size << 1, size << 1, 0, 360);
        }
    }


    /**
     * Places the pet at 128, 80 in whole units (8.8 values 32768 and 20480) in room 0, facing
     * heading 32, with anchor 2, version 3 and move 108.
     */
    public void init() {
        this.fixedX = 32768;
        this.fixedZ = 20480;
        this.anchorPos = this.currentRoom = 0;
        this.missionPhase = this.shownRoom = 0;
        this.bonusCount = 0;
        this.targetHeading = this.currentHeading = 32;
        setVersion(3);
        setAnchor(2, 1);
        this.visible = true;
        this.animating = true;
        pickMove(108);
    }


    /**
     * init at the end replaces the anchor, version, move and position set here and in resetState.
     * What survives is what init does not set: the save flag, the fresh meters and history, the
     * clock, cursor, cellOffset and lastDrainTime.
     */
    public void startGame() {
        PawGame.hasSave = true;
        setVersion(3);
        setAnchor(3, 1);
        this.visible = true;
        this.animating = true;
        pickMove(15);
        resetState();
        // cellOffset is the reference point that addBar measures offsets against when it weights
        // idle choices.
        this.cellOffset = ScoreService.randomBetween(32, 208);
        lastDrainTime = PawGame.startClock();
        init();
    }


    /**
     * Uses entry index of group and returns the index to use next: the same index for kept types
     * (30, 34, 40 and 41) and the following list entry for removed ones. An index of -1 is passed
     * through unchanged.
     */
    public static final int useItem(int index, int group) {
        if (index != -1) {
            byte kind = cellGrid[group][index].objectType;
            // hideStart 0 lets applyCommand stamp a fresh time the next time the pet targets this
            // entry.
            cellGrid[group][index].hideStart = 0L;
            int result;
            switch (kind) {
                case 30:
                case 34:
                case 40:
                    result = index;
                    cellGrid[group][index].spawnTick = PawGame.totalElapsed;
                    disableSelect(group, index);
                    break;
                // Type 38 is removed, and its partner, type 37 in group 4, becomes ALIVE.
                case 38:
                    result = removeEntry(index, group);
                    int partner = findIndexOfGroup(37, 4);
                    cellGrid[4][partner].flags = (short)(cellGrid[4][partner].flags | 0x1);
                    cellGrid[group][index].flags = (short)(cellGrid[group][index].flags | 0x1);
                    cellGrid[group][index].spawnTick = PawGame.totalElapsed;
                    disableSelect(group, index);
                    break;
                case 22:
                case 23:
                case 24:
                    // When skipSlotOnUse is set, the item is consumed without creating a slot, and the
                    // flag is cleared.
                    if (!player.skipSlotOnUse) {
                        // Unless skipped, the item goes back as a record in the inventory set
                        // numbered like its group, with draw code owner | sheet index, kind 7 and
                        // price 0. addSlot drops it if that set is full.
                        addSlot(group, actorParams[kind][10] | actorParams[kind][11], 7, kind, 0);
                        result = removeEntry(index, group);
                        break;
                    }
                    result = removeEntry(index, group);
                    player.skipSlotOnUse = false;
                    break;
                case 41:
                    result = index;
                    cellGrid[group][index].flags = (short)(cellGrid[group][index].flags | 0x1);
                    cellGrid[group][index].spawnTick = PawGame.totalElapsed;
                    disableSelect(group, index);
                    break;
                default:
                    addSlot(group, actorParams[kind][10] | actorParams[kind][11], 7, kind, 0);
                    result = removeEntry(index, group);
                    break;
            }
            // The pet's target is cleared when it pointed at this entry.
            if (player.cursorX == index && player.cursorY == group) {
                player.cursorX = -1;
                player.cursorY = -1;
            }
            return result;
        }
        return index;
    }


    // Unlinks the entry from its group's list and returns the entry to use next.
    public static final int removeEntry(int index, int group) {
        // The freed slot is marked with objectType = -1, which is the marker insertEntry looks for when
        // reusing slots.
        freeCounts[group] = (byte)(freeCounts[group] + 1);
        cellGrid[group][index].objectType = -1;
        byte prev = prevIndex[group][index];
        byte next = nextIndex[group][index];
        if (prev != -1) {
            nextIndex[group][prev] = next;
        } else {
            headIndex[group] = next;
        }
        // If the removed node was the tail, the returned entry wraps around to the head. If the
        // list is now empty, next stays -1 and is returned as it is.
        if (next != -1) {
            prevIndex[group][next] = prev;
        } else {
            next = headIndex[group];
        }
        // An entry whose ALIVE bit (0x1) is clear is passed over in favour of the next linked one.
        // The cursor never lands on such entries here.
        if (next != -1 && (cellGrid[group][next].flags & ALIVE) == 0)
            next = (byte) nextLinked(group, next);
        // The shown room's cursor moves to the returned entry when it sat on the removed one.
        if (currentIndex == index && player.shownRoom == group)
            currentIndex = next;
        return next;
    }


  /** Loads the background and overlay sprites of the given room. */
  public final void loadRoom(int room) {
    // Releasing first keeps at most one room's sheets loaded. Each room then loads its background
    // and its icon sheet at iconSets[room], and binds the animations owned by that sheet.
    releaseResources();
    if (room == 0) {
      roomBackground = PawGame.loadImage("/kiB.png");
      iconSets[0] = new ScoreService(activeDialog, false);
      iconSets[0].loadSheetWithData("/kiO.ani", "/kiO.png", "/kiO.dat");
      bindAnimations(256, 0);
      loadAltSet(0);
      int fridge = findIndexOfGroup(69, 0);
      if (fridge != -1) {
        // Five drops in a row on the paper (cursor, counted by advanceCombo) clear the low flag and
        // make the paper unselectable. Fewer set the flag and make it selectable.
        if (player.cursor >= 5) {
          player.stockLow = false;
          disableSelect(0, fridge);
        } else {
          player.stockLow = true;
          enableSelect(0, fridge);
        }
      }
      // In room 0, type 52 shows the "fridgeClock" animation of set 0; rooms 1, 2, 4 and 6 bind
      // their own names the same way.
      loadImage("fridgeClock", 0, 0);
    }
    if (room == 1) {
      roomBackground = PawGame.loadImage("/loB.png");
      iconSets[1] = new ScoreService(activeDialog, false);
      iconSets[1].loadSheetWithData("/loO.ani", "/loO.png", "/loO.dat");
      bindAnimations(256, 1);
      if (room == 2) {
        loadAltSet(3);
      } else {
        loadAltSet(1);
      }
      loadImage("lavalamp", 1, 1);
    }
    if (room == 2) {
      // dayPhase 1 loads rooms 2 to 5 with night palettes, which roomVariant reports as 1.
      if (dayPhase == 1) {
        roomBackground = ScoreService.loadImage("/stB.png", "/stB_night.pal");
      } else {
        roomBackground = PawGame.loadImage("/stB.png");
      }
      iconSets[2] = new ScoreService(activeDialog, false);
      if (dayPhase == 1) {
        iconSets[2].loadPackedSheet("/stO.ani", "/stO.png", "/stO_night.pal", "/stO.dat");
      } else {
        iconSets[2].loadSheetWithData("/stO.ani", "/stO.png", "/stO.dat");
      }
      bindAnimations(256, 2);
      if (room == 2) {
        loadAltSet(3);
      }
      pcSprite = null;
      pcSprite = new ScoreService(activeDialog);
      pcSprite.image = PawGame.loadImage("/pc.png");
      pcSprite.loadSprites("/pc.dat");
      activeDialog.repaint();
      loadImage("screensaver", 2, 2);
    }
    if (room == 3) {
      wallpaperImage = PawGame.loadImage("/wP.png");
      if (dayPhase == 1) {
        roomBackground = ScoreService.loadImage("/grB.png", "/grB_night.pal");
      } else {
        roomBackground = PawGame.loadImage("/grB.png");
      }
      iconSets[3] = new ScoreService(activeDialog, false);
      if (dayPhase == 1) {
        iconSets[3].loadPackedSheet("/grO.ani", "/grO.png", "/grO_night.pal", "/grO.dat");
      } else {
        iconSets[3].loadSheetWithData("/grO.ani", "/grO.png", "/grO.dat");
      }
      bindAnimations(256, 3);
      overlaySprite = new ScoreService(activeDialog);
      overlaySprite.image = PawGame.loadImage("/tS.png");
      overlaySprite.loadSprites("/tS.dat");
      overlaySprite.offsetBy(overlaySprite.total / 2, overlaySprite.count / 2);
    }
    if (room == 4) {
      if (dayPhase != 1) {
        roomBackground = PawGame.loadImage("/laB.png");
      } else {
        roomBackground = ScoreService.loadImage("/laB.png", "/laB_night.pal");
      }
      iconSets[4] = new ScoreService(activeDialog, false);
      if (dayPhase == 1) {
        iconSets[4].loadPackedSheet("/laO.ani", "/laO.png", "/laO_night.pal", "/laO.dat");
      } else {
        iconSets[4].loadSheetWithData("/laO.ani", "/laO.png", "/laO.dat");
      }
      bindAnimations(256, 4);
      loadAltSet(4);
      loadImage("ripples", 4, 4);
    }
    if (room == 5) {
      if (dayPhase != 1) {
        roomBackground = PawGame.loadImage("/plB.png");
      } else {
        roomBackground = ScoreService.loadImage("/plB.png", "/plB_night.pal");
      }
      iconSets[5] = new ScoreService(activeDialog, false);
      if (dayPhase == 1) {
        iconSets[5].loadPackedSheet("/plO.ani", "/plO.png", "/plO_night.pal", "/plO.dat");
      } else {
        iconSets[5].loadSheetWithData("/plO.ani", "/plO.png", "/plO.dat");
      }
      bindAnimations(256, 5);
    }
    if (room == 6) {
      roomBackground = PawGame.loadImage("/shB.png");
      iconSets[6] = new ScoreService(activeDialog, false);
      iconSets[6].loadSheetWithData("/shO.ani", "/shO.png", "/shO.dat");
      movingSprite = new ScoreService(activeDialog);
      movingSprite.image = PawGame.loadImage("/sk.png");
      movingSprite.loadSprites("/sk.dat");
      loadImage("movingthing", 6, 6);
    }
    // backgroundX also shifts projectX, so world positions follow the centred background.
    if (roomBackground != null) {
      backgroundWidth = roomBackground.getWidth();
      backgroundHeight = roomBackground.getHeight();
      // centre the background horizontally on the screen
      backgroundX = (PawGame.screenWidth - backgroundWidth) / 2;
    }
    // sceneTime restarts, and the room's cells are re-animated so their frames come from the new
    // sheets.
    sceneTime = 0L;
    player.shownRoom = room;
    player.auxIndex = roomVariant(room);
    refreshScene();
    GameScreen.needsRepaint = true;
  }


  /**
   * Loads an alternate sheet into altImageSets[set] for sets 0, 1, 3 and 4. Set 0 has no animation
   * file, so no animations are bound for it, and any other number loads nothing.
   */
  public static void loadAltSet(int set) {
    if (set == 0) {
      altImageSets[0] = new ScoreService(activeDialog, false);
      altImageSets[0].loadSheet("/fO.png", "/fO.dat");
      altImageSets[0].offsetBy(altImageSets[0].total / 2, altImageSets[0].count / 2);
    }
    if (set == 1) {
      altImageSets[1] = new ScoreService(activeDialog, false);
      altImageSets[1].loadSheetWithData("/hO.ani", "/hO.png", "/hO.dat");
      bindAnimations(512, 1);
      altImageSets[1].offsetBy(altImageSets[1].total / 2, altImageSets[1].count / 2);
    }
    if (set == 3) {
      altImageSets[3] = new ScoreService(activeDialog, false);
      altImageSets[3].loadSheetWithData("/iTO.ani", "/iTO.png", "/iTO.dat");
      bindAnimations(512, 3);
      altImageSets[3].offsetBy(altImageSets[3].total / 2, altImageSets[3].count / 2);
    }
    if (set == 4) {
      altImageSets[4] = new ScoreService(activeDialog, false);
      altImageSets[4].loadSheetWithData("/oTO.ani", "/oTO.png", "/oTO.dat");
      bindAnimations(512, 4);
      altImageSets[4].offsetBy(altImageSets[4].total / 2, altImageSets[4].count / 2);
    }
  }


  /**
   * References are dropped before System.gc so the old sheets can be collected before the new ones
   * load. The garden sheet serves the grid and the badge bubble, and fallbackFrames and the
   * petting hand each back a sprite actor.
   */
  public static void loadGardenSprites() {
    overlaySprite = null;
    gardenSprite = null;
    fallbackFrames = null;
    gardenActor = null;
    handActor = null;
    System.gc();
    gardenSprite = new ScoreService(activeDialog);
    gardenSprite.image = PawGame.loadImage("/gS.png");
    gardenSprite.loadSprites("/gS.dat");
    gardenSprite.offsetBy(gardenSprite.total / 2, gardenSprite.count / 2);
    fallbackFrames = new ScoreService(activeDialog, false);
    fallbackFrames.loadSheetWithData("/gA.ani", "/gA.png", "/gA.dat");
    fallbackFrames.offsetBy(fallbackFrames.total / 2, fallbackFrames.count / 2);
    gardenActor = new Actor(fallbackFrames, activeDialog);
    ScoreService hand = new ScoreService(activeDialog, false);
    hand.loadSheetWithData("/pettingHand.ani", "/pettingHand.png", "/pettingHand.dat");
    hand.offsetBy(hand.total / 2, hand.count / 2);
    handActor = new Actor(hand, activeDialog);
  }


  /** Draws (or, with a null graphics, measures) a run of characters and returns the end x. */
  public int drawText(Graphics graphics, char[] chars, int offset, int length, int x, int y, int anchor) {
    // Centred or right-aligned text is first measured by a pass with null graphics from x 0, and x
    // is then moved back by half or all of that width.
    if (graphics != null) {
      switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
        case Graphics.HCENTER:
          x -= drawText(null, chars, offset, length, 0, y, Graphics.LEFT) / 2;
          break;
        case Graphics.RIGHT:
          x -= drawText(null, chars, offset, length, 0, y, Graphics.LEFT);
          break;
        default:
          break;
      }
    }
    for (int index = offset; index < offset + length; index++) {
      char c = chars[index];
      int advance = drawChar(graphics, c, x, y);
      // A fixedCharWidth of -1, set by the constructor, keeps each glyph's own width. A character
      // equal to markerChar also keeps its own width when a fixed advance is in force.
      if (fixedCharWidth > 0 && c != markerChar) {
        advance = fixedCharWidth;
      }
      x += advance;
    }
    // Each glyph's width includes advance, so the trailing gap is removed: two glyphs of width 5
    // with advance 1 end at 12, and 11 is returned.
    return x - this.advance;
  }


  /** Adds 50 bonus points for every stat above 21954. */
  private void addStatBonus() {
    // 32767 - meter below 10813 is a need under the mild threshold, so count is how many of the
    // five needs are met, and bonusMeter grows by 0 to 250.
    int count = 0;
    if (32767 - moodMeter < 10813) {
      count++;
    }
    if (32767 - hungerMeter < 10813) {
      count++;
    }
    if (32767 - thirstMeter < 10813) {
      count++;
    }
    if (32767 - careMeter < 10813) {
      count++;
    }
    if (32767 - energyMeter < 10813) {
      count++;
    }
    PawGame.bonusMeter += 50 * count;
  }


  /** Looks up the animation indices of every object owned by the given sprite set. */
  public static void bindAnimations(int owner, int index) {
    // triples: object index, name of its animation, name of its still frame
    short[] bindings = {
        26, 0, -1,
        27, 1, -1,
        28, 2, -1,
        1, 3, -1,
        21, 4, -1,
        5, 5, -1,
        11, 6, -1,
        10, 7, -1,
        20, 8, -1,
        4, 9, -1,
        69, 10, -1,
        45, 12, 11,
        30, 13, -1,
        33, 14, -1,
        34, 15, -1,
        38, 16, -1,
        36, -1, 17,
        40, 18, -1,
        41, 20, 19,
        0, 21, -1,
        2, 22, -1,
        3, 23, -1,
        6, 24, -1,
        7, 25, -1,
        12, 26, -1,
        12, 27, -1,
        22, 28, -1,
        23, 29, -1,
        24, 30, -1,
        54, 31, -1,
        55, 32, -1,
        56, 33, -1,
        57, 34, -1,
        8, 35, -1,
        9, 36, -1};
    String[] animationNames = {
        "tap", "foodBowl", "waterBowl", "bone", "dogcomb", "car", "rope", "tugtoy", "dogbrush", "chicken",
        "paper", "cameraOff", "cameraOn", "music", "flowerdefault", "firehydrant", "icecream1", "treat",
        "fountain", "dust", "", "teddy", "wellie", "rabbit", "fairy", "heli", "bumbleBall", "bubble",
        "powder", "shampoo", "tablets", "lamp", "loto", "pixidust", "flowers", "robotdef", "dogdefault"};
    // Owner 256 binds iconSets, 512 altImageSets and 1024 fallbackFrames. Other owner codes have
    // no sheet here and bind nothing.
    ScoreService sprite;
    if (owner == 256) {
      sprite = iconSets[index];
    } else if (owner == 512) {
      sprite = altImageSets[index];
    } else if (owner == 1024) {
      sprite = fallbackFrames;
    } else {
      return;
    }
    // Only the first 71 rows of actorParams are scanned. Column 10 holds the owner code and column
    // 11 holds the set index.
    for (int obj = 0; obj < 71; obj++) {
      if (actorParams[obj][10] == owner && actorParams[obj][11] == index) {
        int entry = -1;
        for (int i = 0; i < bindings.length; i += 3) {
          if (bindings[i] == obj) {
            entry = i;
            break;
          }
        }
        if (entry != -1) {
          // Column 12, the unselected animation, comes from the third element of the triple. Its
          // first frame fills column 2 only when no still frame is set yet.
          if (bindings[entry + 2] != -1) {
            int anim = sprite.indexOfName(animationNames[bindings[entry + 2]]);
            actorParams[obj][12] = (short) anim;
            ScoreService animation = sprite.getChild(anim);
            if (animation != null && actorParams[obj][2] == -1) {
              actorParams[obj][2] = (short) animation.frameIndices[0];
            }
          }
          // Column 13 is the selected animation. Type 33 uses "flower" plus flowerType when that
          // is nonzero, types 9 and 8 switch to animated names when the screen flags are set, and
          // type 41 uses customAnimation.
          if (bindings[entry + 1] != -1) {
            int anim;
            if (bindings[entry] != 41) {
              if (bindings[entry] == 33 && flowerType != 0) {
                anim = sprite.indexOfName(new StringBuffer().append("flower").append(flowerType).toString());
              } else if (bindings[entry] == 9 && GameScreen.dogAnimated) {
                anim = sprite.indexOfName("doganimation");
              } else if (bindings[entry] == 8 && GameScreen.robotAnimated) {
                anim = sprite.indexOfName("robotani");
              } else {
                anim = sprite.indexOfName(animationNames[bindings[entry + 1]]);
              }
            } else {
              anim = sprite.indexOfName(customAnimation);
            }
            actorParams[obj][13] = (short) anim;
            ScoreService animation = sprite.getChild(anim);
            if (animation != null) {
              if (actorParams[obj][2] == -1) {
                actorParams[obj][2] = (short) animation.frameIndices[0];
              }
              // Playback tweaks that animate reads: total 3 makes types 5 and 7 pick frames by
              // angle, and count is the milliseconds per frame, 250 for type 30 and 500 for type
              // 45.
              switch (obj) {
                case 5:
                case 7:
                  animation.total = 3;
                  break;
                case 30:
                  animation.count = 250;
                  break;
                case 45:
                  animation.count = 500;
                  break;
                default:
                  break;
              }
            }
          }
        }
      }
    }
  }


  public void setPath(int pathType, boolean pathOverride) {
    // rows of four: path group, scale, slot, unused
    int[] table = {
        0, 65536, 0, 1,
        2, 69632, 1, 0,
        3, 61440, 2, 1,
        0, 65536, 3, 0,
        2, 69632, 4, 1,
        3, 61440, 5, 0};
    // Types 6 and above use row 5. Without override, frameBase is the group times 10 (0, 20 or 30)
    // and scale is 65536, 69632 or 61440, which is 1.0, 1.0625 or 0.9375 in 16.16. With override
    // they are 10 and 40960 (0.625). pathSlot picks the palette row that draw uses.
    if (pathType >= 6) {
      pathType = 5;
    }
    int row = pathType * 4;
    this.pathType = pathType;
    this.pathOverride = pathOverride;
    if (!pathOverride) {
      // Each path group spans ten rows of PawGame.layoutTable.
      frameBase = table[row + 0] * 10;
      scale = table[row + 1];
    } else {
      scale = 40960;
      frameBase = 10;
    }
    pathSlot = table[row + 2];
  }


  /** Returns the cached buffer for (u, v), refilling one of the two caches when neither matches. */
  public int[] getCache(int u, int v, int previousV) {
    // blendPose asks for (lo, previous hi) and then (hi, previous lo), so both keyframes of a span
    // sit in the two slots together. When the span moves on by one keyframe, one of them is still
    // cached.
    if (cachedAnimA == u && cachedKeyframeA == v) {
      return cachedPoseA;
    }
    if (cachedAnimB == u && cachedKeyframeB == v) {
      return cachedPoseB;
    }
    // When slot A still holds the previous v for the same u, slot B is refilled instead. This
    // keeps the previous buffer intact alongside the new one, so an old and a new buffer stay
    // available together. Note that decodePose takes v before u.
    if (cachedAnimA == u && cachedKeyframeA == previousV) {
      decodePose(v, u, cachedPoseB);
      cachedAnimB = u;
      cachedKeyframeB = v;
      return cachedPoseB;
    }
    decodePose(v, u, cachedPoseA);
    cachedAnimA = u;
    cachedKeyframeA = v;
    return cachedPoseA;
  }


  /**
   * Scales value by depth as value * 180 / (depth + 160) * 128 / 208, with the divisor kept at
   * least 1. Radius 14 at depth 0 gives 2520 / 160 = 15, then 15 * 128 / 208 = 9.
   */
  public static final int perspective(int value, int depth) {
    int divisor = depth + 160;
    if (divisor <= 0) {
      divisor = 1;
    }
    return value * 180 / divisor * 128 / 208;
  }


  public static final short projectY(int x, int y, int depth) {
    // The divisor is kept at 1 or more for depths of -128 and below.
    int divisor = depth + 128;
    if (divisor <= 0) {
      divisor = 1;
    }
    // Integer division runs left to right, so the order of the steps changes the result. With
    // depth 0 and y 0: 8300 / 40 = 207, then 207 * 128 / 208 = 127.
    return (short) (((8300 + 0 * x - ((3400 + 0 * x) * depth >> 8)) / 40 - y * 180 / divisor) * 128 / 208);
  }


  public static final short projectX(int x, int depth) {
    // Worked example with x 0 and depth 0: -3000 / 40 = -75, then -75 * 128 / 176 = -54, since
    // Java truncates toward zero. The result is then shifted by backgroundX.
    return (short) ((-3000 + 58 * x + ((4000 - 38 * x) * depth >> 8)) / 40 * 128 / 176 + backgroundX);
  }


  public void initCaches() {
    cachedPoseA = new int[PawGame.layoutCount * 3];
    cachedPoseB = new int[PawGame.layoutCount * 3];
    // drawOrder must be a copy because blendPose sorts it in place every frame.
    drawOrder = new int[PawGame.layoutSizes.length];
    for (int i = 0; i < PawGame.layoutSizes.length; i++) {
      drawOrder[i] = PawGame.layoutSizes[i];
    }
  }


  /**
   * rowCounts is 20 for every group, so every slot is visited; updateCell skips the free ones.
   */
  public static void updateRow(int row) {
    for (int column = 0; column < rowCounts[row]; column++) {
      updateCell(row, column);
    }
  }


  /** Re-animates a used cell, so it takes its frame from the sheets loaded now. */
  public static void updateCell(int row, int column) {
    Actor cell = cellGrid[row][column];
    // A spawnTick in the future counts as elapsed time 0.
    long elapsed = PawGame.totalElapsed - cell.spawnTick;
    if (cell.objectType != -1) {
      cell.animate(elapsed < 0 ? 0 : elapsed);
    }
  }


  /** Refreshes the cells of the pet's room after its room was loaded. */
  public static void refreshScene() {
    updateRow(player.shownRoom);
  }


  /** 1 when the room was loaded with its night palette, 0 otherwise. */
  public static int roomVariant(int room) {
    return dayPhase == 1 && room >= 2 && room <= 5 ? 1 : 0;
  }


  /**
   * Stores depth and sets bit 0x400 of dirtyFlags.
   */
  public void setDepth(int depth) {
    this.depth = depth;
    dirtyFlags |= 0x400;
  }


  public void updatePathPosition(int step) {
    // Stores the screen point of node step, lifted by its height, in maxHp and score. drawOverlay
    // does the same for node 2.
    int x = PawGame.layoutTable[frameBase + 3][step];
    // zoom is in 16.16 fixed point: 65536 lifts the full value of row 7 and 0 lifts
    // nothing.
    int y = PawGame.layoutTable[frameBase + 4][step] - (PawGame.layoutTable[frameBase + 7][step] * zoom >> 16);
    maxHp = x;
    score = y;
  }


  public void setOffset(int x, int y) {
    this.projectedX = (short) x;
    this.projectedY = (short) y;
  }


  /**
   * heightOffset doubles as the target's z, which stepTowardTarget and isWithinRange read.
   */
  public void setTarget(int targetX, int targetY) {
    this.targetX = targetX;
    this.heightOffset = targetY;
  }


  /**
   * The middle argument is ignored, and mode becomes 1.
   */
  public void setTargetObject(int targetObject, int ignored, int targetX) {
    this.targetObject = targetObject;
    this.targetX = targetX;
    setMode(1);
  }


  public void setMode(int mode) {
    this.mode = mode;
  }


  /** Moves toward (x, y) on the ground; the height argument is not used. */
  public void setTarget(int x, int height, int y) {
    setTarget(x, y);
  }


  /**
   * The fields are the ones goToState later passes to startSkill: x and y are the walk target, id
   * the room and w the final heading.
   */
  public void setRect(int id, int x, int y, int w) {
    drawX = x;
    boundsY = y;
    attackOffset = w;
    boundsIndex = id;
  }


  public Actor(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
      boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
      boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
    // Form used for the group placeholders; it adds only auxIndex -1 to the base chain.
    this();
    auxIndex = -1;
  }


  /**
   * The -1 values mean none, and fixedCharWidth -1 disables the fixed advance.
   */
  public Actor(ScoreService animSet, PawGame context) {
    // Sprite actor over one sheet. It does not join the boolean chain, so activeDialog is left as
    // it is and scale, layer and the pose caches stay at their defaults. context is not stored.
    this.animSet = animSet;
    boundsIndex = -1;
    auxIndex = -1;
    variant = -1;
    targetIndex = -1;
    fixedCharWidth = -1;
    expiry = -1;
  }


  public Actor(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
      boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
    // hideStart -1 and attackOffset -1 mean no frame deadline and no final heading.
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false);
    hideStart = -1;
    attackOffset = -1;
  }


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
			boolean flag13) {
		// A chain link with no body of its own.
		this(false, false, false, false, false, false, false, false, false);
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3) {
		this(false, false, false, false);
		// The screen is fetched from AppMidlet after the rest of the chain has run.
		activeDialog = (PawGame) AppMidlet.getScreen();
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
			boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false);
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
			boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17) {
		this(false, false, false, false, false, false, false, false, false, false, false, false);
		// Event slots for the six needs and a 200-entry history of five 40-entry rows. Only actors
		// built through this form have them, so only those can run updateTimers and
		// resetAnimation.
		this.lastTimes = new long[6];
		this.eventKinds = new byte[6];
		this.eventVolumes = new int[6];
		this.eventTimes = new int[6];
		this.eventOrder = new int[6];
		this.needHistory = new int[200];
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7) {
		this(false, false, false, false, false, false);
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		this(false, false, false, false, false, false, false);
	}


	public int measure(char[] chars, int offset, int length) {
		// Width of the text without drawing it.
		return drawText(null, chars, offset, length, 0, 0, 0);
	}


	public int startMove(int move) {
		// Plays move as version 102; update's case 102 then calls goToState(1) when the move ends.
		// The returned 90 is the code goToState answers by running the next script step.
		this.animType = 3;
		this.pendingState = 3;
		pickMove(move);
		setVersion(102);
		return 90;
	}


	public int startAttack(int next) {
		// Walks back to the base position with move 20 at 70 << 8 units per second (17920, the
		// same speed as resetState). It then circles under version 9 until update sends it to
		// state 2.
		pickMove(20);
		this.lastMoveTime = GameScreen.now();
		this.animFrame = 0;
		startMove(this.screenBaseX, this.screenBaseY, -1, 70 * 256, this.currentRoom);
		setAnchor(31, next);
		setVersion(9);
		return 31;
	}


	public  int startSkill(int x, int y, int position, int finalHeading, int skill, int next) {
		// Speeds are 8.8 units per second. Skill 37 uses a negative speed, so stepTowardTarget
		// faces away from the target while still closing on it. Skills without a case keep 60 << 8
		// and the current move. Moves 19, 47, 131 and 20 are the ones stepTowardTarget moves the
		// actor for.
		int speed = 60 * 256;
		switch (skill) {
			case 10:
				pickMove(19);
				break;
			case 37:
				speed = -(60 * 256);
				pickMove(47);
				break;
			case 42:
				pickMove(131);
				speed = 50 * 256;
				break;
			case 11:
			case 12:
			case 13:
				speed = 70 * 256;
				pickMove(20);
				break;
		}
		startMove(x, y, finalHeading, speed, position);
		setAnchor(skill, next);
		setVersion(1);
		return skill;
	}


	public boolean setTarget(int type, int side, int x, int y) {
		if (side == -1) {
			side = firstIndexFor(type);
		}
		Actor actor = findEntry(type, side);
		// 258 is bits 2 and 256, so the entry must be selectable or carry bit 256.
		if (actor == null || (actor.flags & 258) == 0) {
			return false;
		}
		// Passing -1 for either coordinate uses the entry's own useSpotX and useSpotZ instead.
		if (x != -1) {
			this.drawX = x;
		} else {
			this.drawX = actor.useSpotX;
		}
		if (y != -1) {
			this.boundsY = y;
		} else {
			this.boundsY = actor.useSpotZ;
		}
		this.boundsIndex = side;
		this.attackOffset = -1;
		return true;
	}


	// Maps an event code to the animation state to switch to; returns -1 for unknown codes
	public int nextAnimState(int event) {
		// Most cases return a walk skill (11, 12 or 13) and store the state to reach in
		// pendingState. goToState passes pendingState to startSkill as the state that follows the
		// walk.
		switch (event) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
			case 38:
			case 64:
			case 65:
			case 67:
				// When the actor is already in the target state, that state is returned directly,
				// and pendingState and animType are left as they are.
				if (this.lastState == 20) {
					return 20;
				}
				this.pendingState = 20;
				this.animType = 13;
				return 13;

			case 5:
			case 8:
			case 66:
			case 68:
				this.pendingState = 38;
				this.animType = 12;
				return 38;

			case 6:
			case 7:
				this.pendingState = 19;
				this.animType = 12;
				return 19;

			case 10:
			case 11:
			case 13:
				if (this.lastState == 24) {
					return 24;
				}
				this.pendingState = 24;
				this.animType = 13;
				return 13;

			case 12:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				this.pendingState = 16;
				this.animType = 12;
				return 12;

			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				this.hideStart = PawGame.totalElapsed;
				if (this.lastState == 34) {
					return 34;
				}
				this.pendingState = 34;
				this.animType = 11;
				return 11;

			case 30:
			case 70:
				if (this.lastState == 36) {
					return 36;
				}
				this.pendingState = 36;
				this.animType = 11;
				return 11;

			case 34:
				if (this.lastState == 23) {
					return 23;
				}
				this.pendingState = 23;
				this.animType = 11;
				this.attackOffset = 192;
				return 11;

			case 41:
				this.pendingState = 39;
				this.animType = 11;
				return 11;

			default:
				return -1;
		}
	}


	public void advanceCombo(boolean success) {

		// cursor counts clean drops, up to 5. Each success shows badge 36 + cursor for 3 s, the
		// fifth queues message 136, and a miss starts again from 0. loadRoom treats 5 or more as
		// done.
		if (this.cursor < 5)

		{
			if (success) {
				setChainId(36 + this.cursor);
				this.cursor++;
				if (this.cursor == 5) {
					GameScreen.enqueueMessage(136, new char[][] { PawGame.dogName }, "/li.png");
				}
				activeDialog.playSound(5, 1);
			} else {
				this.cursor = 0;
				activeDialog.playSound(4, 1);

			}
		}

	}


	public void playSound(int code) {
		// Code 8 reads -121, which has bit 7 set, so mode becomes 7; update's state 40 branch
		// answers that with useItem. Code 0 reads 1 and plays sound 1 when sound is on.
		// updateMovement clears mode to 0 on each call.
		byte entry = actionCodes[code & 15];
		if (entry != -1) {
			if ((entry & 128) == 0) {
				if (activeDialog.soundOn) {
					activeDialog.playSound(entry, 2);
				}
			} else {
				mode = entry & 127;
			}
		}
	}


	public static final void attackFrom(int side) {
		// Uses the first entry of the group whose kind is 27..69 other than 59 and 63. An empty or
		// unmatched group does nothing.
		byte node = headIndex[side];
		while (true) {
			if (node == -1) {
				node = -1;
				break;
			}
			byte kind = cellGrid[side][node].kind;
			if (kind >= 27 && kind < 70 && kind != 59 && kind != 63) {
				break;
			}
			node = nextIndex[side][node];
		}
		if (node != -1) {
			useItem(node, side);
		}
	}


	/**
	 * Returns the first entry with flag bit 2 whose kind lies in 27..69 or is 59, 61, 63 or 65. If
	 * there is none, the search falls back to kind 65 without bit 2, and only after
	 * player.nextRewardTime has passed.
	 */
	public static final int findLinkedTarget(int side) {
		byte node = headIndex[side];
		while (true) {
			if (node == -1) {
				if (player.nextRewardTime < PawGame.totalElapsed) {
					// fall back to the first unselected entry of kind 65
					for (node = headIndex[side]; node != -1; node = nextIndex[side][node]) {
						if (cellGrid[side][node].kind == 65 && (cellGrid[side][node].flags & 2) == 0) {
							return node;
						}
					}
					return -1;
				}
				return -1;
			}
			byte kind = cellGrid[side][node].kind;
			if ((kind >= 27 && kind < 70 || kind == 61 || kind == 59 || kind == 63 || kind == 65)
				  && (cellGrid[side][node].flags & 2) != 0) {
				return node;
			}
			node = nextIndex[side][node];
		}
	}


	/**
	 * If the group's free count (freeCounts) is 20 or more, index is returned unchanged. Otherwise
	 * this steps forward from index, wrapping from the end back to headIndex, until it reaches an
	 * entry with the ALIVE bit (0x1). The loop never ends if no entry has that bit, so at least one
	 * must.
	 */
	public static final int nextLinked(int group, int index) {
		if (freeCounts[group] >= 20) {
			return index;
		}
		while (true) {
			index = nextIndex[group][index];
			if (index == -1) {
				index = headIndex[group];
			}
			if ((cellGrid[group][index].flags & ALIVE) != 0) {
				return index;
			}
		}
	}


	// Negative indices read a fixed table, others read mainEffects
	public static int mainEffect(int idx) {
		// Amounts are on the meters' 0..32767 scale. -1 reads the first entry, so -4 gives 13652,
		// and indexes beyond either table give 0.
		if (idx < 0) {
			int[] arr = { 21844, 24575, 27305, 13652, 10922, 19114, 16383, 16383, 8191, 16383, 8191, 13652, 21844,
					16383, 2730, 8191, 2730 };
			int entry = -idx - 1;
			if (entry < arr.length) {
				return arr[entry];
			}
		} else if (idx < mainEffects.length) {
			return mainEffects[idx];
		}
		return 0;
	}


	// Negative indices read a fixed table, others read sideEffects
	public static int sideEffect(int idx) {
		// Same layout as mainEffect: -4 reads raw[3], which is 0.
		if (idx < 0) {
			int[] raw = { 5461, 8191, 10922, 0, 0, 2730, 2730, 2730, 10922, 16383, 13652, 0, 0, 2730, 5461, 2730,
					2730 };
			short[] arr = new short[17];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = (short) raw[i];
			}
			int entry = -idx - 1;
			if (entry < arr.length) {
				return arr[entry];
			}
		} else if (idx < sideEffects.length) {
			return sideEffects[idx];
		}
		return 0;
	}


	public static final void drawOverlay(Graphics g) {
		// The badge bubble shows while setChainId's 3-second window lasts, or for as long as the
		// badge is 26, and only while the pet is in the shown room.
		if (player.nextTime > PawGame.totalElapsed || player.badgeIndex == 26) {
			if (player.inShownRoom) {
				Actor playerActor = player;
				// The frame rows are read at offsets 3, 4 and 7 from frameBase. The height term
				// is scaled by zoom and shifted right by 16, treating zoom as 16.16
				// fixed point, so 65536 equals 1.0.
				int frameX = PawGame.layoutTable[playerActor.frameBase + 3][2];
				int frameY = PawGame.layoutTable[playerActor.frameBase + 4][2]
						- (PawGame.layoutTable[playerActor.frameBase + 7][2] * playerActor.zoom >> 16);
				playerActor.maxHp = frameX;
				playerActor.score = frameY;
				// mood and bodyType are the bubble's offset from node 2 (resetPlayerStats sets
				// them to 38 and 55). Frame 10 is the bubble, and the badge frame is drawn on top
				// at the same centre.
				int x1 = player.maxHp - player.mood;
				int y1 = player.score - player.bodyType;
				int centerX = x1 + (gardenSprite.total >> 1);
				int centerY = y1 + (gardenSprite.count >> 1);
				gardenSprite.drawSprite(g, 10, centerX, centerY, false);

				int badge = player.badgeIndex;
				if (badge > -1) {
					gardenSprite.drawSprite(g, badge, centerX, centerY, false);
				}
			}
		}
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		// The last actor built with this form becomes Actor.player.
		player = this;
	}


	public Actor(boolean flag1, boolean flag2) {
		this(false, false, false);
	}


	public Actor(boolean flag1) {
		this(false, false);
	}


	public static final void disableSelect(int group, int index) {
		final Actor actor = (cellGrid[group])[index];
		// -3 clears bit 2 only. animate(0) then switches the entry at once to its column 12
		// animation, from the first frame.
		actor.flags &= -3;
		actor.animate(0L);
	}


	public static final void enableSelect(int group, int index) {
		final Actor actor = (cellGrid[group])[index];
		// animate(0) switches the entry at once to its column 13 animation, from the first frame.
		actor.flags |= 2;
		actor.animate(0L);
	}


	/**
	 * Holds the target cell (x, y) still while the pet uses it: with TIMED set, updateActors does
	 * not move it and the pet does not knock it. x == -1 means no target.
	 */
	public static final void markCell(int x, int y) {
		if (x != -1) {
			cellGrid[y][x].flags |= TIMED;
		}
	}


	public static final void claimCell(int x, int y) {
		markCell(x, y);
	}


	/**
	 * Releases the target cell (x, y) when the pet stops using it: a carried item (bit 8) is put
	 * down (bit 4), and the hold and the pet-anchor bit 16 are cleared.
	 */
	public static final void applyTile(int x, int y) {
		if (x != -1) {
			Actor cell = cellGrid[y][x];
			if ((cell.flags & 8) != 0) {
				cell.flags = (short) (cell.flags & ~8 | 4);
			}
			cell.flags &= ~(TIMED | 16);
		}
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
		this(false, false, false, false, false, false, false, false, false, false, false);
		this.layer = 2;
		// Cache keys of -1 never match an animation index, so the first getCache call decodes.
		this.cachedAnimA = -1;
		this.cachedKeyframeA = -1;
		this.cachedAnimB = -1;
		this.cachedKeyframeB = -1;
	}


	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
		this(false, false, false, false, false, false, false, false);
		this.attackPhase = -1;
		// scale and fixedCharWidth 65536 are 1.0 in 16.16. update multiplies them to get zoom, so
		// the food values -16 and -17, which set fixedCharWidth to 0xc000 or 0x14000, scale the
		// pet by 0.75 or 1.25 before perspective and the clamp.
		this.scale = 65536;
		this.fixedCharWidth = 65536;
		this.enabled = true;
		activeDialog = (PawGame) AppMidlet.getScreen();
	}

    public Actor(boolean flag1, boolean flag2,
                 boolean flag3, boolean flag4, boolean flag5,
                 boolean flag6, boolean flag7,
                 boolean flag8, boolean flag9,
                 boolean flag10, boolean flag11,
                 boolean flag12, boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        // The bar arrays hold the up to 12 weighted choices addBar collects. The four int tables
        // are the move lists that decideAction and runScript pick from at random.
        barValues = new int[12];
        barTypes = new int[12];
        barParams = new int[12];
        defaultItems = parseIntTable(787, DATA);
        itemCounts2 = parseIntTable(793, DATA);
        itemX = parseIntTable(774, DATA);
        itemY = parseIntTable(798, DATA);
        itemFlags = parseIntTable(779, DATA);
    }


    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4){
        this(false, false, false, false, false);
    }


    public Actor(String imageName, String spriteName, String label, int advance){
        // Glyph-strip font: label lists the characters in sheet order, so glyph i is frame i, and
        // advance is the gap added after each glyph. When the image or sprite data fails to load,
        // active is false and heightOffset is 0.
        this.label = label;
        this.advance = advance;
        Image image = PawGame.loadImage(imageName);
        anims = new ScoreService((PawGame) AppMidlet.getScreen());
        if(image != null && anims.loadSprites(spriteName)){
            anims.image = image;
            int x = anims.adjustX(0, 0, false);
            int y = anims.adjustY(0, 0);
            anims.offsetBy(x, y);
            anims.stopped = false;


            for(int k = 0; k < label.length(); ++k){
                this.drawChar(null, label.charAt(k), 0, 0);
            }


            // heightOffset holds the font height, taken from frame 0.
            heightOffset = anims.getHeight(0);
            active = true;
        } else {
            heightOffset = 0;
            active = false;
        }


        bonusCount = -1;
    }


    public void place(int slot, boolean alternate){
        // The alternate spot is 134, 96 in whole units (34304 and 24576 in 8.8), with the default
        // layout and a 100 ms delay. The normal spot is 98, 80, with the override layout
        // (frameBase 10, scale 0.625) and a 17 ms delay.
        spawned = true;
        waiting = false;
        if(alternate){
            fixedX = 34304;
            fixedY = 0;
            fixedZ = 24576;
            prepare(slot, false);
            setDelay(100);
            return;
        }
        fixedX = 25088;
        fixedY = 0;
        fixedZ = 20480;
        prepare(slot, true);
        setDelay(17);
    }


    public void setTileFlag(int column, boolean set){
        // Bit 0x1000000 of a node's colour entry makes fillCircle use the high nibble of the
        // colour index. update sets it on nodes 5 and 6 during move 33 and clears it when leaving.
        if(set){
            PawGame.layoutTable[frameBase + 8][column] |= 0x1000000;
            return;
        }
        PawGame.layoutTable[frameBase + 8][column] &= 0xfeffffff;
    }


    public void moveTo(int x, int y){
        // While an action is pending the target is only remembered
        if(pendingAction != -1){
            pendingX = x;
            pendingY = y;
            return;
        }
        targetX = x;
        heightOffset = y;
    }


    public void applyKindOf(int index, int group){
        // With an index, the entry's kind picks the layout. With -1, the group number itself is
        // passed on as the kind.
        if(index != -1){
            group = cellGrid[group][index].kind;
        }
        applyKind(group, false);
    }


    // prepare and applyKind take a layout as setPath does; only place and applyKindOf call them.
    public void prepare(int slot, boolean override){
        setPath(slot, override);
    }


    public void applyKind(int kind, boolean override){
        setPath(kind, override);
    }


    /**
     * The script waits until ms milliseconds from now, as with command -12.
     */
    public void setDelay(int ms){
        spawnTick = GameScreen.now() + ms;
    }


    public void moveToSpawnOf(int index, int group){
        // Puts the actor on the entry's use spot, with x and z converted to 8.8, facing along the
        // spot's heading. An index of -1 changes nothing.
        if(index != -1){
            currentHeading = cellGrid[group][index].useSpotHeading;
            targetHeading = currentHeading;
            fixedX = cellGrid[group][index].useSpotX << 8;
            fixedY = cellGrid[group][index].startY;
            fixedZ = cellGrid[group][index].useSpotZ << 8;
        }
    }


    public void copySpawnTo(Actor other){
        // Does what moveToSpawnOf does, but to other, and leaves other's targetHeading alone.
        other.fixedX = useSpotX << 8;
        other.fixedY = startY;
        other.fixedZ = useSpotZ << 8;
        other.currentHeading = useSpotHeading;
    }


    public static final boolean isGroupActive(int group, int type){
        // Only the first entry of the type counts, and its SELECTABLE bit is the answer.
        byte node = headIndex[group];
        while(node != -1){
            if(cellGrid[group][node].objectType == type){
                return cellGrid[group][node].isSelectable();
            }


            node = nextIndex[group][node];
        }


        return false;
    }

    /**
     * Also records group in the static frameCount as a side effect. A group whose freeCounts
     * entry is 20 is treated as empty.
     */
    public static int findIndexOfGroup(int type, int group){
        frameCount = group;
        if(freeCounts[group] == 20){
            return -1;
        } else {
            for(byte node = headIndex[group]; node != -1; node = nextIndex[group][node]){
                if(cellGrid[group][node].objectType == type){
                    return node;
                }
            }


            return -1;
        }
    }

    public static final int countOfGroup(int type, int group){
        int count = 0;

        byte node;
        for(node = headIndex[group]; node != -1; node = nextIndex[group][node]){
            if(cellGrid[group][node].objectType == type){
                ++count;
            }
        }


        return count;
    }


    public static int interpolateAngle(int current, int target) {
        // Returns target moved halfway toward current, at most 21 units, or current itself when
        // half the gap is at most 1. Callers pass the wanted heading as current and the present
        // heading as target. With current 10 and target 250, the gap 240 exceeds 128, so current
        // becomes 266, half is -8 and the result is 258 & 255 = 2.
        int distance = ScoreService.abs(target - current);
        if (distance > 128) {
            if (target <= current)
                target += 256;
            else
                current += 256;
        }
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
        current &= 255;
        return current;
    }

    /**
     * Codes 0..2 live in the first ring of ringCodes (ringLengths[0] entries) and 3..6 in the
     * second, which starts right after the first. Returns the entry before code, wrapping to the
     * ring's last entry; -1 if code is out of range or absent.
     */
    public static int nextInRing(int code){
        if(code < 0 || code >= 7){
            return -1;
        }

        int count = ringLengths[(code < 3) ? 0:1];
        int offset = ((code < 3) ? 0:1) * ringLengths[0];

        for(int i = 0; i < count; ++i){
            if(ringCodes[offset + i] == code){
                return ringCodes[offset + ((i > 0) ? i - 1:count - 1)];
            }
        }

        return -1;
    }

    /**
     * Returns the entry after code in its ring, wrapping to the first. Returns -1 when code is out
     * of range or absent.
     */
    public static int prevInRing(int code){
        if(code < 0 || code >= 7){
            return -1;
        }

        int count = ringLengths[(code < 3) ? 0:1];
        int offset = ((code < 3) ? 0:1) * ringLengths[0];

        for(int i = 0; i < count; ++i){
            if(ringCodes[offset + i] == code){
                return ringCodes[offset + ((i < count - 1) ? i + 1:0)];
            }
        }

        return -1;
    }

    /**
     * Counts occupied records, those whose field 0 is not -1.
     */
    public static final int countSlots(int set){
        int count = 0;


        for(int slot = 0; slot < frameCounts[set]; ++slot){
            if(animFrames[set][slot * 4 + 0] != -1){
                ++count;
            }
        }


        return count;
    }

    /**
     * Matches only kind-7 records, the placeable items, by the type in field 2.
     */
    public static final int findSlotByValue(int set, int type){
        for(int slot = 0; slot < frameCounts[set]; ++slot){
            if(animFrames[set][slot * 4 + 1] == 7 && animFrames[set][slot * 4 + 2] == type){
                return slot;
            }
        }


        return -1;
    }

    /**
     * Writes into the first free record. When the set is full, the item is dropped without any
     * sign.
     */
    public static final void addSlot(int set, int first, int itemKind, int third, int fourth){
        int slot;
        for(slot = 0; slot < frameCounts[set] && animFrames[set][slot * 4 + 0] != -1; ++slot){
        }
        if(slot < frameCounts[set]){
            animFrames[set][slot * 4 + 0] = (short)first;
            animFrames[set][slot * 4 + 1] = (short)itemKind;
            animFrames[set][slot * 4 + 2] = (short)third;
            animFrames[set][slot * 4 + 3] = (short)fourth;
        }
    }

    /**
     * Fields 1 to 3 are cleared whether or not the record was in use; the return value says
     * whether it was.
     */
    public static final boolean removeSlot(int set, int slot){
        animFrames[set][slot * 4 + 1] = 0;
        animFrames[set][slot * 4 + 3] = 0;
        animFrames[set][slot * 4 + 2] = -1;
        if(animFrames[set][slot * 4 + 0] != -1){
            animFrames[set][slot * 4 + 0] = -1;
            return true;
        } else {
            return false;
        }
    }

    public boolean hasState(){
        return scriptIndex != -1;
    }

    /**
     * True while a turn toward another room is pending and that room is not the one shown.
     */
    public boolean isRouted(){
        return pendingAction != -1 && pendingAction != shownRoom;
    }

    public boolean isSelectable(){
        return (flags & SELECTABLE) != 0;
    }

    /**
     * Covers stateBits 0x100, 0x200 and 0x400. When any is set, update's versions 3, 5 and 9 drop
     * back to goToState(1).
     */
    public boolean hasEffect(){
        return (stateBits & 0x700) != 0;
    }

    /**
     * Compares whole units, taking the integer part of fixedX and fixedZ; the test is strict, so a
     * distance of exactly r counts as outside.
     */
    public boolean isWithinRange(int x, int y, int r){
        int dx = (fixedX >> 8) - x;
        int dy = (fixedZ >> 8) - y;
        return dx * dx + dy * dy < r * r;
    }

    /**
     * lastActionTime marks when the version last changed, and decideAction measures idle time from
     * it.
     */
    public void setVersion(int value) {
        if(linkIndex != value) {
            linkIndex = value;
            lastActionTime = PawGame.totalElapsed;
        }
    }

    /**
     * -1 hides the badge at once. Any other id shows it for 3000 ms through drawOverlay.
     */
    public void setChainId(int chainId){
        if(chainId == -1){
            badgeIndex = chainId;
            nextTime = PawGame.totalElapsed;
        } else {
            badgeIndex = chainId;
            nextTime = PawGame.totalElapsed + 3000;
        }
    }

    /**
     * Enters state code state; goToState(next) follows when the state's move ends.
     */
    public void setAnchor(int state, int next){
        lastState = state;
        stateAfterMove = next;
    }

    /**
     * Starts mission code (category 256, 512 or 768 | entry) at the next decision: bit 0x400 runs
     * script 17, or 18 for category 512, and the finished script reports lessonCode to the session.
     */
    public void triggerAction(int code){
        lessonCode = code;
        stateBits |= 0x400;
    }

    /**
     * Drops a pending or running mission script, as command -7 does when the pet is elsewhere.
     */
    public void stopAction(){
        stateBits &= ~0x400;
        scriptIndex = -1;
        stateAfterMove = 1;
        pendingState = 0;
    }

    public int getFrameCell(){
        // boundsIndex is the frame within animation animIndex2; a negative one is read as 0.
        int frame = (boundsIndex < 0) ? 0:boundsIndex;
        ScoreService child;
        if(animIndex2 >= 0){
            child = animSet.getChild(animIndex2);
        } else {
            child = null;
        }
        return child.frameIndices[frame];

    }

    /**
     * heightOffset and action serve as the draw x and y of sprite actors.
     */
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

    public int drawChar(Graphics g, char c, int x, int y){
        // Space and no-break space take the width of frame 0 without drawing. Characters missing
        // from label take no width; all others take their frame width plus advance.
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


    public int reactToEvents(){
        // Events come in eventOrder, largest volume first, with kinds as updateTimers adds them: 1
        // hunger, 2 thirst, 3 energy. A need over 10813 sends the pet to a selectable bowl (states
        // 6 and 7); in missionPhase 1, thirst goes to type 40 in group 5 (state 25). Energy goes
        // to state 24 when chooseAction finds a target. 1 means nothing applies.
        for(int k = 0; k < activeCount; k++){
            int event = eventOrder[k];
            byte type = eventKinds[event];
            int strength = 32767 - eventTimes[event];
            switch(type){
                case 1:
                    if(missionPhase == 0 && strength > 10813){
                        Actor other = findEntry(27, 0);
                        if(other != null && other.isSelectable()){
                            return setState(6);
                        }
                    }
                    break;
                case 2:
                    if(missionPhase == 0 && strength > 10813){
                        Actor other = findEntry(28, 0);
                        if(other != null && other.isSelectable()){
                            return setState(7);
                        }
                    }
                    if(missionPhase == 1 && strength > 10813){
                        Actor other = findEntry(40, 5);
                        if(other != null && other.isSelectable()){
                            return setState(25);
                        }
                    }
                    break;
                case 3:
                    if(strength > 10813 && chooseAction() != -1){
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
        // Width 8 gives mask 255, so a stored 300 reads as 255 - 300 = -45.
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
        // A stored 0x8001 (32769) reads as 32767 - 32769 = -2.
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
     * Rooms 0..2 give 0 and 3..5 give 1. Every other value, negative ones included, gives 2. The
     * result is used as missionPhase.
     */
    public static int classOfIndex(int index){
        if(index >= 0 && index <= 2){
            return 0;
        } else {
            return (index >= 3 && index <= 5) ? 1:2;
        }
    }

    public static int firstIndexFor(int kind){
        for(int group = 0; group < 7; ++group){
            if(findIndexOfGroup(kind, group) != -1){
                return group;
            }
        }


        return -1;
    }

    /**
     * Returns the slot, not the group; findIndexOfGroup leaves that group in frameCount.
     */
    public static int firstValueFor(int kind){
        for(int group = 0; group < 7; ++group){
            int found = findIndexOfGroup(kind, group);
            if(found != -1){
                return found;
            }
        }


        return -1;
    }

    /**
     * Finds the slot holding kind type; updateTimers fills the slots in the order 1, 2, 3, 5, 4.
     */
    public int indexOfEvent(int type){
        for(int k = 0; k < eventKinds.length; ++k){
            if(eventKinds[k] == type){
                return k;
            }
        }


        return -1;
    }

    /**
     * States outside stateScripts return 1. A running script whose flags have bit 8 is kept, and
     * runScript then steps that script instead of the new one.
     */
    public int setState(int state){
        int count = stateScripts.length;
        if(state >= 0 && state < count){
            // scriptStep starts at 2; drawMeters shows it minus 2 as the step number.
            if(scriptIndex == -1 || (stateScripts[scriptIndex][1] & 8) == 0){
                scriptIndex = state;
                scriptStep = 2;
            }


            return runScript();
        } else {
            return 1;
        }
    }

    private void resetFrameCount(){
        // Makes the next step the script's last one; commands -9 and -8 use this to skip ahead.
        scriptStep = stateScripts[scriptIndex].length - 1;
    }

    public void markDirty(){
        if((stateBits & 0x0040) == 0){
            lastOwner = shownRoom;
            startTime = PawGame.totalElapsed;
            stateBits |= 0x0200;
        }
    }

    public static final void updateCurrentIndex(){
        currentIndex = headIndex[player.shownRoom];
        if(currentIndex != -1 && (cellGrid[player.shownRoom][currentIndex].flags & ALIVE) == 0){
            currentIndex = nextLinked(player.shownRoom, currentIndex);
        }
    }

    public void addEvent(byte type, int time, int volume){
        if(activeCount < 6){
            eventKinds[activeCount] = type;
            eventTimes[activeCount] = time;
            eventVolumes[activeCount] = (32767 - time) * volume >> 8;
            ++activeCount;
        }
    }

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

    public void drawMeters(Graphics g){
        g.setColor(16711680);
        g.fillRect(0, 0, 10, (32767 - hungerMeter) * 100 / 32767);
        g.setColor(0);
        g.drawRect(0, 0, 10, 100);
        g.setColor(255);
        g.fillRect(10, 0, 10, (32767 - thirstMeter) * 100 / 32767);
        g.setColor(0);
        g.drawRect(10, 0, 10, 100);
        g.setColor(16776960);
        g.fillRect(20, 0, 10, (32767 - energyMeter) * 100 / 32767);
        g.setColor(0);
        g.drawRect(20, 0, 10, 100);
        g.setColor(65280);
        g.fillRect(30, 0, 10, (32767 - careMeter) * 100 / 32767);
        g.setColor(0);
        g.drawRect(30, 0, 10, 100);
        g.setColor(16711935);
        g.fillRect(40, 0, 10, (32767 - moodMeter) * 100 / 32767);
        g.setColor(0);
        g.drawRect(40, 0, 10, 100);
        if(hasState()){
            g.drawString((new StringBuffer()).append("MOD ").append(scriptIndex).append(",").append(scriptStep - 2).toString(), 1, 101, 0);
        }
    }

    /**
     * Meters drain in whole 90 ms steps, and lastDrainTime moves only when at least one step passed, so
     * leftover time carries over. careMeter uses >>16 and so drains twice as fast per unit of rate as
     * the others, which use >>17.
     */
    public void tickMeters(){
        long steps = (PawGame.gameTime - lastDrainTime) / 90L;
        if(steps > 0L){
            lastDrainTime = PawGame.gameTime;
            hungerMeter = (int)(hungerMeter - (hungerRate * steps >> 17));
            thirstMeter = (int)(thirstMeter - (thirstRate * steps >> 17));
            energyMeter = (int)(energyMeter - (energyRate * steps >> 17));
            moodMeter = (int)(moodMeter - (moodRate * steps >> 17));
            careMeter = (int)(careMeter - (careRate * steps >> 16));
            clampMeters();
        }


        updateTimers();
    }

    public void clampMeters(){
        hungerMeter = ScoreService.clamp(hungerMeter, 0, 32767);
        thirstMeter = ScoreService.clamp(thirstMeter, 0, 32767);
        energyMeter = ScoreService.clamp(energyMeter, 0, 32767);
        careMeter = ScoreService.clamp(careMeter, 0, 32767);
        moodMeter = ScoreService.clamp(moodMeter, 0, 32767);
    }

    public void resetState2(){
        boundsIndex = -1;
        advance = 0;
        linkIndex = -1;
        bestX = -1;
        hideStart = -1L;
    }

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
     * Index -1 is ignored. Kinds with no case here are stopped: advance is set to 0, speedStep to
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
                turnCountdown = (byte)(1 + ScoreService.randomInt(6));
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
                cellGrid[group][index].speedStep = 2048;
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
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
                 boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14,
                 boolean flag15){
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
                 boolean flag9){
        this(false, false, false, false, false, false, false, false, false, false);
    }


    public static void setOrigin(int id, int x, int y){
        cursorOrigin = id;
        cursorCenterX = x;
        cursorCenterY = y;
    }

    public static void resetPlayerStats(){
        player.maxHp = 0;
        player.score = 0;
        player.mood = 38;
        player.bodyType = 55;
        player.advance = 2;
        actionResult = 0;
    }


   public static final void updateActors() {
      int room = player.shownRoom;
      for (byte i = headIndex[room]; i != -1; i = nextIndex[room][i]) {
         short type = cellGrid[room][i].objectType;
         // A negative value would only come from a spawn tick ahead of totalElapsed, and animate
         // must never see one.
         long elapsed = PawGame.totalElapsed - cellGrid[room][i].spawnTick;
         if (elapsed < 0) elapsed = 0;
         switch (type) {
            case 26:
               if ((cellGrid[room][i].flags & 2) == 0) break;
               if (PawGame.totalElapsed - cellGrid[room][i].spawnTick > 4000) {
                  disableSelect(room, i);
                  int target = findIndexOfGroup(28, 0);
                  if (target != -1) {
                     enableSelect(0, target);
                     player.waterInBowl = 18;
                  }
               }
               break;
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               if ((cellGrid[room][i].flags & 2) == 0) break;
               short x1 = (short)(cellGrid[room][i].worldX);
               short y1 = (short)(cellGrid[room][i].worldZ);
               int dx = cellGrid[room][i].advance;
               short x2 = (short)(x1 + (dx >> 16));
               int dy = cellGrid[room][i].heightOffset;
               short y2 = (short)(y1 + (dy >> 16));
               if (x2 < 48)  { x2 = 48;  dx = -dx; }
               if (x2 > 192) { dx = -dx; x2 = 192; }
               if (y2 < 80)  { y2 = 80;  dy = -dy; }
               if (y2 > 200) { dy = -dy; y2 = 200; }
               if (dx < 0) { dx += cellGrid[room][i].speedStep; if (dx > 0) dx = 0; }
               if (dx > 0) { dx -= cellGrid[room][i].speedStep; if (dx < 0) dx = 0; }
               if (dy < 0) { dy += cellGrid[room][i].speedStep; if (dy > 0) dy = 0; }
               if (dy > 0) { dy -= cellGrid[room][i].speedStep; if (dy < 0) dy = 0; }
               cellGrid[room][i].worldX       = x2;
               cellGrid[room][i].worldZ        = y2;
               cellGrid[room][i].advance     = dx;
               cellGrid[room][i].heightOffset = dy;
               cellGrid[room][i].projectedX    = projectX(x2, y2);
               cellGrid[room][i].projectedY     = projectY(x2, cellGrid[room][i].worldY, y2);
               break;
            case 51:
               long age = PawGame.totalElapsed - cellGrid[room][i].spawnTick;
               if (age <= 4000) {
                  if ((age / 500 & 1) == 0) {
                     enableSelect(room, i);
                  } else {
                     disableSelect(room, i);
                  }
               } else {
                  removeEntry(i, room);
               }
               break;
            case 53:
               String[] clipName = new String[10];
               clipName[0] = "birdflock"; clipName[1] = "leaf";     clipName[2] = "bee";
               clipName[3] = "ducks";     clipName[4] = "butterfly"; clipName[5] = "light";
               clipName[6] = "balloon";   clipName[7] = "fish";      clipName[8] = ""; clipName[9] = "fishbowl";
               // per segment: entry row * 10 is the icon set, the next nine are clip name choices
               int[] clipChoices = { 0, 9,9,9,9,9,9,9,9,9, 1, -1,-1,-1,-1,-1,-1,-1,-1,-1, 2, 6,6,0,7,7,0,7,6,7,
                                         3,1,1,1,1,1,1,1,1,1, 4,3,3,3,3,4,4,4,4,4, 5,2,2,2,2,2,2,2,2,2, 6,5,5,5,5,5,5,5,5,5 };
               Actor fish = cellGrid[room][i];
               int roomRow = room;
               if (lastTick != 0L) {
                  if (lastTick >= PawGame.totalElapsed) break;
                  lastTick = 0L;
                  int clip = clipChoices[roomRow * 10 + (ScoreService.randomInt(9) + 1)];
                  if (clip == -1) break;
                  String name = clipName[clip];
                  int iconSet = clipChoices[roomRow * 10];
                  int anim = iconSets[iconSet].indexOfName(name);
                  actorParams[53][12] = (short)(anim);
                  actorParams[53][11] = (short)(iconSet);
                  cellGrid[room][i].spawnTick = PawGame.totalElapsed;
               } else {
                  if (fish.bonusCount == -1) lastTick = PawGame.totalElapsed + 2000 + ScoreService.randomInt(8000);
                  break;
               }
               elapsed = 0L;
               break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 66:
            case 68:
               if ((cellGrid[room][i].flags & 2) == 0 || (cellGrid[room][i].flags & TIMED) != 0)
                  break;
               if ((cellGrid[room][i].flags & 128) == 0) {
                  if ((cellGrid[room][i].flags & 0x400) == 0) {
                     cellGrid[room][i].worldX += cellGrid[room][i].advance * ScoreService.sin(angle) >> 16;
                     cellGrid[room][i].worldZ  += cellGrid[room][i].advance * ScoreService.cos(angle) >> 16;
                  } else {
                     cellGrid[room][i].worldX += cellGrid[room][i].advance * ScoreService.sin(angle) >> 16;
                     cellGrid[room][i].worldZ  -= cellGrid[room][i].advance * ScoreService.cos(angle) >> 16;
                  }
               } else {
                  cellGrid[room][i].worldX -= cellGrid[room][i].advance * ScoreService.sin(angle) >> 16;
                  cellGrid[room][i].worldZ  -= cellGrid[room][i].advance * ScoreService.cos(angle) >> 16;
               }
               boolean bounce = false;
               if (cellGrid[room][i].worldX < 48)  { bounce = true; cellGrid[room][i].worldX = 48; }
               if (cellGrid[room][i].worldX > 192) { bounce = true; cellGrid[room][i].worldX = 192; }
               if (cellGrid[room][i].worldZ < 80)   { cellGrid[room][i].worldZ = 80; bounce = true; }
               if (cellGrid[room][i].worldZ > 200)  { cellGrid[room][i].worldZ = 200; bounce = true; }
               switch (cellGrid[room][i].kind) {
                  case 38:
                     if (!bounce) break;
                     if ((cellGrid[room][i].flags & 128) == 0) cellGrid[room][i].flags |= 128;
                     else cellGrid[room][i].flags &= -129;
                     break;
                  case 50:
                     if (bounce) {
                        if ((cellGrid[room][i].flags & 128) == 0) cellGrid[room][i].flags |= 128;
                        else cellGrid[room][i].flags &= -129;
                        applyTypeBonus(i, room, 32, 163);
                     }
                     if (cellGrid[room][i].advance >= 32) break;
                     // While the advance stays below the threshold it keeps growing: heightOffset
                     // gathers speedStep and its value shifted right by 14 becomes the new
                     // advance.
                     cellGrid[room][i].heightOffset += cellGrid[room][i].speedStep;
                     cellGrid[room][i].advance = cellGrid[room][i].heightOffset >> 14;
                     break;
                  case 29:
                  case 31:
                  case 55:
                     if (bounce) {
                        angle += 32;
                        angle &= 255;
                     }
                     if (turnCountdown <= 0) {
                        int newAngle = angle + ScoreService.randomInt(21) - 10 & 255;
                        switch (cellGrid[room][i].kind) {
                           case 56:
                           case 55:
                           case 29: applyTypeBonus(i, room, 10, newAngle); break;
                           default: applyTypeBonus(i, room, 8, newAngle);
                        }
                     } else turnCountdown--;
                     break;
                  case 56:
                     if (bounce) {
                        angle -= 10;
                        angle &= 255;
                     }
                     break;
                  default:
                     if (bounce) {
                        if ((cellGrid[room][i].flags & 128) == 0) cellGrid[room][i].flags |= 128;
                        else cellGrid[room][i].flags &= -129;
                        applyTypeBonus(i, room, 1, 163);
                     }
                     if (cellGrid[room][i].advance >= 1) break;
                     cellGrid[room][i].heightOffset += cellGrid[room][i].speedStep;
                     cellGrid[room][i].advance = cellGrid[room][i].heightOffset >> 14;
               }
               cellGrid[room][i].projectedX = projectX(cellGrid[room][i].worldX, cellGrid[room][i].worldZ);
               cellGrid[room][i].projectedY  = projectY(cellGrid[room][i].worldX, cellGrid[room][i].worldY, cellGrid[room][i].worldZ);
               break;
         }
         cellGrid[room][i].animate(elapsed);
      }
   }


   public void pickMove(int targetSeg) {
      int targetIdx = targetSeg << 1;
      this.queuedMove = -1;
      int current = this.action;
      int targetAddr = ((PawGame.worldData[targetIdx] & 255) << 8) + (PawGame.worldData[targetIdx + 1] & 255);
      int targetHead = PawGame.worldData[targetAddr] & 255;
      int column = targetHead != 255 ? (targetHead & 240) >> 4 : 0;
      int currentIdx = current << 1;
      int currentAddr = ((PawGame.worldData[currentIdx] & 255) << 8) + (PawGame.worldData[currentIdx + 1] & 255);
      int currentHead = PawGame.worldData[currentAddr] & 255;
      int row = currentHead != 255 ? currentHead & 15 : 0;
      // a transition move is played first when the table has one for this pair
      byte animRow = transitionMoves[row * 5 + column];
      if (animRow != -1) {
         this.queuedMove = targetSeg;
         targetSeg = animRow;
      }
      this.animStep = 0;
      this.readSegment(targetSeg);
   }


   public boolean readSegment(int idx) {
      int outcome;
      // Each segment index owns a two-byte big-endian pointer at worldData[idx * 2], so index 3
      // reads worldData[6] as the high byte and worldData[7] as the low byte; a pointer of 0 means
      // the segment is empty.
      int segBase = PawGame.worldData[idx << 1] & 255;
      segBase = segBase << 8 | PawGame.worldData[(idx << 1) + 1] & 255;
      if (segBase == 0) {
         this.animStep = 0;
         return true;
      }
      segBase += this.animStep * 6;
      int nextOff = this.animStep != 0 ? 1 : 0;
      int addr = segBase + nextOff;
      nextOff = PawGame.worldData[addr++] & 255;
      if (nextOff == 255) {
         this.animStep = 0;
         return true;
      }
      if (this.animStep == 0) {
         nextOff = PawGame.worldData[addr++] & 255;
      }
      int startPos = PawGame.worldData[addr++] & 255;
      int endPos = PawGame.worldData[addr++] & 255;
      int flags = PawGame.worldData[addr++] & 255;
      outcome = PawGame.worldData[addr++];
      int speedAndSound = PawGame.worldData[addr] & 255;
      // Bit 7 of the flags byte picks the direction, bit 6 allows a retreat and the low six bits
      // give the repeat count.
      int dir = (flags & 128) == 0 ? 1 : -1;
      boolean canRetreat = (flags & 64) != 0;
      this.frameIndex = nextOff;
      this.animLength = flags & 63;
      this.segmentDirection = dir;
      this.animIndex2 = (speedAndSound & 240) << 2;
      this.angleOffset = startPos << 16;
      this.endX = endPos << 16;
      // Positions are kept in 16.16 fixed point; with startPos 10, endPos 40 and a reversed
      // direction the range is -30 << 16.
      this.moveRange = (endPos - startPos) * dir << 16;
      this.canRetreat = canRetreat;
      // Only the low nibble of the speed-and-sound byte is used from here on, while its high nibble has
      // already been scaled into animIndex2 by a factor of 4, so 0xF0 gives 960.
      speedAndSound &= 15;
      if (outcome >= 0) {
         if (outcome == 0) {
            if (this.inShownRoom && PawGame.screenId == 9) {
               this.playSound(speedAndSound);
            }
            this.maxOffset = -1;
            this.retreatTarget = 0;
            this.animated = false;
         } else {
            this.maxOffset = outcome << 16;
            this.retreatTarget = speedAndSound;
            this.animated = true;
         }
      } else {
         this.maxOffset = -1;
         this.retreatTarget = 0;
      }
      this.action = idx;
      ++this.animStep;
      return false;
   }

   public void animate(long elapsed) {
      if (this.objectType == -1) return;
      short source = actorParams[this.objectType][10];
      short file = actorParams[this.objectType][11];
      ScoreService seqSet;
      switch (source) {
         case 0x0100:
            if (file < 0) {
               this.bonusCount = -1;
               return;
            }
            seqSet = iconSets[file];
            break;
         case 0x0200:
            if (file < 0) {
               this.bonusCount = -1;
               return;
            }
            seqSet = altImageSets[file];
            break;
         case 0x0300:
            this.bonusCount = -1;
            if ((this.flags & 2) == 0) return;
            switch (this.objectType) {
               case 49: this.bonusCount = 26; break;
               case 50: this.bonusCount = 27; break;
               case 51: this.bonusCount = 4; break;
            }
            return;
         case 0x0400:
            seqSet = fallbackFrames;
            break;
         default:
            return;
      }
      if (seqSet == null) {
         if ((this.flags & 2) == 0) {
            this.bonusCount = actorParams[this.objectType][12];
            return;
         }
         this.bonusCount = actorParams[this.objectType][13];
         if (this.objectType == 30) {
            this.bonusCount += PawGame.totalElapsed >> 8 & 3;
         }
         return;
      }
      short seqIdx;
      if ((this.flags & 2) == 0) seqIdx = actorParams[this.objectType][12];
      else seqIdx = actorParams[this.objectType][13];
      if (seqIdx < 0) {
         this.bonusCount = -1;
         return;
      }
      ScoreService seq = seqSet.getChild(seqIdx);
      switch (seq.total) {
         case 0:
            int idx0 = (int)(elapsed / seq.count);
            if (idx0 < seq.frameIndices.length) {
               this.bonusCount = (short) seq.frameIndices[idx0];
               return;
            }
            this.bonusCount = -1;
            return;
         case 1:
            int idx1 = (int)(elapsed / seq.count) % seq.frameIndices.length;
            if (idx1 < seq.frameIndices.length) {
               this.bonusCount = (short) seq.frameIndices[idx1];
               return;
            }
            this.bonusCount = -1;
            return;
         case 2:
            int idx2 = (int)(elapsed / seq.count);
            if (idx2 < seq.frameIndices.length) {
               this.bonusCount = (short) seq.frameIndices[idx2];
               return;
            }
            this.bonusCount = (short) seq.frameIndices[seq.frameIndices.length - 1];
            return;
         case 3:
            int[] thresholds = null;
            switch (this.objectType) {
               case 7: thresholds = frameAngles7;          break;
               case 5: thresholds = frameAngles5;         break;
            }
            if (thresholds == null) break;
            // pick the frame whose direction is closest to the current angle
            int diff = (angle - thresholds[0]) & 255;
            int bestIdx = 0;
            for (int i = 1; i < thresholds.length; i++) {
               int di = (angle - thresholds[i]) & 255;
               if (di < diff) {
                  diff = di;
                  bestIdx = i;
               }
            }
            this.bonusCount = (short) seq.frameIndices[bestIdx];
            return;
      }
   }


    /**
     * Draws the actor as filled discs, one per skeleton node, read from PawGame.layoutTable rows
     * offset by frameBase (row +3 x, +4 y, +7 radius, +9 shadow flag). Only draws when the actor
     * is at rest on its base position or marked visible.
     */
    public void draw(Graphics graphics) {
        int color = this.pathSlot;
        if (attackPhase != -1) {
            color = attackPhase;
        }
        boolean atRest;
        if (shownRoom == currentRoom) {
            atRest = true;
        } else {
            atRest = false;
        }
        inShownRoom = atRest;
        if (inShownRoom || visible) {
            graphics.setClip(0, 0, PawGame.screenWidth, PawGame.screenHeight);
            if (PawGame.typeCount != -1) {
                // outline pass: slightly larger discs behind every node
                graphics.setColor(PawGame.paletteColors[color * 8]);
                int outline;
                if (zoom < 65536) {
                    outline = PawGame.typeCount * zoom >> 16;
                    if (outline < 1) {
                        outline = 1;
                    }
                } else {
                    outline = PawGame.typeCount;
                }
                for (int part = 0; part < PawGame.itemCount; part++) {
                    // Each drawOrder entry packs two forms. The high bits (>>> 8) hold an index
                    // into drawOrder where a node count is followed by that many node indices. When
                    // those bits are zero, the low byte holds a single node, where 0 means none.
                    int link = drawOrder[part] >>> 8;
                    if (link != 0) {
                        int done = 0;
                        int count = drawOrder[link];
                        link++;
                        while (done < count) {
                            int node = drawOrder[link];
                            done++;
                            link++;
                            int radius = (PawGame.layoutTable[frameBase + 7][node] * zoom >> 16) + outline + 1;
                            graphics.fillArc(PawGame.layoutTable[frameBase + 3][node] - radius, PawGame.layoutTable[frameBase + 4][node] - radius, radius << 1, radius << 1, 0, 360);
                        }
                    } else {
                        int node = drawOrder[part] & 0xff;
                        if (node != 0) {
                            int radius = (PawGame.layoutTable[frameBase + 7][node] * zoom >> 16) + outline + 1;
                            graphics.fillArc(PawGame.layoutTable[frameBase + 3][node] - radius, PawGame.layoutTable[frameBase + 4][node] - radius, radius << 1, radius << 1, 0, 360);
                        }
                    }
                }
            }
            for (int part = 0; part < PawGame.itemCount; part++) {
                int link = drawOrder[part] >>> 8;
                if (link != 0) {
                    int count = drawOrder[link];
                    int index = 0;
                    link++;
                    for (; index < count; index++) {
                        int node = drawOrder[link + index];
                        if (PawGame.layoutTable[frameBase + 9][node] != 0) {
                            drawShadow(graphics, node, zoom, color);
                        }
                    }
                    for (int done = 0; done < count; done++) {
                        fillCircle(graphics, drawOrder[link], zoom, color);
                        link++;
                    }
                } else {
                    int node = drawOrder[part] & 0xff;
                    if (node != 0) {
                        if (PawGame.layoutTable[frameBase + 9][node] != 0) {
                            drawShadow(graphics, node, zoom, color);
                        }
                        fillCircle(graphics, node, zoom, color);
                    }
                }
            }
        }
    }


    public void drawState(Graphics graphics) {
        if ((flags & 0x20) == 0) {
            byte kindIndex = this.objectType;
            short drawMode = actorParams[kindIndex][10];
            short spriteSet = actorParams[kindIndex][11];
            switch (drawMode) {
                case 256:
                    if (bonusCount != -1 && spriteSet != -1) {
                        iconSets[spriteSet].drawSprite(graphics, bonusCount, backgroundX, 0, false);
                        return;
                    }
                    break;
                case 512:
                    {
                        int drawX;
                        int drawY;
                        if ((flags & 0x10) != 0) {
                            drawX = actorParams[kindIndex][7] + anchorX;
                            drawY = actorParams[kindIndex][8] + anchorY;
                        } else {
                            drawX = actorParams[kindIndex][7] + projectedX;
                            drawY = actorParams[kindIndex][8] + projectedY;
                        }
                        if (bonusCount != -1) {
                            altImageSets[spriteSet].drawSprite(graphics, bonusCount, drawX, drawY, false);
                            return;
                        }
                        break;
                    }
                case 768:
                    {
                        int drawX = actorParams[kindIndex][7] + projectedX;
                        int drawY = actorParams[kindIndex][8] + projectedY;
                        if (bonusCount != -1) {
                            gardenSprite.drawSprite(graphics, bonusCount, drawX, drawY, false);
                            return;
                        }
                        break;
                    }
                case 1024:
                    {
                        if (this.objectType == 45 && PawGame.session.isItemHidden()) {
                            break;
                        }
                        int drawX = actorParams[kindIndex][7] + projectedX;
                        int drawY = actorParams[kindIndex][8] + projectedY;
                        if (bonusCount != -1) {
                            fallbackFrames.drawSprite(graphics, bonusCount, drawX, drawY, false);
                        }
                        break;
                    }
                case 1280:
                    {
                        int drawX = actorParams[kindIndex][7] + projectedX;
                        int drawY = actorParams[kindIndex][8] + projectedY;
                        // Disc radius 14 is scaled by perspective with depth worldZ, so farther
                        // actors get smaller discs. The arc drawn 3 pixels inside, from 20 to 100
                        // degrees, is a white highlight.
                        int radius = perspective(14, worldZ);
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


    public Actor(int kindIndex, int posX, int posY, int posZ, int flagBits, long tick) {
        bonusCount = -1;
        byte kindValue = (byte) actorParams[kindIndex][9];
        objectType = (byte) kindIndex;
        kind = kindValue;
        flags = (short) flagBits;
        spawnTick = tick;
        if ((flagBits & 0x200) == 0) {
            worldX = (short) posX;
            worldY = (short) posY;
            worldZ = (short) posZ;
            projectedX = projectX(posX, posZ);
            projectedY = projectY(posX, posY, posZ);
        } else {
            // position given in percent of the screen
            projectedX = (short) (PawGame.screenWidth * posX / 100);
            projectedY = (short) (PawGame.screenHeight * posY / 100);
        }
        useSpotX = (short) (posX + actorParams[kindIndex][3]);
        useSpotZ = (short) (posZ + actorParams[kindIndex][4]);
        useSpotHeading = (short) (ScoreService.arctan(actorParams[kindIndex][4], -actorParams[kindIndex][3]) & 0xff);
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
                advance = 0;
                heightOffset = 0;
                // These kinds get speedStep 16384, which is 0.25 in 16.16. The second group
                // returns without setting it and keeps 0.
                speedStep = 16384;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 66:
            case 68:
                advance = 0;
                heightOffset = 0;
                return;
            default:
                break;
        }
    }


    /**
     * Begins a move toward newX with speed newSpeed. A move to a different base position while not
     * at rest snaps to the edge between the two positions. A move while at rest first turns toward
     * that edge, storing the real target in pendingX, pendingY and pendingAction until
     * stepTowardTarget finishes the turn.
     */
    public void startMove(int newX, int newY, int finalHeading, int newSpeed, int newRoom) {
        this.moveSpeed = newSpeed;
        if (newRoom != this.currentRoom) {
            if (shownRoom != this.currentRoom) {
                // edgeX and turnTargets are 3x3 tables indexed by from % 3 and to % 3. For
                // example moving from position 1 to 2 reads entry 1*3+2 = 5.
                fixedX = edgeX[this.currentRoom % 3 * 3 + newRoom % 3] << 8;
                fixedZ = 2560;
                setTarget(newX, fixedY, newY);
                anchorPos = this.currentRoom;
                this.currentRoom = newRoom;
                missionPhase = classOfIndex(newRoom);
                pendingAction = -1;
            } else {
                // turn first, then continue with the stored move
                this.pendingX = newX;
                this.pendingY = newY;
                int turnTarget = turnTargets[this.currentRoom % 3 * 3 + newRoom % 3];
                anchorPos = this.currentRoom;
                pendingAction = newRoom;
                setTarget(turnTarget, fixedY, 10);
            }
        } else {
            pendingAction = -1;
            setTarget(newX, fixedY, newY);
        }
        this.requestedHeading = finalHeading;
    }


    /**
     * Advances one tick toward the target and returns true only when the final target is reached
     * with arrive set. The step is moveSpeed times the elapsed ms / 1000, in 8.8 units.
     */
    public boolean stepTowardTarget(boolean arrive) {
        int step = (int) (PawGame.tickDelta * moveSpeed / 1000);
        int range = step >> 8;
        if (ScoreService.abs(range) < 2) {
            range = 2;
        }
        if (isWithinRange(targetX, heightOffset, range) && arrive) {
            currentHeading = targetHeading;
            if (pendingAction == -1) {
                fixedX = targetX << 8;
                fixedZ = heightOffset << 8;
                if (requestedHeading != -1) {
                    // A requested final facing (requestedHeading not -1) overrides the heading once, then
                    // is cleared.
                    currentHeading = targetHeading = requestedHeading;
                }
                requestedHeading = -1;
                return true;
            }
            fixedX = edgeX[anchorPos % 3 * 3 + pendingAction % 3] << 8;
            fixedZ = 2560;
            setTarget(pendingX, 0, pendingY);
            currentRoom = pendingAction;
            missionPhase = classOfIndex(currentRoom);
            pendingAction = -1;
        } else if (action == 19 || action == 20 || action == 131 || action == 47 || lastState == 12) {
            int dx = (targetX << 8) - fixedX;
            int dy = (heightOffset << 8) - fixedZ;
            if (step >= 0) {
                targetHeading = ScoreService.arctan(-dy, dx) & 0xff;
            } else {
                targetHeading = ScoreService.arctan(dy, -dx) & 0xff;
            }
            currentHeading = interpolateAngle(targetHeading, currentHeading);
            fixedX += step * ScoreService.sin(currentHeading) >> 16;
            fixedZ -= step * ScoreService.cos(currentHeading) >> 16;
            return false;
        }
        return false;
    }


    public void resetState() {
        PawGame.friction = 0;
        lastActionTime = GameScreen.now();
        resetAnimation();
        PawGame.updateClock(true);
        expireTime = PawGame.gameTime + 30000;
        currentRoom = 0;
        anchorPos = currentRoom;
        moveSpeed = 17920;
        pendingAction = -1;
        fixedX = 61440;
        fixedY = 0;
        fixedZ = 2560;
        angleOffset = 0;
        animated = false;
        motionStep = 0;
        currentHeading = 0;
        lastState = 11;
        stage = 1;
        pendingState = 0;
        cursor = 0;
    }


    public void initialize() {
        for (int slot = 0; slot < eventOrder.length; slot++) {
            eventOrder[slot] = slot;
        }
        for (int slot = 0; slot < 6; slot++) {
            lastTimes[slot] = GameScreen.now();
        }
        scriptIndex = -1;
        screenBaseX = 128;
        screenBaseY = 80;
        hungerRate = 110;
        thirstRate = 125;
        energyRate = 100;
        careRate = 50;
        moodRate = 75;
        screenRange = 960;
        // Rates become 16.16 and are then divided by half the screen range. For example hungerRate 110
        // << 16 / 480 gives about 15018 per unit.
        hungerRate <<= 16;
        thirstRate <<= 16;
        energyRate <<= 16;
        careRate <<= 16;
        moodRate <<= 16;
        hungerRate /= screenRange / 2;
        thirstRate /= screenRange / 2;
        energyRate /= screenRange / 2;
        careRate /= screenRange / 2;
        moodRate /= screenRange / 2;
        fixedX = screenBaseX << 8;
        fixedZ = screenBaseY << 8;
        currentHeading = 0;
        nextTime = PawGame.totalElapsed;
        badgeIndex = -1;
        PawGame.updateClock(true);
        PawGame.previousGameTime = PawGame.gameTime;
        expireTime = PawGame.gameTime + 30000;
        animating = true;
        dropAtSpot = true;
        resetState();
    }


    public void updateTimers() {
        totalScore = countOfGroup(49, 0);
        totalScore += countOfGroup(49, 1);
        totalScore += countOfGroup(49, 2);
        activeCount = 0;
        addEvent((byte) 1, hungerMeter, 491);
        addEvent((byte) 2, thirstMeter, 589);
        addEvent((byte) 3, energyMeter, 262);
        addEvent((byte) 5, moodMeter, 262);
        addEvent((byte) 4, careMeter, 327);
        if (poopDueTime != 0L && poopDueTime < GameScreen.now()) {
            needsToPoop = true;
            poopDueTime = 0L;
        }
        if (peeDueTime != 0L && peeDueTime < GameScreen.now()) {
            needsToPee = true;
            peeDueTime = 0L;
        }
        if (nextHistorySample < GameScreen.now() && PawGame.screenId != 18) {
            nextHistorySample = GameScreen.now() + 30000;
            // shift each 40-entry history row left by one and append the current levels
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 39; column++) {
                    int index = row * 40 + column;
                    this.needHistory[index] = this.needHistory[index + 1];
                }
            }
            this.needHistory[39] = eventTimes[indexOfEvent(1)] * 100 / 32767;
            this.needHistory[79] = eventTimes[indexOfEvent(2)] * 100 / 32767;
            this.needHistory[119] = eventTimes[indexOfEvent(3)] * 100 / 32767;
            this.needHistory[159] = eventTimes[indexOfEvent(5)] * 100 / 32767;
            this.needHistory[199] = eventTimes[indexOfEvent(4)] * 100 / 32767;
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
     * strong state. With no need, idle behaviour follows. needsToPoop overrides everything.
     */
    public int decideAction() {
        stateBits &= ~0x40;
        if (!needsToPoop) {
            for (int slot = 0; slot < activeCount; slot++) {
                int eventIndex = eventOrder[slot];
                byte eventKind = eventKinds[eventIndex];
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
                                            if (countOfGroup(49, currentRoom) > 0) {
                                                return setState(20);
                                            }
                                            return setState(14);
                                        }
                                        break;
                                    }
                                    setChainId(24);
                                    if (countOfGroup(49, currentRoom) <= 0) {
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
            if (chooseAction() == -1) {
                if (needsToPee && bonusCount == 1 && !isGroupActive(3, 34)) {
                    return setState(26);
                }
                if (linkIndex == 3 || linkIndex == 7) {
                    if (reactionPending) {
                        reactionPending = false;
                        faceKind = 15;
                        return 8;
                    }
                    // Idle time is counted from lastActionTime (set when linkIndex changes).
                    // Beyond 10-19 s it returns 4.
                    long idleSeconds = (PawGame.totalElapsed - lastActionTime) / 1000;
                    int idleLimit = 10 + ScoreService.randomInt(10);
                    if (expiry < GameScreen.now()) {
                        cooldown = 0;
                        expiry = GameScreen.now() + 60000L;
                        return setState(23);
                    }
                    if (idleSeconds > idleLimit) {
                        return 4;
                    }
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
                            chosen = -1;
                        }
                        if (chosen != -1) {
                            faceKind = bonus;
                            return bonusFlag;
                        }
                    } else {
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


    /**
     * Scans three rows of the cell grid, rows 3 to 5 when missionPhase is 1 and rows 0 to 2
     * otherwise, and keeps the row whose linked target scores highest. A row scores 1 if it has a
     * target and 2 if it is also currentRoom, so with a tie the earlier row wins because only a
     * strictly higher score replaces the best.
     */
    public int chooseAction() {
        int bestRow = -1;
        int bestNode = -1;
        int bestScore = 0;
        int row;
        int firstRow;
        if (missionPhase == 1) {
            row = 3;
            firstRow = 3;
        } else {
            row = 0;
            firstRow = 0;
        }
        while (row < firstRow + 3) {
            int rowScore = 0;
            int target = findLinkedTarget(row);
            if (target != -1) {
                rowScore = 0 + 1;
                if (currentRoom == row) {
                    rowScore++;
                }
            }
            if (rowScore > bestScore) {
                bestRow = row;
                bestScore = rowScore;
            } else {
                target = bestNode;
            }
            bestNode = target;
            row++;
        }
        bestX = bestNode;
        bestY = bestRow;
        byte type;
        if (bestX != -1) {
            int spotX = -1;
            type = cellGrid[bestY][bestX].objectType;
            int spotY = -1;
            if (type != 30) {
                if (type != 34) {
                    if (type == 38) {
                        spotY = 192;
                        spotX = 192;
                    }
                } else {
                    spotX = 100;
                    spotY = 160;
                }
            } else {
                spotY = 180;
                spotX = 160;
            }
            if (setTarget(type, bestRow, spotX, spotY)) {
                cursorX = bestX;
                cursorY = bestY;
            } else {
                type = 0;
            }
        } else {
            type = 0;
        }
        if (type != 0) {
            return nextAnimState(type);
        }
        return -1;
    }


    public boolean advanceFrame() {
        if (animIndex2 >= 0) {
            long now = GameScreen.now();
            if (now >= hideStart) {
                ScoreService seq = animSet.getChild(animIndex2);
                hideStart = seq.total + now;
                int loopMode = seq.count;
                int length = seq.frameIndices.length;
                boundsIndex++;
                advance++;
                boolean pastEnd = boundsIndex >= length;
                boolean limitReached = fixedCharWidth != -1 && advance >= fixedCharWidth;
                if (pastEnd || limitReached) {
                    if (linkIndex == -1) {
                        if (loopMode == 0 || limitReached) {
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


    public int updateMovement() {
        int step = 1966 * animIndex2 >> 8;
        mode = 0;
        if (step > 0) {
            step *= (int) PawGame.tickDelta;
            int crossed = 0;
            int wrapped = 0;
            if (segmentDirection < 0) {
                angleOffset -= step;
                if (angleOffset <= maxOffset) {
                    crossed = 1;
                }
                if (angleOffset < endX) {
                    angleOffset += moveRange;
                    if (angleOffset < endX) {
                        angleOffset = endX;
                    }
                    wrapped = 1;
                }
            } else {
                angleOffset += step;
                if (angleOffset >= maxOffset) {
                    crossed = 1;
                }
                if (angleOffset > endX) {
                    angleOffset -= moveRange;
                    if (angleOffset > endX) {
                        angleOffset = endX;
                    }
                    wrapped = 1;
                }
            }
            // Passing maxOffset clears the animated flag only once per segment, and the sound
            // plays only on screen 9 with inShownRoom set.
            if (animated && crossed != 0) {
                if (inShownRoom && PawGame.screenId == 9) {
                    playSound(retreatTarget);
                }
                animated = false;
            }
            if (wrapped != 0) {
                animLength--;
                if (animLength > 0) {
                    if (maxOffset > 0) {
                        animated = true;
                    }
                } else {
                    if (readSegment(action)) {
                        if (queuedMove != -1) {
                            pickMove(queuedMove);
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
     * Commands 2 and 3 use the given move with anchor next and version 3. For move 17 they also set
     * targetHeading from currentHeading: 240 above 128, otherwise 32. Command 32 uses the move without
     * touching targetHeading. Any other command falls back to move 15 with anchor 1 and version 0.
     */
    public int issueCommand(int command, int next, int move) {
        switch (command) {
            case 2:
            case 3:
                if (move == 17) {
                    if (currentHeading > 128) {
                        targetHeading = 240;
                        break;
                    }
                    targetHeading = 32;
                    break;
                }
                break;
            case 32:
                break;
            default:
                pickMove(15);
                setAnchor(command, 1);
                setVersion(0);
                return command;
        }
        pickMove(move);
        setAnchor(command, next);
        setVersion(3);
        return command;
    }


    /**
     * Runs one step of the script at row scriptIndex of stateScripts. Entries 0 and 1 hold the
     * argument and flags, so a script starts at scriptStep 2. It returns the next state, and 3
     * means wait. While spawnTick lies in the future it only waits.
     */
    public int runScript() {
        int result = 3;
        if (spawnTick != -1 && spawnTick > GameScreen.now()) {
            pendingState = 90;
        } else {
            // Running off the end of the script resets the draw target to the base position,
            // clears the script with scriptIndex -1, and returns state 4.
            if (scriptStep >= stateScripts[scriptIndex].length) {
                drawX = screenBaseX;
                boundsY = screenBaseY;
                attackOffset = -1;
                animType = 10;
                pendingState = 3;
                scriptIndex = -1;
                return 4;
            }
            // A negative scriptIndex means no script, and the method then returns 3.
            if (scriptIndex >= 0) {
                // Entry 0 of a script is its argument, entry 1 its interrupt flags.
                int interrupt;
                int bits = stateScripts[scriptIndex][1];
                // Interrupt flag bits are checked in order and only while missionPhase is 0. Bit 1
                // jumps to state 6, bit 2 to state 7 and bit 4 to state 19. An interrupt leaves
                // scriptStep where it is, so the same step runs again later.
                if (bits != 0) {
                    if ((bits & 1) != 0 && missionPhase == 0 && findEntry(27, 0).isSelectable()) {
                        interrupt = 6;
                    } else if ((bits & 2) != 0 && missionPhase == 0 && findEntry(28, 0).isSelectable()) {
                        interrupt = 7;
                    } else if ((bits & 4) != 0 && missionPhase == 0 && findLinkedTarget(2) != -1) {
                        interrupt = 19;
                    } else {
                        interrupt = -1;
                    }
                } else {
                    interrupt = -1;
                }
                if (interrupt != -1) {
                    return setState(interrupt);
                }
                int step = stateScripts[scriptIndex][scriptStep];
                // Non-positive steps are script commands, positive ones name a move.
                if (step <= 0) {
                    int argument = stateScripts[scriptIndex][0];
                    pendingState = 90;
                    result = 3;
                    // Command codes are checked one after another in separate if statements rather
                    // than in a switch. This matters for -23, which can rewrite the step to -13 so that
                    // the -13 block further down also runs in the same step.
                    if (step == -4) {
                        setRect(0, 140, 160, 85);
                        animType = 10;
                        result = 4;
                    }
                    if (step == -3) {
                        setRect(0, 90, 100, 199);
                        animType = 10;
                        result = 4;
                    }
                    if (step == -5) {
                        setRect(2, 160, 145, 96);
                        result = 4;
                        animType = 10;
                    }
                    if (step == -1) {
                        result = 4;
                        setTarget(argument, -1, -1, -1);
                        animType = 10;
                    }
                    if (step == -29) {
                        setRect(5, 200, 256, 96);
                        animType = 11;
                        result = 4;
                    }
                    if (step == -30) {
                        result = 4;
                        setRect(3, 64, 160, 110);
                        animType = 11;
                    }
                    if (step == -16) {
                        drawX = screenBaseX;
                        boundsY = screenBaseY;
                        attackOffset = 14;
                        boundsIndex = shownRoom;
                        animType = 42;
                        pendingState = 3;
                        result = 4;
                    }
                    if (step == -6) {
                        drawX = screenBaseX;
                        boundsY = screenBaseY;
                        attackOffset = 21;
                        boundsIndex = shownRoom;
                        animType = 11;
                        result = 4;
                        pendingState = 3;
                    }
                    if (step == -10) {
                        result = 4;
                        drawX = 160;
                        boundsY = screenBaseY;
                        attackOffset = 0;
                        boundsIndex = shownRoom;
                        animType = 11;
                    }
                    // -7 finishes the mission only when currentRoom matches shownRoom. Otherwise it
                    // drops the script and returns the default wait of 3.
                    if (step == -7) {
                        if (currentRoom == shownRoom) {
                            setChainId(-1);
                            pickMove(17);
                            setVersion(103);
                            targetHeading = 248;
                            PawGame.session.completeLesson(lessonCode);
                        } else {
                            scriptIndex = -1;
                            stateAfterMove = 1;
                            pendingState = 0;
                        }
                    }
                    if (step == -14) {
                        drawX = screenBaseX - 10;
                        boundsY = screenBaseY + 20;
                        attackOffset = -1;
                        boundsIndex = shownRoom;
                        animType = 10;
                        result = 4;
                    }
                    if (step == -15) {
                        drawX = screenBaseX;
                        boundsY = screenBaseY;
                        attackOffset = -1;
                        result = 4;
                        boundsIndex = shownRoom;
                        animType = 11;
                    }
                    if (step == -11) {
                        PawGame.session.clearText();
                        int found = firstValueFor(36);
                        if (found != -1) {
                            GameScreen.sendDog(5, found, 3);
                        }
                    }
                    if (step == -9) {
                        pendingState = 2;
                        if (PawGame.session.lessonMove != -1) {
                            PawGame.session.isTextDone();
                            result = startMove(PawGame.session.lessonMove);
                        } else {
                            result = startMove(PawGame.session.nextMove());
                            resetFrameCount();
                        }
                    }
                    if (step == -12) {
                        animType = 90;
                        spawnTick = PawGame.session.delayFor(-2) + GameScreen.now();
                        result = startMove(17);
                    }
                    if (step == -8) {
                        int target = findLinkedTarget(2);
                        if (target != -1) {
                            byte type = cellGrid[2][target].objectType;
                            if (setTarget(type, 2, -1, -1)) {
                                cursorX = target;
                                cursorY = 2;
                                resetFrameCount();
                                result = nextAnimState(type);
                            }
                        }
                    }
                    if (step == -27) {
                        animType = 11;
                        int chosen = chooseAction();
                        if (chosen != -1) {
                            result = chosen;
                        }
                    }
                    if (step == -28) {
                        switch (ScoreService.randomInt(3)) {
                            case 0:
                                result = startMove(105);
                                break;
                            case 1:
                                result = startMove(25);
                                break;
                            case 2:
                                result = startMove(21);
                                break;
                            case 3:
                                result = startMove(22);
                                break;
                        }
                    }
                    if (step == -2) {
                        Actor entry = findEntry(argument, currentRoom);
                        int version = 101;
                        result = 0;
                        if (entry != null) {
                            switch (argument) {
                                case 27:
                                    entry.copySpawnTo(this);
                                    version = 2;
                                    if (foodInBowl != 13) {
                                        pickMove(itemY[ScoreService.randomInt(itemY.length)]);
                                    } else {
                                        pickMove(59);
                                    }
                                    result = 14;
                                    break;
                                case 28:
                                case 40:
                                    if (argument == 28) {
                                        entry.copySpawnTo(this);
                                    }
                                    version = 2;
                                    result = 15;
                                    pickMove(itemFlags[ScoreService.randomInt(itemFlags.length)]);
                                    break;
                                default:
                                    break;
                            }
                        }
                        setAnchor(result, 4);
                        setVersion(version);
                    }
                    if (step == -18) {
                        result = 31;
                        animType = 10;
                        pendingState = 3;
                        startAttack(3);
                    }
                    if (step == -19) {
                        result = 31;
                        animType = 42;
                        pendingState = 3;
                        startAttack(3);
                    }
                    if (step == -23) {
                        bits = ScoreService.randomInt(3);
                        if (bits != 0) {
                            if (bits == 1) {
                                result = startMove(23);
                            } else {
                                step = -13;
                            }
                        } else {
                            result = startMove(24);
                        }
                    }
                    if (step == -24) {
                        bits = ScoreService.randomInt(3);
                        if (bits != 0) {
                            if (bits == 1) {
                                result = startMove(23);
                            } else {
                                result = startMove(169);
                            }
                        } else {
                            result = startMove(29);
                        }
                    }
                    if (step == -13) {
                        result = 31;
                        animType = 11;
                        pendingState = 3;
                        startAttack(3);
                    }
                    if (step == -21) {
                        if (ScoreService.randomInt(2) == 0) {
                            result = startMove(105);
                        } else {
                            result = startMove(25);
                        }
                    }
                    if (step == -31) {
                        if (ScoreService.randomInt(2) == 0) {
                            result = startMove(186);
                        } else {
                            result = startMove(26);
                        }
                    }
                    if (step == -32) {
                        if (ScoreService.randomInt(2) == 0) {
                            result = startMove(186);
                        } else {
                            result = startMove(107);
                        }
                    }
                    if (step == -22) {
                        if (ScoreService.randomInt(2) != 0) {
                            result = startMove(42);
                        } else {
                            result = startMove(105);
                        }
                    }
                    if (step == -17) {
                        if (ScoreService.randomInt(2) != 0) {
                            result = startMove(42);
                        } else {
                            result = startMove(105);
                        }
                    }
                    if (step == -33) {
                        if (ScoreService.randomInt(2) != 0) {
                            result = startMove(154);
                        } else {
                            result = startMove(106);
                        }
                    }
                    if (step == -34) {
                        if (ScoreService.randomInt(2) == 0) {
                            result = startMove(165);
                        } else {
                            result = startMove(38);
                        }
                    }
                    if (step == -35) {
                        if (ScoreService.randomInt(2) == 0) {
                            result = startMove(183);
                        } else {
                            result = startMove(105);
                        }
                    }
                    if (step == -20) {
                        boundsIndex = shownRoom;
                        animType = 10;
                        Actor item = findEntry(49, currentRoom);
                        drawX = screenBaseX;
                        boundsY = screenBaseY;
                        result = 4;
                        if (item != null) {
                            attackOffset = 199;
                            drawX = item.worldX + 20;
                            boundsY = item.worldZ;
                        }
                    }
                    if (step == -25 && (cursor < 5 || bonusCount != 0)) {
                        result = 21;
                        setChainId(-1);
                        selectOption(21, 4);
                    }
                    if (step == -26) {
                        result = 22;
                        selectOption(22, 4);
                    }
                } else {
                    int move = step & 0xff;
                    // Moves flagged with 0x200 only run while the screen allows it.
                    if ((step & 0x200) != 0) {
                        if (GameScreen.isPlayScreen()) {
                            // On this path the result of startMove is dropped, so result keeps the
                            // wait value 3.
                            startMove(move);
                        } else {
                            result = 3;
                            pendingState = 90;
                        }
                    } else {
                        result = startMove(move);
                    }
                }
                scriptStep++;
                return result;
            }
        }
        return 3;
    }


    /**
     * Stamps the targeted cell with the paused time the first time it is touched, then picks the
     * move for the command. Commands 19 and 38 override the anchor with 12, and 39 turns into 40 or
     * 41 depending on group 5/41.
     */
    public int applyCommand(int command, int next) {
        if (cursorX != -1 && cellGrid[cursorY][cursorX].hideStart == 0L) {
            cellGrid[cursorY][cursorX].hideStart = PawGame.totalElapsed;
        }
        switch (command) {
            case 16:
                {
                    int column = cursorX;
                    int row = cursorY;
                    if (column != -1 && row < 7) {
                        cellGrid[row][column].advance = 0;
                        cellGrid[row][column].stepCount = 0;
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
                next = 12;
                pendingState = 19;
                break;
            case 20:
                markCell(cursorX, cursorY);
                pickMove(2);
                break;
            case 24:
                markCell(cursorX, cursorY);
                pickMove(38);
                break;
            case 34:
                markCell(cursorX, cursorY);
                pickMove(39);
                break;
            case 36:
                targetHeading = 85;
                pickMove(116);
                break;
            case 38:
                pickMove(22);
                pendingState = 38;
                next = 12;
                break;
            case 39:
                if (isGroupActive(5, 41)) {
                    command = 40;
                    pickMove(163);
                    break;
                }
                pickMove(162);
                command = 41;
                break;
            default:
                break;
        }
        setAnchor(command, next);
        setVersion(5);
        return command;
    }


    public void goToState(int nextState) {
        if ((stateBits & 0x400) == 0) {
            boolean returning;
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
                            long elapsed = (PawGame.totalElapsed - startTime) / 1000;
                            if (elapsed >= 0L && elapsed <= 30) {
                                if ((stateBits & 0x200) != 0) {
                                    boundsIndex = lastOwner;
                                    stateBits |= 0x40;
                                } else {
                                    boundsIndex = currentRoom;
                                }
                                returning = true;
                                stateBits &= ~0x300;
                                drawX = screenBaseX;
                                boundsY = screenBaseY;
                                break;
                            }
                            stateBits &= ~0x340;
                            returning = false;
                            break;
                        }
                    default:
                        returning = false;
                        break;
                }
            } else {
                returning = false;
            }
            if (!returning) {
                if (nextState == 1) {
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
                                if (pendingState == 0) {
                                    if (ScoreService.randomInt(10) < 3) {
                                        nextState = 11;
                                    } else {
                                        nextState = 10;
                                    }
                                } else {
                                    nextState = animType;
                                }
                                boolean usesScript = nextState == 2 || nextState == 3 || nextState == 32 || nextState == 90;
                                if (usesScript && hasState()) {
                                    nextState = runScript();
                                }
                                break;
                            }
                        default:
                            if (!hasState()) {
                                nextState = reactToEvents();
                                if (nextState == 1) {
                                    nextState = decideAction();
                                }
                                break;
                            }
                            nextState = runScript();
                            break;
                    }
                } else if (nextState == 90) {
                    if (!hasState()) {
                        nextState = 1;
                    } else {
                        nextState = runScript();
                    }
                }
            } else {
                animType = 11;
                pendingState = 3;
                nextState = 4;
            }
        } else {
            if ((lessonCode & 0x700) == 512) {
                nextState = player.setState(18);
            } else {
                nextState = player.setState(17);
            }
            stateBits &= ~0x400;
        }
        if ((!PawGame.session.isPanelOpen() || nextState == 11) && linkIndex != 103) {
            switch (nextState) {
                case 2:
                case 3:
                case 32:
                    issueCommand(nextState, 1, faceKind);
                    return;
                case 4:
                case 6:
                    pickMove(0);
                    setAnchor(nextState, 1);
                    setVersion(0);
                    return;
                case 8:
                    claimCell(cursorX, cursorY);
                    pickMove(32);
                    lastIdleTime = GameScreen.now();
                    targetHeading = 149;
                    setAnchor(nextState, 8);
                    setVersion(7);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 37:
                case 42:
                    {
                        int next;
                        if (pendingState == 0) {
                            // range is 7 for base 0 and 10 for the others, so only the first rows
                            // of targetSpots are used for base 0. A negative y forces another try,
                            // and so does a spot within 32 of another actor. The loop ends only
                            // when a valid spot comes up.
                            int retry = 1;
                            int range;
                            if (currentRoom == 0) {
                                range = 7;
                            } else {
                                range = 10;
                            }
                            // Pick random spots until one is free and on screen.
                            while (retry != 0) {
                                int spot = ScoreService.randomInt(range);
                                drawX = targetSpots[spot][0];
                                boundsY = targetSpots[spot][1];
                                if (!isWithinRange(drawX, boundsY, 32)) {
                                    retry = 0;
                                }
                                if (boundsY < 0) {
                                    retry = 1;
                                }
                            }
                            next = 3;
                            boundsIndex = currentRoom;
                        } else {
                            // A pendingState is used once as the skill's third-to-last
                            // argument and then cleared.
                            next = pendingState;
                            pendingState = 0;
                        }
                        startSkill(drawX, boundsY, boundsIndex, attackOffset, nextState, next);
                        attackOffset = -1;
                        return;
                    }
                case 16:
                case 17:
                case 18:
                case 19:
                case 38:
                    applyCommand(nextState, 1);
                    return;
                case 20:
                case 24:
                case 34:
                case 36:
                case 39:
                    applyCommand(nextState, 4);
                    return;
                case 21:
                case 22:
                    selectOption(nextState, 4);
                    return;
                case 23:
                    {
                        int node = findIndexOfGroup(34, 3);
                        if (node != -1 && (cellGrid[3][node].flags & 2) != 0) {
                            switch (nextState) {
                                case 23:
                                    pickMove(28);
                                    break;
                                default:
                                    break;
                            }
                            setAnchor(nextState, 4);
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


    public void update() {
        if (cursorX != -1 && (cellGrid[cursorY][cursorX].flags & 0x02) == 0) {
            cursorX = -1;
        }
        if (playedLong == false) {
            playedLong = (Actor.elapsedMillis > 300000);
        }
        if (expireTime <= PawGame.gameTime) {
            expireTime = PawGame.gameTime + 30000;
            // drain each meter by its rate for the ticks elapsed since the last drain
            long time = (PawGame.gameTime - lastDrainTime) / 90;
            if (time > 0) {
                lastDrainTime = PawGame.gameTime;
                hungerMeter -= (hungerRate * time) >> 16;
                thirstMeter -= (thirstRate * time) >> 16;
                energyMeter -= (energyRate * time) >> 16;
                moodMeter -= (moodRate * time) >> 16;
                careMeter -= (careRate * time) >> 16;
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
                                cx = cellGrid[cursorY][cursorX].worldX;
                                cy = cellGrid[cursorY][cursorX].worldZ;
                                setTarget(cx, cy);
                                if (cellGrid[cursorY][cursorX].kind == 55) {
                                    if ((arriving != 0)
                                            && (action == 20)
                                            && (ScoreService.randomInt(10) < 3)) {
                                        pickMove(22);
                                        queuedMove = 20;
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
                                    queuedMove = 20;
                                }
                            }
                            if (isWithinRange(cx, cy, 10)) {
                                goToState(stateAfterMove);
                                break moving;
                            }
                        }
                        if (lastState == 13) {
                            if (cursorX != -1) {
                                short roamX = cellGrid[cursorY][cursorX].useSpotX;
                                short roamY = cellGrid[cursorY][cursorX].useSpotZ;
                                setTarget(roamX, roamY);
                                if (isWithinRange(roamX, roamY, 10)) {
                                    goToState(stateAfterMove);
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
                        goToState(stateAfterMove);
                    }
                }
                break;
            }
            case 2:
                if (updateMovement() == 1) {
                    if (currentRoom != 5) {
                        int bowl = -1;
                        if (lastState == 14) {
                            // bowl stays -1 unless lastState is 14 or 15, and -1 skips
                            // disableSelect.
                            bowl = findIndexOfGroup(27, 0);
                            switch (foodInBowl) {
                                case -15:
                                    attackPhase = 6;
                                    activeDialog.playSound(5, 1);
                                    break;
                                case -16:
                                    fixedCharWidth = 0xc000;
                                    activeDialog.playSound(5, 1);
                                    break;
                                case -17:
                                    fixedCharWidth = 0x14000;
                                    activeDialog.playSound(5, 1);
                                    break;
                                default:
                                    int food = foodInBowl;
                                    // These snapshots are taken before the meters change. Points
                                    // are added only when the deficit 32767 - hungerMeter goes from
                                    // over half of 32767 to under 10813 in this single step. The
                                    // chain id is set on any drop from over 10813 to under it.
                                    boolean wasOverLimit = (32767 - hungerMeter) > 10813;
                                    boolean wasOverHalf = false;
                                    if (wasOverLimit) {
                                        if ((32767 - hungerMeter) > (32767 / 2)) {
                                            wasOverHalf = true;
                                        } else {
                                            wasOverHalf = false;
                                        }
                                    }
                                    hungerMeter += mainEffect(food);
                                    energyMeter += sideEffect(food);
                                    clampMeters();
                                    boolean isUnderLimit = (32767 - hungerMeter) < 10813;
                                    poopDueTime = GameScreen.now() + 30000;
                                    if (wasOverHalf & isUnderLimit) {
                                        addStatBonus();
                                    }
                                    if (wasOverLimit & isUnderLimit) {
                                        setChainId(14);
                                    }
                                    break;
                            }
                        }
                        if (lastState == 15) {
                            bowl = findIndexOfGroup(28, 0);
                            drink(waterInBowl);
                        }
                        if (bowl != -1) {
                            disableSelect(0, bowl);
                        }
                        // fixedX and fixedZ hold pixels in 24.8 fixed point; >> 8 gives whole
                        // pixels. For example, 0x5000 becomes 80.
                        drawX = (fixedX >> 8) + 32;
                        boundsY = fixedZ >> 8;
                        startSkill(drawX, boundsY, currentRoom, -1, 37, 90);
                    } else {
                        // In room 5 the skill starts 32 pixels to the left instead of the right,
                        // and drink gets -1.
                        drawX = (fixedX >> 8) - 32;
                        boundsY = fixedZ >> 8;
                        startSkill(drawX, boundsY, currentRoom, -1, 37, 90);
                        drink(-1);
                    }
                }
                break;
            case 0:
                if (updateMovement() == 1) {
                    goToState(stateAfterMove);
                }
                break;
            case 3:
                // The heading eases toward targetHeading each update, before any state change.
                currentHeading = interpolateAngle(targetHeading, currentHeading);
                if (hasEffect()) {
                    goToState(1);
                } else {
                    int arriving = updateMovement();
                    if (arriving == 1) {
                        goToState(stateAfterMove);
                    } else {
                        if (arriving != 2) {
                            break;
                        }
                        if (hasState()) {
                            break;
                        }
                        int restState = reactToEvents();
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
                                if ((cellGrid[cursorY][cursorX].objectType == 4)
                                        || ((cellGrid[cursorY][cursorX].objectType == 0)
                                        && GameScreen.rewardBasic)) {
                                    activeDialog.playSound(8, 1);
                                }
                            }
                            break;
                        case 24:
                            if (cursorX != -1) {
                                cellGrid[cursorY][cursorX].flags |= 16;
                            }
                            // fall through
                        case 36:
                            currentHeading = interpolateAngle(targetHeading, currentHeading);
                            break;
                        case 34:
                            if (cursorX != -1) {
                                cellGrid[cursorY][cursorX].flags &= ~4;
                                cellGrid[cursorY][cursorX].flags |= 8;
                                cellGrid[cursorY][cursorX].projectedX = (short) PawGame.layoutTable[(frameBase + 3)][13];
                                cellGrid[cursorY][cursorX].projectedY = (short) PawGame.layoutTable[(frameBase + 4)][13];
                                // jitter takes bits 6..9 of totalElapsed, so it runs 0..15 and changes
                                // every 64 ms. This gives the small jitter added to the offsets.
                                int jitter = (int) (PawGame.totalElapsed >> 6) & 0xF;
                                switch (cellGrid[cursorY][cursorX].objectType) {
                                    case 20:
                                        cellGrid[cursorY][cursorX].projectedX += (jitter >> 1);
                                        cellGrid[cursorY][cursorX].projectedY += jitter;
                                        break;
                                    case 22:
                                    case 23:
                                    case 24:
                                        cellGrid[cursorY][cursorX].projectedX = (short) (PawGame.screenWidth >> 1);
                                        cellGrid[cursorY][cursorX].projectedY = (short) (PawGame.screenHeight >> 1);
                                        if ((PawGame.totalElapsed - hideStart) > 500) {
                                            if ((cellGrid[cursorY][cursorX].flags & 32) == 0) {
                                                cellGrid[cursorY][cursorX].flags |= 32;
                                            } else {
                                                cellGrid[cursorY][cursorX].flags &= -33;
                                            }
                                            hideStart = PawGame.totalElapsed;
                                        }
                                        break;
                                    default:
                                        cellGrid[cursorY][cursorX].projectedX += 15 - jitter;
                                        break;
                                }
                            }
                            break;
                        case 40:
                            if (mode == 7) {
                                useItem(cursorX, cursorY);
                            }
                            if (arriving) {
                                goToState(4);
                                adjustEnergy(65, true);
                            }
                            // break states leaves the whole state switch, skipping the hiddenSeconds
                            // handling. The room-item pass and the pose update below still run.
                            break states;
                        case 41:
                            if (arriving) {
                                if (inShownRoom && ((ScoreService.randomInt(8) == 0) || guaranteedReward)) {
                                    boolean itemAdded = true;
                                    char[][] args = new char[2][];
                                    args[0] = PawGame.dogName;
                                    int[] rewards = {2, 1, 54, 58};
                                    int reward = rewards[ScoreService.randomInt(rewards.length)];
                                    switch (reward) {
                                        case 1:
                                            if ((findSlotByValue(2, reward) != -1)
                                                    || (findIndexOfGroup(reward, 2) != -1)) {
                                                itemAdded = false;
                                            } else {
                                                addSlot(2, 515, 7, 1, 20);
                                                args[1] = PawGame.gameText(190);
                                            }
                                            break;
                                        case 2:
                                            if ((findSlotByValue(2, reward) != -1)
                                                    || (findIndexOfGroup(reward, 2) != -1)) {
                                                itemAdded = false;
                                            } else {
                                                addSlot(2, 515, 7, 2, 8);
                                                args[1] = PawGame.gameText(189);
                                            }
                                            break;
                                        case 54:
                                            if ((findSlotByValue(2, reward) != -1)
                                                    || (findIndexOfGroup(reward, 2) != -1)) {
                                                itemAdded = false;
                                            } else {
                                                addSlot(2, 515, 7, 54, 25);
                                                args[1] = PawGame.gameText(183);
                                            }
                                            break;
                                        case 58:
                                            PawGame.bonusMeter += 50;
                                            args[1] = PawGame.gameText(184);
                                            break;
                                    }
                                    if (itemAdded) {
                                        GameScreen
                                                .enqueueMessage(182, args, "/pi.png");
                                        activeDialog.playSound(5, 1);
                                    }
                                }
                                nextRewardTime = PawGame.totalElapsed + 60000;
                                adjustEnergy(65, true);
                                goToState(4);
                            }
                            break states;
                        default:
                            break;
                    }
                    if (!arriving && cursorX != -1) {
                        break;
                    }
                    // seconds since the target cell was last hidden
                    long hiddenSeconds = cursorX == -1 ? 100
                            : (PawGame.totalElapsed - cellGrid[cursorY][cursorX].hideStart) / 1000;
                    switch (lastState) {
                        case 16:
                        case 17:
                        case 18:
                        case 38:
                            // The effect applies only within 20 seconds of the cell being hidden.
                            // A negative hiddenSeconds, meaning hideStart lies in the future, also falls to
                            // the fallback.
                            if ((hiddenSeconds >= 0) && (hiddenSeconds <= 20)) {
                                applyTypeEffect(cursorX, cursorY, currentHeading);
                                pendingState = 16;
                                goToState(12);
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            goToState(2);
                            break states;
                        case 19:
                            if ((hiddenSeconds >= 0) && (hiddenSeconds <= 20)) {
                                applyTypeEffect(cursorX, cursorY, currentHeading);
                                pendingState = 19;
                                goToState(12);
                                break states;
                            }
                            applyTile(cursorX, cursorY);
                            goToState(2);
                            break states;
                        case 20:
                            if ((hiddenSeconds >= 0) && (hiddenSeconds <= 20)) {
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
                                    queuedMove = 31;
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
                            if ((hiddenSeconds >= 0) && (hiddenSeconds <= 20)) {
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
                            // With no target, this breaks out to the goToState(stateAfterMove) after the
                            // switch instead of using the cell.
                            if (((hiddenSeconds >= 0) && (hiddenSeconds <= 20)) || (cursorX == -1)) {
                                if (cursorX != -1) {
                                    pickMove(39);
                                    break states;
                                }
                                break;
                            }
                            byte kind = cellGrid[cursorY][cursorX].kind;
                            adjustCare(kind, false);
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
                            if ((hiddenSeconds >= 0) && (hiddenSeconds <= 20)) {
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
                    goToState(stateAfterMove);
                }
                break;
            case 6:
                if (updateMovement() == 1) {
                    switch (lastState) {
                        case 21:
                            if (needsToPoop) {
                                int dx, dy;
                                needsToPoop = false;
                                poopDueTime = 0;
                                int atSpot = 0;
                                if (dropAtSpot) {
                                    dx = (fixedX >> 8) - 140;
                                    dy = (fixedZ >> 8) - 210;
                                    if ((dx * dx + dy * dy) <= 256) {
                                        atSpot = 1;
                                    }
                                }
                                if (atSpot == 0) {
                                    // sin and cos return 16.16 values, so this places the drop 36
                                    // pixels from the actor, set by currentHeading. The result is
                                    // then clamped to the box x 80..192, y 64..200.
                                    dx = (fixedX >> 8) - ((36 * ScoreService.sin(currentHeading)) >> 16);
                                    dy = (fixedZ >> 8) + ((36 * ScoreService.cos(currentHeading)) >> 16);
                                    dx = ScoreService.clamp(dx, 80, 192);
                                    dy = ScoreService.clamp(dy, 64, 200);
                                    advanceCombo(false);
                                } else {
                                    dx = 140;
                                    dy = 210;
                                    advanceCombo(true);
                                }
                                insertEntry(currentRoom, 49, dx, 0, dy, 7, PawGame.totalElapsed);
                                if ((bonusCount == 1) && (GameScreen.warnedPending == false)) {
                                    GameScreen
                                            .enqueueMessage(129, null, "/pi.png");
                                    GameScreen.warnedPending = true;
                                }
                            }
                            break;
                        case 22:
                            needsToPee = false;
                            peeDueTime = 0;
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
                currentHeading = interpolateAngle(targetHeading, currentHeading);
                switch (action) {
                    case 32:
                    case 33:
                        if (((stateBits & 0x200) != 0) || ((stateBits & 0x400) != 0)) {
                            pendingState = 1;
                            pickMove(baseAction);
                            setTileFlag(5, false);
                            setTileFlag(6, false);
                            break;
                        }
                    default:
                        if (updateMovement() == 1) {
                            switch (action) {
                                case 32:
                                    pickMove(33);
                                    setTileFlag(5, true);
                                    setTileFlag(6, true);
                                    break;
                                case 33:
                                    if (((playedLong == false) && ((GameScreen.now() - lastIdleTime) > 30000))) {
                                        int choice = decideAction();
                                        if ((pendingState != 8) && (choice != 1)) {
                                            pendingState = choice;
                                            pickMove(baseAction);
                                            setTileFlag(5, false);
                                            setTileFlag(6, false);
                                        }
                                    }
                                    break;
                                default:
                                    goToState(pendingState);
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 8:
                if (updateMovement() == 1) {
                    if (action == 28) {
                        adjustCare(66, true);
                        pickMove(29);
                    } else {
                        drawX = screenBaseX;
                        boundsY = screenBaseY;
                        attackOffset = 7;
                        boundsIndex = shownRoom;
                        animType = 11;
                        pendingState = 3;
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
                    // elapsed time taken from totalElapsed in ms. The mask wraps it into 0..255.
                    spinAngle = (int) (spinAngle + 92 * (PawGame.totalElapsed - PawGame.previousGameTime) / 1000);
                    spinAngle &= 255;
                    setTarget(128 + ((40 * ScoreService.sin(spinAngle)) >> 16),
                            128 + ((40 * ScoreService.cos(spinAngle)) >> 16));
                    stepTowardTarget(false);
                    if (updateMovement() == 1) {
                        if ((GameScreen.now() - lastMoveTime) > 20) {
                            adjustEnergy(62, false);
                            goToState(2);
                        }
                    }
                }
                break;
            case 10:
                boolean arrived = false;
                currentRoom = shownRoom;
                anchorPos = currentRoom;
                missionPhase = bonusCount;
                if (updateMovement() == 1) {
                    arrived = true;
                }
                if (arrived) {
                    switch (lastState) {
                        case 25:
                            pickMove(36);
                            lastState = 26;
                            break;
                        case 27:
                            if ((needsToPoop) && (dropAtSpot)) {
                                selectOption(21, 4);
                            } else {
                                issueCommand(2, 1, 17);
                            }
                            break;
                    }
                }
                // ease toward the target, snapping once within 16 pixels
                int dx = screenBaseX;
                int dy = screenBaseY;
                if ((needsToPoop) && (dropAtSpot) && (currentRoom == 0)) {
                    dx = 140;
                    dy = 210;
                }
                int offX = dx - (fixedX >> 8);
                int offY = dy - (fixedZ >> 8);
                if (ScoreService.abs(offX) >= 16) {
                    fixedX += (offX >> 4) << 8;
                } else {
                    fixedX = dx << 8;
                }
                if (ScoreService.abs(offY) >= 16) {
                    fixedZ += (offY >> 4) << 8;
                } else {
                    fixedZ = dy << 8;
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
                currentHeading = interpolateAngle(targetHeading, currentHeading);
                if (updateMovement() == 1) {
                    PawGame.session.endLesson();
                }
                break;
        }
        // react to the items lying in the actor's room
        int meX = fixedX >> 8;
        int meY = fixedZ >> 8;
        int room = this.currentRoom;
        if (room < 7) {
            byte item = headIndex[room];
            if (item != -1) {
                // Items in each room form a linked list: headIndex[room] holds the head and
                // nextIndex[room] the links, with -1 ending the list. Only rooms 0..6 are scanned.
                for (; (item != -1); item = nextIndex[room][item]) {
                    // A positive hitCooldown is a per-item cooldown in updates. After a hit it is set to
                    // 10, so the same item is ignored for the next 10 updates.
                    if (cellGrid[room][item].hitCooldown > 0) {
                        cellGrid[room][item].hitCooldown -= 1;
                    } else {
                        switch (cellGrid[room][item].kind) {
                            case 29:
                            case 31:
                            case 38:
                            case 50:
                            case 55:
                            case 56: {
                                boolean hit = false;
                                if ((cellGrid[room][item].flags & TIMED) == 0) {
                                    int rx = meX - cellGrid[room][item].worldX;
                                    int ry = meY - cellGrid[room][item].worldZ;
                                    int radius = 20;
                                    // radius * radius + 400 is 800, so a hit means the actor is within
                                    // about 28 pixels of the item.
                                    if ((rx * rx + ry * ry) < (radius * radius + 400)) {
                                        hit = true;
                                        switch (cellGrid[room][item].kind) {
                                            case 29:
                                            case 55:
                                            case 56:
                                                applyTypeBonus(item, room, 10, ScoreService.arctan(rx, ry));
                                                break;
                                            case 31:
                                                applyTypeBonus(item, room, 8, ScoreService.arctan(rx, ry));
                                                break;
                                            case 50:
                                                if ((cellGrid[room][item].flags & 128) != 0) {
                                                    cellGrid[room][item].flags &= (~128);
                                                } else {
                                                    cellGrid[room][item].flags |= 128;
                                                }
                                                applyTypeBonus(item, room, 32, 163);
                                                // fall through
                                            case 38:
                                                if ((cellGrid[room][item].flags & 128) != 0) {
                                                    cellGrid[room][item].flags &= (~128);
                                                } else {
                                                    cellGrid[room][item].flags |= 128;
                                                }
                                                break;
                                            default:
                                                if ((cellGrid[room][item].flags & 128) != 0) {
                                                    cellGrid[room][item].flags &= (~128);
                                                } else {
                                                    cellGrid[room][item].flags |= 128;
                                                }
                                                applyTypeBonus(item, room, 1, 163);
                                                break;
                                        }
                                    }
                                }
                                if (hit == true) {
                                    cellGrid[room][item].hitCooldown = 10;
                                }
                                break;
                            }
                            case 41:
                            case 42:
                            case 43:
                            case 44:
                            case 49:
                            case 57: {
                                boolean hit = false;
                                int ox = meX - cellGrid[room][item].worldX;
                                int oy = meY - cellGrid[room][item].worldZ;
                                int radius = 20;
                                if ((ox * ox + oy * oy) < (radius * radius + 400)) {
                                    hit = true;
                                    setScale(item, room, 16, ScoreService.arctan(ox, oy));
                                }
                                if (hit == true) {
                                    cellGrid[room][item].hitCooldown = 10;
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
            this.screenColumn = projectX(this.fixedX >> 8, this.fixedZ >> 8);
            this.screenRow = projectY(this.fixedX >> 8, this.fixedY, this.fixedZ >> 8);
            this.zoom = perspective((int) ((long) this.scale * this.fixedCharWidth >> 16), this.fixedZ >> 8);
            this.zoom = ScoreService.clamp(this.zoom, 20480, 65536);
            this.lastHeading = this.currentHeading;
        } else {
            this.screenColumn = this.fixedX >> 8;
            this.screenRow = this.fixedZ >> 8;
            this.lastHeading = this.currentHeading;
        }

        // inShownRoom is true only while the actor is in the current room. The pose is drawn then,
        // or when visible is set.
        inShownRoom = (this.shownRoom == this.currentRoom) ? true : false;
        updateActors();
        if (this.inShownRoom == true || this.visible) {
            blendPose(this.screenColumn, this.screenRow, this.fixedZ, this.lastHeading, this.angleOffset, this.zoom);
        }
    }


    // Each meter update checks whether the meter crossed below the threshold and fires the follow-up events.
    public void adjustEnergy(int itemKind, boolean flag){
        // Meters count down from 32767, so 32767 - energyMeter is the amount used; wasOverLimit means
        // more than 10813 is used before the change.
        boolean wasOverLimit = 32767 - energyMeter > 10813;
        // wasInBand narrows wasOverLimit to a used amount of 10814 to 16383, so points are added
        // only when the drop starts in that band.
        boolean wasInBand = wasOverLimit & 32767 - energyMeter <= 16383;
        energyMeter += sideEffect(itemKind);
        if(flag)
            careMeter += mainEffect(itemKind);
        else
            hungerMeter += mainEffect(itemKind);
        clampMeters();
        boolean dropped = 32767 - energyMeter < 10813;
        if(wasInBand & dropped)
            addStatBonus();
        if(wasOverLimit & dropped)
            setChainId(17);
    }


    public void adjustCare(int itemKind, boolean flag){
        // Same crossing test as adjustEnergy, applied to careMeter, with chain 23 as the follow-up.
        boolean wasOverLimit = 32767 - careMeter > 10813;
        boolean wasInBand = wasOverLimit & 32767 - careMeter <= 16383;
        careMeter += mainEffect(itemKind);
        if(!flag)
            moodMeter += sideEffect(itemKind);
        else
            energyMeter += sideEffect(itemKind);
        clampMeters();
        boolean dropped = 32767 - careMeter < 10813;
        if(wasInBand & dropped)
            addStatBonus();
        if(wasOverLimit & dropped)
            setChainId(23);
    }


    public void drink(int itemKind){
        boolean wasOverLimit = 32767 - thirstMeter > 10813;
        boolean wasInBand = wasOverLimit & 32767 - thirstMeter <= 16383;
        thirstMeter += mainEffect(itemKind);
        energyMeter += sideEffect(itemKind);
        clampMeters();
        boolean dropped = 32767 - thirstMeter < 10813;
        // The deadline is reset on every drink, even when no crossing happens, to 60000 ms after
        // GameScreen.now().
        peeDueTime = GameScreen.now() + 60000L;
        if(wasInBand & dropped)
            addStatBonus();
        if(wasOverLimit & dropped)
            setChainId(11);
    }

    public void adjustMood(int itemKind){
        boolean wasOverLimit = 32767 - moodMeter > 10813;
        boolean wasInBand = wasOverLimit & 32767 - moodMeter <= 16383;
        moodMeter += sideEffect(itemKind);
        clampMeters();
        boolean dropped = 32767 - moodMeter < 10813;
        if(wasInBand & dropped)
            addStatBonus();
        if(wasOverLimit & dropped)
            setChainId(20);
    }


    public boolean handleKey(int key){
        // Keys are handled only while fixedX, read as 8.8 fixed point, has an integer part of at
        // most 192, and currentRoom equals shownRoom; otherwise false is returned and nothing changes.
        if(fixedX >> 8 <= 192 && currentRoom == shownRoom){
            switch(key){
                case 1:
                    performAction(28);
                    break;
                case 2:
                    performAction(29);
                    return true;
                case 3:
                    performAction(30);
                    return true;
                case 4:
                    if(linkIndex == 10 && lastState != 27){
                        pickMove(37);
                        setAnchor(27, 4);
                        return false;
                    } else {
                        setChainId(-1);
                        setAnchor(25, 26);
                        pickMove(35);
                        setTileFlag(5, false);
                        setTileFlag(6, false);
                        setVersion(10);
                        return true;
                    }
                default:
                    return true;
            }
            return true;
        } else{
            return false;
        }
    }


    public void performAction(int code){
        if(linkIndex == 7){
            setTileFlag(5, false);
            setTileFlag(6, false);
        }
        switch(code){
            case 28:
                pickMove(23);
                break;
            case 29:
                pickMove(23);
                break;
            case 30:
                pickMove(28);
                break;
            default:
                break;
        }
        setAnchor(code, 2);
        setVersion(11);
    }


    public int selectOption(int option, int next){
        useItem(cursorX, cursorY);
        switch(option){
            case 21:
                pickMove(44);
                break;
            case 22:
                pickMove(45);
                break;
            default:
                break;
        }
        setAnchor(option, next);
        setVersion(6);
        return option;
    }
}
