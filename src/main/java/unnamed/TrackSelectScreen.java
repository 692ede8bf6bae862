/*
 * Runs a track and difficulty chooser as a timed screen. loadStep is called repeatedly to load
 * images and fill a 3×3 grid of cells in stages; after that, onKeyFlagSet and onFrame drive a
 * six-value state machine and drawOverlay paints from the shared positions and progress arrays.
 * Keys only change state, selection and animation targets. onFrame moves each element's progress
 * toward 4096 at its own rate and turns it into a coordinate with the Interpolator easing calls,
 * so drawing never computes motion itself. States 0 to 2 show the column chooser with three fanned
 * cards and a row list, and states 3 to 5 show the details of the chosen cell. The screen ends
 * either by storing the cell as Game.difficulty and switching to screen 2, or by switching to
 * screen 3 on the back path.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TrackSelectScreen extends TimedState {
   /**
    * Set to 200 when the selected row changes and counted down by lastDelta in onFrame; while it
    * is above zero, drawOverlay lights one of the two select icons according to moveDir.
    */
   public short moveTimer;
   /**
    * Set to 200 when a column switch is queued and counted down in onFrame; while positive,
    * drawOverlay lights one of the two terrain icons according to moveDir.
    */
   public short flashTimer;
   /**
    * Current loader stage: starts at 100 and walks down a fixed chain to 0 (see loadStep);
    * onUnload sets it back to 100.
    */
   public int step;
   /**
    * Last navigation direction: 1 toward row 0, 2 toward row 2, 3 next column, 4 previous column.
    * It is only read to decide which icon to light.
    */
   public int moveDir;
   /**
    * Counter for the two looping loader stages, 65 and 28; it is set to 0 before each loop starts.
    */
   private int loadIndex;
   /**
    * Time summed from lastDelta in the animated states. resetProgress zeroes it, and so do the
    * ends of states 2, 3 and 5. Its limits 1700, 500, 1000 and 300 end states 0, 2, 3 and 5.
    */
   private int elapsed;
   // animation progress per element, fixed point where 4096 means finished
   private int[] progress = new int[15];
   /**
    * Coordinate per element: 0 title y, 1 dirt strip y, 2 chooser x, 3 to 5 card x, 6 heading x, 7
    * to 9 row-name x, 10 to 12 detail text x, 13 detail track image x, 14 detail title y. The same
    * indices address progress.
    */
   private int[] positions = new int[15];
   /**
    * True during the second half of a column switch, while the chooser slides back in. The card
    * rotation and the outgoing chooser image both require it to be false.
    */
   private boolean moving;
   /**
    * Queued column switch: 0 to the previous column, 1 to the next, 2 none. Column keys are read
    * only while it is 2, so a switch cannot be queued during another.
    */
   private int pendingMode;
   /**
    * Selected column of cells; Game.difficulty maps to the pair as selCol + selRow * 3 + 1.
    */
   private int selCol;
   /**
    * Selected row, 0 to 2; onFrame lowers it until it lands on an available cell.
    */
   private int selRow;
   /**
    * Screen phase: 0 intro, 1 list input, 2 leaving the list, 3 details sliding in, 4 details
    * idle, 5 details sliding out.
    */
   private int state;
   /**
    * Indexed [column][row]. Cell [c][r] reads its availability and unlock flags for number c + 3r
    * + 1; for example [2][1] uses 6, matching the difficulty formula.
    */
   private Cell[][] cells = new Cell[3][3];
   private Image lockedIcon;
   private Image terrainIcon1;
   private Image terrainIcon1Dim;
   private Image terrainIcon2;
   private Image terrainIcon2Dim;
   private Image selectIcon2;
   private Image selectIcon2Dim;
   private Image selectIcon1;
   private Image selectIcon1Dim;
   /**
    * Indices 0 to 2 are the bright cards and 3 to 5 their dim versions in the same order, so
    * drawCards dims a card by adding 3 to its index.
    */
   private Image[] cardImages = new Image[6];
   /**
    * Two frames per cell, 18 in all; state 3 points the animator at selCol * 6 + selRow * 2, which
    * gives even offsets from 0 to 16.
    */
   private Image[] previewImages = new Image[18];
   /**
    * Built in loader stage 29 over previewImages; it is updated in state 4 and drawn only in state
    * 4.
    */
   private FadeAnimation previewAnimator;
   private Image chinaTrackImage;
   private Image rioTrackImage;
   private Image friscoTrackImage;
   private Image dirtTrackImage;
   private Image crownImage;
   /**
    * One image per cell, indexed selCol * 3 + selRow and drawn in the details view at
    * positions[13].
    */
   private Image[] trackImages = new Image[9];
   /**
    * Picks one of six draw orders in drawCards; the card drawn last overlaps the other two.
    */
   private int cardOrder;
   /**
    * Decides where state 5 leads: true stores the difficulty and starts screen 2, false returns to
    * the intro state 0.
    */
   private boolean confirmSelected;
   /**
    * Set by the back keys in states 0 and 1, and cleared only by loader stage 10. It makes state 2
    * end by switching to screen 3 instead of entering the details.
    */
   private boolean exitRequested;
   /**
    * Ensures the column change is applied once per queued switch, on the first state-1 frame after
    * the key.
    */
   private boolean moveStarted;
   /**
    * Card slot x values, 110, 50 and -10 before scaling for shownX, midX and trailX; hiddenX,
    * startX and slideX are all -110. midX always holds the selected column's card, which drawCards
    * leaves undimmed.
    */
   private int hiddenX;
   private int shownX;
   private int startX;
   private int midX;
   private int slideX;
   private int trailX;

   private static int topMargin() {
      // Screens under 170 pixels tall get a fixed 2-pixel margin instead of the scaled 5.
      return Game.screenHeight < 170?2:ImageScaler.scaledY(5);
   }

   private int dirtTrackY() {
      // Centres the dirt strip vertically on scaled y 110; a 40-pixel strip with 110 unscaled
      // gives 90. The strip must already be loaded (stage 80).
      return ImageScaler.scaledY(110) - (this.dirtTrackImage.getHeight() >> 1);
   }

   private static int centerTextX(String text) {
      // Subtraction binds before the shift, so this is (screenWidth - text width) halved and
      // rounded down. A 176-pixel screen and 60 pixels of text give 58; text wider than the screen
      // gives a negative x.
      return Game.screenWidth - Clock.getTextWidth(text) >> 1;
   }

   private static int centerLabelX(String text) {
      // Same halving as centerTextX; used for the title string 22 in the list view.
      return Game.screenWidth - Clock.getTextWidth(text) >> 1;
   }

   private static int lowerRowY() {
      // Off-screen y, 50 pixels below the bottom edge, where the dirt strip starts and ends.
      return Game.screenHeight + 50;
   }

   private static int upperRowY() {
      // Off-screen x for the chooser image, used as positions[2] before the intro and after
      // leaving the list.
      return -ImageScaler.scaledX(200);
   }

   private static int smallGapX() {
      // Resting x of the detail text lines.
      return ImageScaler.scaledX(10);
   }

   private static int mediumGapX() {
      // Resting x of the detail track image.
      return ImageScaler.scaledX(62);
   }

   private static int leftOutX() {
      // Off-screen x that the cards slide to when leaving the list.
      return -ImageScaler.scaledX(110);
   }

   private static int rightOutX() {
      // Off-screen x, 100 pixels past the right edge, where the detail track image starts and
      // ends.
      return Game.screenWidth + 100;
   }

   private static int footerHeight() {
      // Footer band height: one font line plus 2 pixels.
      return Clock.getFontHeight() + 2;
   }

   private int chooserY() {
      // Subtracts half the average height of the three chooser images from scaled y 110, since sum
      // / 3 / 2 is sum / 6. Heights 60, 66 and 54 give an offset of 30. Stages 85 and 80 must have
      // loaded the images.
      return ImageScaler.scaledY(110) - (this.chinaTrackImage.getHeight() + this.rioTrackImage.getHeight() + this.friscoTrackImage.getHeight()) / 6;
   }

   private static int listTopY() {
      // Y of list row 0; rows 1 and 2 follow at one font height each.
      return Game.screenHeight - 60;
   }

   private int trackNameY() {
      // Heading string 23 sits 17 pixels above the first list row.
      return listTopY() - 17;
   }

   private int terrainIconY() {
      // Centres both terrain icons on scaled y 110, using the dim icon's height for both.
      return ImageScaler.scaledY(110) - (this.terrainIcon1Dim.getHeight() >> 1);
   }

   private static int firstLineY() {
      // Y of the first detail heading (string 41); line1 follows one font height lower.
      return ImageScaler.scaledY(30);
   }

   private static int secondLineY() {
      // Y of the second detail heading (string 40); line2 follows one font height lower.
      return ImageScaler.scaledY(60);
   }

   private static int thirdLineY() {
      // Y of the detail track image, equal to the card y in drawCards.
      return ImageScaler.scaledY(42);
   }

   public TrackSelectScreen() {
      // Step 100 is the first loader stage, so the first loadStep call starts the chain.
      this.step = 100;
   }

   // loads the screen in stages; each call returns the remaining step count, 0 when done
   public final int loadStep() {
      // The stages run in this order: 100, 97, 95, 92, 88, 85, 80, 75, 72, 68, 65 (18 calls), 29,
      // 28 (9 calls), 10, 5, 3, then 0. Every other value, including 0, falls to default and
      // returns step unchanged, so calls after completion do nothing.
      switch(this.step) {
      case 0:
      case 1:
      case 2:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      default:
         return this.step;
      case 3:
         // Final stage: sets sound mode 0 and reports 0.
         Game.sound.setMode(0);
         this.step = 0;
         return 0;
      case 5:
         // Needs the Cell objects made in stage 10. Cell [c][r] reads flags for c + 3r + 1, and
         // screens narrower than 170 swap in alternate name strings for four cells.
         this.cells[0][0].available = Game.isAvailable(1);
         this.cells[0][0].title = Strings.getString(37);
         this.cells[0][0].name = Strings.getString(37);
         this.cells[0][0].line1 = Strings.getString(49);
         this.cells[0][0].line2 = Strings.getString(54);
         this.cells[0][0].unlocked = Game.isUnlocked(1);
         this.cells[0][1].available = Game.isAvailable(4);
         this.cells[0][1].title = Strings.getString(38);
         this.cells[0][1].name = Strings.getString(38);
         this.cells[0][1].line1 = Strings.getString(50);
         this.cells[0][1].line2 = Strings.getString(53);
         this.cells[0][1].unlocked = Game.isUnlocked(4);
         this.cells[0][2].available = Game.isAvailable(7);
         this.cells[0][2].title = Strings.getString(39);
         this.cells[0][2].name = Strings.getString(Game.screenWidth < 170?118:39);
         this.cells[0][2].line1 = Strings.getString(51);
         this.cells[0][2].line2 = Strings.getString(52);
         this.cells[0][2].unlocked = Game.isUnlocked(7);
         this.cells[1][0].available = Game.isAvailable(2);
         this.cells[1][0].title = Strings.getString(31);
         this.cells[1][0].name = Strings.getString(31);
         this.cells[1][0].line1 = Strings.getString(43);
         this.cells[1][0].line2 = Strings.getString(54);
         this.cells[1][0].unlocked = Game.isUnlocked(2);
         this.cells[1][1].available = Game.isAvailable(5);
         this.cells[1][1].title = Strings.getString(32);
         this.cells[1][1].name = Strings.getString(Game.screenWidth < 170?115:32);
         this.cells[1][1].line1 = Strings.getString(44);
         this.cells[1][1].line2 = Strings.getString(53);
         this.cells[1][1].unlocked = Game.isUnlocked(5);
         this.cells[1][2].available = Game.isAvailable(8);
         this.cells[1][2].title = Strings.getString(33);
         this.cells[1][2].name = Strings.getString(33);
         this.cells[1][2].line1 = Strings.getString(45);
         this.cells[1][2].line2 = Strings.getString(52);
         this.cells[1][2].unlocked = Game.isUnlocked(8);
         this.cells[2][0].available = Game.isAvailable(3);
         this.cells[2][0].title = Strings.getString(34);
         this.cells[2][0].name = Strings.getString(Game.screenWidth < 170?116:34);
         this.cells[2][0].line1 = Strings.getString(46);
         this.cells[2][0].line2 = Strings.getString(54);
         this.cells[2][0].unlocked = Game.isUnlocked(3);
         this.cells[2][1].available = Game.isAvailable(6);
         this.cells[2][1].title = Strings.getString(35);
         this.cells[2][1].name = Strings.getString(Game.screenWidth < 170?117:35);
         this.cells[2][1].line1 = Strings.getString(47);
         this.cells[2][1].line2 = Strings.getString(53);
         this.cells[2][1].unlocked = Game.isUnlocked(6);
         this.cells[2][2].available = Game.isAvailable(9);
         this.cells[2][2].title = Strings.getString(36);
         this.cells[2][2].name = Strings.getString(36);
         this.cells[2][2].line1 = Strings.getString(48);
         this.cells[2][2].line2 = Strings.getString(52);
         this.cells[2][2].unlocked = Game.isUnlocked(9);
         // No column switch is queued at start, which enables the column keys in state 1.
         this.pendingMode = 2;
         this.resetProgress();
         this.step = 3;
         return this.step;
      // Runs before stage 5, so the cells exist when their texts are filled; it also resets all
      // selection and transition flags.
      case 10:
         this.moveDir = 0;
         this.state = 0;
         // A difficulty of 0 becomes 1 so that difficulty - 1 is never -1. For example, difficulty
         // 8 gives column 7 % 3 = 1 and row 7 / 3 = 2.
         if(Game.difficulty == 0) {
            Game.difficulty = 1;
         }

         this.selCol = (Game.difficulty - 1) % 3;
         this.selRow = (Game.difficulty - 1) / 3;
         this.moveTimer = 0;
         this.flashTimer = 0;
         this.cardOrder = 1;
         this.confirmSelected = false;
         this.exitRequested = false;
         this.moveStarted = false;

         // Fresh cells on every load, because onUnload clears the grid.
         for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 3; ++col) {
               this.cells[col][row] = new Cell();
            }
         }

         this.step = 5;
         return 5;
      case 28:
         // Loads track image loadIndex; step stays 28 until all nine are done.
         this.trackImages[this.loadIndex] = ImageScaler.loadImage(Game.basePath + "track_select/trk" + this.loadIndex + ".png");
         ++this.loadIndex;
         if(this.loadIndex >= 9) {
            this.step = 10;
            return 10;
         }

         // The value returned falls by 2 per image: 26 after the first, 12 after the eighth, then
         // 10 when stage 10 is next.
         return this.step - this.loadIndex * 2;
      case 29:
         // Must follow stage 65, because the animator takes the array the previews were loaded
         // into.
         this.previewAnimator = new FadeAnimation(2, this.previewImages, ImageScaler.scaledX(9), ImageScaler.scaledY(150));
         this.loadIndex = 0;
         this.step = 28;
         return 28;
      case 65:
         // Loads preview loadIndex per call; the value returned goes 63, 61 and so on down to 31,
         // then 29 once all 18 are in.
         this.previewImages[this.loadIndex] = ImageScaler.loadImage(Game.basePath + "track_select/prv" + this.loadIndex + ".png");
         ++this.loadIndex;
         if(this.loadIndex >= 18) {
            this.step = 29;
            return 29;
         }

         return this.step - this.loadIndex * 2;
      case 68:
         this.cardImages[4] = ImageScaler.loadImage(Game.basePath + "track_select/frdark.png");
         this.cardImages[5] = ImageScaler.loadImage(Game.basePath + "track_select/fsdark.png");
         this.loadIndex = 0;
         this.step = 65;
         return 65;
      case 72:
         this.cardImages[2] = ImageScaler.loadImage(Game.basePath + "track_select/fsfrisco.png");
         this.cardImages[3] = ImageScaler.loadImage(Game.basePath + "track_select/fcdark.png");
         this.step = 68;
         return 68;
      case 75:
         this.cardImages[0] = ImageScaler.loadImage(Game.basePath + "track_select/fchina.png");
         this.cardImages[1] = ImageScaler.loadImage(Game.basePath + "track_select/frio.png");
         this.step = 72;
         return 72;
      case 80:
         this.friscoTrackImage = ImageScaler.loadImage(Game.basePath + "track_select/tfrisco.png");
         // The dirt strip is resized to the full screen width and a scaled height of 45.
         int dirtHeight = ImageScaler.scaledY(45);
         this.dirtTrackImage = ImageScaler.loadResized(Game.basePath + "track_select/dirt.png", Game.screenWidth, dirtHeight);
         this.crownImage = ImageScaler.loadScaled(Game.basePath + "crown.png");
         this.step = 75;
         return 75;
      case 85:
         this.chinaTrackImage = ImageScaler.loadImage(Game.basePath + "track_select/tchina.png");
         this.rioTrackImage = ImageScaler.loadImage(Game.basePath + "track_select/trio.png");
         this.step = 80;
         return 80;
      case 88:
         this.selectIcon1 = ImageScaler.loadImage(Game.basePath + "select1.png");
         this.selectIcon1Dim = ImageScaler.loadImage(Game.basePath + "select1b.png");
         this.step = 85;
         return 85;
      case 92:
         this.selectIcon2 = ImageScaler.loadImage(Game.basePath + "select2.png");
         this.selectIcon2Dim = ImageScaler.loadImage(Game.basePath + "select2b.png");
         this.step = 88;
         return 88;
      case 95:
         this.terrainIcon2 = ImageScaler.loadImage(Game.basePath + "terrai2.png");
         this.terrainIcon2Dim = ImageScaler.loadImage(Game.basePath + "terrai2b.png");
         this.step = 92;
         return 92;
      case 97:
         this.terrainIcon1 = ImageScaler.loadImage(Game.basePath + "terrai1.png");
         this.terrainIcon1Dim = ImageScaler.loadImage(Game.basePath + "terrai1b.png");
         this.step = 95;
         return 95;
      case 100:
         // Slot x values are fixed here, before any image loads, because later stages and key
         // shortcuts read them.
         this.hiddenX = -ImageScaler.scaledX(110);
         this.shownX = ImageScaler.scaledX(110);
         this.startX = this.hiddenX;
         this.midX = ImageScaler.scaledX(50);
         this.slideX = this.hiddenX;
         this.trailX = -ImageScaler.scaledX(10);
         this.lockedIcon = ImageScaler.loadScaled(Game.basePath + "locked.png");
         this.step = 97;
         return 97;
      }
   }

   public final void onUnload() {
      int index;
      // The grid array survives, and only its cells are dropped; stage 10 refills it.
      if(this.cells != null) {
         for(index = 0; index < 3; ++index) {
            for(int col = 0; col < 3; ++col) {
               this.cells[col][index] = null;
            }
         }
      }

      this.lockedIcon = null;
      this.terrainIcon1 = null;
      this.terrainIcon1Dim = null;
      this.terrainIcon2 = null;
      this.terrainIcon2Dim = null;
      this.selectIcon2 = null;
      this.selectIcon2Dim = null;
      this.selectIcon1 = null;
      this.selectIcon1Dim = null;
      this.chinaTrackImage = null;
      this.rioTrackImage = null;
      this.friscoTrackImage = null;
      this.dirtTrackImage = null;
      this.crownImage = null;

      for(index = 0; index < 18; ++index) {
         this.previewImages[index] = null;
      }

      this.previewAnimator = null;

      for(index = 0; index < 6; ++index) {
         this.cardImages[index] = null;
      }

      for(index = 0; index < 9; ++index) {
         this.trackImages[index] = null;
      }

      // Rewinds the loader so the next visit repeats every stage, including the grid and flag
      // resets.
      this.step = 100;
   }

   public final void onKeyFlagSet(int keys) {
      // Row and column keys count only in state 1, and column keys only while no switch is queued.
      if(this.state == 1) {
         if(this.pendingMode == 2) {
            // Queues a switch to the previous column. It sets direction 4, starts the flash,
            // clears progress so the chooser slide begins at 0, and clears moveStarted so onFrame
            // applies the change once.
            if((keys & 16448) != 0) {
               this.moveDir = 4;
               this.pendingMode = 0;
               this.moving = false;
               this.resetProgress();
               this.flashTimer = 200;
               this.moveStarted = false;
            }

            // Queues the next column the same way. If both masks match in one call, this block
            // runs second and pendingMode ends as 1.
            if((keys & 8208) != 0) {
               this.moveDir = 3;
               this.pendingMode = 1;
               this.moving = false;
               this.resetProgress();
               this.flashTimer = 200;
               this.moveStarted = false;
            }
         }

         // Moves one row toward row 2, wrapping from 2 to 0; if the target cell is unavailable the
         // row stays put. The icon timer restarts even when the row did not change.
         if((keys & 65792) != 0) {
            int oldRow = this.selRow;
            this.selRow += this.selRow < 2?1:-2;
            if(!this.cells[this.selCol][this.selRow].available) {
               this.selRow = oldRow;
            }

            this.moveDir = 2;
            this.moveTimer = 200;
         }

         // Moves one row toward row 0: 0 - (-2) wraps to 2, and any other row drops by 1; an
         // unavailable target keeps the old row.
         if((keys & 32772) != 0) {
            int oldRow = this.selRow;
            this.selRow -= this.selRow > 0?1:-2;
            if(!this.cells[this.selCol][this.selRow].available) {
               this.selRow = oldRow;
            }

            this.moveDir = 1;
            this.moveTimer = 200;
         }
      }

      // Confirm keys. From the intro they skip the animation by snapping every list element to its
      // resting place for the current column and entering state 1. Each skip branch returns, so
      // the later blocks do not act on the state just set.
      if((keys & 4096) != 0 || (keys & 131072) != 0) {
         if(this.state == 0) {
            this.state = 1;
            this.positions[0] = topMargin();
            this.positions[1] = this.dirtTrackY();
            this.positions[2] = 0;
            // The same layout the card animations reach for this column: the column's card at
            // midX, and cardOrder drawing it last.
            switch(this.selCol) {
            case 0:
               this.cardOrder = 0;
               this.positions[4] = this.midX;
               this.positions[3] = this.shownX;
               this.positions[5] = this.trailX;
               break;
            case 1:
               this.cardOrder = 2;
               this.positions[4] = this.shownX;
               this.positions[3] = this.trailX;
               this.positions[5] = this.midX;
               break;
            case 2:
               this.cardOrder = 3;
               this.positions[4] = this.trailX;
               this.positions[3] = this.midX;
               this.positions[5] = this.shownX;
            }

            this.positions[6] = centerTextX(Strings.getString(23));
            this.positions[7] = centerTextX(this.cells[this.selCol][0].name);
            this.positions[8] = centerTextX(this.cells[this.selCol][1].name);
            this.positions[9] = centerTextX(this.cells[this.selCol][2].name);
            this.resetProgress();
            return;
         }

         // Skips the leave-list animation: places the list elements off-screen and enters the
         // details slide-in.
         if(this.state == 2) {
            this.state = 3;
            this.positions[0] = -50;
            this.positions[1] = lowerRowY();
            this.positions[2] = upperRowY();
            this.positions[4] = this.startX;
            this.positions[3] = this.hiddenX;
            this.positions[5] = this.slideX;
            this.positions[6] = -100;
            this.positions[7] = -200;
            this.positions[8] = -200;
            this.positions[9] = -200;
            this.resetProgress();
            return;
         }

         // Skips the details slide-in: puts the detail elements at rest so that state 5's
         // slide-out starts from there, and confirms the selection.
         if(this.state == 3) {
            this.state = 5;
            this.confirmSelected = true;
            this.positions[14] = topMargin();
            this.positions[10] = smallGapX();
            this.positions[11] = smallGapX();
            this.positions[12] = smallGapX();
            this.positions[13] = mediumGapX();
            this.resetProgress();
            return;
         }

         // In state 1, confirming starts leaving the list; in state 4 it confirms and slides the
         // details out.
         if(this.state == 1) {
            this.resetProgress();
            this.state = 2;
         } else if(this.state == 4) {
            this.resetProgress();
            this.state = 5;
            this.confirmSelected = true;
         }
      }

      // Back keys are ignored in states 2 and 5, which are already exits. In state 4 they slide
      // the details out without confirming, so state 5 returns to the intro. From states 0 and 1
      // they leave the list toward screen 3. In state 3 only the progress is cleared, which
      // restarts the slide-in.
      if((keys & 262144) != 0 || (keys & 2097152) != 0) {
         if(this.state != 2 && this.state != 5) {
            this.resetProgress();
            if(this.state == 4) {
               this.state = 5;
               this.confirmSelected = false;
               this.pendingMode = 2;
            } else if(this.state == 1 || this.state == 0) {
               this.state = 2;
               this.exitRequested = true;
            }
         }
      }

      if((keys & 131072) != 0) {
         this.resetProgress();
         if(this.state == 1) {
            this.state = 2;
         } else if(this.state == 4) {
            this.state = 5;
            this.confirmSelected = true;
         }
      }

   }

   public final void onFrame() {
      int slideOffset = 0;
      // The clamp acts on the next call: 200 minus a 250 step stores -50 for one frame, then 0.
      this.moveTimer = this.moveTimer <= 0?(short)0:(short)(this.moveTimer - this.lastDelta);
      this.flashTimer = this.flashTimer <= 0?(short)0:(short)(this.flashTimer - this.lastDelta);

      // The loop stops only at an available cell, so row 0 of every column must be available or
      // selRow goes below 0.
      while(!this.cells[this.selCol][this.selRow].available) {
         --this.selRow;
      }

      switch(this.state) {
      // Intro. The title comes in first at 32 per unit of lastDelta (128 units), then the dirt
      // strip and the chooser at 16 each (256 units apiece), then the card fan.
      case 0:
         this.elapsed = (int)((long)this.elapsed + this.lastDelta);
         this.progress[0] = this.progress[0] >= 4096?4096:(int)((long)this.progress[0] + (this.lastDelta << 5));
         if(this.progress[0] >= 4096) {
            this.progress[1] = this.progress[1] >= 4096?4096:(int)((long)this.progress[1] + (this.lastDelta << 4));
         }

         if(this.progress[1] >= 4096) {
            this.progress[2] = this.progress[2] >= 4096?4096:(int)((long)this.progress[2] + (this.lastDelta << 4));
         }

         // The three card steps advance one at a time in a column-specific order; placeSlots turns
         // them into positions.
         if(this.progress[2] >= 4096) {
            this.advanceSlots(this.selCol);
         }

         // progress[5] finishes third for column 0, second for column 1 and first for column 2, so
         // the labels start at a different point of the fan in each column.
         if(this.progress[5] >= 4096) {
            // Staggered rates of 16, 14, 13 and 12 make the heading land first and the last name
            // about 342 units after starting.
            this.progress[6] = this.progress[6] >= 4096?4096:(int)((long)this.progress[6] + this.lastDelta * 16L);
            this.progress[7] = this.progress[7] >= 4096?4096:(int)((long)this.progress[7] + this.lastDelta * 14L);
            this.progress[8] = this.progress[8] >= 4096?4096:(int)((long)this.progress[8] + this.lastDelta * 13L);
            this.progress[9] = this.progress[9] >= 4096?4096:(int)((long)this.progress[9] + this.lastDelta * 12L);
         }

         // Each frame rebuilds the positions from start, end and progress, so a value may run up
         // to one step past 4096 before the next frame clamps it.
         this.positions[0] = Interpolator.lerpEaseIn(-50, topMargin(), this.progress[0]);
         this.positions[1] = Interpolator.lerpEaseIn(lowerRowY(), this.dirtTrackY(), this.progress[1]);
         this.positions[2] = Interpolator.lerpEaseIn(upperRowY(), 0, this.progress[2]);
         this.placeSlots(this.selCol);
         this.positions[6] = Interpolator.lerpEaseIn(-100, centerTextX(Strings.getString(23)), this.progress[6]);
         this.positions[7] = Interpolator.lerpEaseIn(-200, centerTextX(this.cells[this.selCol][0].name), this.progress[7]);
         this.positions[8] = Interpolator.lerpEaseIn(-200, centerTextX(this.cells[this.selCol][1].name), this.progress[8]);
         this.positions[9] = Interpolator.lerpEaseIn(-200, centerTextX(this.cells[this.selCol][2].name), this.progress[9]);
         // The state ends on elapsed alone, after 1700 units, whichever elements are still moving.
         if(this.elapsed > 1700) {
            this.resetProgress();
            this.state = 1;
         }
         return;
      case 1:
         // Sign of the slide: going to the previous column the chooser leaves toward +300 and
         // returns from -300; going to the next column it is the reverse.
         if(this.pendingMode == 0) {
            slideOffset = 300;
         } else if(this.pendingMode == 1) {
            slideOffset = -300;
         }

         if(this.pendingMode != 2) {
            // Applies the column change once, wrapping 0 to 2 and 2 to 0, and snaps the labels to
            // centre on the new column's names without animating them.
            if(!this.moveStarted) {
               if(this.pendingMode == 0) {
                  this.selCol = this.selCol > 0?this.selCol - 1:2;
               } else {
                  this.selCol = this.selCol < 2?this.selCol + 1:0;
               }

               this.positions[6] = centerTextX(Strings.getString(23));
               this.positions[7] = centerTextX(this.cells[this.selCol][0].name);
               this.positions[8] = centerTextX(this.cells[this.selCol][1].name);
               this.positions[9] = centerTextX(this.cells[this.selCol][2].name);
               this.moveStarted = true;
            }

            // slide the chooser out, then back in from the other side
            if(this.progress[2] < 4096 && !this.moving) {
               // At 7 per unit each half of the slide takes about 585 units; an eased exit from 0
               // to slideOffset comes first.
               this.progress[2] = (int)((long)this.progress[2] + this.lastDelta * 7L);
               this.positions[2] = Interpolator.lerpEaseOut(0, slideOffset, this.progress[2]);
            } else if(!this.moving) {
               this.moving = true;
               this.progress[2] = 0;
            }

            // Second half, an eased entry from -slideOffset back to 0. When it ends, pendingMode
            // returns to 2, which re-enables the column keys.
            if(this.moving && this.progress[2] < 4096) {
               this.progress[2] = (int)((long)this.progress[2] + this.lastDelta * 7L);
               this.positions[2] = Interpolator.lerpEaseIn(-slideOffset, 0, this.progress[2]);
            } else if(this.moving) {
               this.pendingMode = 2;
               this.moving = false;
            }
         }

         // The card rotation runs only during the chooser's outgoing half. Each card step takes
         // about 164 units at 25 per unit, so the three steps, about 492 units, fit inside the
         // roughly 585-unit half. Each branch returns early, so only one card moves per frame
         // call.
         if(!this.moving) {
            if(this.pendingMode == 0) {
               switch(this.selCol) {
               // Arriving at column 0 from column 1: [5] leaves midX for trailX, then [4] moves
               // from shownX to midX and is raised on top, then [3] moves from trailX to shownX.
               case 0:
                  if(this.progress[5] < 4096) {
                     this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + this.lastDelta * 25);
                     this.positions[5] = Interpolator.lerpEaseIn(this.midX, this.trailX, this.progress[5]);
                     return;
                  }

                  if(this.progress[4] < 4096) {
                     this.cardOrder = 0;
                     this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + this.lastDelta * 25);
                     this.positions[4] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[4]);
                     return;
                  }

                  if(this.progress[3] < 4096) {
                     this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + this.lastDelta * 25);
                     this.positions[3] = Interpolator.lerpEaseIn(this.trailX, this.shownX, this.progress[3]);
                  }
                  return;
               // Arriving at column 1 from column 2: [3] goes midX to trailX, [5] shownX to midX
               // on top, and [4] trailX to shownX.
               case 1:
                  if(this.progress[3] < 4096) {
                     this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + this.lastDelta * 25);
                     this.positions[3] = Interpolator.lerpEaseIn(this.midX, this.trailX, this.progress[3]);
                     return;
                  }

                  if(this.progress[5] < 4096) {
                     this.cardOrder = 5;
                     this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + this.lastDelta * 25);
                     this.positions[5] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[5]);
                     return;
                  }

                  if(this.progress[4] < 4096) {
                     this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + this.lastDelta * 25);
                     this.positions[4] = Interpolator.lerpEaseIn(this.trailX, this.shownX, this.progress[4]);
                  }
                  return;
               // Arriving at column 2 from column 0: [4] goes midX to trailX, [3] shownX to midX
               // on top, and [5] trailX to shownX.
               case 2:
                  if(this.progress[4] < 4096) {
                     this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + this.lastDelta * 25);
                     this.positions[4] = Interpolator.lerpEaseIn(this.midX, this.trailX, this.progress[4]);
                     return;
                  }

                  if(this.progress[3] < 4096) {
                     this.cardOrder = 3;
                     this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + this.lastDelta * 25);
                     this.positions[3] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[3]);
                     return;
                  }

                  if(this.progress[5] < 4096) {
                     this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + this.lastDelta * 25);
                     this.positions[5] = Interpolator.lerpEaseIn(this.trailX, this.shownX, this.progress[5]);
                  }
                  return;
               default:
                  return;
               }
            }

            // Switching to the next column rotates the other way: cards step midX to shownX,
            // trailX to midX and shownX to trailX.
            if(this.pendingMode == 1) {
               switch(this.selCol) {
               // Arriving at column 0 from column 2: [3] goes midX to shownX, [4] trailX to midX
               // on top, and [5] shownX to trailX.
               case 0:
                  if(this.progress[3] < 4096) {
                     this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + this.lastDelta * 25);
                     this.positions[3] = Interpolator.lerpEaseIn(this.midX, this.shownX, this.progress[3]);
                     return;
                  }

                  if(this.progress[4] < 4096) {
                     this.cardOrder = 1;
                     this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + this.lastDelta * 25);
                     this.positions[4] = Interpolator.lerpEaseIn(this.trailX, this.midX, this.progress[4]);
                     return;
                  }

                  if(this.progress[5] < 4096) {
                     this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + this.lastDelta * 25);
                     this.positions[5] = Interpolator.lerpEaseIn(this.shownX, this.trailX, this.progress[5]);
                  }
                  return;
               case 1:
                  if(this.progress[4] < 4096) {
                     this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + this.lastDelta * 25);
                     this.positions[4] = Interpolator.lerpEaseIn(this.midX, this.shownX, this.progress[4]);
                     return;
                  }

                  if(this.progress[5] < 4096) {
                     this.cardOrder = 2;
                     this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + this.lastDelta * 25);
                     this.positions[5] = Interpolator.lerpEaseIn(this.trailX, this.midX, this.progress[5]);
                     return;
                  }

                  if(this.progress[3] < 4096) {
                     this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + this.lastDelta * 25);
                     this.positions[3] = Interpolator.lerpEaseIn(this.shownX, this.trailX, this.progress[3]);
                  }
                  return;
               case 2:
                  if(this.progress[5] < 4096) {
                     this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + this.lastDelta * 25);
                     this.positions[5] = Interpolator.lerpEaseIn(this.midX, this.shownX, this.progress[5]);
                     return;
                  }

                  if(this.progress[3] < 4096) {
                     this.cardOrder = 4;
                     this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + this.lastDelta * 25);
                     this.positions[3] = Interpolator.lerpEaseIn(this.trailX, this.midX, this.progress[3]);
                     return;
                  }

                  if(this.progress[4] < 4096) {
                     this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + this.lastDelta * 25);
                     this.positions[4] = Interpolator.lerpEaseIn(this.shownX, this.trailX, this.progress[4]);
                  }
                  return;
               default:
                  return;
               }
            }
         }
         return;
      // Leaving the list. The labels slide out at 16 per unit (256 units); then the cards ease to
      // leftOutX. Once all three cards are out, the chooser, the dirt strip and the title follow
      // at 64 per unit, each waiting for the previous one.
      case 2:
         this.elapsed = (int)((long)this.elapsed + this.lastDelta);
         this.progress[6] = this.progress[6] >= 4096?4096:(int)((long)this.progress[6] + (this.lastDelta << 4));
         this.progress[7] = this.progress[7] >= 4096?4096:(int)((long)this.progress[7] + (this.lastDelta << 4));
         this.progress[8] = this.progress[8] >= 4096?4096:(int)((long)this.progress[8] + (this.lastDelta << 4));
         this.progress[9] = this.progress[9] >= 4096?4096:(int)((long)this.progress[9] + (this.lastDelta << 4));
         if(this.progress[6] >= 4096) {
            this.progress[3] = this.progress[3] >= 4096?4096:(int)((long)this.progress[3] + (this.lastDelta << 4));
            this.progress[4] = this.progress[4] >= 4096?4096:(int)((long)this.progress[4] + (this.lastDelta << 4));
            this.progress[5] = this.progress[5] >= 4096?4096:(int)((long)this.progress[5] + (this.lastDelta << 4));
            // Each card eases out from the slot that this column's layout gives it.
            switch(this.selCol) {
            case 0:
               this.positions[3] = Interpolator.lerpEaseOut(this.shownX, leftOutX(), this.progress[3]);
               this.positions[4] = Interpolator.lerpEaseOut(this.midX, leftOutX(), this.progress[4]);
               this.positions[5] = Interpolator.lerpEaseOut(this.trailX, leftOutX(), this.progress[5]);
               break;
            case 1:
               this.positions[3] = Interpolator.lerpEaseOut(this.trailX, leftOutX(), this.progress[3]);
               this.positions[4] = Interpolator.lerpEaseOut(this.shownX, leftOutX(), this.progress[4]);
               this.positions[5] = Interpolator.lerpEaseOut(this.midX, leftOutX(), this.progress[5]);
               break;
            case 2:
               this.positions[3] = Interpolator.lerpEaseOut(this.midX, leftOutX(), this.progress[3]);
               this.positions[4] = Interpolator.lerpEaseOut(this.trailX, leftOutX(), this.progress[4]);
               this.positions[5] = Interpolator.lerpEaseOut(this.shownX, leftOutX(), this.progress[5]);
            }
         }

         if(this.progress[4] >= 4096 && this.progress[3] >= 4096 && this.progress[5] >= 4096) {
            this.progress[2] = this.progress[2] >= 4096?4096:(int)((long)this.progress[2] + (this.lastDelta << 6));
         }

         if(this.progress[2] >= 4096) {
            this.progress[1] = this.progress[1] >= 4096?4096:(int)((long)this.progress[1] + (this.lastDelta << 6));
         }

         if(this.progress[1] >= 4096) {
            this.progress[0] = this.progress[0] >= 4096?4096:(int)((long)this.progress[0] + (this.lastDelta << 6));
         }

         this.positions[6] = Interpolator.lerpEaseOut(centerTextX(Strings.getString(23)), -100, this.progress[6]);
         this.positions[7] = Interpolator.lerpEaseOut(centerTextX(this.cells[this.selCol][0].name), -200, this.progress[7]);
         this.positions[8] = Interpolator.lerpEaseOut(centerTextX(this.cells[this.selCol][1].name), -200, this.progress[8]);
         this.positions[9] = Interpolator.lerpEaseOut(centerTextX(this.cells[this.selCol][2].name), -200, this.progress[9]);
         this.positions[0] = Interpolator.lerpEaseOut(topMargin(), -50, this.progress[0]);
         this.positions[1] = Interpolator.lerpEaseOut(this.dirtTrackY(), lowerRowY(), this.progress[1]);
         this.positions[2] = Interpolator.lerpEaseOut(0, upperRowY(), this.progress[2]);
         // The state ends on elapsed alone, after 500 units. Detail elements get the start values
         // that state 3 animates from, and list elements are parked off-screen.
         if(this.elapsed > 500) {
            this.elapsed = 0;
            this.resetProgress();
            this.positions[14] = -50;
            this.positions[10] = -100;
            this.positions[11] = -100;
            this.positions[12] = -100;
            this.positions[13] = rightOutX();
            this.positions[0] = -50;
            this.positions[1] = lowerRowY();
            this.positions[2] = upperRowY();
            // The back path ends the screen here instead of showing the details.
            if(this.exitRequested) {
               Game.screenManager.setNextScreen(Game.screens[3]);
               return;
            }

            this.state = 3;
         }
         return;
      case 3:
         // The offset is set and the animator reset on every frame, so the preview holds its first
         // frame until state 4 starts calling update. Column 1, row 2 gives 6 + 4 = 10.
         this.previewAnimator.frameOffset = this.selCol * 6 + this.selRow * 2;
         this.previewAnimator.reset();
         this.elapsed = (int)((long)this.elapsed + this.lastDelta);
         // Title first (128 units at 32). Then the three text x values at 32, 16 and 8, finishing
         // after 128, 256 and 512 units. After the slowest, the track image comes in at 32, about
         // 768 units in all, inside the 1000-unit limit.
         this.progress[14] = this.progress[14] >= 4096?4096:(int)((long)this.progress[14] + (this.lastDelta << 5));
         if(this.progress[14] >= 4096) {
            this.progress[10] = this.progress[10] >= 4096?4096:(int)((long)this.progress[10] + (this.lastDelta << 5));
            this.progress[11] = this.progress[11] >= 4096?4096:(int)((long)this.progress[11] + (this.lastDelta << 4));
            this.progress[12] = this.progress[12] >= 4096?4096:(int)((long)this.progress[12] + (this.lastDelta << 3));
         }

         if(this.progress[12] >= 4096) {
            this.progress[13] = this.progress[13] >= 4096?4096:(int)((long)this.progress[13] + (this.lastDelta << 5));
         }

         this.positions[14] = Interpolator.lerpEaseIn(-50, topMargin(), this.progress[14]);
         this.positions[10] = Interpolator.lerpEaseIn(-100, smallGapX(), this.progress[10]);
         this.positions[11] = Interpolator.lerpEaseIn(-100, smallGapX(), this.progress[11]);
         this.positions[12] = Interpolator.lerpEaseIn(-100, smallGapX(), this.progress[12]);
         this.positions[13] = Interpolator.lerpEaseIn(rightOutX(), mediumGapX(), this.progress[13]);
         if(this.elapsed > 1000) {
            this.elapsed = 0;
            this.state = 4;
         }
         return;
      case 4:
         // Details idle: only the preview animates, and the keys decide between states 5 and 0.
         this.previewAnimator.update();
         return;
      case 5:
         this.elapsed = (int)((long)this.elapsed + this.lastDelta);
         // Reverse order at 64 per unit: track image, then the text lines, then the title, each
         // about 64 units, or 192 in all within the 300-unit limit.
         this.progress[13] = this.progress[13] >= 4096?4096:(int)((long)this.progress[13] + (this.lastDelta << 6));
         if(this.progress[13] >= 4096) {
            this.progress[10] = this.progress[10] >= 4096?4096:(int)((long)this.progress[10] + (this.lastDelta << 6));
            this.progress[11] = this.progress[11] >= 4096?4096:(int)((long)this.progress[11] + (this.lastDelta << 6));
            this.progress[12] = this.progress[12] >= 4096?4096:(int)((long)this.progress[12] + (this.lastDelta << 6));
         }

         if(this.progress[10] >= 4096) {
            this.progress[14] = this.progress[14] >= 4096?4096:(int)((long)this.progress[14] + (this.lastDelta << 6));
         }

         this.positions[14] = Interpolator.lerpEaseOut(topMargin(), -50, this.progress[14]);
         this.positions[10] = Interpolator.lerpEaseOut(smallGapX(), -100, this.progress[10]);
         this.positions[11] = Interpolator.lerpEaseOut(smallGapX(), -100, this.progress[11]);
         this.positions[12] = Interpolator.lerpEaseOut(smallGapX(), -100, this.progress[12]);
         this.positions[13] = Interpolator.lerpEaseOut(mediumGapX(), rightOutX(), this.progress[13]);
         if(this.elapsed > 300) {
            this.elapsed = 0;
            if(this.confirmSelected) {
               // Inverse of the mapping in stage 10: column 2, row 1 gives 2 + 3 + 1 = 6, the same
               // number cell [2][1] used for its flags.
               Game.difficulty = this.selCol + this.selRow * 3 + 1;
               Game.screenManager.setNextScreen(Game.screens[2]);
               return;
            }

            // Back to the intro, which replays from zero progress because entering state 5 cleared
            // it.
            this.state = 0;
         }
         return;
      default:
      }
   }

   public final void onStateChanged(long start, long end) {
   }

   public final void onPause() {
   }

   public final void drawBackground() {
      Game.drawBackdrop();
   }

   public final void drawOverlay() {
      // States 3 to 5 draw the details of the selected cell; states 0 to 2 draw the chooser and
      // list.
      if(this.state != 1 && this.state != 0 && this.state != 2) {
         // Anchor 20 is top-left in the MIDP Graphics constants, so positions give the image's
         // top-left corner.
         Game.graphics.drawImage(this.trackImages[this.selCol * 3 + this.selRow], this.positions[13], thirdLineY(), 20);
         // Six copies in font 2, offset by -1 to +2 pixels around the spot, then the text in font
         // 0 exactly on it, so the final copy sits over an offset fringe.
         Clock.setFont(2);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title) + 1, this.positions[14] - 1);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title) - 1, this.positions[14] + 1);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title) - 1, this.positions[14] - 1);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title) + 1, this.positions[14] + 2);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title) + 2, this.positions[14] + 1);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title) + 2, this.positions[14] + 2);
         Clock.setFont(0);
         Clock.drawText(this.cells[this.selCol][this.selRow].title, centerTextX(this.cells[this.selCol][this.selRow].title), this.positions[14]);
         // Each heading string is followed one font height lower by the selected cell's matching
         // line.
         Clock.drawText(Strings.getString(41), this.positions[10], firstLineY());
         Clock.drawText(this.cells[this.selCol][this.selRow].line1, this.positions[10], firstLineY() + Clock.getFontHeight());
         Clock.drawText(Strings.getString(40), this.positions[11], secondLineY());
         Clock.drawText(this.cells[this.selCol][this.selRow].line2, this.positions[11], secondLineY() + Clock.getFontHeight());
         if(this.state == 4) {
            this.previewAnimator.draw();
         }
      } else {
         // Same fringe technique as the details title, for string 22 at the animated title y.
         Clock.setFont(2);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)) + 1, this.positions[0] - 1);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)) - 1, this.positions[0] + 1);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)) - 1, this.positions[0] - 1);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)) + 1, this.positions[0] + 2);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)) + 2, this.positions[0] + 1);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)) + 2, this.positions[0] + 2);
         Clock.setFont(0);
         Clock.drawText(Strings.getString(22), centerLabelX(Strings.getString(22)), this.positions[0]);
         // Drawing order sets overlap: cards first, then the dirt strip over them, then the
         // chooser image over the strip.
         this.drawCards();
         Game.graphics.drawImage(this.dirtTrackImage, 0, this.positions[1], 20);
         // During the outgoing half of a switch, the image of the column being left is shown;
         // otherwise column 0 shows the China image, column 1 Frisco and column 2 Rio. For
         // example, arriving at column 0 by the previous-column key means leaving column 1, so
         // Frisco slides out.
         switch(this.selCol) {
         case 0:
            if(!this.moving && this.pendingMode != 2 && this.state != 2) {
               if(this.pendingMode == 1) {
                  AlignDraw.drawAlignedImage(this.rioTrackImage, this.positions[2], this.chooserY(), 7827456);
               } else {
                  AlignDraw.drawAlignedImage(this.friscoTrackImage, this.positions[2], this.chooserY(), 7827456);
               }
            } else {
               AlignDraw.drawAlignedImage(this.chinaTrackImage, this.positions[2], this.chooserY(), 7827456);
            }
            break;
         case 1:
            if(!this.moving && this.pendingMode != 2 && this.state != 2) {
               if(this.pendingMode == 1) {
                  AlignDraw.drawAlignedImage(this.chinaTrackImage, this.positions[2], this.chooserY(), 7827456);
               } else {
                  AlignDraw.drawAlignedImage(this.rioTrackImage, this.positions[2], this.chooserY(), 7827456);
               }
            } else {
               AlignDraw.drawAlignedImage(this.friscoTrackImage, this.positions[2], this.chooserY(), 7827456);
            }
            break;
         case 2:
            if(!this.moving && this.pendingMode != 2 && this.state != 2) {
               if(this.pendingMode == 1) {
                  AlignDraw.drawAlignedImage(this.friscoTrackImage, this.positions[2], this.chooserY(), 7827456);
               } else {
                  AlignDraw.drawAlignedImage(this.chinaTrackImage, this.positions[2], this.chooserY(), 7827456);
               }
            } else {
               AlignDraw.drawAlignedImage(this.rioTrackImage, this.positions[2], this.chooserY(), 7827456);
            }
         }

         // Marks the selected row: one-pixel lines (a drawRect with height 0) above and below it,
         // and a fill between. With a font height of 12, row 1 and listTopY 160, the lines fall at
         // 172 and 184 and the fill covers 173 to 183.
         if(this.state == 1) {
            Game.graphics.setColor(0);
            Game.graphics.drawRect(0, listTopY() + this.selRow * Clock.getFontHeight(), Game.screenWidth, 0);
            Game.graphics.drawRect(0, listTopY() + (1 + this.selRow) * Clock.getFontHeight(), Game.screenWidth, 0);
            Game.graphics.setColor(10027008);
            Game.graphics.fillRect(0, listTopY() + this.selRow * Clock.getFontHeight() + 1, Game.screenWidth, Clock.getFontHeight() - 1);
         }

         // The heading is drawn only on screens at least 170 pixels tall.
         if(Game.screenHeight >= 170) {
            Clock.setFont(2);
            Clock.drawText(Strings.getString(23), this.positions[6] + 1, this.trackNameY() - 1);
            Clock.drawText(Strings.getString(23), this.positions[6] - 1, this.trackNameY() + 1);
            Clock.drawText(Strings.getString(23), this.positions[6] - 1, this.trackNameY() - 1);
            Clock.drawText(Strings.getString(23), this.positions[6] + 1, this.trackNameY() + 2);
            Clock.drawText(Strings.getString(23), this.positions[6] + 2, this.trackNameY() + 1);
            Clock.drawText(Strings.getString(23), this.positions[6] + 2, this.trackNameY() + 2);
            Clock.setFont(0);
            Clock.drawText(Strings.getString(23), this.positions[6], this.trackNameY());
         }

         int row;
         // The selected row uses font 1; the font goes back to 0 after every row so later text is
         // unaffected.
         for(row = 0; row < 3; ++row) {
            if(row == this.selRow) {
               Clock.setFont(1);
            }

            Clock.drawText(this.cells[this.selCol][row].name, this.positions[7 + row], listTopY() + row * Clock.getFontHeight());
            Clock.setFont(0);
         }

         // In state 1, icons sit 2 pixels left of each name: a crown for available unlocked cells
         // and a lock for unavailable ones.
         if(this.state == 1) {
            for(row = 0; row < 3; ++row) {
               if(this.cells[this.selCol][row].available) {
                  if(this.cells[this.selCol][row].unlocked) {
                     Game.graphics.drawImage(this.crownImage, this.positions[7 + row] - this.crownImage.getWidth() - 2, listTopY() + row * Clock.getFontHeight(), 20);
                  }
               } else {
                  Game.graphics.drawImage(this.lockedIcon, this.positions[7 + row] - this.lockedIcon.getWidth() - 2, listTopY() + row * Clock.getFontHeight(), 20);
               }
            }

            // After a column key, the icon for the chosen direction is lit until flashTimer runs
            // out: direction 3 lights the first icon, any other direction the second.
            if(this.flashTimer > 0) {
               if(this.moveDir == 3) {
                  AlignDraw.drawAlignedImage(this.terrainIcon1, 0, this.terrainIconY(), 5591040);
                  AlignDraw.drawAlignedImage(this.terrainIcon2Dim, 0, this.terrainIconY(), 6709248);
               } else {
                  AlignDraw.drawAlignedImage(this.terrainIcon1Dim, 0, this.terrainIconY(), 5591040);
                  AlignDraw.drawAlignedImage(this.terrainIcon2, 0, this.terrainIconY(), 6709248);
               }
            } else {
               AlignDraw.drawAlignedImage(this.terrainIcon1Dim, 0, this.terrainIconY(), 5591040);
               AlignDraw.drawAlignedImage(this.terrainIcon2Dim, 0, this.terrainIconY(), 6709248);
            }
         }
      }

      // Footer band across the bottom, with a one-pixel line on its top edge.
      Game.graphics.setColor(4802889);
      Game.graphics.fillRect(0, Game.screenHeight - footerHeight(), Game.screenWidth, footerHeight());
      Game.graphics.setColor(2039583);
      Game.graphics.drawRect(0, Game.screenHeight - footerHeight(), Game.screenWidth, 0);
      // Labels keep 2-pixel margins: string 25 is right-aligned, so on a 176-pixel screen with 40
      // pixels of text it starts at 134.
      Clock.drawText(Strings.getString(24), 2, Game.screenHeight - Clock.getFontHeight() - 2);
      Clock.drawText(Strings.getString(25), Game.screenWidth - Clock.getTextWidth(Strings.getString(25)) - 2, Game.screenHeight - Clock.getFontHeight() - 2);
      // After a row key, direction 1 lights selectIcon2 and any other direction selectIcon1 until
      // moveTimer runs out; otherwise both are dim.
      if(this.state == 1) {
         if(this.moveTimer > 0) {
            if(this.moveDir == 1) {
               AlignDraw.drawAlignedImage(this.selectIcon2, 0, 0, 12300288);
               AlignDraw.drawAlignedImage(this.selectIcon1Dim, 0, 0, 12300288);
            } else {
               AlignDraw.drawAlignedImage(this.selectIcon2Dim, 0, 0, 12300288);
               AlignDraw.drawAlignedImage(this.selectIcon1, 0, 0, 12300288);
            }
         } else {
            AlignDraw.drawAlignedImage(this.selectIcon2Dim, 0, 0, 12300288);
            AlignDraw.drawAlignedImage(this.selectIcon1Dim, 0, 0, 12300288);
         }
      }

   }

   /**
    * Advances the intro's three card steps one at a time at 16 per unit, in a column-specific
    * order: column 0 runs [3], [4], [5]; column 1 runs [4], [5], [3]; column 2 runs [5], [3], [4].
    * It also sets a cardOrder that draws the column's card last. Once all three are full, the last
    * branch keeps clamping its value at 4096.
    */
   private void advanceSlots(int column) {
      switch(column) {
      case 0:
         this.cardOrder = 1;
         if(this.progress[3] < 4096) {
            if(this.progress[3] >= 4096) {
               this.progress[3] = 4096;
               return;
            }

            this.progress[3] = (int)((long)this.progress[3] + (this.lastDelta << 4));
            return;
         } else if(this.progress[4] < 4096) {
            if(this.progress[4] >= 4096) {
               this.progress[4] = 4096;
               return;
            }

            this.progress[4] = (int)((long)this.progress[4] + (this.lastDelta << 4));
            return;
         } else {
            if(this.progress[5] >= 4096) {
               this.progress[5] = 4096;
               return;
            }

            this.progress[5] = (int)((long)this.progress[5] + (this.lastDelta << 4));
            return;
         }
      case 1:
         this.cardOrder = 2;
         if(this.progress[4] < 4096) {
            if(this.progress[4] >= 4096) {
               this.progress[4] = 4096;
               return;
            }

            this.progress[4] = (int)((long)this.progress[4] + (this.lastDelta << 4));
            return;
         } else if(this.progress[5] < 4096) {
            if(this.progress[5] >= 4096) {
               this.progress[5] = 4096;
               return;
            }

            this.progress[5] = (int)((long)this.progress[5] + (this.lastDelta << 4));
            return;
         } else {
            if(this.progress[3] >= 4096) {
               this.progress[3] = 4096;
               return;
            }

            this.progress[3] = (int)((long)this.progress[3] + (this.lastDelta << 4));
            return;
         }
      case 2:
         this.cardOrder = 4;
         if(this.progress[5] < 4096) {
            if(this.progress[5] >= 4096) {
               this.progress[5] = 4096;
               return;
            }

            this.progress[5] = (int)((long)this.progress[5] + (this.lastDelta << 4));
            return;
         } else if(this.progress[3] < 4096) {
            if(this.progress[3] >= 4096) {
               this.progress[3] = 4096;
               return;
            }

            this.progress[3] = (int)((long)this.progress[3] + (this.lastDelta << 4));
            return;
         } else {
            if(this.progress[4] >= 4096) {
               this.progress[4] = 4096;
               return;
            }

            this.progress[4] = (int)((long)this.progress[4] + (this.lastDelta << 4));
         }
      }

   }

   /**
    * Turns the intro's card progress into positions in three phases. The first step moves all
    * three cards together from hiddenX to shownX, the second carries two of them on to midX, and
    * the third carries one of those on to trailX. For column 0 this ends with [3] at shownX, [4]
    * at midX and [5] at trailX. Cards not named in a phase keep their previous values.
    */
   private void placeSlots(int column) {
      switch(column) {
      case 0:
         if(this.progress[3] < 4096) {
            this.positions[4] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[3]);
            this.positions[3] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[3]);
            this.positions[5] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[3]);
            return;
         } else if(this.progress[4] < 4096) {
            this.positions[4] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[4]);
            this.positions[5] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[4]);
            return;
         } else {
            this.positions[5] = Interpolator.lerpEaseIn(this.midX, this.trailX, this.progress[5]);
            return;
         }
      case 1:
         if(this.progress[4] < 4096) {
            this.positions[4] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[4]);
            this.positions[3] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[4]);
            this.positions[5] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[4]);
            return;
         } else if(this.progress[5] < 4096) {
            this.positions[5] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[5]);
            this.positions[3] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[5]);
            return;
         } else {
            this.positions[3] = Interpolator.lerpEaseIn(this.midX, this.trailX, this.progress[3]);
            return;
         }
      case 2:
         if(this.progress[5] < 4096) {
            this.positions[4] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[5]);
            this.positions[3] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[5]);
            this.positions[5] = Interpolator.lerpEaseIn(this.hiddenX, this.shownX, this.progress[5]);
         } else if(this.progress[3] < 4096) {
            this.positions[3] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[3]);
            this.positions[4] = Interpolator.lerpEaseIn(this.shownX, this.midX, this.progress[3]);
         } else {
            this.positions[4] = Interpolator.lerpEaseIn(this.midX, this.trailX, this.progress[4]);
         }
      }

   }

   private void resetProgress() {
      // Called at every transition so that each new animation starts from its start value and
      // elapsed counts from 0.
      this.elapsed = 0;

      for(int index = 0; index < 15; ++index) {
         this.progress[index] = 0;
      }

   }

   // draws the three cards in the current stacking order
   private void drawCards() {
      // Column 0 dims the cards at indices 1 and 2, column 1 those at 0 and 1, and column 2 those
      // at 0 and 2. The card left bright is always the one this column places at midX.
      byte firstOffset = 0;
      byte secondOffset = 0;
      byte thirdOffset = 0;
      switch(this.selCol) {
      case 0:
         secondOffset = 3;
         thirdOffset = 3;
         break;
      case 1:
         firstOffset = 3;
         secondOffset = 3;
         break;
      case 2:
         firstOffset = 3;
         thirdOffset = 3;
      }

      // Same scaled y of 42 as the detail track image.
      int cardY = ImageScaler.scaledY(42);
      // Later draws cover earlier ones. Each order draws a different card last, and the values the
      // animations set for a column draw that column's bright card last: 0 or 1 for column 0, 2 or
      // 5 for column 1, 3 or 4 for column 2.
      switch(this.cardOrder) {
      case 0:
         Game.graphics.drawImage(this.cardImages[1 + secondOffset], this.positions[3], cardY, 20);
         Game.graphics.drawImage(this.cardImages[2 + thirdOffset], this.positions[5], cardY, 20);
         Game.graphics.drawImage(this.cardImages[0 + firstOffset], this.positions[4], cardY, 20);
         return;
      case 1:
         Game.graphics.drawImage(this.cardImages[2 + thirdOffset], this.positions[5], cardY, 20);
         Game.graphics.drawImage(this.cardImages[1 + secondOffset], this.positions[3], cardY, 20);
         Game.graphics.drawImage(this.cardImages[0 + firstOffset], this.positions[4], cardY, 20);
         return;
      case 2:
         Game.graphics.drawImage(this.cardImages[1 + secondOffset], this.positions[3], cardY, 20);
         Game.graphics.drawImage(this.cardImages[0 + firstOffset], this.positions[4], cardY, 20);
         Game.graphics.drawImage(this.cardImages[2 + thirdOffset], this.positions[5], cardY, 20);
         return;
      case 3:
         Game.graphics.drawImage(this.cardImages[2 + thirdOffset], this.positions[5], cardY, 20);
         Game.graphics.drawImage(this.cardImages[0 + firstOffset], this.positions[4], cardY, 20);
         Game.graphics.drawImage(this.cardImages[1 + secondOffset], this.positions[3], cardY, 20);
         return;
      case 4:
         Game.graphics.drawImage(this.cardImages[0 + firstOffset], this.positions[4], cardY, 20);
         Game.graphics.drawImage(this.cardImages[2 + thirdOffset], this.positions[5], cardY, 20);
         Game.graphics.drawImage(this.cardImages[1 + secondOffset], this.positions[3], cardY, 20);
         return;
      case 5:
         Game.graphics.drawImage(this.cardImages[0 + firstOffset], this.positions[4], cardY, 20);
         Game.graphics.drawImage(this.cardImages[1 + secondOffset], this.positions[3], cardY, 20);
         Game.graphics.drawImage(this.cardImages[2 + thirdOffset], this.positions[5], cardY, 20);
      }
   }

   /**
    * One grid entry. available gates row selection and shows the lock icon when false, and
    * unlocked shows a crown. name is the list label, title the details header, and line1 and line2
    * the texts under the two detail headings.
    */
   private static final class Cell {
      public boolean available;
      public String title;
      public String name;
      public String line1;
      public String line2;
      public boolean unlocked;
   }
}
