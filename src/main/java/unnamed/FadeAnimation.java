/*
 * Steps a slideshow of images on a timer: each frame fades in for 200 ms, holds for 3000 ms, fades
 * out for 200 ms, then the next frame starts, wrapping to 0. update advances the clock and the
 * phase from system time, draw renders the current frame, and reset rewinds to the first frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeAnimation {


		private int x;
		private int y;
		private int frameCount;
		public int frameOffset; // use this to animate between different animations
		private Image[] frames;
		private long nowMillis;
		private long prevMillis;
		private int frameIndex;
		private int elapsedMillis;
		private int phase;
		private int holdMillis;
		private int fadeInMillis;
		private int fadeOutMillis;
		private short alpha;
		/**
		 * When set, the next update uses a zero time step, so a stale or unset nowMillis cannot
		 * add a huge jump to elapsedMillis.
		 */
		private boolean restart;

		public FadeAnimation(int frameCount, Image[] frames, int x, int y) {
			this.frameCount = frameCount;
			this.x = x;
			this.y = y;
			this.frames = frames;
			this.frameOffset = 0; 
			frameIndex = 0;
			phase = 0;
			elapsedMillis = 0;
			alpha = 0;
			holdMillis = 3000;
			fadeInMillis = 200;
			fadeOutMillis = 200;
			restart = true;
		}
		public final void update() {
			if (restart) {
				prevMillis = nowMillis = System.currentTimeMillis();
				restart = false;
			} else {
				prevMillis = nowMillis;
				nowMillis = System.currentTimeMillis();
			}
			elapsedMillis += nowMillis - prevMillis;
			switch (phase) {
			case 0:
				// fade in
				alpha = (short)(elapsedMillis * (255/(double)fadeInMillis));
				if (elapsedMillis > fadeInMillis) {
					alpha = 255;
					phase = 1;
					elapsedMillis = 0;
				}
				break;
			case 1:
				// hold
				if (elapsedMillis > holdMillis) {
					phase = 2;
					elapsedMillis = 0;
				}
				break;
			case 2:
				// fade out
				alpha = (short)(255 - elapsedMillis * (255/(double)fadeOutMillis));
				if (elapsedMillis > fadeOutMillis) {
					phase = 0;
					elapsedMillis = 0;
					alpha = 0;
					frameIndex = (frameIndex < frameCount - 1) ?  frameIndex + 1 : 0;
				}
				break;
			default:
				break;
			}
		}
		public final void draw() {
			// alpha is not used as transparency here: at 0 the image sits 255 px left of x and it
			// slides right to x as alpha reaches 255. frames needs an entry at frameIndex +
			// frameOffset.
			Game.graphics.drawImage(frames[frameIndex + frameOffset], x - (255 - alpha), y, Graphics.LEFT | Graphics.TOP); 
		}
		public final void reset() {
			elapsedMillis = 0;
			frameIndex = 0;
			restart = true;
			alpha = 0;
			phase = 0;
		}
	}
