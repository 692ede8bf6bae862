/*
 * Moves one screen at a time through unload, step-by-step loading and per-frame running, all
 * driven by update calls. setNextScreen only records the target and sets state 1. The next update
 * unloads the current screen and swaps in the next one. Each update after that calls loadStep once
 * and passes its result to the optional loading screen, until the result is 0 or less and the
 * screen is started. Key presses and releases reach the screen only in state 0; while paused, the
 * running screen is skipped and a black RESUME frame is drawn instead.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public final class SceneManager {
 
    // 0 = running, 1 = switching to the next screen, 2 = loading the current screen
    private short state;
    public TimedState currentScreen;
    private TimedState nextScreen;
    private GameCanvas canvas;
    private LoadingScreen loadingScreen;
    public boolean paused;
    
    private SceneManager(GameCanvas game_canvas, LoadingScreen loadingScreen) {
        // Starting in state 2 means loading begins at once for a currentScreen assigned before the
        // first update; with none, nothing happens until setNextScreen.
        this.state = 2;
        this.canvas = game_canvas;
        this.loadingScreen = loadingScreen;
        this.paused = false;
        if (loadingScreen != null) {
            this.loadingScreen.canvas = game_canvas;
        }
    }
    
    public SceneManager(GameCanvas game_canvas) {
        this(game_canvas, null);
    }
    
    public final void setNextScreen(final TimedState nextScreen) {
        this.nextScreen = nextScreen;
        this.state = 1;
        if (this.nextScreen != null) {
            // clearState runs when the switch is requested, before the current screen is unloaded.
            this.nextScreen.clearState();
        }
    }
    
    public final void handleKey(int n) {
        // While paused, key codes -5 and 53 resume play and are consumed: the screen gets
        // setState(0, 2) and no key flag.
        if (this.paused && (n == -5 || n == 53)) {
            this.paused = false;
            if (this.currentScreen != null) {
                this.currentScreen.setState(0L, 2L);
            }
            return;
        }
        if (this.currentScreen != null && this.state == 0) {
            this.currentScreen.setKeyFlag(n);
        }
    }
    
    public final void handleKeyRelease(int n) {
        if (this.currentScreen != null && this.state == 0) {
            this.currentScreen.clearKeyFlag(n);
        }
    }
    
    public final void update() {
        switch (this.state) {
            case 0: {
                if (this.currentScreen != null && !this.paused) {
                    this.currentScreen.tick();
                    this.currentScreen.onFrame();
                    this.currentScreen.drawBackground();
                    this.currentScreen.drawOverlay();
                }
                break;
            }
            case 1: {
                if (this.currentScreen != null) {
                    // The loading screen is started only when a screen is being left, and only if
                    // it is not already running.
                    if (this.loadingScreen != null && !this.loadingScreen.running) {
                        this.loadingScreen.start();
                    }
                    this.currentScreen.onUnload();
                }
                this.currentScreen = this.nextScreen;
                if (this.currentScreen != null) {
                    // Held key flags are cleared so keys pressed on the old screen do not register
                    // on the new one.
                    this.currentScreen.clearKeyFlags();
                }
                this.state = 2;
                break;
            }
            case 2: {
                if (this.currentScreen != null) {
                    final int remaining = this.currentScreen.loadStep();
                    if (this.loadingScreen != null) {
                        this.loadingScreen.progress = remaining;
                    }
                    // A screen whose loadStep returns 0 on its first call is started in that same
                    // update.
                    if (remaining <= 0) {
                        if (this.loadingScreen != null) {
                            this.loadingScreen.stop();
                        }
                        this.currentScreen.start();
                        this.state = 0;
                    }
                    break;
                }
                break;
            }
        }
        // Runs after every state, so the resume frame covers whatever was drawn in this update.
        if (this.paused) {
            if (Game.sound != null) {
                Game.sound.flush();
                Game.sound.present();
            }
            this.drawResumeLabel();
        }
    }
    
    public final void restartLoadingScreen() {
        // Restarts the loading screen only if it is already running; otherwise does nothing.
        if (this.loadingScreen.running) {
            this.loadingScreen.start();
        }
    }
    
    private void drawResumeLabel() {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        Game.graphics.setColor(16777215);
        Game.graphics.drawString("RESUME", Game.screenWidth / 2, Game.screenHeight / 2, 17);
        this.canvas.flushGraphics();
    }
    
    public final void setLoadingScreen(final LoadingScreen loadingScreen) {
        this.loadingScreen = loadingScreen;
        if (this.loadingScreen != null) {
            this.loadingScreen.canvas = this.canvas;
        }
    }
}
