/*
 * Stand-in for the phone's 3D renderer, not rendering: it holds only the members the game calls,
 * so that the game builds and runs on a host that lacks the real library. Nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class ActionTable {

    // Opens the animation resource and throws IOException when it is missing; its data is not read.
    public ActionTable(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        in.close();
    }

    /**
     * The length of an action in frames, in 16.16 fixed point. 1000 frames is more than the
     * highest frame the game's animation windows reach.
     */
    public int getNumFrames(int action) {
        return 1000 << 16;
    }
}
