/*
 * Scene wrapping one Graphics3D, shared through a static field that each new Renderer replaces.
 * paintScene binds it to the target Graphics, updateScene flushes the queued 3D drawing and
 * paintOverlay releases it, the order Graphics3D requires.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class Renderer extends Scene {
    public static Graphics3D graphics3D;

    public Renderer() {
        graphics3D = new Graphics3D();
    }

    public final void paintScene(Graphics graphics) {
        try {
            graphics3D.bind(graphics);
        } catch (Exception e) {
            // A failed bind is followed by a release, and failures in flush and release are
            // discarded.
            graphics3D.release(graphics);
        }
    }

    public final void updateScene() {
        try {
            graphics3D.flush();
        } catch (Exception e) {
        }
    }

    public final void paintOverlay(Graphics g) {
        try {
            graphics3D.release(g);
        } catch (Exception e) {
        }
    }
}
