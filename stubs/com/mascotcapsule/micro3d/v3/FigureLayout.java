/*
 * Stand-in for the phone's 3D renderer, not rendering: it holds only the members the game calls,
 * so that the game builds and runs on a host that lacks the real library. Nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affine;
    private int centerX;
    private int centerY;
    private int near;
    private int far;
    private int angle;

    public FigureLayout() {
    }

    public void setAffineTrans(AffineTrans trans) {
        affine = trans;
    }

    public void setCenter(int cx, int cy) {
        centerX = cx;
        centerY = cy;
    }

    public void setPerspective(int zNear, int zFar, int angle) {
        near = zNear;
        far = zFar;
        this.angle = angle;
    }
}
