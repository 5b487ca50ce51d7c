package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
	public static final byte[] actionCodes = { 1, 6, 7, -1, -1, -1, -1, -1,
			-121, -1, -1, -1, -1, -1, -1, -1 };
	public static final byte[] animationTable = { -1, 1, 1, 3, 13, 4, -1, 5, 6,
			4, 7, 8, -1, 9, 9, 10, 11, 12, -1, 10, 14, 1, 1, 3, -1 };
	private String label;
	private ScoreService animSet;
	public static int counter;
	public static short[] sinTable;
	public static short[] cosTable;
	public static Actor[][] cellGrid;
	public static byte[] headIndex;
	public static byte[] sideCount;
	public static byte[][] nextIndex;
	public static byte[][] auxIndex;
	public static int angle;
	public static int tickCount;
	public static long lastTick;
	public static Actor player;
	public static PawGame activeDialog;
	public static ScoreService gardenSprite;
	public static int[] colorTable;
	public static PawGame animator;
	private ScoreService anims;
	private int cacheKeyU;
	private int dirtyFlag;
	private int cacheKeyV;
	private int lastBh;
	public int drawX;
	public int boundsY;
	public int attackOffset;
	public int boundsIndex;
	public long hideStart;
	public long lastMoveTime;
	public long[] lastTimes;
	public byte kind;
	public int cameraAngle;
	public int attackPhase;
	public short offsetX;
	public short attackPower;
	public short hitY;
	public short offsetY;
	public int animFrame;
	public int mapX;
	public short flags;
	public int mapY;
	public int heightScale;
	public int maxHp;
	public int transition;
	public int seqDefIndex;
	public int fixedCharWidth;
	public boolean enabled;
	public boolean autoRepeat;
	public int bonusCount;
	public int lastState;
	public byte[] eventOrder;
	public int[] eventVolumes;
	public int[] eventTimes;
	public int[] eventDurations;
	public int score;
	public int mode;
	public int selectedIndex;
	public int moveMode;
	public int[] valueBuffer;
	public int cursor;
	public long stopTime;
	public int nextState;
	public int mood;
	public int bodyType;
	public int badgeIndex;
	public long nextTime;
	public int layer;

	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
			boolean flag13) {
		// All these constructors chain into each other by argument count, so each one's field
		// setup also runs for every longer overload that chains through it. The boolean values
		// themselves are ignored.
		this(false, false, false, false, false, false, false, false, false);
		this.selectedIndex = -1;
	}

	public Actor(boolean flag1, boolean flag2, boolean flag3) {
		this(false, false, false, false);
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
		// These are six-slot event arrays plus a 200-value buffer, allocated only by the
		// 17-argument constructor and by those that chain through it.
		this.lastTimes = new long[6];
		this.eventOrder = new byte[6];
		this.eventVolumes = new int[6];
		this.eventTimes = new int[6];
		this.eventDurations = new int[6];
		this.valueBuffer = new int[200];
	}

	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7) {
		this(false, false, false, false, false, false);
	}

	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		this(false, false, false, false, false, false, false);
	}

	public int measure(char[] cArr, int i2, int i3) {
		return drawText(null, cArr, i2, i3, 0, 0, 0);
	}

	private int startIdleMove(int i) {
		this.transition = 3;
		this.nextState = 3;
		pickMove(i);
		setVersion(102);
		return 90;
	}

	public int startAttack(int i1) {
		pickMove(20);
		this.lastMoveTime = GameScreen.now();
		this.animFrame = 0;
		startMove(this.mapX, this.mapY, -1, 70 * 256, this.moveMode);
		setAnchor(31, i1);
		setVersion(9);
		return 31;
	}

	public  int startSkill(int i1, int i2, int i3, int i4, int i5, int i6) {
		// Speeds are fixed-point values scaled by 256: 60*256 is 15360. Skill 37 moves with a
		// negated speed. Codes not listed here keep 60*256 and do not pick a move.
		int i7 = 60 * 256;
		switch (i5) {
			case 10:
				pickMove(19);
				break;
			case 37:
				i7 = -(60 * 256);
				pickMove(47);
				break;
			case 42:
				pickMove(131);
				i7 = 50 * 256;
				break;
			case 11:
			case 12:
			case 13:
				i7 = 70 * 256;
				pickMove(20);
				break;
		}
		startMove(i1, i2, i4, i7, i3);
		setAnchor(i5, i6);
		setVersion(1);
		return i5;
	}

	public boolean setTarget(int i1, int i2, int i3, int i4) {
		if (i2 == -1) {
			i2 = firstIndexFor(i1);
		}
		Actor actor = findEntry(i1, i2);
		// Bits 1 and 256 of flags are tested together (258). A missing entry, or one with neither
		// bit set, leaves this actor's target unchanged.
		if (actor == null || (actor.flags & 258) == 0) {
			return false;
		}
		// Passing -1 for either coordinate uses the entry's own attackPower and hitY instead.
		if (i3 != -1) {
			this.drawX = i3;
		} else {
			this.drawX = actor.attackPower;
		}
		if (i4 != -1) {
			this.boundsY = i4;
		} else {
			this.boundsY = actor.hitY;
		}
		this.boundsIndex = i2;
		this.attackOffset = -1;
		return true;
	}

	// Maps an event code to the animation state to switch to; returns -1 for unknown codes
	public int nextAnimState(int i1) {
		switch (i1) {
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
				// and nextState and transition are left as they are.
				if (this.lastState == 20) {
					return 20;
				}
				this.nextState = 20;
				this.transition = 13;
				return 13;

			case 5:
			case 8:
			case 66:
			case 68:
				this.nextState = 38;
				this.transition = 12;
				return 38;

			case 6:
			case 7:
				this.nextState = 19;
				this.transition = 12;
				return 19;

			case 10:
			case 11:
			case 13:
				if (this.lastState == 24) {
					return 24;
				}
				this.nextState = 24;
				this.transition = 13;
				return 13;

			case 12:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				this.nextState = 16;
				this.transition = 12;
				return 12;

			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				// Events 20..24 record the pause-adjusted time before the state check, so
				// hideStart updates even when the state does not change.
				this.hideStart = PawGame.pausedTotal;
				if (this.lastState == 34) {
					return 34;
				}
				this.nextState = 34;
				this.transition = 11;
				return 11;

			case 30:
			case 70:
				if (this.lastState == 36) {
					return 36;
				}
				this.nextState = 36;
				this.transition = 11;
				return 11;

			case 34:
				if (this.lastState == 23) {
					return 23;
				}
				this.nextState = 23;
				this.transition = 11;
				this.attackOffset = 192;
				return 11;

			case 41:
				this.nextState = 39;
				this.transition = 11;
				return 11;

			default:
				return -1;
		}
	}

	public void advanceCombo(boolean flag1) {

		// The combo is capped at five steps. A success advances the chain id from 36 up to 40, and
		// the fifth step queues the message. A failure resets cursor to 0, and once cursor has
		// reached 5 nothing further happens.
		if (this.cursor < 5)

		{
			if (flag1) {
				setChainId(36 + this.cursor);
				((Actor) this).cursor++;
				if (((Actor) this).cursor == 5) {
					GameScreen.enqueueMessage(136, new char[][] { PawGame.rexTag }, "/li.png");
				}
				((GameInput) animator).trigger(5, 1);
			} else {
				this.cursor = 0;
				((GameInput) animator).trigger(4, 1);

			}
		}

	}

	public void playSound(int code) {
		// Only the low four bits of code are used, so any code maps into the 16-entry actionCodes
		// table. Entries of -1 do nothing.
		byte b = actionCodes[code & 15];
		if (b != -1) {
			// A code without the high bit is sent to the dialog as a trigger, and only while that
			// dialog is enabled. A code with the high bit set instead stores its low seven bits in
			// mode; for example, -121 gives mode 7.
			if ((b & 128) == 0) {
				if (((GameInput) activeDialog).enabled) {
					((GameInput) activeDialog).trigger(b, 2);
				}
			} else {
				mode = b & 127;
			}
		}
	}

	/**
	 * Walks the linked list of the given side from headIndex through nextIndex, where -1 ends the
	 * list, and uses the first entry whose kind lies in 27..69 but is neither 59 nor 63. If no
	 * entry matches, nothing happens.
	 */
	public static final void attackFrom(int side) {
		byte b = headIndex[side];
		while (true) {
			if (b == -1) {
				b = -1;
				break;
			}
			byte kind = cellGrid[side][b].kind;
			if (kind >= 27 && kind < 70 && kind != 59 && kind != 63) {
				break;
			}
			b = nextIndex[side][b];
		}
		if (b != -1) {
			useItem(b, side);
		}
	}

	/**
	 * Returns the first entry with flag bit 2 whose kind lies in 27..69 or is 59, 61, 63 or 65. If
	 * there is none, the search falls back to kind 65 without bit 2, and only after
	 * player.stopTime has passed.
	 */
	public static final int findLinkedTarget(int side) {
		byte b = headIndex[side];
		while (true) {
			if (b == -1) {
				if (player.stopTime < PawGame.pausedTotal) {
					// fall back to the first unselected entry of kind 65
					for (b = headIndex[side]; b != -1; b = nextIndex[side][b]) {
						if (cellGrid[side][b].kind == 65 && (cellGrid[side][b].flags & 2) == 0) {
							return b;
						}
					}
					return -1;
				}
				return -1;
			}
			byte kind = cellGrid[side][b].kind;
			if ((kind >= 27 && kind < 70 || kind == 61 || kind == 59 || kind == 63 || kind == 65)
				  && (cellGrid[side][b].flags & 2) != 0) {
				return b;
			}
			b = nextIndex[side][b];
		}
	}

	/**
	 * If the side holds 20 or more entries, i2 is returned unchanged. Otherwise this steps forward
	 * from i2, wrapping from the end back to headIndex, until it reaches an entry with flag bit 1.
	 * The loop never ends if no entry has that bit, so at least one must.
	 */
	public static final int nextLinked(int i1, int i2) {
		if (sideCount[i1] >= 20) {
			return i2;
		}
		while (true) {
			i2 = nextIndex[i1][i2];
			if (i2 == -1) {
				i2 = headIndex[i1];
			}
			if ((cellGrid[i1][i2].flags & 1) != 0) {
				return i2;
			}
		}
	}

	// Negative indices read a fixed table, others read sinTable
	public static int sinValue(int idx) {
		// Index -1 maps to the first fixed entry, -2 to the second, and so on. Indices that fall
		// outside either table return 0.
		if (idx < 0) {
			int[] arr = { 21844, 24575, 27305, 13652, 10922, 19114, 16383, 16383, 8191, 16383, 8191, 13652, 21844,
					16383, 2730, 8191, 2730 };
			int re = -idx - 1;
			if (re < arr.length) {
				return arr[re];
			}
		} else if (idx < sinTable.length) {
			return sinTable[idx];
		}
		return 0;
	}

	// Negative indices read a fixed table, others read cosTable
	public static int cosValue(int idx) {
		if (idx < 0) {
			int[] _arr = { 5461, 8191, 10922, 0, 0, 2730, 2730, 2730, 10922, 16383, 13652, 0, 0, 2730, 5461, 2730,
					2730 };
			short[] arr = new short[17];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = (short) _arr[i];
			}
			int re = -idx - 1;
			if (re < arr.length) {
				return arr[re];
			}
		} else if (idx < cosTable.length) {
			return cosTable[idx];
		}
		return 0;
	}

	public static final void drawOverlay(Graphics g) {
		if (player.nextTime > PawGame.pausedTotal || player.badgeIndex == 26) {
			if (player.autoRepeat) {
				Actor playerActor = player;
				int bonus = playerActor.bonusCount;
				// The frame rows are read at offsets 3, 4 and 7 from seqDefIndex. The height term
				// is scaled by heightScale and shifted right by 16, treating heightScale as 16.16
				// fixed point, so 65536 equals 1.0.
				int frameX = PawGame.frameTable[playerActor.seqDefIndex + 3][2];
				int frameY = PawGame.frameTable[playerActor.seqDefIndex + 4][2]
						- (PawGame.frameTable[playerActor.seqDefIndex + 7][2] * playerActor.heightScale >> 16);
				playerActor.maxHp = frameX;
				playerActor.score = frameY;
				int x1 = player.maxHp - player.mood;
				int y1 = player.score - player.bodyType;
				// The frames are drawn centred by adding half of the sprite's total width and
				// count height.
				int centerX = x1 + (gardenSprite.total >> 1);
				int centerY = y1 + (gardenSprite.count >> 1);
				gardenSprite.drawFrame(g, 10, centerX, centerY, false);

				int shieldAutoID = player.badgeIndex;
				// A negative badgeIndex means no badge is drawn, and only the base frame 10 is
				// shown.
				if (shieldAutoID > -1) {
					gardenSprite.drawFrame(g, shieldAutoID, centerX, centerY, false);
				}
			}
		}
	}

	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
	}

	public Actor(boolean flag1, boolean flag2) {
		this(false, false, false);
	}

	public Actor(boolean flag1) {
		this(false, false);
	}

	public static final void disableSelect(int i1, int i2) {
		final Actor actor = (cellGrid[i1])[i2];
		// Clearing with -3 removes only bit 2, the selectable bit; animate(0) then refreshes the
		// actor's appearance.
		actor.flags &= -3;
		actor.animate(0L);
	}

	public static final void enableSelect(int i1, int i2) {
		final Actor actor = (cellGrid[i1])[i2];
		actor.flags |= 2;
		actor.animate(0L);
	}

	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
		this(false, false, false, false, false, false, false, false, false, false, false);
		this.layer = 2;
		this.cacheKeyU = -1;
		this.cacheKeyV = -1;
		this.dirtyFlag = -1;
		this.lastBh = -1;
	}

	public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
		this(false, false, false, false, false, false, false, false);
		this.attackPhase = -1;
		// 65536 represents 1.0 in 16.16 fixed point.
		this.cameraAngle = 65536;
		this.fixedCharWidth = 65536;
		this.enabled = true;
		animator = (PawGame) AppMidlet.getScreen();
	}
}
