package unnamed;

public class Actor {

   public static final byte[] animationTable = {
      -1, 1, 1, 3, 13,
      4, -1, 5, 6, 4,
      7, 8, -1, 9, 9,
      10, 11, 12, -1, 10,
      14, 1, 1, 3, -1
   };

   /**
    * Walks the linked list of the player's segment, updates every actor by its kind and then
    * advances its animation by the time since it spawned, clamped so a spawn tick in the future
    * counts as 0.
    */
   public static final void updateActors() {
      int avatarSegment = player.lastState2;
      for (byte i = headIndex[avatarSegment]; i != -1; i = nextIndex[avatarSegment][i]) {
         short slot = cellGrid[avatarSegment][i].kind2;
         // A negative value would only come from a spawn tick ahead of pausedTotal, and animate
         // must never see one.
         long elapsed = PawGame.pausedTotal - cellGrid[avatarSegment][i].spawnTick;
         if (elapsed < 0) elapsed = 0;
         switch (slot) {
            case 26:
               if ((cellGrid[avatarSegment][i].flags & 2) == 0) break;
               if (PawGame.pausedTotal - cellGrid[avatarSegment][i].spawnTick > 4000) {
                  disableSelect(avatarSegment, i);
                  int target = findIndexOfGroup(28, 0);
                  if (target != -1) {
                     enableSelect(0, target);
                     player.nextAction = 18;
                  }
               }
               break;
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               if ((cellGrid[avatarSegment][i].flags & 2) == 0) break;
               short x1 = (short)(cellGrid[avatarSegment][i].baseX);
               short y1 = (short)(cellGrid[avatarSegment][i].mapX);
               int dx = cellGrid[avatarSegment][i].advance;
               // Velocities are 16.16 fixed point, so only the integer part moves the position; an
               // advance of 0x30000 moves 3 units.
               short x2 = (short)(x1 + (dx >> 16));
               int dy = cellGrid[avatarSegment][i].heightOffset;
               short y2 = (short)(y1 + (dy >> 16));
               // Leaving the 48 to 192 by 80 to 200 box clamps the position to the edge and
               // reverses that axis.
               if (x2 < 48)  { x2 = 48;  dx = -dx; }
               if (x2 > 192) { dx = -dx; x2 = 192; }
               if (y2 < 80)  { y2 = 80;  dy = -dy; }
               if (y2 > 200) { dy = -dy; y2 = 200; }
               // Friction pulls each velocity toward zero and stops at zero instead of flipping
               // its sign.
               if (dx < 0) { dx += cellGrid[avatarSegment][i].friction2; if (dx > 0) dx = 0; }
               if (dx > 0) { dx -= cellGrid[avatarSegment][i].friction2; if (dx < 0) dx = 0; }
               if (dy < 0) { dy += cellGrid[avatarSegment][i].friction2; if (dy > 0) dy = 0; }
               if (dy > 0) { dy -= cellGrid[avatarSegment][i].friction2; if (dy < 0) dy = 0; }
               cellGrid[avatarSegment][i].baseX       = x2;
               cellGrid[avatarSegment][i].mapX        = y2;
               cellGrid[avatarSegment][i].advance     = dx;
               cellGrid[avatarSegment][i].heightOffset = dy;
               cellGrid[avatarSegment][i].offsetX2    = projectX(x2, y2);
               cellGrid[avatarSegment][i].offsetY     = projectDepth(x2, cellGrid[avatarSegment][i].altitude, y2);
               break;
            case 51:
               long elapsed4 = PawGame.pausedTotal - cellGrid[avatarSegment][i].spawnTick;
               if (elapsed4 <= 4000) {
                  // For the first 4000 ticks the actor toggles visibility every 500 ticks and is
                  // then removed.
                  if ((elapsed4 / 500 & 1) == 0) {
                     enableSelect(avatarSegment, i);
                  } else {
                     disableSelect(avatarSegment, i);
                  }
               } else {
                  removeEntry(i, avatarSegment);
               }
               break;
            case 53:
               String[] clipName = new String[10];
               clipName[0] = "birdflock"; clipName[1] = "leaf";     clipName[2] = "bee";
               clipName[3] = "ducks";     clipName[4] = "butterfly"; clipName[5] = "light";
               clipName[6] = "balloon";   clipName[7] = "fish";      clipName[8] = ""; clipName[9] = "fishbowl";
               // per segment: entry row * 10 is the icon set, the next nine are clip name choices
               int[] cColumns = { 0, 9,9,9,9,9,9,9,9,9, 1, -1,-1,-1,-1,-1,-1,-1,-1,-1, 2, 6,6,0,7,7,0,7,6,7,
                                         3,1,1,1,1,1,1,1,1,1, 4,3,3,3,3,4,4,4,4,4, 5,2,2,2,2,2,2,2,2,2, 6,5,5,5,5,5,5,5,5,5 };
               Actor fish = cellGrid[avatarSegment][i];
               int curRow = avatarSegment;
               if (lastTick != 0L) {
                  // The lastTick timer runs in two phases: it is armed with a random delay of 2000
                  // to 9999 ticks once the actor has no frame, and when it fires a clip is drawn
                  // at random from this segment's nine choices.
                  if (lastTick >= PawGame.pausedTotal) break;
                  lastTick = 0L;
                  int selectRow = cColumns[curRow * 10 + (ScoreService.randomInt(9) + 1)];
                  // A -1 choice means the segment has no clip, so the timer is left cleared and it
                  // rearms later.
                  if (selectRow == -1) break;
                  String name = clipName[selectRow];
                  int file = cColumns[curRow * 10];
                  int seg = iconSets[file].findSegmentByName(name);
                  actorParams[53][12] = (short)(seg);
                  actorParams[53][11] = (short)(file);
                  cellGrid[avatarSegment][i].spawnTick = PawGame.pausedTotal;
               } else {
                  if (fish.bonusCount == -1) lastTick = PawGame.pausedTotal + 2000 + ScoreService.randomInt(8000);
                  break;
               }
               // The clip just chosen restarts from frame 0.
               elapsed = 0L;
               break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 66:
            case 68:
               if ((cellGrid[avatarSegment][i].flags & 2) == 0 || (cellGrid[avatarSegment][i].flags & 64) != 0)
                  break;
               if ((cellGrid[avatarSegment][i].flags & 128) == 0) {
                  if ((cellGrid[avatarSegment][i].flags & 0x400) == 0) {
                     // The movement step is the advance scaled by the fixed-point sin and cos of
                     // the shared angle, shifted right by 16; bit 128 reverses both axes and bit
                     // 0x400 reverses only the map axis.
                     cellGrid[avatarSegment][i].baseX += cellGrid[avatarSegment][i].advance * ScoreService.sin(angle) >> 16;
                     cellGrid[avatarSegment][i].mapX  += cellGrid[avatarSegment][i].advance * ScoreService.cos(angle) >> 16;
                  } else {
                     cellGrid[avatarSegment][i].baseX += cellGrid[avatarSegment][i].advance * ScoreService.sin(angle) >> 16;
                     cellGrid[avatarSegment][i].mapX  -= cellGrid[avatarSegment][i].advance * ScoreService.cos(angle) >> 16;
                  }
               } else {
                  cellGrid[avatarSegment][i].baseX -= cellGrid[avatarSegment][i].advance * ScoreService.sin(angle) >> 16;
                  cellGrid[avatarSegment][i].mapX  -= cellGrid[avatarSegment][i].advance * ScoreService.cos(angle) >> 16;
               }
               boolean bounce = false;
               if (cellGrid[avatarSegment][i].baseX < 48)  { bounce = true; cellGrid[avatarSegment][i].baseX = 48; }
               if (cellGrid[avatarSegment][i].baseX > 192) { bounce = true; cellGrid[avatarSegment][i].baseX = 192; }
               if (cellGrid[avatarSegment][i].mapX < 80)   { cellGrid[avatarSegment][i].mapX = 80; bounce = true; }
               if (cellGrid[avatarSegment][i].mapX > 200)  { cellGrid[avatarSegment][i].mapX = 200; bounce = true; }
               switch (cellGrid[avatarSegment][i].kind) {
                  case 38:
                     if (!bounce) break;
                     // Hitting a wall toggles bit 128, which reverses the direction of travel.
                     if ((cellGrid[avatarSegment][i].flags & 128) == 0) cellGrid[avatarSegment][i].flags |= 128;
                     else cellGrid[avatarSegment][i].flags &= -129;
                     break;
                  case 50:
                     if (bounce) {
                        if ((cellGrid[avatarSegment][i].flags & 128) == 0) cellGrid[avatarSegment][i].flags |= 128;
                        else cellGrid[avatarSegment][i].flags &= -129;
                        applyTypeBonus(i, avatarSegment, 32, 163);
                     }
                     if (cellGrid[avatarSegment][i].advance >= 32) break;
                     // While the advance stays below the threshold it keeps growing: heightOffset
                     // gathers friction2 and its value shifted right by 14 becomes the new
                     // advance.
                     cellGrid[avatarSegment][i].heightOffset += cellGrid[avatarSegment][i].friction2;
                     cellGrid[avatarSegment][i].advance = cellGrid[avatarSegment][i].heightOffset >> 14;
                     break;
                  case 29:
                  case 31:
                  case 55:
                     if (bounce) {
                        // A wall turns the shared heading by 32 of 256 steps, and masking keeps it
                        // inside 0 to 255.
                        angle += 32;
                        angle &= 255;
                     }
                     if (cooldown2 <= 0) {
                        // A random change of -10 to +10 is masked back into 0 to 255.
                        int targetAngle2 = angle + ScoreService.randomInt(21) - 10 & 255;
                        switch (cellGrid[avatarSegment][i].kind) {
                           // No case 56 reaches this inner switch, because the outer case 56 is
                           // handled on its own.
                           case 56:
                           case 55:
                           case 29: applyTypeBonus(i, avatarSegment, 10, targetAngle2); break;
                           default: applyTypeBonus(i, avatarSegment, 8, targetAngle2);
                        }
                     } else cooldown2--;
                     break;
                  case 56:
                     if (bounce) {
                        angle -= 10;
                        angle &= 255;
                     }
                     break;
                  default:
                     if (bounce) {
                        if ((cellGrid[avatarSegment][i].flags & 128) == 0) cellGrid[avatarSegment][i].flags |= 128;
                        else cellGrid[avatarSegment][i].flags &= -129;
                        applyTypeBonus(i, avatarSegment, 1, 163);
                     }
                     if (cellGrid[avatarSegment][i].advance >= 1) break;
                     cellGrid[avatarSegment][i].heightOffset += cellGrid[avatarSegment][i].friction2;
                     cellGrid[avatarSegment][i].advance = cellGrid[avatarSegment][i].heightOffset >> 14;
               }
               cellGrid[avatarSegment][i].offsetX2 = projectX(cellGrid[avatarSegment][i].baseX, cellGrid[avatarSegment][i].mapX);
               cellGrid[avatarSegment][i].offsetY  = projectDepth(cellGrid[avatarSegment][i].baseX, cellGrid[avatarSegment][i].altitude, cellGrid[avatarSegment][i].mapX);
               break;
         }
         cellGrid[avatarSegment][i].animate(elapsed);
      }
   }

   public void pickMove(int targetSeg) {
      int targetIdx = targetSeg << 1;
      this.queuedMove = -1;
      int current = this.action;
      int targetAddr = ((PawGame.blob[targetIdx] & 255) << 8) + (PawGame.blob[targetIdx + 1] & 255);
      int targetHead = PawGame.blob[targetAddr] & 255;
      int column = targetHead != 255 ? (targetHead & 240) >> 4 : 0;
      int currentIdx = current << 1;
      int currentAddr = ((PawGame.blob[currentIdx] & 255) << 8) + (PawGame.blob[currentIdx + 1] & 255);
      int currentHead = PawGame.blob[currentAddr] & 255;
      int row = currentHead != 255 ? currentHead & 15 : 0;
      // a transition move is played first when the table has one for this pair
      byte animRow = animationTable[row * 5 + column];
      if (animRow != -1) {
         this.queuedMove = targetSeg;
         targetSeg = animRow;
      }
      this.animStep = 0;
      this.readSegment(targetSeg);
   }

   public boolean readSegment(int idx) {
      int outcome;
      // Each segment index owns a two-byte big-endian pointer at blob[idx * 2], so index 3 reads
      // blob[6] as the high byte and blob[7] as the low byte; a pointer of 0 means the segment is
      // empty.
      int segBase = PawGame.blob[idx << 1] & 255;
      segBase = segBase << 8 | PawGame.blob[(idx << 1) + 1] & 255;
      if (segBase == 0) {
         this.animStep = 0;
         return true;
      }
      // Steps after the first are six bytes apart and skip the leading byte, while step 0 reads
      // one extra byte as its frame index, so the first record is seven bytes long.
      segBase += this.animStep * 6;
      int nextOff = this.animStep != 0 ? 1 : 0;
      int addr = segBase + nextOff;
      nextOff = PawGame.blob[addr++] & 255;
      // A first byte of 255 ends the segment: the step counter resets and true reports that
      // nothing was loaded.
      if (nextOff == 255) {
         this.animStep = 0;
         return true;
      }
      if (this.animStep == 0) {
         nextOff = PawGame.blob[addr++] & 255;
      }
      int hA = PawGame.blob[addr++] & 255;
      int hB = PawGame.blob[addr++] & 255;
      int flags = PawGame.blob[addr++] & 255;
      // The outcome byte is read signed: a negative value and zero both clear maxOffset to -1, and
      // only a positive value arms maxOffset and the retreat target.
      outcome = PawGame.blob[addr++];
      int energy = PawGame.blob[addr] & 255;
      // Bit 7 of the flags byte picks the direction, bit 6 allows a retreat and the low six bits
      // give the last frame.
      int dir = (flags & 128) == 0 ? 1 : -1;
      boolean canRetreat = (flags & 64) != 0;
      this.frameIndex = nextOff;
      this.lastFrame = flags & 63;
      this.direction2 = dir;
      this.animIndex2 = (energy & 240) << 2;
      this.angleOffset = hA << 16;
      this.endX = hB << 16;
      // Positions are kept in 16.16 fixed point; with hA 10, hB 40 and a reversed direction the
      // range is -30 << 16.
      this.moveRange = (hB - hA) * dir << 16;
      this.canRetreat = canRetreat;
      // Only the low nibble of the energy byte is used from here on, while its high nibble has
      // already been scaled into animIndex2 by a factor of 4, so 0xF0 gives 960.
      energy &= 15;
      if (outcome >= 0) {
         if (outcome == 0) {
            if (this.autoRepeat && PawGame.screenId == 9) {
               this.playSound(energy);
            }
            this.maxOffset = -1;
            this.retreatTarget = 0;
            this.animated = false;
         } else {
            this.maxOffset = outcome << 16;
            this.retreatTarget = energy;
            this.animated = true;
         }
      } else {
         this.maxOffset = -1;
         this.retreatTarget = 0;
      }
      this.action = idx;
      // The step is advanced only after a record has been read, so the next call continues with
      // the following six-byte record.
      ++this.animStep;
      return false;
   }
   public void animate(long elapsed) {
      if (this.kind2 == -1) return;
      // Column 10 of actorParams picks the resource source, column 11 its file, and columns 12 and
      // 13 the sequence used with bit 2 of the flags clear or set.
      short slot = actorParams[this.kind2][10];
      short file = actorParams[this.kind2][11];
      ScoreService seqSet;
      switch (slot) {
         case 0x0100:
            if (file < 0) {
               this.bonusCount = (short)(-1);
               return;
            }
            seqSet = iconSets[file];
            break;
         case 0x0200:
            if (file < 0) {
               this.bonusCount = (short)(-1);
               return;
            }
            seqSet = altImageSets[file];
            break;
         case 0x0300:
            this.bonusCount = (short)(-1);
            if ((this.flags & 2) == 0) return;
            switch (this.kind2) {
               case 49: this.bonusCount = 26; break;
               case 50: this.bonusCount = 27; break;
               case 51: this.bonusCount = (short)(4); break;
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
            this.bonusCount = actorParams[this.kind2][12];
            return;
         }
         this.bonusCount = actorParams[this.kind2][13];
         if (this.kind2 == 30) {
            // Kind 30 cycles through four frames, moving on one frame every 256 ticks.
            this.bonusCount += PawGame.pausedTotal >> 8 & 3;
         }
         return;
      }
      short seqIdx;
      if ((this.flags & 2) == 0) seqIdx = actorParams[this.kind2][12];
      else seqIdx = actorParams[this.kind2][13];
      if (seqIdx < 0) {
         this.bonusCount = (short)(-1);
         return;
      }
      ScoreService seq = seqSet.getChild(seqIdx);
      // Mode 0 plays once and then hides, mode 1 loops, mode 2 holds the last frame, and mode 3
      // picks a frame by heading.
      switch (seq.total) {
         case 0:
            int idx0 = (int)(elapsed / seq.count);
            if (idx0 < seq.frameIndices.length) {
               this.bonusCount = (short) seq.frameIndices[idx0];
               return;
            }
            this.bonusCount = (short)(-1);
            return;
         case 1:
            int idx1 = (int)(elapsed / seq.count) % seq.frameIndices.length;
            if (idx1 < seq.frameIndices.length) {
               this.bonusCount = (short) seq.frameIndices[idx1];
               return;
            }
            this.bonusCount = (short)(-1);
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
            switch (this.kind2) {
               case 7: thresholds = fontWidths;          break;
               case 5: thresholds = fontHeights;         break;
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

   private String label;

   public static Actor[][] cellGrid;
   public static byte[] headIndex;
   public static byte[][] nextIndex;
   public static byte[][] byteTableE;
   public static short[][] actorParams;

   public static final byte[] actionCodes = {
      1, 6, 7, -1, -1, -1, -1, -1, -121, -1, -1, -1, -1, -1, -1, -1
   };

   public static int angle;
   public static int[] colorTable;

   public static int cooldown2;

   public static long lastTick;

   public static Actor player;
   public static int selectedIndex;
   public static ScoreService fallbackFrames;

   public static int actorCount;

   public static ScoreService[] iconSets;
   public static ScoreService[] altImageSets;

   private int[] animOffsets;
   private ScoreService animSet;              // animation resources

   public int moveRange;

   public int lastFrame;

   public int frameIndex;

   public int angleOffset;

   public int endX;

   public boolean animated;

   public int retreatTarget;

   public int direction2;

   public int heightOffset;

   public int queuedMove;
   public int animIndex2;

   public int animStep;

   public int maxOffset;

   public int nextAction;

   public int lastState2;

   public int action;

   public long spawnTick;

   public int counter2;

   public boolean canRetreat;

   public int advance;

   public short offsetX2;

   public short offsetY;

   public short flags;

   public int phase;

   public int bonusCount;

   public byte kind;

   public byte kind2;

   public short baseX;

   public short altitude;

   public short mapX;

   public short friction2;

   public boolean active;

   public boolean autoRepeat;
}
