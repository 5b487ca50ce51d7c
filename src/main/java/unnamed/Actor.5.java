package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
  public static final byte[] actionCodes = {1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1};
  public static final byte[] animationTable = {-1, 1, 1, 3, 13, 4, -1, 5, 6, 4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14, 1, 1, 3,
      -1};
  private String name;
  public static int screenMode;
  public static int screenSubMode;
  public static Actor[][] cellGrid;
  public static byte[] flagBytes;
  public static byte[][] byteTable;
  public static short[][] objectTable;
  public static int sceneState;
  public static int sceneFlags;
  public static int sceneCounter;
  public static long sceneTime;
  public static int backgroundX;
  public static int backgroundWidth;
  public static int backgroundHeight;
  public static Actor mainActor;
  public static GameCanvas canvas;
  public static Image wallpaperImage;
  public static ScoreService pcSprite;
  public static ScoreService overlaySprite;
  public static ScoreService gardenSprite;
  public static ScoreService fallbackFrames;
  public static Actor gardenActor;
  public static short[] extraValues;
  public static boolean enabled;
  public static int[] rowCounts;
  public static Actor handActor;
  public static int dayPhase;
  public static ScoreService movingSprite;
  public static ScoreService[] iconSets;
  public static ScoreService[] altImageSets;
  public static String customAnimation;
  public static int flowerType;
  private int[] animOffsets;
  private int[] cacheB;
  private ScoreService animSet;
  private int frameIndex;
  private int[] pathTemplateCopy;
  private int cacheAKeyU;
  private int cacheAKeyV;
  private int cacheBKeyU;
  private int cacheBKeyV;
  public int rectX;
  public int rectY;
  public int rectW;
  public int rectId;
  public int targetIndex;
  public long expiry;
  public long hideStart;
  public boolean active;
  public int scale;
  public int selectedIndex;
  public short hp;
  public int heightFactor;
  public int state;
  public short friction;
  public int pathY;
  public int variant;
  public int targetY;
  public int depth;
  public int pathBase;
  public int fixedAdvance;
  public int pathType;
  public boolean pathOverride;
  public int charSpacing;
  public int auxIndex;
  public int offsetX;
  public int targetX;
  public int hunger;
  public int thirst;
  public int cleanliness;
  public int offsetY;
  public Image roomBackground;
  public int pathX;
  public int spriteState;
  public long timestamp;
  public int energy;
  public int dirtyFlags;
  public int targetObject;
  public int happiness;
  public int pathSlot;

  /** Loads the background and overlay sprites of the given room. */
  public final void loadRoom(int room) {
    // The previous room's resources are released before the new ones load.
    unloadRoom();
    if (room == 0) {
      roomBackground = GameCanvas.loadImage("/kiB.png");
      iconSets[0] = new ScoreService(canvas, false);
      iconSets[0].load("/kiO.ani", "/kiO.png", "/kiO.dat");
      bindAnimations(256, 0);
      loadAltSet(0);
      int fridge = findObject(69, 0);
      if (fridge != -1) {
        // Stock of 5 or more clears the low flag and makes the fridge unselectable. Stock below 5
        // sets the flag and makes it selectable.
        if (mainActor.foodStock >= 5) {
          mainActor.stockLow = false;
          disableSelect(0, fridge);
        } else {
          mainActor.stockLow = true;
          enableSelect(0, fridge);
        }
      }
      startEffect("fridgeClock", 0, 0);
    }
    if (room == 1) {
      roomBackground = GameCanvas.loadImage("/loB.png");
      iconSets[1] = new ScoreService(canvas, false);
      iconSets[1].load("/loO.ani", "/loO.png", "/loO.dat");
      bindAnimations(256, 1);
      if (room == 2) {
        loadAltSet(3);
      } else {
        loadAltSet(1);
      }
      startEffect("lavalamp", 1, 1);
    }
    if (room == 2) {
      if (dayPhase == 1) {
        roomBackground = ScoreService.loadPalettedImage("/stB.png", "/stB_night.pal");
      } else {
        roomBackground = GameCanvas.loadImage("/stB.png");
      }
      iconSets[2] = new ScoreService(canvas, false);
      if (dayPhase == 1) {
        iconSets[2].load("/stO.ani", "/stO.png", "/stO_night.pal", "/stO.dat");
      } else {
        iconSets[2].load("/stO.ani", "/stO.png", "/stO.dat");
      }
      bindAnimations(256, 2);
      if (room == 2) {
        loadAltSet(3);
      }
      // The old reference is dropped before loading, so its image can be reclaimed during the new
      // load.
      pcSprite = null;
      pcSprite = new ScoreService(canvas);
      pcSprite.image = GameCanvas.loadImage("/pc.png");
      pcSprite.loadData("/pc.dat");
      GameCanvas.display.refresh();
      startEffect("screensaver", 2, 2);
    }
    if (room == 3) {
      wallpaperImage = GameCanvas.loadImage("/wP.png");
      if (dayPhase == 1) {
        roomBackground = ScoreService.loadPalettedImage("/grB.png", "/grB_night.pal");
      } else {
        roomBackground = GameCanvas.loadImage("/grB.png");
      }
      iconSets[3] = new ScoreService(canvas, false);
      if (dayPhase == 1) {
        iconSets[3].load("/grO.ani", "/grO.png", "/grO_night.pal", "/grO.dat");
      } else {
        iconSets[3].load("/grO.ani", "/grO.png", "/grO.dat");
      }
      bindAnimations(256, 3);
      overlaySprite = new ScoreService(canvas);
      overlaySprite.image = GameCanvas.loadImage("/tS.png");
      overlaySprite.loadData("/tS.dat");
      // The anchor is put at the sprite's centre.
      overlaySprite.setAnchor(overlaySprite.width / 2, overlaySprite.height / 2);
    }
    if (room == 4) {
      if (dayPhase != 1) {
        roomBackground = GameCanvas.loadImage("/laB.png");
      } else {
        roomBackground = ScoreService.loadPalettedImage("/laB.png", "/laB_night.pal");
      }
      iconSets[4] = new ScoreService(canvas, false);
      if (dayPhase == 1) {
        iconSets[4].load("/laO.ani", "/laO.png", "/laO_night.pal", "/laO.dat");
      } else {
        iconSets[4].load("/laO.ani", "/laO.png", "/laO.dat");
      }
      bindAnimations(256, 4);
      loadAltSet(4);
      startEffect("ripples", 4, 4);
    }
    if (room == 5) {
      if (dayPhase != 1) {
        roomBackground = GameCanvas.loadImage("/plB.png");
      } else {
        roomBackground = ScoreService.loadPalettedImage("/plB.png", "/plB_night.pal");
      }
      iconSets[5] = new ScoreService(canvas, false);
      if (dayPhase == 1) {
        iconSets[5].load("/plO.ani", "/plO.png", "/plO_night.pal", "/plO.dat");
      } else {
        iconSets[5].load("/plO.ani", "/plO.png", "/plO.dat");
      }
      bindAnimations(256, 5);
    }
    if (room == 6) {
      roomBackground = GameCanvas.loadImage("/shB.png");
      iconSets[6] = new ScoreService(canvas, false);
      iconSets[6].load("/shO.ani", "/shO.png", "/shO.dat");
      movingSprite = new ScoreService(canvas);
      movingSprite.image = GameCanvas.loadImage("/sk.png");
      movingSprite.loadData("/sk.dat");
      startEffect("movingthing", 6, 6);
    }
    if (roomBackground != null) {
      backgroundWidth = roomBackground.getWidth();
      backgroundHeight = roomBackground.getHeight();
      // centre the background horizontally on the screen
      backgroundX = (GameCanvas.screenWidth - backgroundWidth) / 2;
    }
    // The scene clock restarts with each room load.
    sceneTime = 0L;
    mainActor.roomIndex = room;
    mainActor.auxIndex = roomVariant(room);
    refreshScene();
    GameState.needsRepaint = true;
  }

  public static void loadAltSet(int set) {
    if (set == 0) {
      altImageSets[0] = new ScoreService(canvas, false);
      altImageSets[0].load("/fO.png", "/fO.dat");
      altImageSets[0].setAnchor(altImageSets[0].width / 2, altImageSets[0].height / 2);
    }
    if (set == 1) {
      altImageSets[1] = new ScoreService(canvas, false);
      altImageSets[1].load("/hO.ani", "/hO.png", "/hO.dat");
      bindAnimations(512, 1);
      altImageSets[1].setAnchor(altImageSets[1].width / 2, altImageSets[1].height / 2);
    }
    if (set == 3) {
      altImageSets[3] = new ScoreService(canvas, false);
      altImageSets[3].load("/iTO.ani", "/iTO.png", "/iTO.dat");
      bindAnimations(512, 3);
      altImageSets[3].setAnchor(altImageSets[3].width / 2, altImageSets[3].height / 2);
    }
    if (set == 4) {
      altImageSets[4] = new ScoreService(canvas, false);
      altImageSets[4].load("/oTO.ani", "/oTO.png", "/oTO.dat");
      bindAnimations(512, 4);
      altImageSets[4].setAnchor(altImageSets[4].width / 2, altImageSets[4].height / 2);
    }
  }

  public static void loadGardenSprites() {
    overlaySprite = null;
    gardenSprite = null;
    fallbackFrames = null;
    gardenActor = null;
    handActor = null;
    // All old garden references are cleared before the collection, so their images can be freed
    // ahead of the new loads.
    System.gc();
    gardenSprite = new ScoreService(canvas);
    gardenSprite.image = GameCanvas.loadImage("/gS.png");
    gardenSprite.loadData("/gS.dat");
    gardenSprite.setAnchor(gardenSprite.width / 2, gardenSprite.height / 2);
    fallbackFrames = new ScoreService(canvas, false);
    fallbackFrames.load("/gA.ani", "/gA.png", "/gA.dat");
    fallbackFrames.setAnchor(fallbackFrames.width / 2, fallbackFrames.height / 2);
    gardenActor = new Actor(fallbackFrames, canvas);
    ScoreService hand = new ScoreService(canvas, false);
    hand.load("/pettingHand.ani", "/pettingHand.png", "/pettingHand.dat");
    hand.setAnchor(hand.width / 2, hand.height / 2);
    handActor = new Actor(hand, canvas);
  }

  /** Draws (or, with a null graphics, measures) a run of characters and returns the end x. */
  public int drawChars(Graphics graphics, char[] chars, int offset, int length, int x, int y, int anchor) {
    if (graphics != null) {
      switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
        case Graphics.HCENTER:
          // A null graphics call measures the run only. It starts at x 0 and returns the width
          // without trailing spacing, so centring subtracts half of that width.
          x -= drawChars(null, chars, offset, length, 0, y, Graphics.LEFT) / 2;
          break;
        case Graphics.RIGHT:
          x -= drawChars(null, chars, offset, length, 0, y, Graphics.LEFT);
          break;
        default:
          break;
      }
    }
    for (int index = offset; index < offset + length; index++) {
      char c = chars[index];
      int advance = drawChar(graphics, c, x, y);
      // A fixedAdvance of -1, set by the constructor, keeps each glyph's own width. A character
      // equal to auxIndex also keeps its own width when a fixed advance is in force.
      if (fixedAdvance > 0 && c != auxIndex) {
        advance = fixedAdvance;
      }
      x += advance;
    }
    // The spacing added after the last character is removed, so the returned x is the true end of
    // the run.
    return x - charSpacing;
  }

  /** Adds 50 bonus points for every stat above 21954. */
  private void addStatBonus() {
    int count = 0;
    if (32767 - happiness < 10813) {
      count++;
    }
    if (32767 - hunger < 10813) {
      count++;
    }
    if (32767 - thirst < 10813) {
      count++;
    }
    if (32767 - cleanliness < 10813) {
      count++;
    }
    if (32767 - energy < 10813) {
      count++;
    }
    // For example, three stats above the limit add 150 points.
    GameCanvas.bonusPoints += 50 * count;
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
    ScoreService sprite;
    // Owner code 256 selects a room icon set, 512 an alternate set and 1024 the fallback frames.
    // Any other code binds nothing.
    if (owner == 256) {
      sprite = iconSets[index];
    } else if (owner == 512) {
      sprite = altImageSets[index];
    } else if (owner == 1024) {
      sprite = fallbackFrames;
    } else {
      return;
    }
    // Only the first 71 rows of objectTable are scanned. Column 10 holds the owner code and column
    // 11 holds the set index.
    for (int obj = 0; obj < 71; obj++) {
      if (objectTable[obj][10] == owner && objectTable[obj][11] == index) {
        int entry = -1;
        // Only the first triple for an object is used.
        for (int i = 0; i < bindings.length; i += 3) {
          if (bindings[i] == obj) {
            entry = i;
            break;
          }
        }
        if (entry != -1) {
          if (bindings[entry + 2] != -1) {
            int anim = sprite.findAnimation(animationNames[bindings[entry + 2]]);
            // Column 12 holds the still-frame animation and column 13 the running animation.
            objectTable[obj][12] = (short) anim;
            ScoreService animation = sprite.getAnimation(anim);
            // Column 2 takes the first frame only while it is still -1, so a value that is already
            // set is never overwritten.
            if (animation != null && objectTable[obj][2] == -1) {
              objectTable[obj][2] = (short) animation.frames[0];
            }
          }
          if (bindings[entry + 1] != -1) {
            int anim;
            // Object 41 uses customAnimation rather than a name from the table.
            if (bindings[entry] != 41) {
              // Object 33 uses a numbered flower animation whenever flowerType is nonzero.
              if (bindings[entry] == 33 && flowerType != 0) {
                anim = sprite.findAnimation(new StringBuffer().append("flower").append(flowerType).toString());
              } else if (bindings[entry] == 9 && GameState.dogAnimated) {
                anim = sprite.findAnimation("doganimation");
              } else if (bindings[entry] == 8 && GameState.robotAnimated) {
                anim = sprite.findAnimation("robotani");
              } else {
                anim = sprite.findAnimation(animationNames[bindings[entry + 1]]);
              }
            } else {
              anim = sprite.findAnimation(customAnimation);
            }
            objectTable[obj][13] = (short) anim;
            ScoreService animation = sprite.getAnimation(anim);
            if (animation != null) {
              if (objectTable[obj][2] == -1) {
                objectTable[obj][2] = (short) animation.frames[0];
              }
              // These objects get fixed size values on their animation after each binding.
              switch (obj) {
                case 5:
                case 7:
                  animation.width = 3;
                  break;
                case 30:
                  animation.height = 250;
                  break;
                case 45:
                  animation.height = 500;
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
    // Values from 6 up are clamped to the last row. A negative pathType would index outside the
    // table.
    if (pathType >= 6) {
      pathType = 5;
    }
    int row = pathType * 4;
    this.pathType = pathType;
    this.pathOverride = pathOverride;
    if (!pathOverride) {
      // Each path group spans ten rows of GameCanvas.pathTable.
      pathBase = table[row + 0] * 10;
      scale = table[row + 1];
    } else {
      // The override ignores the table's group and scale but still takes the slot from it.
      scale = 40960;
      pathBase = 10;
    }
    pathSlot = table[row + 2];
  }

  /** Returns the cached buffer for (u, v), refilling one of the two caches when neither matches. */
  public int[] getCache(int u, int v, int previousV) {
    // Two-slot cache keyed on (u, v). A hit in either slot returns that slot's buffer without
    // refilling it.
    if (cacheAKeyU == u && cacheAKeyV == v) {
      return animOffsets;
    }
    if (cacheBKeyU == u && cacheBKeyV == v) {
      return cacheB;
    }
    // When slot A still holds the previous v for the same u, slot B is refilled instead. This
    // keeps the previous buffer intact alongside the new one, so an old and a new buffer stay
    // available together. Note that fillCache takes v before u.
    if (cacheAKeyU == u && cacheAKeyV == previousV) {
      fillCache(v, u, cacheB);
      cacheBKeyU = u;
      cacheBKeyV = v;
      return cacheB;
    }
    // In every other case slot A is overwritten, and slot B keeps whatever it held before.
    fillCache(v, u, animOffsets);
    cacheAKeyU = u;
    cacheAKeyV = v;
    return animOffsets;
  }

  public static final int perspective(int value, int depth) {
    int divisor = depth + 160;
    // Depths at or below -160 are clamped to a divisor of 1, which avoids a division by zero.
    if (divisor <= 0) {
      divisor = 1;
    }
    // Worked example with value 100 and depth 0: 100 * 180 / 160 = 112, then 112 * 128 / 208 = 68.
    // The intermediate results are truncated.
    return value * 180 / divisor * 128 / 208;
  }

  public static final short projectY(int row, int offset, int depth) {
    // A zero or negative divisor is raised to 1, so depths at or below -128 cannot divide by zero.
    int divisor = depth + 128;
    if (divisor <= 0) {
      divisor = 1;
    }
    // Integer division runs left to right, so the order of the steps changes the result. With
    // depth 0 and offset 0: 8300 / 40 = 207, then 207 * 128 / 208 = 127.
    return (short) (((8300 + 0 * row - ((3400 + 0 * row) * depth >> 8)) / 40 - offset * 180 / divisor) * 128 / 208);
  }

  public static final short projectX(int row, int depth) {
    // Worked example with row 0 and depth 0: -3000 / 40 = -75, then -75 * 128 / 176 = -54, since
    // Java truncates toward zero. The result is then shifted by backgroundX.
    return (short) ((-3000 + 58 * row + ((4000 - 38 * row) * depth >> 8)) / 40 * 128 / 176 + backgroundX);
  }

  public void initCaches() {
    // Three ints per path step in each cache slot.
    animOffsets = new int[GameCanvas.pathLength * 3];
    cacheB = new int[GameCanvas.pathLength * 3];
    pathTemplateCopy = new int[GameCanvas.pathTemplate.length];
    // Each actor gets its own copy, so changes to it do not alter the shared template.
    for (int i = 0; i < GameCanvas.pathTemplate.length; i++) {
      pathTemplateCopy[i] = GameCanvas.pathTemplate[i];
    }
  }

  public static void updateRow(int row) {
    for (int column = 0; column < rowCounts[row]; column++) {
      updateCell(row, column);
    }
  }

  public void setDepth(int depth) {
    this.depth = depth;
    // Bit 0x400 marks the depth as changed.
    dirtyFlags |= 0x400;
  }

  public void updatePathPosition(int step) {
    int x = GameCanvas.pathTable[pathBase + 3][step];
    // heightFactor is in 16.16 fixed point: 65536 lifts the full value of row 7 and 0 lifts
    // nothing.
    int y = GameCanvas.pathTable[pathBase + 4][step] - (GameCanvas.pathTable[pathBase + 7][step] * heightFactor >> 16);
    pathX = x;
    pathY = y;
  }

  public void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public void setTarget(int targetX, int targetY) {
    this.targetX = targetX;
    this.targetY = targetY;
  }

  public void setTargetObject(int targetObject, int ignored, int targetX) {
    this.targetObject = targetObject;
    this.targetX = targetX;
    // The second argument is not used.
    setMode(1);
  }

  public void setRect(int id, int x, int y, int w) {
    rectX = x;
    rectY = y;
    rectW = w;
    rectId = id;
  }

  public Actor(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
      boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
      boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
    auxIndex = -1;
  }

  /**
   * The -1 values mean none, and fixedAdvance -1 disables the fixed advance.
   */
  public Actor(ScoreService animSet, GameContext context) {
    this.animSet = animSet;
    selectedIndex = -1;
    rectId = -1;
    auxIndex = -1;
    variant = -1;
    targetIndex = -1;
    fixedAdvance = -1;
    expiry = -1;
  }

  public Actor(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
      boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
    // The flags are ignored, and the nineteen-flag constructor only sets auxIndex to -1.
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false);
    hideStart = -1;
    rectW = -1;
  }
}
