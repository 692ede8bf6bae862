/*
 * Runs the character choice screen. loadStep fetches images one batch per call, key flags pick a
 * neighbour, confirm or go back, and onFrame moves four 12-bit slide offsets that drawOverlay
 * passes to lerp for every position. phase sets the order of motion: 0 slides elements in, 1
 * brings in the name, 2 slides portrait and name out, 3 slides them back with the new pick, and 4
 * and 5 slide everything out and then switch screens. Confirming stores selectedIndex plus one in
 * Game.slot, which loadStep reads to set the starting pick.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends TimedState {
    /**
     * One row per character with five stat values, each drawn as that many LEDs; every row sums to
     * 14.
     */
    private static final int[][] characterStats = { { 4, 3, 3, 3, 1 }, { 3, 3, 2, 3, 3 }, { 4, 2, 3, 4, 1 }, { 3, 1, 3, 2, 5 }, { 3, 4, 3, 2, 2 } };
    /**
     * loadStep countdown: 100 at construction and after onUnload, down to 0 once loading is
     * complete.
     */
    private int state;
    private Image arrowLeftLit;
    private Image arrowRightLit;
    private Image arrowLeft;
    private Image arrowRight;
    private boolean movingLeft;
    /**
     * Set to 200 by a left or right press and lowered by lastDelta each frame; a left arrow image
     * is drawn while it stays positive.
     */
    private int scrollTimer;
    private Image[] charIdle;
    private Image[] charSelected;
    private Image[] charPortrait;
    private Image[] charName;
    private Image statBack;
    private Image statLed;
    private int nextIndex;
    private int selectedIndex;
    /**
     * Slide offsets in 12-bit fixed point: 0 puts an element at its on-screen spot, and 4096 or
     * more puts it at its hidden spot.
     */
    private int sideOffset;
    private int labelOffset;
    private int portraitOffset;
    private int statOffset;
    private int phase;
    private String[] statLabels;
    
    public CharacterSelectScreen() {
        this.state = 100;
    }
    
    // loads one batch of resources per call; returns the remaining progress, 0 when done
    public final int loadStep() {
        // Clamped on every call, so the index derived at state 30 is never below 0; the check
        // there is a second guard.
        if (Game.slot < 1) {
            Game.slot = 1;
        }
        // Each branch loads one batch and lowers state, so successive calls return 97, 95, 90 and
        // so on down to 10 and then 0.
        if (this.state == 100) {
            this.statLabels = new String[5];
            this.scrollTimer = 0;
            this.charIdle = new Image[5];
            this.charSelected = new Image[5];
            this.charPortrait = new Image[5];
            this.charName = new Image[5];
            this.statBack = ImageScaler.loadScaled(Game.basePath + "character select/statback.png");
            this.state = 97;
        }
        else if (this.state == 97) {
            this.statLed = ImageScaler.loadScaled(Game.basePath + "character select/statled.png");
            this.state = 95;
        }
        else if (this.state == 95) {
            this.charIdle[0] = ImageScaler.loadScaled(Game.basePath + "character select/itonys.png");
            this.charSelected[0] = ImageScaler.loadScaled(Game.basePath + "character select/itonyb.png");
            this.state = 90;
        }
        else if (this.state == 90) {
            this.charIdle[1] = ImageScaler.loadScaled(Game.basePath + "character select/imackens.png");
            this.charSelected[1] = ImageScaler.loadScaled(Game.basePath + "character select/imackenb.png");
            this.state = 83;
        }
        else if (this.state == 83) {
            this.charIdle[2] = ImageScaler.loadScaled(Game.basePath + "character select/iammons.png");
            this.charSelected[2] = ImageScaler.loadScaled(Game.basePath + "character select/iammonb.png");
            this.state = 75;
        }
        else if (this.state == 75) {
            this.charIdle[3] = ImageScaler.loadScaled(Game.basePath + "character select/igunnars.png");
            this.charSelected[3] = ImageScaler.loadScaled(Game.basePath + "character select/igunnarb.png");
            this.state = 67;
        }
        else if (this.state == 67) {
            this.charIdle[4] = ImageScaler.loadScaled(Game.basePath + "character select/ikylas.png");
            this.charSelected[4] = ImageScaler.loadScaled(Game.basePath + "character select/ikylab.png");
            this.state = 60;
        }
        else if (this.state == 60) {
            this.charPortrait[0] = ImageScaler.loadScaled(Game.basePath + "character select/tony.png");
            this.charPortrait[1] = ImageScaler.loadScaled(Game.basePath + "character select/mackenzi.png");
            this.state = 55;
        }
        else if (this.state == 55) {
            this.charPortrait[2] = ImageScaler.loadScaled(Game.basePath + "character select/ammon.png");
            this.charPortrait[3] = ImageScaler.loadScaled(Game.basePath + "character select/gunnar.png");
            this.state = 50;
        }
        else if (this.state == 50) {
            this.charPortrait[4] = ImageScaler.loadScaled(Game.basePath + "character select/kyla.png");
            this.charName[0] = ImageScaler.loadScaled(Game.basePath + "character select/ttony.png");
            this.state = 45;
        }
        else if (this.state == 45) {
            this.charName[1] = ImageScaler.loadScaled(Game.basePath + "character select/tmackenz.png");
            this.charName[2] = ImageScaler.loadScaled(Game.basePath + "character select/tammon.png");
            this.state = 40;
        }
        else if (this.state == 40) {
            this.charName[3] = ImageScaler.loadScaled(Game.basePath + "character select/tgunnar.png");
            this.charName[4] = ImageScaler.loadScaled(Game.basePath + "character select/tkyla.png");
            this.state = 35;
        }
        else if (this.state == 35) {
            this.arrowLeftLit = ImageScaler.loadImage(Game.basePath + "select2.png");
            this.arrowRightLit = ImageScaler.loadImage(Game.basePath + "select2b.png");
            this.arrowLeft = ImageScaler.loadImage(Game.basePath + "select1.png");
            this.arrowRight = ImageScaler.loadImage(Game.basePath + "select1b.png");
            this.state = 30;
        }
        else if (this.state == 30) {
            // Game.slot is one-based, so slot 1 selects the first character.
            this.selectedIndex = Game.slot - 1;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.phase = 0;
            // Every offset starts at 4096, so each element begins hidden and phase 0 slides it in.
            this.portraitOffset = 4096;
            this.statOffset = 4096;
            this.sideOffset = 4096;
            this.labelOffset = 4096;
            this.statLabels[0] = Strings.getString(26);
            this.statLabels[1] = Strings.getString(27);
            this.statLabels[2] = Strings.getString(28);
            this.statLabels[3] = Strings.getString(29);
            this.statLabels[4] = Strings.getString(30);
            this.state = 10;
        }
        else if (this.state == 10) {
            Game.sound.setMode(0);
            this.state = 0;
        }
        return this.state;
    }
    
    public final void onUnload() {
        // Resetting to 100 makes the next loadStep call reload every image from the first batch.
        this.state = 100;
        for (int i = 0; i < 5; ++i) {
            this.statLabels[i] = null;
        }
        this.statLabels = null;
        for (int j = 0; j < 5; ++j) {
            this.charIdle[j] = null;
            this.charSelected[j] = null;
            this.charPortrait[j] = null;
            this.charName[j] = null;
        }
        this.charIdle = null;
        this.charSelected = null;
        this.charPortrait = null;
        this.charName = null;
        this.statBack = null;
        this.statLed = null;
        this.arrowLeftLit = null;
        this.arrowRightLit = null;
        this.arrowLeft = null;
        this.arrowRight = null;
    }
    
    public final void onKeyFlagSet(final int n) {
        // Input is read only in phases 0, 1 and 3. The four tests run in order, so when several
        // bits are set the later match wins: confirm overrides a move, and back overrides both.
        if (this.phase == 1 || this.phase == 3 || this.phase == 0) {
            if ((n & 0x8004) != 0x0) {
                this.scrollTimer = 200;
                this.movingLeft = true;
                // Wraps around: left from 0 lands on 4, and right from 4 lands on 0.
                this.nextIndex = this.selectedIndex - 1;
                if (this.nextIndex < 0) {
                    this.nextIndex = 4;
                }
                this.phase = 2;
            }
            if ((n & 0x10100) != 0x0) {
                this.scrollTimer = 200;
                this.movingLeft = false;
                this.nextIndex = this.selectedIndex + 1;
                if (this.nextIndex >= 5) {
                    this.nextIndex = 0;
                }
                this.phase = 2;
            }
            if ((n & 0x1000) != 0x0 || (n & 0x20000) != 0x0) {
                this.phase = 4;
            }
            if ((n & 0x40000) != 0x0 || (n & 0x200000) != 0x0) {
                this.phase = 5;
            }
        }
    }
    
    public final void onFrame() {
        if (this.scrollTimer > 0) {
            this.scrollTimer -= (int)super.lastDelta;
        }
        switch (this.phase) {
            case 0: {
                this.updateSlide();
                break;
            }
            case 1: {
                // Example: with lastDelta 50 the name offset falls 401 per frame and goes from
                // 4096 to 0 in 11 frames.
                this.statOffset -= (int)(super.lastDelta << 3) + 1;
                if (this.statOffset < 0) {
                    this.statOffset = 0;
                    break;
                }
                break;
            }
            case 2:
            case 3: {
                this.advanceSelect();
                break;
            }
            case 4: {
                this.advanceOpen();
                // The clamps in advanceOpen leave each offset exactly at 4096, so this check
                // passes once all four elements are hidden.
                if (this.labelOffset == 4096 && this.sideOffset == 4096 && this.portraitOffset == 4096 && this.statOffset == 4096) {
                    Game.slot = this.selectedIndex + 1;
                    Game.screenManager.setNextScreen(Game.screens[4]);
                    break;
                }
                break;
            }
            case 5: {
                this.advanceOpen();
                if (this.labelOffset == 4096 && this.sideOffset == 4096 && this.portraitOffset == 4096 && this.statOffset == 4096) {
                    Game.screenManager.setNextScreen(Game.screens[0]);
                    break;
                }
                break;
            }
        }
    }
    
    public final void drawBackground() {
        Game.drawBackdrop();
    }
    
    public final void drawOverlay() {
        for (int i = 0; i < 5; ++i) {
            Image image;
            int n;
            if (i == this.selectedIndex) {
                image = this.charSelected[i];
                n = 4;
            }
            else {
                image = this.charIdle[i];
                n = 5;
            }
            // Row i scales sideOffset by i+1 and lerp clamps above 4096, so lower rows stay hidden
            // longer: at sideOffset 1024, row 0 is a quarter of the way out and row 3 is fully
            // out. Row 2 gets vertical offset zero, and the others step by one idle-image height.
            AlignDraw.drawAlignedImage(image, lerp(ImageScaler.scaledX(n), -this.charSelected[i].getWidth(), this.sideOffset * (i + 1)), (i - 2) * this.charIdle[0].getHeight() - (bottomBarHeight() >> 1), 14536704);
        }
        // Screens under 170 pixels high use a lower portrait y, a title y of 2 and a text string
        // in place of the name image.
        final int n2 = (Game.screenHeight < 170) ? 15 : 10;
        Image image2;
        int n3;
        // Portrait x is the screen width minus a portrait width, adjusted for each character; the
        // hidden x lies beyond the right edge by the portrait's width.
        if (this.selectedIndex == 0) {
            image2 = this.charPortrait[this.selectedIndex];
            n3 = Game.screenWidth - this.charPortrait[0].getWidth() + 10;
        }
        else if (this.selectedIndex == 3) {
            image2 = this.charPortrait[this.selectedIndex];
            n3 = Game.screenWidth - (this.charPortrait[1].getWidth() >> 1) - 12;
        }
        else if (this.selectedIndex == 1) {
            image2 = this.charPortrait[this.selectedIndex];
            n3 = Game.screenWidth - this.charPortrait[this.selectedIndex].getWidth();
        }
        else if (this.selectedIndex == 4) {
            image2 = this.charPortrait[this.selectedIndex];
            n3 = Game.screenWidth - this.charPortrait[this.selectedIndex].getWidth() + 13;
        }
        else {
            image2 = this.charPortrait[this.selectedIndex];
            n3 = Game.screenWidth - this.charPortrait[0].getWidth();
        }
        AlignDraw.drawAlignedImage(image2, lerp(n3, Game.screenWidth + this.charPortrait[this.selectedIndex].getWidth(), this.portraitOffset), n2, 5591040);
        int font_id = lerp(ImageScaler.scaledY(5), -bottomBarHeight(), this.labelOffset);
        if (Game.screenHeight < 170) {
            font_id = lerp(2, -bottomBarHeight(), this.labelOffset);
        }
        Clock.setFont(2);
        // The title is drawn six times in font 2 at offsets of one or two pixels, then once in
        // font 0 at the exact spot, so the font 0 pass lies on top.
        Clock.drawAligned(Strings.getString(21), (Game.screenWidth >> 1) + 1, font_id - 1, 24);
        Clock.drawAligned(Strings.getString(21), (Game.screenWidth >> 1) - 1, font_id + 1, 24);
        Clock.drawAligned(Strings.getString(21), (Game.screenWidth >> 1) - 1, font_id - 1, 24);
        Clock.drawAligned(Strings.getString(21), (Game.screenWidth >> 1) + 1, font_id + 2, 24);
        Clock.drawAligned(Strings.getString(21), (Game.screenWidth >> 1) + 2, font_id + 1, 24);
        Clock.drawAligned(Strings.getString(21), (Game.screenWidth >> 1) + 2, font_id + 2, 24);
        Clock.setFont(0);
        Clock.drawAligned(Strings.getString(21), Game.screenWidth >> 1, font_id, 24);
        // Top stat row y: half the screen height, raised by two and a half idle-image heights and
        // half the bottom bar, then by scaledY(4).
        final int n4 = (Game.screenHeight >> 1) + (-2 * this.charIdle[0].getHeight() - (bottomBarHeight() >> 1) - (this.charIdle[0].getHeight() >> 1)) - ImageScaler.scaledY(4);
        for (int j = 0; j < 5; ++j) {
            // Rows weight labelOffset by j+1 and hide below the screen, so the top row settles
            // first; row j shows characterStats[selectedIndex][j] LEDs.
            this.drawStatRow(ImageScaler.scaledX(40), lerp(n4 + this.statRowSpacing() * j, Game.screenHeight + this.statRowSpacing() * j, this.labelOffset * (j + 1)), this.statLabels[j], CharacterSelectScreen.characterStats[this.selectedIndex][j]);
        }
        if (Game.screenHeight < 170) {
            // String ids for the small-screen name, chosen per character; index 0 keeps the
            // default 96.
            int n5 = 96;
            switch (this.selectedIndex) {
                case 1: {
                    n5 = 95;
                    break;
                }
                case 2: {
                    n5 = 97;
                    break;
                }
                case 3: {
                    n5 = 99;
                    break;
                }
                case 4: {
                    n5 = 98;
                    break;
                }
            }
            AlignDraw.drawAlignedString(Strings.getString(n5), lerp(ImageScaler.scaledX(40), -this.charName[this.selectedIndex].getWidth(), this.statOffset), ImageScaler.scaledY(25), 10063872);
        }
        else {
            AlignDraw.drawAlignedImage(this.charName[this.selectedIndex], lerp(ImageScaler.scaledX(10), -this.charName[this.selectedIndex].getWidth(), this.statOffset), ImageScaler.scaledY(25), 11182080);
        }
        // Bottom bar, one font height plus 2 tall; the zero-height rectangle draws a line along
        // its top edge.
        Game.graphics.setColor(4802889);
        Game.graphics.fillRect(0, Game.screenHeight - bottomBarHeight(), Game.screenWidth, bottomBarHeight());
        Game.graphics.setColor(2039583);
        Game.graphics.drawRect(0, Game.screenHeight - bottomBarHeight(), Game.screenWidth, 0);
        // Both right arrow images are drawn every frame; a left image is added only while
        // scrollTimer is positive, the lit one if the last move went left.
        AlignDraw.drawAlignedImage(this.arrowRightLit, 0, 0, 12300288);
        AlignDraw.drawAlignedImage(this.arrowRight, 0, 0, 12300288);
        if (this.scrollTimer > 0) {
            AlignDraw.drawAlignedImage(this.movingLeft ? this.arrowLeftLit : this.arrowLeft, 0, 0, 12300288);
        }
        // Soft key labels sit in the bottom corners, 2 pixels in from the edges.
        Clock.drawText(Strings.getString(24), 2, Game.screenHeight - Clock.getFontHeight() - 2);
        Clock.drawText(Strings.getString(25), Game.screenWidth - Clock.getTextWidth(Strings.getString(25)) - 2, Game.screenHeight - Clock.getFontHeight() - 2);
    }
    
    public final void onStateChanged(final long n, final long n2) {
    }
    
    public final void onPause() {
    }
    
    private static int bottomBarHeight() {
        return Clock.getFontHeight() + 2;
    }
    
    private void updateSlide() {
        // The label offset falls by 8 times lastDelta plus 1 each frame, and side and portrait by
        // 16 times; the +1 keeps them moving even when lastDelta is 0.
        this.labelOffset -= (int)(super.lastDelta << 3) + 1;
        this.sideOffset -= (int)(super.lastDelta << 4) + 1;
        // In phase 0 the name offset waits; it starts falling once phase is 1 or 3.
        if (this.phase != 0) {
            this.statOffset -= (int)(super.lastDelta << 3) + 1;
        }
        this.portraitOffset -= (int)(super.lastDelta << 4) + 1;
        if (this.labelOffset < 0) {
            this.labelOffset = 0;
        }
        if (this.sideOffset < 0) {
            this.sideOffset = 0;
        }
        if (this.portraitOffset < 0) {
            this.portraitOffset = 0;
        }
        if (this.statOffset < 0) {
            this.statOffset = 0;
        }
        // Phase 1 needs label, side and portrait at 0; the name may still be sliding.
        if (this.labelOffset == 0 && this.sideOffset == 0 && this.portraitOffset == 0) {
            this.phase = 1;
        }
    }
    
    private void advanceSelect() {
        if (this.phase == 2) {
            // Each step adds the offset times lastDelta plus 1, so from 0 with lastDelta 2 it runs
            // 1, 4, 13, 40 and keeps speeding up until clamped at 4096.
            this.portraitOffset += this.portraitOffset * super.lastDelta + 1L;
            // The name offset's step is scaled by portraitOffset, so it speeds up along with the
            // portrait.
            this.statOffset += this.portraitOffset * (super.lastDelta >> 1) + 1L;
            if (this.portraitOffset > 4096) {
                this.portraitOffset = 4096;
            }
            if (this.statOffset > 4096) {
                this.statOffset = 4096;
            }
            // The pick changes only when portrait and name are both fully hidden, so the swap is
            // never on screen; phase 3 then slides them back through updateSlide.
            if (this.portraitOffset == 4096 && this.statOffset == 4096) {
                this.phase = 3;
                this.selectedIndex = this.nextIndex;
            }
        }
        else {
            this.updateSlide();
        }
    }
    
    private void advanceOpen() {
        // Uses the same accelerating growth as advanceSelect on all four offsets; the clamps make
        // each land exactly on 4096 for the checks in onFrame.
        this.labelOffset += this.labelOffset * super.lastDelta + 1L;
        this.sideOffset += this.sideOffset * super.lastDelta + 1L;
        this.portraitOffset += this.portraitOffset * super.lastDelta + 1L;
        this.statOffset += this.portraitOffset * (super.lastDelta >> 1) + 1L;
        if (this.labelOffset > 4096) {
            this.labelOffset = 4096;
        }
        if (this.sideOffset > 4096) {
            this.sideOffset = 4096;
        }
        if (this.portraitOffset > 4096) {
            this.portraitOffset = 4096;
        }
        if (this.statOffset > 4096) {
            this.statOffset = 4096;
        }
    }
    
    private void drawStatRow(final int n, final int n2, final String s, final int n3) {
        // Draws the label at n2 and the bar one font height lower, then n3 LEDs spaced by the LED
        // width plus scaledX(3), starting scaledX(4)+1 in; an n3 of 0 draws only the bar.
        final int n4 = n2 + Clock.getFontHeight();
        Game.graphics.drawImage(this.statBack, n, n4, 20);
        for (int i = 0; i < n3; ++i) {
            Game.graphics.drawImage(this.statLed, n + ImageScaler.scaledX(4) + this.statLed.getWidth() * i + ImageScaler.scaledX(3 * i) + 1, n4 + 1 + ImageScaler.scaledY(3), 20);
        }
        Clock.drawText(s, n, n2);
    }
    
    private int statRowSpacing() {
        return this.statBack.getHeight() + Clock.getFontHeight() + ImageScaler.scaledY(4);
    }
    
    // 12-bit fixed-point blend: n3 = 0 gives n, n3 = 4096 gives n2
    private static int lerp(final int n, final int n2, final int n3) {
        // Out-of-range weights clamp to an endpoint, and the staggered rows rely on this when they
        // multiply an offset by as much as 5.
        if (n3 > 4096) {
            return n2;
        }
        if (n3 < 0) {
            return n;
        }
        // Example: n 100, n2 -50, n3 2048 gives (204800 - 102400) >> 12 = 25, halfway between the
        // two.
        return n * (4096 - n3) + n2 * n3 >> 12;
    }
}
