/*
 * Runs a skating tutorial as a chain of lessons, with an instruction panel before each lesson and
 * a result panel after it. loadStep is called again and again while loading: it moves `state`
 * through 100, 95, 84, 80, 30 and 10, and reports progress until it returns 0 and switches to the
 * first intro panel. After that, stateBits picks the mode each callback handles. Bit 4 is live
 * play, 8 is the pause menu, 0x10 is any panel, and 0x20, 0x40 and 0x80 pick the intro, result or
 * extra panel. onFrame steps the simulation, drawBackground draws the 3D scene and drawOverlay draws the 2D
 * layer on top. onUnload frees everything and resets `state` to 100, so the next load starts from
 * the beginning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TutorialScreen extends TimedState {
  private Image logoImage;
  private Image selectActiveImage;
  private Image selectIdleImage;
  private Image selectDownActiveImage;
  private Image selectDownIdleImage;
  private Image selectRightImage;
  private Image patternImage;
  private ModelLoader game;
  private CameraRig cameraRig;
  private StateList menu;
  private MenuItem primaryItem;
  private MenuItem secondaryItem;
  private SceneEntity sceneNode;
  private TimedEntity skaterModel;
  private HandlerTable tracker;
  private Hud hud;
  /**
   * Chooses which soft-key image pair drawOverlay draws while lockTimer is above zero; set by key
   * 0x8000 (true) or 0x10000 (false).
   */
  private boolean upSelected;
  /**
   * Latched by checkStepComplete during play; it picks the success or the retry text on the result
   * panel and gates moving to the next step.
   */
  private boolean goalReached;
  /**
   * Latches for steps 2 to 6: each is only ever set with |= during play, and every intro panel
   * clears them all.
   */
  private boolean stepTwoDone;
  private boolean stepThreeDone;
  private boolean stepFourDone;
  private boolean stepFiveDone;
  private boolean stepSixDone;
  /**
   * Loading phase for loadStep; 100 restarts the whole load, and 0 means loading has ended and
   * the panel flow has begun.
   */
  private int state;
  /**
   * Logo slide position, from 0 to 4096; drawOverlay maps it to a y offset between -220 and 0 before
   * scaling.
   */
  private int animPos;
  /**
   * Milliseconds left to show the pressed soft-key images after a soft key in the top menu; set to
   * 200 and reduced by lastDelta.
   */
  private int lockTimer;
  /**
   * Milliseconds stored up toward the next 40 ms simulation tick in onFrame.
   */
  private int timer;
  /**
   * Action code passed to the skater sequence each tick; confirming a panel resets it to 0.
   */
  private int action;
  /**
   * Total elapsed time during play, passed to the HUD render in drawOverlay.
   */
  private int playTime;
  /**
   * Current lesson from 0 to 7; it selects the intro text, the completion rule in
   * checkStepComplete and the special cases in onFrame and onKeyFlagSet.
   */
  private int step;
  /**
   * Phase of the pulsing highlight on the secondary panel item, kept within 0 to 4096.
   */
  private int highlightPhase;

  public TutorialScreen() {
    // Starting at 100 makes the first loadStep call load the images.
    state = 100;
  }

  /**
   * Screens narrower than 150 pixels get a panel almost the full scaled 176 wide, less 2; wider
   * screens get a scaled 160.
   */
  private static int getPanelWidth() {
    if (Game.screenWidth < 150)
      return ImageScaler.scaledX(176) - 2;
    else
      return ImageScaler.scaledX(160);
  }

  private int getPanelLeft() {
    // Subtraction binds before the shift, so this is (screenWidth - width) / 2; a width of 160 on
    // a 240-wide screen gives a left edge of 40.
    return Game.screenWidth - getPanelWidth() >> 1;
  }

  /**
   * Result and extra panels use this narrower width on wide screens, and the full panel width on
   * screens under 150.
   */
  private int getListWidth() {
    if (Game.screenWidth < 150)
      return getPanelWidth();
    else
      return ImageScaler.scaledX(120);
  }

  private int getListLeft() {
    if (Game.screenWidth < 150)
      return getPanelLeft();
    else
      return Game.screenWidth - getListWidth() >> 1;
  }

  // Performs one loading step per call; returns the load progress or the next state.
  public final int loadStep() {
    // Written on every call, so the player always sits at skaters[1] (slot 1) below.
    Game.slot = 2;
    Game.difficulty = 2;
    switch (state) {
      case 100:
        Game.tickCount = 0;
        Game.exitLocked = true;
        lockTimer = 0;
        animPos = 0;
        primaryItem = null;
        secondaryItem = null;
        logoImage = ImageScaler.loadScaled(Game.basePath + "thlogo.png");
        selectActiveImage = ImageScaler.loadImage(Game.basePath + "select2.png");
        selectIdleImage = ImageScaler.loadImage(Game.basePath + "select2b.png");
        selectDownActiveImage = ImageScaler.loadImage(Game.basePath + "select1.png");
        selectDownIdleImage = ImageScaler.loadImage(Game.basePath + "select1b.png");
        selectRightImage = ImageScaler.loadImage(Game.basePath + "select3.png");
        patternImage = ImageScaler.loadImage(Game.basePath + "ingame/pattern.png");
        // Each case does one slice of work and moves to the next state, so loading is spread over
        // many calls.
        state = 95;
        break;
      case 95:
        ResourceCache.register(-123, "/data/3d/misc/skaters_and_decks");
        state = 84;
        break;
      case 84:
        ResourceCache.register(700, "/data/3d/misc/sprx", 500, -123);
        ResourceCache.register(701, "/data/3d/misc/shadow", 500, -123);
        skaterModel = (TimedEntity) ResourceCache.get(700);
        skaterModel.setLoopMode((byte) 2);
        sceneNode = ResourceCache.get(701);
        game = new ModelLoader();
        state = 80;
        break;
      case 80:
        // ModelLoader.step keeps being called while it returns non-zero; that value is mapped into
        // the 31 to 81 range, so 40 percent reports 31 + 20 = 51.
        int loadPct = ModelLoader.step("/data/3d/tut.track", game);
        System.gc();
        if (loadPct != 0) {
          return 31 + loadPct * 50 / 100;
        }
        state = 30;
        break;
      case 30:
        tracker = new HandlerTable();
        // Creates the player character, makes it the observer and builds the camera rig around
        // game.model.skater before the first pose is reset.
        game.model.skaters[Game.slot - 1] =
            Character.create(Game.slot - 1, -123, game.model, false);
        game.setObserver(game.model.skaters[Game.slot - 1]);
        Game.cameraRig = cameraRig =
            new CameraRig(10, 8000, 756, game.model.skater);
        Game.renderQueue.setContext(cameraRig.camera);
        playTime = 0;
        game.model.skaters[Game.slot - 1].notify(
            game.model.skaters[Game.slot - 1], tracker, game.model.skater, game.model.overlay);
        game.model.skaters[Game.slot - 1].reset();
        game.model.skater.sequence.setMode(0);
        game.finish();
        game.advance(0);
        cameraRig.reset();
        cameraRig.update(0);
        // Records the starting pose as the first checkpoint, as syncCarState does later; a failed
        // lesson is restored to this pose.
        game.model.skater.savedX =
            (short) game.model.skaters[Game.slot - 1].body.cx;
        game.model.skater.savedY = game.model.skaters[Game.slot - 1].body.cy;
        game.model.skater.savedZ =
            (short) game.model.skaters[Game.slot - 1].body.cz;
        game.model.skater.savedAngle =
            (short) (game.model.skaters[Game.slot - 1].body.angle & 0xFFF);
        game.model.skater.savedTileX = game.model.skaters[Game.slot - 1].body.actTileX;
        game.model.skater.savedTileZ = game.model.skaters[Game.slot - 1].body.actTileZ;
        Game.sound.play(1);
        state = 10;
        break;
      case 10:
        action = 0;
        hud = new Hud(game.model.skaters);
        menu = new StateList();
        Sequencer2 seq1 = new Sequencer2();
        // Top pause-menu page: the labels slide in from the side one after another, and a sub-page
        // (controller) slides in vertically.
        Sequencer scroller = new Sequencer() {
          public int scroll;
          public int target;

          public void startAll() {
            super.startAll();
            scroll = 0;
            // Horizontal start offset when there is no sub-page, vertical offset when there is
            // one.
            target = controller == null ? ImageScaler.scaledX(-176) : ImageScaler.scaledY(220);
          }

          public void layoutAll() {
            if (controller == null) {
              if (super.states == null) return;
              int base = Interpolator.getLayout();
              for (int i = 0; i < super.states.length; i++) {
                // Staggers the labels by 500 units each, and the factor makes the last one finish
                // as scroll reaches 4096. With 4 labels the factor is 5596, so at scroll 4096 the
                // last label gets 5596 - 1500 = 4096.
                int i1 = scroll * (4096 + 500 * (super.states.length - 1)) >> 12;
                int i2 = i1 - i * 500;
                int pos = (Interpolator.lerpEaseIn(target, 0, i2));
                super.states[i].setIndex(
                    (Game.screenWidth - super.states[i].getX() >> 1) + pos);
                super.states[i].setY(base);
                super.states[i].paint();
                base += super.states[i].getWidth();
              }
            } else {
              int base = (Interpolator.lerpEaseIn(target, 0, scroll));
              controller.setY(base);
              controller.paint();
            }
          }

          public final boolean allReady(long elapsed) {
            // Advances about 16.4 units per millisecond (262/16), so a full slide of 4096 takes
            // about 250 ms; it clamps and returns true when it passes 4096.
            scroll += elapsed * 262L >> 4;
            if (scroll > 4096) {
              scroll = 4096;
              return true;
            }
            return false;
          }

          // Jumps straight to the fully shown position.
          public final void onIdle() {
            scroll = 4096;
          }

          public final boolean allLoaded(long elapsed) {
            // Runs the same step with negative time to slide back out, and returns true once
            // scroll reaches 0.
            allReady(-elapsed);
            if (scroll <= 0) {
              scroll = 0;
              return true;
            }
            return false;
          }
        };
        seq1.primary = scroller;
        scroller.addState(new MenuLabel(new TimelineTask(this), 75));
        scroller.addState(new MenuLabel(new MenuAction(menu, 2), 13));
        scroller.addState(new MenuLabel(new CommandTask(menu, 3), 74));
        scroller.addState(new MenuLabel(new CommandTask(menu, 1), 7));
        menu.add(seq1);
        seq1.tertiary = new TextLabel(new TimelineTask(this), 25, 1);
        seq1.secondary = new TextLabel(null, 24, 0);
        Sequencer2 seq2 = new Sequencer2();
        // Page whose items slide in row by row; items with commands that stand next to each other
        // share one centred row.
        Sequencer layout2 = new RowSequencer() {
          public final void startAll() {
            super.startAll();
            int i = 0;
            while (i < states.length) {
              int n = 1;
              int cumulativeX;
              // getX acts as the item width and setIndex as its left edge. A run goes on while
              // both the previous and the next item have a command. Two items 40 and 50 wide give
              // 90, so on a 176-wide screen they sit at 43 and 83.
              for (cumulativeX = states[i].getX();
                  i + n < states.length
                      && states[i + n - 1].command != null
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

          public final void layoutAll() {
            if (controller == null) {
              if (states == null) return;
              int base = Interpolator.getLayout();
              int index = 0;
              for (int i = 0; i < states.length; i++) {
                int i1 = scroll * (4096 + 500 * (states.length - 1)) >> 12;
                int i2 = i1 - index * 500;
                int i3 = states[i].getIndex();
                // Slides each item from target pixels beyond its laid-out x back to that x; items
                // in one row share the same stagger index.
                int pos = Interpolator.lerpEaseIn(target + i3, i3, i2);
                states[i].setIndex(pos);
                states[i].setY(base);
                states[i].paint();
                // Restores the x that startAll worked out, so the next frame interpolates from the
                // same place.
                states[i].setIndex(i3);
                // The y position and stagger index move on only at the end of a row, so items in
                // one row are drawn on one line.
                if (i >= states.length - 1
                    || states[i].command == null
                    || states[i + 1].command == null) {
                  base += states[i].getWidth();
                  index++;
                }
              }
            }
          }
        };
        seq2.primary = layout2;
        layout2.looping = true;
        layout2.addState(new IconLabel(null, 8));
        layout2.addState(new ImageRowLabel(new CommandTask(menu, 0), 10, selectRightImage));
        layout2.addState(new ItemListView(new ResetState(), 9, selectRightImage));
        menu.add(seq2);
        seq2.tertiary = new TextLabel(new CommandTask(menu, 0), 25, 1);
        seq2.secondary = new TextLabel(null, 24, 0);
        Sequencer2 seq3 = new Sequencer2();
        // Static page: an item is grouped with the following items that have commands, and only a
        // run's last item moves the y position down.
        Sequencer layout3 = new ListSequencer() {
          public void startAll() {
            super.startAll();
            int i = 0;
            while (i < states.length) {
              int n = 1;
              int cumulativeX;
              for (cumulativeX = states[i].getX();
                  i + n < states.length && states[i + n].command != null;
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

          public void layoutAll() {
            if (controller == null) {
              if (states == null) return;
              int base = Interpolator.getLayout();
              for (int i = 0; i < states.length; i++) {
                int drawWidth;
                states[i].setY(base);
                states[i].paint();
                // Zero advance keeps the next commanded item on the same line as this one.
                drawWidth =
                    (i < states.length - 1) && states[i + 1].command != null
                        ? 0
                        : states[i].getWidth();
                base += drawWidth;
              }
            } else {
              controller.paint();
            }
          }
        };
        seq3.primary = layout3;
        layout3.addState(new IconLabel(null, 75));
        layout3.addState(new IconLabel(null, 73));
        layout3.addState(new ImageRowLabel(null, 13));
        layout3.addState(
            new ItemListView(new ApplyStateAction(this, menu, true, game.model.skater), 11, selectRightImage));
        layout3.addState(
            new ItemListView(new ApplyStateAction(this, menu, false, game.model.skater), 12, selectRightImage));
        layout3.addState(new IconLabel(null, 74));
        layout3.addState(new IconLabel(null, 7));
        seq3.tertiary = new TextLabel(new MenuAction(menu, 0), 25, 1);
        seq3.secondary = new TextLabel(null, 24, 0);
        menu.add(seq3);
        if (!Game.musicOn) {
          layout3.startAll();
          layout3.advance();
        }
        Sequencer2 seq4 = new Sequencer2();
        // Same row grouping and staggered slide as the second page.
        Sequencer layout4 = new RowSequencer() {
          public final void startAll() {
            super.startAll();
            int i = 0;
            while (i < states.length) {
              int n = 1;
              int cumulativeX;
              for (cumulativeX = states[i].getX();
                  i + n < states.length
                      && states[i + n - 1].command != null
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

          public final void layoutAll() {
            if (controller == null) {
              if (states == null) return;
              int base = Interpolator.getLayout();
              int index = 0;
              for (int i = 0; i < states.length; i++) {
                int i1 = scroll * (4096 + 500 * (states.length - 1)) >> 12;
                int i2 = i1 - index * 500;
                int i3 = states[i].getIndex();
                int pos = Interpolator.lerpEaseIn(target + i3, i3, i2);
                states[i].setIndex(pos);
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
        };
        seq4.primary = layout4;
        layout4.looping = true;
        layout4.addState(new IconLabel(null, 102));
        layout4.addState(new ImageRowLabel(new CommandTask(menu, 0), 10, selectRightImage));
        layout4.addState(new ItemListView(new ToggleTask(false), 9, selectRightImage));
        menu.add(seq4);
        seq4.tertiary = new TextLabel(new CommandTask(menu, 0), 25, 1);
        seq4.secondary = new TextLabel(null, 24, 0);
        // Starts the menu on its first page; state 5 has no case, so later calls only run the
        // check below.
        menu.goTo(0);
        state = 5;
        break;
    }
    // Once the HUD exists and Hud.isSupported() agrees, the tutorial begins at step 0 on the intro
    // panel and leaves the menu, and 0 is returned from then on.
    if (hud != null && Hud.isSupported()) {
      step = 0;
      setState(0x30, 8);
      state = 0;
    }
    return state;
  }

  /**
   * Gap between the two panel items: a scaled 5 on screens under 170 high, otherwise a scaled 15.
   */
  private static int getVerticalGap() {
    if (Game.screenHeight < 170)
      return ImageScaler.scaledY(5);
    else
      return ImageScaler.scaledY(15);
  }

  /**
   * Frees the images, menu, HUD, track loader and camera rig, and resets the loader to state 100.
   * After this, game, hud and cameraRig are null until loadStep rebuilds them.
   */
  public final void onUnload() {
    Game.sound.stop();
    ResourceCache.clearAll();
    menu = null;
    logoImage = null;
    selectActiveImage = null;
    selectIdleImage = null;
    selectDownActiveImage = null;
    selectDownIdleImage = null;
    selectRightImage = null;
    patternImage = null;
    primaryItem = null;
    secondaryItem = null;
    hud.releaseImages();
    hud = null;
    game.dispose();
    game = null;
    cameraRig.release();
    cameraRig = null;
    sceneNode = null;
    skaterModel = null;
    tracker = null;
    state = 100;
  }

  /**
   * Rebuilds the panel items whenever bit 0x10 is set in the new state; which text they show
   * depends on 0x20, 0x40 or 0x80 and on step.
   */
  public final void onStateChanged(long newState, long oldState) {
    if ((newState & 4) != 0) Game.sound.pause();
    if ((newState & 0x10) != 0) {
      if ((newState & 0x20) != 0) {
        game.model.skater.finished = false;
        stepTwoDone = false;
        stepThreeDone = false;
        stepFourDone = false;
        stepFiveDone = false;
        stepSixDone = false;
        goalReached = false;
        // Sets up the lesson: step 3 starts with meter at 100 and step 6 with balance at 0.
        if (step == 3) game.model.skater.trickPoints = 100;
        if (step == 6) game.model.skater.balance = 0;
        primaryItem = null;
        switch (step) {
          case 0:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(103));
            break;
          case 1:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(106));
            break;
          case 2:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(107));
            break;
          case 3:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(108));
            break;
          // Screens under 176 high get string 121 for step 4 in place of 109.
          case 4:
            if (Game.screenHeight < 176)
              primaryItem =
                  new MenuItem(null, getPanelWidth(), Strings.getString(121));
            else
              primaryItem =
                  new MenuItem(null, getPanelWidth(), Strings.getString(109));
            break;
          case 5:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(110));
            break;
          case 6:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(111));
            break;
          case 7:
            primaryItem =
                new MenuItem(null, getPanelWidth(), Strings.getString(112));
            break;
        }
        if (primaryItem != null) primaryItem.setIndex(getPanelLeft());
        secondaryItem = null;
        secondaryItem =
            new MenuItem(null, getPanelWidth(), Strings.getString(100));
        secondaryItem.setIndex(getPanelLeft());
      } else if ((newState & 0x40) != 0) {
        primaryItem = null;
        if (goalReached) {
          primaryItem = new MenuItem(null, getListWidth(), Strings.getString(105));
        } else {
          MovingObject body;
          (body = game.model.skater.body).prevX =
              (body.cx = game.model.skater.savedX);
          body.prevY =
              (body.cy = game.model.skater.savedY);
          body.prevZ =
              (body.cz = game.model.skater.savedZ);
          body.angle = game.model.skater.savedAngle;
          body.actTileX = game.model.skater.savedTileX;
          body.actTileZ = game.model.skater.savedTileZ;
          game.model.skater.tick(0);
          game.advance(0);
          cameraRig.reset();
          cameraRig.update(0);
          primaryItem = new MenuItem(null, getListWidth(), Strings.getString(104));
        }
        if (primaryItem != null) primaryItem.setIndex(getListLeft());
        secondaryItem = null;
        secondaryItem =
            new MenuItem(null, getListWidth(), Strings.getString(100));
        secondaryItem.setIndex(getListLeft());
      } else if ((stateBits & 0x80) != 0) {
        primaryItem = null;
        secondaryItem = null;
        primaryItem =
            new MenuItem(null, getListWidth(), Strings.getString(114));
        if (primaryItem != null) primaryItem.setIndex(getListLeft());
        secondaryItem =
            new MenuItem(null, getListWidth(), Strings.getString(100));
        secondaryItem.setIndex(getListLeft());
      }
      // getWidth acts as the item height here. Both items are centred as one block: with height
      // 208, items 40 and 20 high and a gap of 15, y is 35, the primary sits at 66 and the
      // secondary at 121. Screens under 176 pin the primary to y 1.
      if (primaryItem != null) {
        int y = 0;
        if (secondaryItem != null) y = secondaryItem.getWidth() + getVerticalGap();
        if (Game.screenHeight < 176)
          primaryItem.setY(1);
        else
          primaryItem.setY(
              Game.screenHeight - primaryItem.getWidth() - y >> 1);
        if (secondaryItem != null)
          secondaryItem.setY(primaryItem.getY() + primaryItem.getWidth() + getVerticalGap());
      }
    }
  }

  /**
   * Key handling by mode: in play it can open the menu, in the menu it moves around the pages, and
   * on a panel a confirm key moves the lesson flow on.
   */
  public final void onKeyFlagSet(int keyFlag) {
    if ((stateBits & 4) != 0) {
      // Key 0x20000 during play opens the pause menu on its first item and restarts the selected
      // track if music is on.
      if (keyFlag == 0x20000) {
        setState(8, 4);
        menu.select(0);
        Game.exitLocked = true;
        if (Game.musicOn)
          Game.sound.play(Game.selectedIndex);
      }
      // On step 6, key 0x1000 only matters while the skater is in phase 2, where it sets balance
      // to -8192.
      if ((keyFlag & 0x1000) != 0)
        if (step == 6 && game.model.skater.phase == 2) {
          game.model.skater.balance = -8192;
        }
    } else if ((stateBits & 8) != 0) {
      if (keyFlag == 0x20000 || keyFlag == 0x1000) menu.resumeCurrent();
      if (keyFlag == 0x40000 || keyFlag == 0x200000) menu.stopCurrent();
      // Inside a sub-page (menu index 1 to 5), keys 0x2000 and 0x4000 move within it. On the top
      // page, the soft keys also start the 200 ms pressed-image display.
      if (isInMenuState()) {
        if (keyFlag == 0x2000) menu.pauseCurrent();
        if (keyFlag == 0x4000) {
          menu.startCurrent();
          return;
        }
      } else {
        if (keyFlag == 0x8000) {
          lockTimer = 200;
          upSelected = true;
          menu.pauseCurrent();
        }
        if (keyFlag == 0x10000) {
          lockTimer = 200;
          upSelected = false;
          menu.startCurrent();
          return;
        }
      }
    } else if ((stateBits & 0x10) != 0 && (keyFlag == 0x1000 || keyFlag == 0x20000)) {
      action = 0;
      // -4097 is ~0x1000; clearing it stops the confirming press from being read as action 5 on
      // the first play tick.
      keyFlags &= -4097;
      if ((stateBits & 0x20) != 0) {
        switch (step) {
          // Step 0 is text only: confirming it moves straight to step 1's intro panel without any
          // play.
          case 0:
            step++;
            setState(0x30, 4);
            break;
          // The last intro panel leaves the tutorial for Game.screens[0].
          case 7:
            Game.screenManager.setNextScreen(Game.screens[0]);
            break;
          default:
            setState(4, 0x30);
        }
      } else if ((stateBits & 0x40) != 0) {
        switch (step) {
          // Steps 1 and 5 always go back to an intro panel. On success the step goes up and the
          // current pose becomes the new checkpoint; on failure the same intro is shown again.
          case 1:
          case 5:
            if (goalReached) {
              step++;
              syncCarState();
            }
            setState(0x30, 4);
            return;
          case 4:
            // A completed step 4 goes on to the extra panel (adds 0x90, removes 0x44) and not back
            // to play.
            if (!goalReached) break;
            setState(0x90, 0x44);
            return;
        }
        // Other steps go back to play once they succeed; the step only goes up later, when
        // onFrame sees the hitPart trigger. On failure the intro is shown again.
        if (goalReached) setState(4, 0x50);
        else setState(0x30, 4);
      } else if ((stateBits & 0x80) != 0) {
        setState(4, 0x90);
      }
    }
  }

  /**
   * Frame update. During play it runs fixed 40 ms ticks and checks the lesson rules; in the menu
   * it moves the timers and logo animation on.
   */
  public final void onFrame() {
    if ((stateBits & 4) != 0) {
      Character skater = game.model.skater;
      playTime += lastDelta;
      // Fixed timestep: time is stored up to at most 200, and whole 40 ms ticks are taken out.
      // With lastDelta 130, three ticks run and 10 ms carries over; a capped 200 gives four ticks
      // and leaves 40.
      timer += (int) lastDelta;
      if (timer > 200) timer = 200;
      while (timer > 40) {
        Game.tickCount++;
        action = 0;
        // Later checks override earlier ones. Bits 0x2010 and 0x4040 are never cleared, so they
        // hold while set; 0x1000, 0x8004 and 0x10100 are cleared as they are read, so one press
        // gives one tick of action 5, 3 or 4.
        if ((keyFlags & 0x2010) != 0) action = 1;
        if ((keyFlags & 0x4040) != 0) action = 2;
        if ((keyFlags & 0x1000) != 0) {
          action = 5;
          keyFlags &= -4097;
        }
        if ((keyFlags & 0x8004) != 0) {
          action = 3;
          keyFlags &= -32773;
        }
        if ((keyFlags & 0x10100) != 0) {
          action = 4;
          keyFlags &= -65793;
        }

        skater.sequence.setMode(action);
        if (skater.isGrinding()) {
          skaterModel.advance(40);
          skaterModel.skew(
              skater.body.cx, skater.body.cy, skater.body.cz);
          skaterModel.rotate(0, skater.body.angle, 0);
        }
        // Remote skaters have their sequence updated every tick.
        for (int k = 0; k < 5; k++)
          if (game.model.skaters[k] != null && game.model.skaters[k].remote)
            game.model.skaters[k].sequence.update();
        // The shadow node sits under the skater, stepLimit below its centre, and is rotated -1024
        // about the x axis.
        sceneNode.rotate(-1024, 0, 0);
        sceneNode.skew(
            skater.body.cx, skater.body.cy - skater.body.stepLimit, skater.body.cz);
        game.advance(40);
        cameraRig.update(0);
        timer -= 40;
        // Per-lesson latches: once a condition is seen it stays true until the next intro panel,
        // and checkStepComplete then reads it.
        switch (step) {
          case 2:
            stepTwoDone |= skater.animId == 196;
            break;
          case 3:
            stepThreeDone |= skater.isBoosting();
            break;
          case 4:
            stepFourDone |= skater.animId == 391;
            break;
          case 5:
            stepFiveDone |= skater.isGrinding() && skater.railBlend <= 0;
            break;
          case 6:
            // In step 6, finished completes the lesson. animId 841 fails it: the result panel
            // opens, the skater is forced to animation 581 over frames 581 to 610 in phase 1, and
            // the remaining ticks of this frame are dropped.
            if (skater.finished) {
              stepSixDone = true;
              break;
            }
            if (skater.animId == 841) {
              goalReached = false;
              setState(80, 4);
              skater.animId = 581;
              skater.model.setFrameRange(581, 610);
              skater.model.setLoopMode((byte) 2);
              skater.phase = 1;
              skater.tick(0);
              return;
            }
            break;
        }
        // Only the moment the goal is first met opens the result panel; step 1 waits for the
        // trigger below instead.
        boolean wasGoal = goalReached;
        goalReached |= checkStepComplete();
        if (goalReached && !wasGoal && step != 1) setState(80, 4);
        // hitPartA 70 with hitPartB at least step - 1 (or at least 4) ends the lesson. It moves on
        // to the next intro if the goal was met and the step is not 1, and otherwise shows the
        // result panel.
        if (skater.body.hitPartA == 70) {
          if (skater.body.hitPartB >= step - 1 || skater.body.hitPartB >= 4) {
            if (goalReached && step != 1) {
              step++;
              setState(0x30, 4);
            } else setState(80, 4);
            return;
          }
        }
      }
    } else if ((stateBits & 8) != 0) {
      if (!Game.sound.isPlaying() && Game.musicOn)
        Game.sound.play(Game.selectedIndex);
      // lockTimer can drop below zero; only values above zero are tested.
      if (lockTimer > 0) lockTimer = (int) (lockTimer - lastDelta);
      // The logo slides in while exitLocked is set and out otherwise, at the same 262/16 per
      // millisecond rate as the menu slide, through Game.clamp with 0 and 4096.
      if (Game.exitLocked) animPos += lastDelta * 262L >> 4;
      else animPos -= lastDelta * 262L >> 4;
      animPos = Game.clamp(animPos, 0, 4096);
    }
  }

  /**
   * Clears the screen to black and, during play or on a panel (0x14), draws the track, then the
   * shadow, then the skater model if it is active. Each group is flushed before the overlay is
   * painted.
   */
  public final void drawBackground() {
    Game.graphics.setColor(0);
    Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    if ((stateBits & 0x14) != 0) {
      Game.scene.paintScene(Game.graphics);
      game.flush();
      Game.renderQueue.flush();
      Game.renderQueue.attach(sceneNode);
      if (game.model.skater.isGrinding()) Game.renderQueue.attach(skaterModel);
      Game.renderQueue.flush();
      Game.scene.paintOverlay(Game.graphics);
    }
  }

  /**
   * Draws the 2D layer on top of the scene: the HUD during play, the backdrop, menu and logo in
   * the menu, or the tiled pattern and panel boxes on a panel.
   */
  public final void drawOverlay() {
    if ((stateBits & 4) != 0) {
      hud.render(playTime, (int) lastDelta, (short) 1);
    } else if ((stateBits & 8) != 0) {
      Game.drawBackdrop();
      Game.graphics.setColor(0x494949);
      Game.graphics.fillRect(0, Game.screenHeight - getBottomBarHeight(),
          Game.screenWidth, getBottomBarHeight());
      Game.graphics.setColor(0x1F1F1F);
      Game.graphics.drawRect(0, Game.screenHeight - getBottomBarHeight(), Game.screenWidth, 0);
      menu.update(lastDelta);
      // For 200 ms after a soft key, the image pair shows which side was pressed; after that the
      // idle pair is drawn.
      if (lockTimer > 0) {
        if (!upSelected) {
          AlignDraw.drawAlignedImage(
              selectIdleImage, 0, 0, 12300288);
          AlignDraw.drawAlignedImage(
              selectDownActiveImage, 0, 0, 12300288);
        } else {
          AlignDraw.drawAlignedImage(
              selectActiveImage, 0, 0, 12300288);
          AlignDraw.drawAlignedImage(
              selectDownIdleImage,
              0, 0, 12300288);
        }
      } else {
        AlignDraw.drawAlignedImage(
            selectIdleImage, 0, 0, 12300288);
        AlignDraw.drawAlignedImage(
            selectDownIdleImage, 0, 0, 12300288);
      }
      int y = Interpolator.lerpEaseIn(-220, 0, animPos);
      AlignDraw.drawAlignedImage(
          logoImage, 0, ImageScaler.scaledY(5 + y), 7827456);
    } else if ((stateBits & 0x10) != 0) {
      // Tiles the pattern image over the whole screen before the panel boxes are drawn.
      for (int x = 0; x < Game.screenWidth; x += patternImage.getWidth()) {
        int y;
        for (y = 0; y < Game.screenHeight; y += patternImage.getHeight())
          Game.graphics.drawImage(patternImage, x, y, Graphics.TOP | Graphics.LEFT);
      }
      Game.graphics.setColor(0x494949);
      Game.graphics.fillRect(0, Game.screenHeight - getBottomBarHeight(),
          Game.screenWidth, getBottomBarHeight());
      Game.graphics.setColor(0x1F1F1F);
      Game.graphics.drawRect(0, Game.screenHeight - getBottomBarHeight(), Game.screenWidth, 0);
      Clock.setFont(0);
      Clock.drawText(Strings.getString(24), 2, Game.screenHeight - Clock.getFontBaseline() - 2);
      MenuItem[] items = new MenuItem[2];
      items[0] = primaryItem;
      // The secondary item is left out on screens under 176 high, where the primary is pinned to
      // the top.
      items[1] =
          secondaryItem != null && Game.screenHeight >= 176
              ? secondaryItem
              : null;
      // Moves on 4 units per millisecond, so one pulse cycle takes about a second. A value past
      // 4096 wraps with the mask, so 4100 becomes 4.
      highlightPhase += (int) (lastDelta << 2);
      if (highlightPhase > 4096) highlightPhase &= 4095;
      for (int i = 0; i < 2; i++) {
        if (items[i] != null) {
          // getX is the width, getWidth the height and getIndex the left edge. A black box offset
          // by 2 pixels is drawn first as a drop shadow.
          int width = items[i].getX();
          int height = items[i].getWidth();
          int left = items[i].getIndex() + 2;
          int top = items[i].getY() + 2;
          Game.graphics.setColor(0);
          Game.graphics.fillRect(left, top, width, height);
          int xPos = items[i].getIndex();
          int yPos = items[i].getY();
          int color = packRgb(0xA5, 1, 2);
          if (i == 1) {
            int scaledA;
            int phaseRem;
            int rateB;
            // Triangle wave on the red channel of the secondary item. At phase 0 it is 2048 * 0xA5
            // >> 11 = 0xA5, at 2048 it is 0x5A, and at 4096 it is back to 0xA5.
            if (highlightPhase <= 2048) {
              scaledA = (2048 - highlightPhase) * 0xA5;
              phaseRem = highlightPhase;
              rateB = 0x5A;
            } else {
              scaledA = (4096 - highlightPhase) * 0x5A;
              phaseRem = highlightPhase - 2048;
              rateB = 0xA5;
            }
            color = packRgb((scaledA + phaseRem * rateB) >> 11, 1, 2);
          }
          Game.graphics.setColor(color);
          Game.graphics.fillRect(xPos, yPos, width, height);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(xPos, yPos, width, height);
          if (items[i] != null) items[i].paint();
        }
      }
    }
  }

  /**
   * Forced into the menu from play, as key 0x20000 does but without restarting music. Key flags
   * are always cleared, and the selected track restarts when the menu is showing and music is on.
   */
  public final void onPause() {
    if ((stateBits & 4) != 0) {
      setState(8, 4);
      menu.select(0);
      Game.exitLocked = true;
    }
    clearKeyFlags();
    if ((stateBits & 8) != 0 && Game.musicOn) Game.sound.play(Game.selectedIndex);
  }

  /**
   * True only for menu pages 1 to 5, where the up and down keys move within the page and not
   * between soft keys.
   */
  private boolean isInMenuState() {
    if (menu.getIndex() != 1 && menu.getIndex() != 2 && menu.getIndex() != 3 && menu.getIndex() != 4 && menu.getIndex() != 5)
      return false;
    return true;
  }

  /**
   * Height of the bottom bar: the font baseline plus 2 pixels.
   */
  private static int getBottomBarHeight() {
    return Clock.getFontBaseline() + 2;
  }

  /**
   * Packs 8-bit channels into 0xRRGGBB; a value above 255 would carry into the next channel.
   */
  private static int packRgb(int r, int g, int b) {
    return (r << 16) + (g << 8) + b;
  }

  /**
   * Per-lesson goal test, read on every tick: steps 0 and 1 pass at once, steps 2 and 4 need their
   * latch plus a collision, step 3 needs the stun to have happened and ended, and step 7 or above
   * needs a collision alone.
   */
  private boolean checkStepComplete() {
    switch (step) {
      case 0:
        return true;
      case 1:
        return true;
      case 2:
        if (stepTwoDone && game.model.skater.body.collided) return true;
        return false;
      case 3:
        if (stepThreeDone && !game.model.skater.isBoosting()) return true;
        return false;
      case 4:
        if (stepFourDone && game.model.skater.body.collided) return true;
        return false;
      case 5:
        return stepFiveDone;
      case 6:
        return stepSixDone;
      default:
        return game.model.skater.body.collided;
    }
  }

  /**
   * Saves the current body pose as the checkpoint the result panel restores after a failure. The x
   * and z values are narrowed to short, and the angle keeps its low 12 bits.
   */
  private void syncCarState() {
    MovingObject body = game.model.skater.body;
    game.model.skater.savedX = (short) body.cx;
    game.model.skater.savedY = body.cy;
    game.model.skater.savedZ = (short) body.cz;
    game.model.skater.savedAngle = (short) (body.angle & 0xFFF);
    game.model.skater.savedTileX = body.actTileX;
    game.model.skater.savedTileZ = body.actTileZ;
  }
}
