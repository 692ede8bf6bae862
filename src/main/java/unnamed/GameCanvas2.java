/*
 * Runs the game on a full-screen canvas and ties platform events to the shared Game state.
 * initialize fetches graphics and screen size first and, on a later call, builds text, font,
 * sound, scaling and the SceneManager; update then runs one scene step per frame. suspend pauses
 * the screen and music, and hideNotify hands pausing to the midlet. While suspended, key presses
 * are ignored and releasing 5 or key -5 requests a resume, which drawPrompt passes to the midlet
 * before resume restarts music and the loading screen.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvas2 extends GameCanvas {

    public MainMIDlet midlet;
    public SceneManager gameManager = null;
    public boolean needsInit;
    public boolean showPrompt = false;
    public boolean suspended = false;
    /**
     * Set by keyReleased while suspended and cleared by drawPrompt after it resumes the midlet
     * once.
     */
    private boolean resumePending = false;

    public GameCanvas2(MainMIDlet midlet) {
        super(false);
        this.needsInit = true;
        this.showPrompt = false;
        this.midlet = midlet;

        midlet.getDisplay();
        Game.random = new Random();
    }

    // pauses the current screen and the music while the app is in the background
    public final void suspend() {
    	this.suspended = true;
    	Game.suspended = true;
        if(Game.screenManager!=null) 
        {
			if(Game.screenManager.currentScreen!=null)
				Game.screenManager.currentScreen.onPause();
		}
        if (Game.sound != null && Game.musicOn) 
        {
            Game.sound.pause();
        }
    }

	/**
	 * The first call only grabs graphics and sizes, switches to full screen and returns false. The
	 * next call reads the sizes again after that switch, builds the game state and returns true.
	 * needsInit stays false, so any further call rebuilds all of it.
	 */
	public final boolean initialize()
    {
        if (needsInit) 
        {
            this.needsInit = false;
            Game.graphics = this.getGraphics();
            Game.screenWidth = this.getWidth();
            Game.screenHeight = this.getHeight();
            this.flushGraphics();
            Game.graphics = this.getGraphics();

            // screen settings
            Game.screenWidth = this.getWidth();
            Game.screenHeight = this.getHeight();

            this.setFullScreenMode(true);
            this.flushGraphics();

            return false;
        }
        
        Game.graphics = this.getGraphics();

        // screen settings
        Game.screenWidth = this.getWidth();
        Game.screenHeight = this.getHeight();

        this.setFullScreenMode(true);

        // game settings
        Game.midlet = midlet;
        Game.textTable = new Strings();
        Game.textTable.setLanguage(Game.language);
        // Values are the MIDP constants for a monospace face, bold style and small size.
        Game.font = Font.getFont(32, 1, 8);
        Game.sound = new SoundManager();
        Game.musicOn = false;
        ImageScaler.setup(this.getWidth(), this.getHeight(), 176, 220, 240, 320);
        Game.basePath = "/data/interface240/";
        AlignDraw.setTarget(getGraphics(), getWidth(), getHeight());

        this.gameManager = new SceneManager(this);
        // Key events reach the game through Game.screenManager, which is this same manager.
        Game.screenManager = this.gameManager;

        Initializer.initialize(this.gameManager);
        
        return true;
    }

    /**
     * One frame: advance the scenes, then copy the off-screen buffer to the display.
     */
    public final synchronized void update()
    {
        this.gameManager.update();
        this.flushGraphics();
    }

    public final void drawPrompt() {
        // The prompt is painted only while showPrompt is false; each line is centred at half the
        // screen width minus half its text width, the first one font height above the middle and
        // the second one below it.
        if (!this.showPrompt) {
            Game.graphics.setColor(0x000000);
            Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            Game.graphics.setColor(0xffffff);
            Game.graphics.drawString("Press 5", (Game.screenWidth >> 1) - (Game.font.stringWidth("Press 5") >> 1), (Game.screenHeight >> 1) - Game.font.getHeight(), 0);
            Game.graphics.drawString("to continue!", (Game.screenWidth >> 1) - (Game.font.stringWidth("to continue!") >> 1), (Game.screenHeight >> 1) + Game.font.getHeight(), 0);
        }
        
        // Carries out a resume requested by a key release, exactly once per request.
        if (this.resumePending) {
        	this.resumePending = false;
            midlet.resume();
        }
        
        this.flushGraphics();
    }

	/**
	 * Undoes suspend: music restarts if it is enabled, the loading screen restarts and the screen
	 * is cleared to black.
	 */
	public final void resume() {
        if (Game.sound != null && Game.musicOn) {
            Game.sound.resume();
        }
        Game.suspended = false;

        if (gameManager != null) {
            this.gameManager.restartLoadingScreen();
        }
		
		this.suspended = false;
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        this.flushGraphics();
	}
	
	public final void keyPressed(int key) {
        if (!suspended) {
            Game.screenManager.handleKey(key);
        }
	}
	
    public final void keyRepeated(int key) {
        if (!suspended) {
            Game.screenManager.handleKey(key);
        }
    }

	/**
	 * Called by the platform when the canvas leaves the screen.
	 */
	public final void hideNotify() {
        midlet.pauseApp();
	}

	public final void keyReleased(int key) {
        // While suspended, only releasing key 5 or key code -5 counts, and it just sets the flag
        // that drawPrompt acts on; otherwise releases go to the scene manager.
        if (suspended) {
            if (key == Canvas.KEY_NUM5) {
                this.resumePending = true;
            } else if (key == -5) {
                this.resumePending = true;
            }
        } else {
            this.gameManager.handleKeyRelease(key);
        }
	}
}
