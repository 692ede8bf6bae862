/*
 * Starts the game once: the first startApp creates the canvas, shows it and starts a loop thread.
 * Every 40 ms that loop calls initialize until it returns true, then draws the prompt while the
 * canvas is suspended and updates it otherwise.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas2;

// The start: shows the game canvas and runs its loop on a thread of its own.
public final class MainMIDlet extends MIDlet implements Runnable {

    private GameCanvas2 canvas;
    /**
     * Volatile so the loop thread sees the false that destroyApp writes.
     */
    private volatile boolean running;

    protected void startApp() {
        // Later startApp calls, after a pause, skip this so no second loop thread starts.
        if (canvas == null) {
            canvas = new GameCanvas2(this);
            Display.getDisplay(this).setCurrent(canvas);
            running = true;
            new Thread(this).start();
        }
    }

    public void run() {
        boolean ready = false;
        while (running) {
            if (!ready) {
                ready = canvas.initialize();
            } else if (canvas.suspended) {
                canvas.drawPrompt();
            } else {
                canvas.update();
            }
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void pauseApp() {
        canvas.suspend();
    }

    public void resume() {
        canvas.resume();
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }
}
