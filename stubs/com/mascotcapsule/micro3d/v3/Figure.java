/*
 * Stand-in for the phone's 3D renderer, not rendering: it holds only the members the game calls,
 * so that the game builds and runs on a host that lacks the real library. Nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {

    // Opens the model resource and throws IOException when it is missing; its data is not read.
    public Figure(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        in.close();
    }

    // Accepts null, as a texture set whose file failed to load hands in null.
    public void setTexture(Texture[] t) {
    }

    public void setPosture(ActionTable actTable, int action, int frame) {
    }

    // Copies share one Figure, so this may be called several times.
    public void dispose() {
    }
}
