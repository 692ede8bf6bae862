/*
 * The main menu (screens[0]), built like the menu of TutorialScreen: the backdrop, a StateList of
 * Sequencer2 pages over a 0x494949 bottom bar with the soft-key labels 24 and 25, the up/down
 * images and the logo, which slides in while Game.exitLocked is set. Pages:
 * 0 main (play, tutorial, options, help, about, exit), 1 options (sound, erase progress), 2 the
 * options page with the sound row opened (on/off), 3 erase progress confirm, 4 help topics,
 * 5 and 6 help texts, 7 about text, 8 exit confirm, 9 progress erased. Pages 1 and 9 are the
 * ones SoundToggleAction and SaveAndExitCommand select. Text pages use a ScrollPanel as the page
 * controller; the logo slides out while one is open (SelectCommand) and back when it is left
 * (SelectStateAction).
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends TimedState {
    private Image logoImage;
    private Image selectActiveImage;
    private Image selectIdleImage;
    private Image selectDownActiveImage;
    private Image selectDownIdleImage;
    private Image selectRightImage;
    private StateList menu;
    /**
     * Which up/down image pair drawOverlay draws while lockTimer is above zero: true after up, false
     * after down.
     */
    private boolean upSelected;
    private int state;
    /**
     * Logo slide position from 0 (out) to 4096 (in).
     */
    private int animPos;
    /**
     * Milliseconds left to show the pressed up/down images.
     */
    private int lockTimer;

    public MainMenuScreen() {
        state = 100;
    }

    public final int loadStep() {
        switch (state) {
            case 100:
                Game.exitLocked = true;
                lockTimer = 0;
                animPos = 0;
                logoImage = ImageScaler.loadScaled(Game.basePath + "thlogo.png");
                selectActiveImage = ImageScaler.loadImage(Game.basePath + "select2.png");
                selectIdleImage = ImageScaler.loadImage(Game.basePath + "select2b.png");
                selectDownActiveImage = ImageScaler.loadImage(Game.basePath + "select1.png");
                selectDownIdleImage = ImageScaler.loadImage(Game.basePath + "select1b.png");
                selectRightImage = ImageScaler.loadImage(Game.basePath + "select3.png");
                state = 50;
                break;
            case 50:
                buildMenu();
                menu.goTo(0);
                state = 10;
                break;
            case 10:
                Game.sound.setMode(0);
                state = 0;
                break;
        }
        return state;
    }

    private void buildMenu() {
        menu = new StateList();
        int textBottom = Game.screenHeight - getBottomBarHeight();

        // 0: main menu
        Sequencer page = new ColumnLayout();
        page.addState(new MenuLabel(new MenuAction2(3, 1), 0));
        page.addState(new MenuLabel(new MenuAction2(5, 0), 1));
        page.addState(new MenuLabel(new CommandTask(menu, 1), 2));
        page.addState(new MenuLabel(new CommandTask(menu, 4), 3));
        page.addState(new MenuLabel(new SelectCommand(menu, 7), 4));
        page.addState(new MenuLabel(new CommandTask(menu, 8), 7));
        addPage(page, true, new CommandTask(menu, 8));

        // 1: options
        page = new ColumnLayout();
        page.addState(new MenuLabel(new MenuAction(menu, 2), 13));
        page.addState(new MenuLabel(new CommandTask(menu, 3), 5));
        addPage(page, true, new CommandTask(menu, 0));

        // 2: options with the sound row opened, shown at once in place of page 1
        page = new StaticLayout();
        page.addState(new ImageRowLabel(null, 13));
        page.addState(new ItemListView(new SoundToggleAction(menu, true), 11, selectRightImage));
        page.addState(new ItemListView(new SoundToggleAction(menu, false), 12, selectRightImage));
        page.addState(new IconLabel(null, 5));
        addPage(page, true, new MenuAction(menu, 1));
        if (!Game.musicOn) {
            page.startAll();
            page.advance();
        }

        // 3: erase progress?
        page = new RowLayout();
        page.looping = true;
        page.addState(new IconLabel(null, 6));
        page.addState(new ImageRowLabel(new SaveAndExitCommand(menu, false), 10, selectRightImage));
        page.addState(new ItemListView(new SaveAndExitCommand(menu, true), 9, selectRightImage));
        addPage(page, true, new CommandTask(menu, 1));

        // 4: help topics
        page = new ColumnLayout();
        page.addState(new MenuLabel(new SelectCommand(menu, 5), 15));
        page.addState(new MenuLabel(new SelectCommand(menu, 6), 17));
        addPage(page, true, new CommandTask(menu, 0));

        // 5, 6: help texts; 7: about, whose text is string 20 with the version
        page = new ColumnLayout();
        page.controller = new ScrollPanel(null, 16, 15, textBottom);
        addPage(page, false, new SelectStateAction(menu, 4));
        page = new ColumnLayout();
        page.controller = new ScrollPanel(null, 18, 17, textBottom);
        addPage(page, false, new SelectStateAction(menu, 4));
        page = new ColumnLayout();
        page.controller = new ScrollPanel(null, 20, 4, textBottom);
        addPage(page, false, new SelectStateAction(menu, 0));

        // 8: exit?
        page = new RowLayout();
        page.looping = true;
        page.addState(new IconLabel(null, 8));
        page.addState(new ImageRowLabel(new CommandTask(menu, 0), 10, selectRightImage));
        page.addState(new ItemListView(new ResetState(), 9, selectRightImage));
        addPage(page, true, new CommandTask(menu, 0));

        // 9: progress erased
        page = new RowLayout();
        page.addState(new IconLabel(null, 14));
        page.addState(new ImageRowLabel(new CommandTask(menu, 1), 19, selectRightImage));
        addPage(page, true, new CommandTask(menu, 1));
    }

    /**
     * Adds a page with the right soft key running back, and the left soft-key label where the page
     * has items to confirm.
     */
    private void addPage(Sequencer items, boolean confirm, Task back) {
        Sequencer2 seq = new Sequencer2();
        seq.primary = items;
        seq.tertiary = new TextLabel(back, 25, 1);
        if (confirm) {
            seq.secondary = new TextLabel(null, 24, 0);
        }
        menu.add(seq);
    }

    public final void onUnload() {
        menu = null;
        logoImage = null;
        selectActiveImage = null;
        selectIdleImage = null;
        selectDownActiveImage = null;
        selectDownIdleImage = null;
        selectRightImage = null;
        state = 100;
    }

    public final void onStateChanged(long bitsAdded, long bitsRemoved) {
    }

    /**
     * Confirm runs the selected item, back runs the page's back task, up/down and left/right move
     * the selection. On a text page up/down scroll it in onFrame while held.
     */
    public final void onKeyFlagSet(int keyFlag) {
        if ((keyFlag & 0x21000) != 0) {
            Game.sound.playClip(7);
            menu.resumeCurrent();
        }
        if ((keyFlag & 0x240000) != 0) {
            menu.stopCurrent();
        }
        if (menu.isCurrentDone()) {
            return;
        }
        if ((keyFlag & 0xA014) != 0) {
            lockTimer = 200;
            upSelected = true;
            Game.sound.playClip(8);
            menu.pauseCurrent();
        }
        if ((keyFlag & 0x14140) != 0) {
            lockTimer = 200;
            upSelected = false;
            Game.sound.playClip(6);
            menu.startCurrent();
        }
    }

    public final void onFrame() {
        if (lockTimer > 0) lockTimer = (int) (lockTimer - lastDelta);
        if (Game.exitLocked) animPos += lastDelta * 262L >> 4;
        else animPos -= lastDelta * 262L >> 4;
        animPos = Game.clamp(animPos, 0, 4096);
        if (menu.isCurrentDone()) {
            if ((keyFlags & 0x8004) != 0) menu.pauseCurrent();
            if ((keyFlags & 0x10100) != 0) menu.startCurrent();
        }
    }

    public final void drawBackground() {
        Game.drawBackdrop();
    }

    public final void drawOverlay() {
        Game.graphics.setColor(0x494949);
        Game.graphics.fillRect(0, Game.screenHeight - getBottomBarHeight(),
            Game.screenWidth, getBottomBarHeight());
        Game.graphics.setColor(0x1F1F1F);
        Game.graphics.drawRect(0, Game.screenHeight - getBottomBarHeight(), Game.screenWidth, 0);
        menu.update(lastDelta);
        if (lockTimer > 0) {
            if (!upSelected) {
                AlignDraw.drawAlignedImage(selectIdleImage, 0, 0, 12300288);
                AlignDraw.drawAlignedImage(selectDownActiveImage, 0, 0, 12300288);
            } else {
                AlignDraw.drawAlignedImage(selectActiveImage, 0, 0, 12300288);
                AlignDraw.drawAlignedImage(selectDownIdleImage, 0, 0, 12300288);
            }
        } else {
            AlignDraw.drawAlignedImage(selectIdleImage, 0, 0, 12300288);
            AlignDraw.drawAlignedImage(selectDownIdleImage, 0, 0, 12300288);
        }
        int y = Interpolator.lerpEaseIn(-220, 0, animPos);
        AlignDraw.drawAlignedImage(logoImage, 0, ImageScaler.scaledY(5 + y), 7827456);
    }

    public final void onPause() {
        clearKeyFlags();
    }

    private static int getBottomBarHeight() {
        return Clock.getFontBaseline() + 2;
    }

    /**
     * Centres each row of items: an item shares its row with the commanded items after it (with
     * pairsOnly, only while the item before is commanded too).
     */
    private static void centreRows(Widget[] states, boolean pairsOnly) {
        int i = 0;
        while (i < states.length) {
            int n = 1;
            int cumulativeX;
            for (cumulativeX = states[i].getX();
                i + n < states.length
                    && (!pairsOnly || states[i + n - 1].command != null)
                    && states[i + n].command != null;
                cumulativeX += states[i + n - 1].getX()) {
                n++;
            }
            int offsetX = (Game.screenWidth - cumulativeX) >> 1;
            for (int k = 0; k < n; k++) {
                states[i + k].setIndex(offsetX);
                offsetX += states[i + k].getX();
            }
            i += n;
        }
    }

    /**
     * One item per line from the menu top, each centred and sliding in from the left after the
     * one above; a controller slides up from below instead (the top page of TutorialScreen).
     */
    static final class ColumnLayout extends RowSequencer {
        public final void layoutAll() {
            if (controller == null) {
                if (states == null) return;
                int base = Interpolator.getLayout();
                for (int i = 0; i < states.length; i++) {
                    int i1 = scroll * (4096 + 500 * (states.length - 1)) >> 12;
                    int pos = Interpolator.lerpEaseIn(target, 0, i1 - i * 500);
                    states[i].setIndex((Game.screenWidth - states[i].getX() >> 1) + pos);
                    states[i].setY(base);
                    states[i].paint();
                    base += states[i].getWidth();
                }
            } else {
                controller.setY(Interpolator.lerpEaseIn(target, 0, scroll));
                controller.paint();
            }
        }
    }

    /**
     * Neighbouring items that both have a command share one centred row; rows slide in one after
     * another (the confirm pages of TutorialScreen).
     */
    static final class RowLayout extends RowSequencer {
        public final void startAll() {
            super.startAll();
            centreRows(states, true);
        }

        public final void layoutAll() {
            if (states == null) return;
            int base = Interpolator.getLayout();
            int index = 0;
            for (int i = 0; i < states.length; i++) {
                int i1 = scroll * (4096 + 500 * (states.length - 1)) >> 12;
                int i3 = states[i].getIndex();
                states[i].setIndex(Interpolator.lerpEaseIn(target + i3, i3, i1 - index * 500));
                states[i].setY(base);
                states[i].paint();
                states[i].setIndex(i3);
                if (i >= states.length - 1
                    || states[i].command == null
                    || states[i + 1].command == null) {
                    base += states[i].getWidth();
                    index++;
                }
            }
        }
    }

    /**
     * Shown at once: an item and the items with commands after it share one centred row (the sound
     * page of TutorialScreen).
     */
    private static final class StaticLayout extends ListSequencer {
        public final void startAll() {
            super.startAll();
            centreRows(states, false);
        }

        public final void layoutAll() {
            if (states == null) return;
            int base = Interpolator.getLayout();
            for (int i = 0; i < states.length; i++) {
                states[i].setY(base);
                states[i].paint();
                // Zero advance keeps the next commanded item on the same line as this one.
                base += (i < states.length - 1) && states[i + 1].command != null
                    ? 0 : states[i].getWidth();
            }
        }
    }
}
