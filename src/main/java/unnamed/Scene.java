/*
 * Abstract painting and update hooks for a scene; createDefault builds a new Renderer on each
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {

    public abstract void paintScene(Graphics g);

    public abstract void paintOverlay(Graphics g);

    public abstract void updateScene();

    public static Scene createDefault() {
        return new Renderer();
    }
}
