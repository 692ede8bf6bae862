/*
 * The race (screens[2]): the chosen rider against the other four on track Game.difficulty, run as
 * TutorialScreen runs its lessons. loadStep loads in steps (images, the shared textures and
 * models, the level, one rider per call, then the HUD and the pause menu) and reports progress
 * until it returns 0. After that, stateBits picks the mode: 4 is the race, which starts with a
 * countdown, 8 is the pause menu and 0x10 the result panel. onFrame steps the riders in fixed
 * 40 ms ticks, drawBackground draws the 3D scene and drawOverlay the 2D layer on top.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HelpScreen extends TimedState {
  private Image logoImage;
  private Image selectActiveImage;
  private Image selectIdleImage;
  private Image selectDownActiveImage;
  private Image selectDownIdleImage;
  private Image selectRightImage;
  private ModelLoader game;
  private CameraRig cameraRig;
  private StateList menu;
  private MenuItem resultItem;
  private MenuItem continueItem;
  private SceneEntity sceneNode;
  private TimedEntity skaterModel;
  private HandlerTable tracker;
  private Hud hud;
  private boolean upSelected;
  private int state;
  private int animPos;
  private int lockTimer;
  private int timer;
  private int action;
  /**
   * Race time in milliseconds from the start signal, passed to the HUD and shown on the result.
   */
  private int playTime;
  /**
   * Milliseconds left to the start signal; it runs on to -1000 while the start text shows.
   */
  private int countdown;
  /**
   * Next countdown clip, 10 to 13 (one a second, 13 with the start); 14 once the music runs.
   */
  private int cue;
  /**
   * One more than the AI riders that finished before the player: the lowest rank the HUD shows.
   */
  private short place;

  public HelpScreen() {
    state = 100;
  }

  // Performs one loading step per call; returns the load progress, or 0 once the race is ready.
  public final int loadStep() {
    switch (state) {
      case 100:
        Game.tickCount = 0;
        lockTimer = 0;
        animPos = 0;
        playTime = 0;
        timer = 0;
        countdown = 3000;
        cue = 10;
        place = 1;
        logoImage = ImageScaler.loadScaled(Game.basePath + "thlogo.png");
        selectActiveImage = ImageScaler.loadImage(Game.basePath + "select2.png");
        selectIdleImage = ImageScaler.loadImage(Game.basePath + "select2b.png");
        selectDownActiveImage = ImageScaler.loadImage(Game.basePath + "select1.png");
        selectDownIdleImage = ImageScaler.loadImage(Game.basePath + "select1b.png");
        selectRightImage = ImageScaler.loadImage(Game.basePath + "select3.png");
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
        int loadPct = ModelLoader.step("/data/3d/track" + Game.difficulty + ".track", game);
        System.gc();
        if (loadPct != 0) {
          return 35 + loadPct * 45 / 100;
        }
        state = 34;
        break;
      case 34:
      case 33:
      case 32:
      case 31:
      case 30:
        // One rider per call: the player's at skaters[slot - 1], the other four driven by the AI.
        game.model.skaters[34 - state] =
            Character.create(34 - state, -123, game.model, 34 - state != Game.slot - 1);
        state--;
        break;
      case 29:
        tracker = new HandlerTable();
        Character[] skaters = game.model.skaters;
        game.setObserver(skaters[Game.slot - 1]);
        Game.cameraRig = cameraRig = new CameraRig(10, 8000, 756, game.model.skater);
        Game.renderQueue.setContext(cameraRig.camera);
        // Every rider's Event follows the level's waypoints and watches the player.
        for (int k = 0; k < 5; k++) {
          skaters[k].notify(skaters[k], tracker, game.model.skater, game.model.overlay);
          skaters[k].reset();
        }
        game.model.skater.sequence.setMode(0);
        game.finish();
        game.advance(0);
        cameraRig.reset();
        cameraRig.update(0);
        state = 10;
        break;
      case 10:
        hud = new Hud(game.model.skaters);
        menu = new StateList();
        Sequencer2 seq1 = new Sequencer2();
        // Top pause-menu page: one label a line, as the main menu's pages.
        Sequencer scroller = new MainMenuScreen.ColumnLayout();
        seq1.primary = scroller;
        scroller.addState(new MenuLabel(new TimelineTask(this), 75));
        scroller.addState(new MenuLabel(new CommandTask(menu, 1), 13));
        scroller.addState(new MenuLabel(new CommandTask(menu, 2), 74));
        menu.add(seq1);
        seq1.tertiary = new TextLabel(new TimelineTask(this), 25, 1);
        seq1.secondary = new TextLabel(null, 24, 0);
        Sequencer sound = addChoicePage(13,
            new ApplyStateAction(this, menu, true, game.model.skater), 11,
            new ApplyStateAction(this, menu, false, game.model.skater), 12);
        if (!Game.musicOn) {
          sound.startAll();
          sound.advance();
        }
        addChoicePage(102, new CommandTask(menu, 0), 10, new ToggleTask(false), 9);
        menu.goTo(0);
        setState(4, 0);
        state = 0;
        break;
    }
    return state;
  }

  /**
   * Adds a page with a question over a row of two choices, laid out and slid in as the main menu's
   * confirm pages; the right soft key goes back to the top page.
   */
  private Sequencer addChoicePage(int question, Task first, int firstId, Task second, int secondId) {
    Sequencer2 page = new Sequencer2();
    Sequencer rows = new MainMenuScreen.RowLayout();
    page.primary = rows;
    rows.looping = true;
    rows.addState(new IconLabel(null, question));
    rows.addState(new ImageRowLabel(first, firstId, selectRightImage));
    rows.addState(new ItemListView(second, secondId, selectRightImage));
    menu.add(page);
    page.tertiary = new TextLabel(new CommandTask(menu, 0), 25, 1);
    page.secondary = new TextLabel(null, 24, 0);
    return rows;
  }

  /**
   * Frees the images, menu, HUD, level and camera rig, and resets the loader to state 100.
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
    resultItem = null;
    continueItem = null;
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
   * Entering the result panel (0x10) ends the race: the rank is fixed, a win unlocks the track for
   * the rider and is saved, and the panel shows the rank and the time.
   */
  public final void onStateChanged(long newState, long oldState) {
    if ((newState & 0x10) != 0) {
      int rank = Math.max(game.model.skater.rank(), place);
      if (rank == 1) {
        Game.setUnlock((byte) Game.difficulty);
        OptionsStore.saveOptions();
      }
      Game.sound.playClip(13);
      int t = playTime / 10;
      int width = ImageScaler.scaledX(160);
      resultItem = new MenuItem(null, width, Strings.getString(58)
          + "\n" + Strings.getString(59) + rank
          + "\n" + Strings.getString(60) + twoDigits(t / 6000) + ":" + twoDigits(t / 100 % 60)
          + ":" + twoDigits(t % 100)
          + (rank == 1 ? "\n" + Strings.getString(61) : ""));
      continueItem = new MenuItem(new ToggleTask(true), width, Strings.getString(100));
      resultItem.setIndex(Game.screenWidth - width >> 1);
      continueItem.setIndex(Game.screenWidth - width >> 1);
      resultItem.setY(Game.screenHeight - resultItem.getWidth() - continueItem.getWidth()
          - ImageScaler.scaledY(15) >> 1);
      continueItem.setY(resultItem.getY() + resultItem.getWidth() + ImageScaler.scaledY(15));
    }
  }

  private static String twoDigits(int n) {
    return "" + n / 10 + n % 10;
  }

  /**
   * In the race the left soft key opens the pause menu; in the menu the keys move around the
   * pages as in the tutorial; on the result panel a confirm key goes on through ToggleTask(true).
   */
  public final void onKeyFlagSet(int keyFlag) {
    if ((stateBits & 4) != 0) {
      if (keyFlag == 0x20000) {
        setState(8, 4);
        menu.select(0);
        Game.exitLocked = true;
      }
    } else if ((stateBits & 8) != 0) {
      if (keyFlag == 0x20000 || keyFlag == 0x1000) menu.resumeCurrent();
      if (keyFlag == 0x40000 || keyFlag == 0x200000) menu.stopCurrent();
      // On the choice pages left and right move; on the top page up and down, with the soft-key
      // images showing the press for 200 ms.
      if (menu.getIndex() != 0) {
        if (keyFlag == 0x2000) menu.pauseCurrent();
        if (keyFlag == 0x4000) menu.startCurrent();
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
        }
      }
    } else if ((stateBits & 0x10) != 0 && (keyFlag == 0x1000 || keyFlag == 0x20000)
        && continueItem != null) {
      continueItem.activate();
    }
  }

  /**
   * Frame update. In the race it runs the countdown, then fixed 40 ms ticks of every rider; in the
   * menu it moves the timers and the logo on.
   */
  public final void onFrame() {
    if ((stateBits & 4) != 0) {
      Character skater = game.model.skater;
      if (countdown > -1000) countdown -= (int) lastDelta;
      // Clip 10 at 3 s before the start, 11 at 2 s, 12 at 1 s, and 13 with the music at 0.
      if (cue < 14 && countdown <= (13 - cue) * 1000) {
        Game.sound.playClip(cue);
        if (cue == 13) Game.sound.playMusic((Game.difficulty - 1) % 3);
        cue++;
      }
      if (countdown > 0) return;
      playTime += lastDelta;
      timer += (int) lastDelta;
      if (timer > 200) timer = 200;
      while (timer > 40) {
        Game.tickCount++;
        action = 0;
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
          skaterModel.advance(80L * Game.tickCount);
          skaterModel.skew(skater.body.cx, skater.body.cy, skater.body.cz);
          skaterModel.rotate(0, skater.body.angle, 0);
        }
        // The AI riders follow their waypoints; those already through the finish rank ahead.
        place = 1;
        for (int k = 0; k < 5; k++)
          if (game.model.skaters[k].remote) {
            if (game.model.skaters[k].isFinished()) place++;
            game.model.skaters[k].sequence.update();
          }
        sceneNode.rotate(-1024, 0, 0);
        sceneNode.skew(skater.body.cx, skater.body.cy - skater.body.stepLimit, skater.body.cz);
        game.advance(40);
        cameraRig.update(0);
        timer -= 40;
        if (skater.isFinished()) {
          setState(0x10, 4);
          return;
        }
      }
    } else if ((stateBits & 8) != 0) {
      if (lockTimer > 0) lockTimer = (int) (lockTimer - lastDelta);
      if (Game.exitLocked) animPos += lastDelta * 262L >> 4;
      else animPos -= lastDelta * 262L >> 4;
      animPos = Game.clamp(animPos, 0, 4096);
    }
  }

  /**
   * Clears the screen to black and, in the race or on the result panel, draws the level, the
   * shadow and, while grinding, the sparks model.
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
   * Draws the 2D layer: the HUD and the countdown in the race, the backdrop, menu and logo in the
   * menu, or the result boxes on the result panel.
   */
  public final void drawOverlay() {
    if ((stateBits & 4) != 0) {
      hud.render(playTime, (int) lastDelta, place);
      if (countdown > -1000) {
        Clock.setFont(1);
        Clock.drawAligned(countdown > 0 ? "" + (countdown + 999) / 1000 : Strings.getString(55),
            Game.screenWidth >> 1, Game.screenHeight >> 1, 0xC);
      }
    } else if ((stateBits & 8) != 0) {
      Game.drawBackdrop();
      drawBottomBar();
      menu.update(lastDelta);
      if (lockTimer > 0 && upSelected) {
        AlignDraw.drawAlignedImage(selectActiveImage, 0, 0, 12300288);
        AlignDraw.drawAlignedImage(selectDownIdleImage, 0, 0, 12300288);
      } else {
        AlignDraw.drawAlignedImage(selectIdleImage, 0, 0, 12300288);
        AlignDraw.drawAlignedImage(lockTimer > 0 ? selectDownActiveImage : selectDownIdleImage,
            0, 0, 12300288);
      }
      int y = Interpolator.lerpEaseIn(-220, 0, animPos);
      AlignDraw.drawAlignedImage(logoImage, 0, ImageScaler.scaledY(5 + y), 7827456);
    } else if ((stateBits & 0x10) != 0) {
      drawBottomBar();
      Clock.setFont(0);
      Clock.drawText(Strings.getString(24), 2, Game.screenHeight - Clock.getFontBaseline() - 2);
      MenuItem[] items = {resultItem, continueItem};
      for (int i = 0; i < 2; i++) {
        int width = items[i].getX();
        int height = items[i].getWidth();
        Game.graphics.setColor(0);
        Game.graphics.fillRect(items[i].getIndex() + 2, items[i].getY() + 2, width, height);
        Game.graphics.setColor(0xA50102);
        Game.graphics.fillRect(items[i].getIndex(), items[i].getY(), width, height);
        Game.graphics.setColor(0);
        Game.graphics.drawRect(items[i].getIndex(), items[i].getY(), width, height);
        items[i].paint();
      }
    }
  }

  private static void drawBottomBar() {
    int height = Clock.getFontBaseline() + 2;
    Game.graphics.setColor(0x494949);
    Game.graphics.fillRect(0, Game.screenHeight - height, Game.screenWidth, height);
    Game.graphics.setColor(0x1F1F1F);
    Game.graphics.drawRect(0, Game.screenHeight - height, Game.screenWidth, 0);
  }

  /**
   * The app was suspended: the race goes to the pause menu, as the left soft key does.
   */
  public final void onPause() {
    if ((stateBits & 4) != 0) {
      setState(8, 4);
      menu.select(0);
      Game.exitLocked = true;
    }
    clearKeyFlags();
  }
}
