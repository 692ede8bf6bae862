/*
 * Runs a start-up sequence in two phases: after loading, phase 1 shows a two-option sound choice,
 * and a confirm key writes it to Game.musicOn and switches to phase 0, four timed logo pages.
 * Either skip keys or the elapsed time then move to Game.screens[0]. The inherited totalTime
 * drives the pages and is reset on confirm. onUnload drops every image and rearms loadStep.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends TimedState {
    private Image logoActive;
    private Image logoLegal;
    private Image logoPartner;
    private Image logoDeveloper;
    private Image logoAbyss;
    private Image logoMasc;
    private Image logoTh;
    private Image logoThCopy;
    private Image skipImage;
    private Image selectImage;
    /**
     * 1 while the sound choice shows, 0 during the logo pages; the field starts at 0 and a
     * successful load sets 1.
     */
    private int phase;
    private boolean soundOn;
    /**
     * 100 means the images still have to load; one loadStep call loads them all and sets 0, and
     * only onUnload sets 100 again.
     */
    private int loadState = 100;

    public final int loadStep() {
        switch (loadState) {
            default:
                break;
            case 100:
                try {
                    logoActive = ImageScaler.loadScaled(Game.basePath + "splash/act.png");
                    logoLegal = ImageScaler.loadImage(Game.basePath + (Game.screenWidth <= 150 ? "splash/actlegal_128.png" : "splash/actlegal.png"));
                    logoPartner = ImageScaler.loadScaled(Game.basePath + "splash/iomo.png");
                    logoDeveloper = ImageScaler.loadScaled(Game.basePath + "splash/fishlabs.png");
                    logoAbyss = ImageScaler.loadScaled(Game.basePath + "splash/abyss.png");
                    logoMasc = ImageScaler.loadScaled(Game.basePath + "splash/masc.png");
                    logoTh = ImageScaler.loadScaled(Game.basePath + "thlogo.png");
                    logoThCopy = ImageScaler.loadImage(Game.basePath + "splash/thcopy.png");
                    skipImage = ImageScaler.loadImage(Game.basePath + "splash/skip.png");
                    selectImage = ImageScaler.loadImage(Game.basePath + "select3.png");
                    phase = 1;
                    soundOn = Game.musicOn;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                loadState = 0;
                break;
        }
        return loadState;
    }

    public final void onUnload() {
        loadState = 100;
        logoActive = null;
        logoLegal = null;
        logoPartner = null;
        logoDeveloper = null;
        logoAbyss = null;
        logoMasc = null;
        logoTh = null;
        logoThCopy = null;
        skipImage = null;
        selectImage = null;
    }

    public final void onKeyFlagSet(int keys) {
        // During the logos only these two exact key values skip; a key set that merely includes
        // one of them does not match.
        if (phase == 0) {
            if (keys == 262144 || keys == 2097152) {
                Game.screenManager.setNextScreen(Game.screens[0]);
            }
            return;
        }
        // Toggle runs before confirm, so a key set matching both, such as 0x1010, flips the choice
        // and commits the flipped value.
        if ((keys & 0x2010) != 0 || (keys & 0x4040) != 0) {
            soundOn = !soundOn;
        }
        if ((keys & 0x1000) != 0 || (keys & 0x20000) != 0) {
            Game.musicOn = soundOn;
            phase = 0;
            // Restarts the page clock so the first logo page gets its full 2600 ms.
            totalTime = 0L;
        }
    }

    public final void onStateChanged(long time, long delta) {
    }

    public final void onFrame() {
        // 10400 ms is four pages of 2600 ms, so the jump comes once the last page has run its
        // time.
        if (phase == 0 && totalTime >= 10400L) {
            Game.screenManager.setNextScreen(Game.screens[0]);
        }
    }

    public final void drawBackground() {
        Game.graphics.setColor(0xffffff);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public final void drawOverlay() {
        if (phase == 0) {
            // each splash page is shown for 2600 ms
            int step = (int) (totalTime / 2600L);
            // Top of the three-logo stack on page 2, centring their summed heights plus
            // scaledY(15) of gaps; the +1 and -1 cancel, so height 320 and a stack of 195 give 62.
            int stackY = ((Game.screenHeight - (logoDeveloper.getHeight() + logoAbyss.getHeight() + logoMasc.getHeight() + ImageScaler.scaledY(15))) + 1) - 1 >> 1;
            Image logo;
            int logoX;
            int logoY;
            int logoAlign;
            switch (step) {
                case 0:
                    AlignDraw.drawAlignedImage(logoActive, 0, ImageScaler.scaledY(30), 0x777000);
                    logo = logoLegal;
                    logoX = 0;
                    logoY = 5;
                    logoAlign = 0xbbb000;
                    break;

                case 1:
                    logo = logoPartner;
                    logoX = 0;
                    logoY = 0;
                    logoAlign = 0xfff000;
                    break;

                case 2:
                    // The abyss logo starts scaledY(10) below this one and masc scaledY(15) past
                    // both heights, matching the scaledY(15) counted in stackY; x of -scaledY(5)
                    // moves this logo left of centre.
                    AlignDraw.drawAlignedImage(logoDeveloper, -ImageScaler.scaledY(5), stackY, 0x777000);
                    AlignDraw.drawAlignedImage(logoAbyss, 0, stackY + logoDeveloper.getHeight() + ImageScaler.scaledY(10), 0x777000);
                    logo = logoMasc;
                    logoX = 0;
                    logoY = stackY + logoDeveloper.getHeight() + logoAbyss.getHeight() + ImageScaler.scaledY(15);
                    logoAlign = 0x777000;
                    break;

                default:
                    // Runs on every overlay paint that shows the last page, not once.
                    Game.sound.select(0);
                    AlignDraw.drawAlignedImage(logoTh, 0, 0, 0xfff000);
                    logo = logoThCopy;
                    logoX = 0;
                    logoY = 0;
                    logoAlign = 0xbbb000;
                    break;
            }
            AlignDraw.drawAlignedImage(logo, logoX, logoY, logoAlign);
            AlignDraw.drawAlignedImage(skipImage, 2, 2, 0xaaa000);
            return;
        }
        // Sound choice: a bar of menuHeight along the bottom, a title at titleY, and a highlighted
        // row directly below the title row.
        Game.drawBackdrop();
        Game.graphics.setColor(0x494949);
        Game.graphics.fillRect(0, Game.screenHeight - menuHeight(), Game.screenWidth, menuHeight());
        Game.graphics.setColor(0x1f1f1f);
        Game.graphics.drawRect(0, Game.screenHeight - menuHeight(), Game.screenWidth, 0);
        int titleY = ImageScaler.scaledY(80);
        int rowHeight = (Clock.getFontHeight() + 2);
        int rowY = (ImageScaler.scaledY(80) + rowHeight);
        Game.graphics.setColor(0xa50102);
        Game.graphics.fillRect(0, rowY, Game.screenWidth, rowHeight);
        Game.graphics.setColor(0);
        Game.graphics.drawRect(0, rowY, Game.screenWidth, 0);
        Game.graphics.drawRect(0, rowY + rowHeight, Game.screenWidth, 0);
        int gap = ImageScaler.scaledX(10);
        int highlight = 0;
        if (soundOn) {
            // String 11 ends gap left of centre and the marker sits 2 left of it, centred in the
            // row; width 240, gap 10, text width 40 and marker width 8 put the text at 70 and the
            // marker at 60.
            AlignDraw.drawAlignedImage(selectImage, (Game.screenWidth >> 1) - gap - Clock.getTextWidth(Strings.getString(11)) - selectImage.getWidth() - 2, rowY + (rowHeight - selectImage.getHeight() >> 1) + 1, 0x555000);
            highlight = 1;
        }
        Clock.setFont(highlight);
        AlignDraw.drawAlignedString(Strings.getString(11), (Game.screenWidth >> 1) - gap - Clock.getTextWidth(Strings.getString(11)), rowY, 0x555000);
        highlight = 0;
        if (!soundOn) {
            // (W + 1 - 1) >> 1 is W >> 1, so string 12 starts gap right of centre, with its marker
            // 2 to its left.
            AlignDraw.drawAlignedImage(selectImage, ((Game.screenWidth + 1) - 1 >> 1) + gap - selectImage.getWidth() - 2, rowY + (rowHeight - selectImage.getHeight() >> 1) + 1, 0x555000);
            highlight = 1;
        }
        Clock.setFont(highlight);
        AlignDraw.drawAlignedString(Strings.getString(12), ((Game.screenWidth + 1) - 1 >> 1) + gap, rowY, 0x555000);
        Clock.setFont(0);
        AlignDraw.drawAlignedString(Strings.getString(13), Game.screenWidth - Clock.getTextWidth(Strings.getString(13)) >> 1, titleY, 0x555000);
        // Footer text at the bottom-left; its top is level with the bar's top edge, as both lie
        // fontHeight + 2 above the bottom.
        AlignDraw.drawAlignedString(Strings.getString(24), 2, Game.screenHeight - Clock.getFontHeight() - 2, 0x555000);
    }

    public final void onPause() {
    }

    private static int menuHeight() {
        return Clock.getFontHeight() + 2;
    }
}
