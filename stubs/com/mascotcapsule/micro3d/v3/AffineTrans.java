/*
 * Stand-in for the phone's 3D renderer, not rendering: it holds only the members the game calls,
 * so that the game builds and runs on a host that lacks the real library. Nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00;
    public int m01;
    public int m02;
    public int m03;
    public int m10;
    public int m11;
    public int m12;
    public int m13;
    public int m20;
    public int m21;
    public int m22;
    public int m23;

    public AffineTrans() {
    }

    // Copies 12 ints, row-major: m00 m01 m02 m03 m10 ... m23.
    public void set(int[] a) {
        m00 = a[0];
        m01 = a[1];
        m02 = a[2];
        m03 = a[3];
        m10 = a[4];
        m11 = a[5];
        m12 = a[6];
        m13 = a[7];
        m20 = a[8];
        m21 = a[9];
        m22 = a[10];
        m23 = a[11];
    }
}
