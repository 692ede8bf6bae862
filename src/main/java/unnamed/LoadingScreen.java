/*
 * Animates a loading indicator on its own thread: a centred caption above a box of three cells,
 * with one cell filled in turn every half second. start launches the loop and stop ends it.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public class LoadingScreen implements Runnable {
    public boolean running = false;
    public GameCanvas canvas;
   private Thread thread;
    private int frame = 0;
    public int progress;

   public void run() {
      // The loop also exits as soon as Game.suspended is set. It redraws only while running stays
      // true.
      while(this.running && !Game.suspended) {
	 this.drawFrame();
	 if(this.canvas != null) {
	    this.canvas.flushGraphics();
	 }

	 try {
	    // Each pass advances the highlight by one cell, so a full cycle takes 1.5 seconds.
	    Thread.sleep(500L);
	 } catch (Exception e) {
	    // An interrupt or other failure while sleeping ends the loop instead of continuing it.
	    this.running = false;
	 }
      }

   }

   public void drawFrame() {
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	 Clock.drawAligned(Strings.getString(57), Game.screenWidth / 2 - Clock.getTextWidth(Strings.getString(57)) / 2, Game.screenHeight / 2 - Clock.getFontHeight() / 2 - 10, 0);
	 Game.graphics.setColor(-13948117);
	 Game.graphics.fillRect(Game.screenWidth / 2 - 30, Game.screenHeight / 2 - 4, 60, 9);
	 Game.graphics.setColor(16772218);

	 for(int i = 0; i < 3; ++i) {
	    Game.graphics.drawRect(Game.screenWidth / 2 - 30 + 1 + 19 * i, Game.screenHeight / 2 - 3, 19, 6);
	 }

	 // Cells are 19 pixels apart from an inset of 1, and the fill is inset 3. For frame 1 the fill
	 // starts at screenWidth/2 - 8.
	 Game.graphics.fillRect(Game.screenWidth / 2 - 30 + 3 + 19 * this.frame, Game.screenHeight / 2 - 1, 16, 3);
	 ++this.frame;
      if(this.frame > 2) {
	 this.frame = 0;
      }

   }

   public final void stop() {
      this.progress = 100;
      this.running = false;
   }

   public final void start() {
      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
   }
}
