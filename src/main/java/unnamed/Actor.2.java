package unnamed;
import javax.microedition.lcdui.Image;

/**
 * The class declares only fields and no constructor or methods, so every static field starts at
 * Java's default value: zero, false or null. Array fields such as cosTable, actorGrid and services
 * hold no storage until an array is assigned to them.
 */
public class Actor {
    /**
     * Static fields are shared by every Actor instance. Writing one through any instance changes
     * it for all of them.
     */
    public static int actorCount;
    public static int bestX;
    public static int bestY;
    public static int cellGapX;
    /**
     * The two trigonometry tables are short arrays, so each entry must lie in the range -32768 to
     * 32767.
     */
    public static short[] cosTable;
    public static short[] sinTable;
    public static int cellHeight;
    public static boolean hasExtra;
    /**
     * A grid of Actor references starts as null, and after allocation each cell holds null until
     * an actor is stored there.
     */
    public static Actor[][] actorGrid;
    /**
     * These byte index tables can only hold values from -128 to 127. Using an entry as an array
     * index therefore reaches at most position 127 unless it is masked with 0xFF.
     */
    public static byte[] headIndex;
    public static byte[] byteBuffer;
    public static byte[][] nextIndex;
    public static byte[][] byteTable;
    public static short[][] actorParams;
    public static int currentIndex;
    public static int frameCount;
    public static int cellWidth;
    public static int offsetX;
    public static long lastKeyV;
    public static int originX;
    public static int originY;
    public static int lastCost;
    /**
     * The static Actor references start as null and need a null check before they are used.
     */
    public static Actor selectedActor;
    public static Sprite mainSprite;
    public static int mapHeight;
    public static int itemExtra;
    public static boolean isLoaded;
    public static int selectedIndex;
    public static int scrollOffset;
    public static int itemCount;
    public static boolean isAvailable;
    public static long startTime;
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
    public static short[] colorTable;
    public static boolean paused;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int[] frameCounts;
    public static int frameTotal;
    public static int[] frameOffsets;
    public static Actor playerActor;
    public static int playerX;
    public static int playerY;
    public static int playerState;
    public static boolean gameOver;
    public static ScoreService activeService;
    /**
     * The two ScoreService arrays and the four single ScoreService fields are separate fields.
     * Assigning one does not fill any of the others.
     */
    public static ScoreService[] services;
    public static ScoreService[] backupServices;
    public static String petName;
    public static int nameLength;
    public static Sprite overlaySprite;
    private int[] animOffsets;
    private int[] headings;
    private ScoreService animSet;
    private int cacheIndex;
    private int[] cacheBuffer;
    private int cacheKeyV;
    private int fadeLevel;
    private int cacheKeyU;
    private int dirtyFlag;
    private int lastKeyState;
    public int capacity;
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
    public int angle;
    public boolean animating;
    public boolean active;
    public int direction2;
    /**
     * kind, kind2 and subKind are bytes, so their values are limited to -128 to 127.
     */
    public byte kind;
    public int cooldown2;
    public byte kind2;
    public byte subKind;
    public int nextAction;
    public int hitCount;
    /**
     * The short position and angle fields wrap once they pass 32767. Arithmetic on them is done in
     * int and must be cast back when stored.
     */
    public short baseX;
    public short altitude;
    public boolean animated;
    public short mapX;
    public boolean canRetreat;
    public short angle2;
    public short attackPower;
    public short hitY;
    public short spinAngle;
    public int offsetX2;
    public short offsetY;
    public int screenX2;
    public short flags;
    public int screenBaseY;
    public int zoom;
    public int phase;
    public short friction2;
    public int direction;
    public int maxHp;
    public int screenY;
    public int animType;
    public int moveRange;
    public int linkIndex;
    public int action;
    public int cameraAngle;
    public int cursorX;
    public int cursorY;
    public int counter2;
    public int screenColumn;
    public int screenRow;
    public int frameBase;
    public int defaultCapacity;
    public int lastHeading;
    public int angleOffset;
    public boolean enabled;
    public boolean visible;
    public int pendingAction;
    public boolean autoRepeat;
    public int missionPhase;
    public int lastFrame;
    public int advance;
    public int bonusCount;
    public int faceKind;
    public int prevState;
    public byte[] dataBytes;
    /**
     * Instance arrays start as null for each new Actor and need allocating before their first
     * element is accessed.
     */
    public int[] slotValues;
    public int stateBits;
    public int[] scoreHistory;
    public int[] bonusList;
    public int mood;
    public int bonus;
    public int score;
    public int bodyType;
    public int energy;
    public long energyTime;
    public int basePos;
    public int activeCount;
    public int timerStart;
    public int timerEnd;
    public int barCount;
    public int totalScore;
    public int defaultColor;
    public long moveTime;
    public int cellOffset;
    public long layerTime;
    public int layer;
    public int lastState;
    public int[] anchors;
    public int anchorX;
    public long chargeTime;
    public int energyBlue;
    public int energyBlueRate;
    public int anchorY;
    public long attackTime;
    public int attackOffset;
    public boolean hasBonus;
    public boolean retreating;
    public int bonusFlag;
    public boolean selected;
    public int lastId;
    public long lastIdTime;
    public int anchorY2;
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
    public int bonusCount2;
    public long purpleTime;
    public int energyPurple;
    public int meterBlue;
    public int meterPurple;
    public int endX;
    public long endTime;
    public int anchorPos;
    public int targetX;
    public int[] pathX;
    public int alpha;
    public int[] pathY;
    public int retreatTarget;
    public int[] pathFlags;
    public int actionOffset;
    public int radiusArg;
    public int mapY;
    public int friction;
    public int accelX;
    public int accelY;
    public int animLength;
    public int animPhase;
    public int animStep;
    public int screenX;
    public int mode;
    public int stepCount;
}
