/*
 * Stand-in for the phone's 3D renderer, not rendering: it holds only the members the game calls,
 * so that the game builds and runs on a host that lacks the real library. Nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    public Graphics3D() {
    }

    public void bind(Graphics g) {
    }

    public void release(Graphics g) {
    }

    public void flush() {
    }

    // Draws nothing; figure, layout and effect may be null.
    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }
}
