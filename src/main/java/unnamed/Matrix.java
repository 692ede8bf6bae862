/*
 * Holds a 3D affine transform in 12-bit fixed point as three separate parts: a per-axis scale, a
 * 3×3 rotation stored column by column (axisX0..2 is the X column, and the digit gives the row),
 * and a translation. The Euler angles last passed to setRotation are kept alongside. setRotation
 * builds the rotation from angles in one of six orders, while setAxes, multiply and multiplyInto
 * replace it directly. transformPoint, rotateVectors and inverseTransformPoint change Vector3D
 * values in place. Every product is shifted right by 12, which truncates toward negative infinity,
 * so each step loses a little precision.
 */
package unnamed;

// Fixed-point values with 12 fractional bits (4096 = 1.0).
public final class Matrix {
    /**
     * Selects the composition order in setRotation, and only values 0 to 5 build axes. Neither the
     * copy constructor nor copyFrom copies it.
     */
    private short rotationMode;
    /**
     * Kept apart from the axes and folded into the X, Y and Z columns only when the transform is
     * applied or exported.
     */
    public int scaleX;
    public int scaleY;
    public int scaleZ;
    private int axisX0;
    private int axisX1;
    private int axisX2;
    private int axisY0;
    private int axisY1;
    private int axisY2;
    private int axisZ0;
    private int axisZ1;
    private int axisZ2;
    public int translateX;
    public int translateY;
    public int translateZ;
    private int angleX;
    private int angleY;
    private int angleZ;
    /**
     * Cleared by reset and setRotation, and set by every method that writes the axes any other
     * way.
     */
    private boolean dirty;

    public Matrix() {
        reset();
        rotationMode = 0;
    }

    /**
     * Copies every field except rotationMode, which stays at its Java default of 0.
     */
    public Matrix(Matrix src) {
        scaleX = src.scaleX;
        scaleY = src.scaleY;
        scaleZ = src.scaleZ;
        axisX0 = src.axisX0;
        axisY0 = src.axisY0;
        axisZ0 = src.axisZ0;
        axisX1 = src.axisX1;
        axisY1 = src.axisY1;
        axisZ1 = src.axisZ1;
        axisX2 = src.axisX2;
        axisY2 = src.axisY2;
        axisZ2 = src.axisZ2;
        translateX = src.translateX;
        translateY = src.translateY;
        translateZ = src.translateZ;
        angleX = src.angleX;
        angleY = src.angleY;
        angleZ = src.angleZ;
        dirty = src.dirty;
    }

    /**
     * Restores the identity: unit scale and axes, zero translation and zero angles. rotationMode
     * is kept.
     */
    public final void reset() {
        scaleZ = 4096;
        scaleX = 4096;
        scaleY = 4096;
        axisZ0 = 0;
        axisY0 = 0;
        translateX = 0;
        translateY = 0;
        axisX0 = 4096;
        axisX2 = 0;
        axisX1 = 0;
        angleZ = 0;
        angleX = 0;
        angleY = 0;
        axisZ1 = 0;
        translateZ = 0;
        axisY2 = 0;
        axisY1 = 4096;
        axisZ2 = 4096;
        dirty = false;
    }

    /**
     * Does the same field copy as the copy constructor into an existing object, and keeps this
     * object's own rotationMode.
     */
    public final void copyFrom(Matrix src) {
        scaleX = src.scaleX;
        scaleY = src.scaleY;
        scaleZ = src.scaleZ;
        axisX0 = src.axisX0;
        axisY0 = src.axisY0;
        axisZ0 = src.axisZ0;
        axisX1 = src.axisX1;
        axisY1 = src.axisY1;
        axisZ1 = src.axisZ1;
        axisX2 = src.axisX2;
        axisY2 = src.axisY2;
        axisZ2 = src.axisZ2;
        translateX = src.translateX;
        translateY = src.translateY;
        translateZ = src.translateZ;
        angleX = src.angleX;
        angleY = src.angleY;
        angleZ = src.angleZ;
        dirty = src.dirty;
    }

    /**
     * Composes r after this transform in place. r's translation is carried through this object's
     * axes and scale and added to this translation, the scales multiply per axis, and each new
     * axis column is this rotation applied to r's column. Example: an identity with translation
     * (10, 0, 0) times r with translation (4096, 0, 0) gives translateX = 10 + (4096 × 4096 >> 12)
     * = 4106.
     */
    public final void multiply(Matrix r) {
        // The X and Y columns are snapshotted because they are overwritten while later rows still
        // read them. The Z fields need no copy because each one is written only after its last
        // read.
        int ax0 = axisX0;
        int ay0 = axisY0;
        int ax1 = axisX1;
        int ay1 = axisY1;
        int ax2 = axisX2;
        int ay2 = axisY2;
        // The translation is updated first, while the scale and axes still hold their old values.
        // An axis entry of 4096 times a translation of 524288 or more overflows the 32-bit product
        // before the shift.
        translateX = translateX +
            (scaleX * ((axisX0 * r.translateX >> 12) + (axisY0 * r.translateY >> 12) + (axisZ0 * r.translateZ >> 12)) >> 12);
        translateY = translateY +
            (scaleY * ((axisX1 * r.translateX >> 12) + (axisY1 * r.translateY >> 12) + (axisZ1 * r.translateZ >> 12)) >> 12);
        translateZ = translateZ +
            (scaleZ * ((axisX2 * r.translateX >> 12) + (axisY2 * r.translateY >> 12) + (axisZ2 * r.translateZ >> 12)) >> 12);
        // Example: 8192 (2.0) times 2048 (0.5) gives 8192 × 2048 >> 12 = 4096 (1.0).
        scaleX = scaleX * r.scaleX >> 12;
        scaleY = scaleY * r.scaleY >> 12;
        scaleZ = scaleZ * r.scaleZ >> 12;
        axisX0 = (ax0 * r.axisX0 >> 12) + (ay0 * r.axisX1 >> 12) + (axisZ0 * r.axisX2 >> 12);
        axisX1 = (ax1 * r.axisX0 >> 12) + (ay1 * r.axisX1 >> 12) + (axisZ1 * r.axisX2 >> 12);
        axisX2 = (ax2 * r.axisX0 >> 12) + (ay2 * r.axisX1 >> 12) + (axisZ2 * r.axisX2 >> 12);
        axisY0 = (ax0 * r.axisY0 >> 12) + (ay0 * r.axisY1 >> 12) + (axisZ0 * r.axisY2 >> 12);
        axisY1 = (ax1 * r.axisY0 >> 12) + (ay1 * r.axisY1 >> 12) + (axisZ1 * r.axisY2 >> 12);
        axisY2 = (ax2 * r.axisY0 >> 12) + (ay2 * r.axisY1 >> 12) + (axisZ2 * r.axisY2 >> 12);
        axisZ0 = (ax0 * r.axisZ0 >> 12) + (ay0 * r.axisZ1 >> 12) + (axisZ0 * r.axisZ2 >> 12);
        axisZ1 = (ax1 * r.axisZ0 >> 12) + (ay1 * r.axisZ1 >> 12) + (axisZ1 * r.axisZ2 >> 12);
        axisZ2 = (ax2 * r.axisZ0 >> 12) + (ay2 * r.axisZ1 >> 12) + (axisZ2 * r.axisZ2 >> 12);
        dirty = true;
    }

    /**
     * Uses the same arithmetic as multiply but writes to dst and returns it, leaving this and b
     * unchanged. dst must be an object separate from both, since its fields are written while the
     * matching fields of this and b are still being read.
     */
    public final Matrix multiplyInto(Matrix b, Matrix dst) {
        dst.translateX = translateX +
            (scaleX * ((axisX0 * b.translateX >> 12) + (axisY0 * b.translateY >> 12) + (axisZ0 * b.translateZ >> 12)) >> 12);
        dst.translateY = translateY +
            (scaleY * ((axisX1 * b.translateX >> 12) + (axisY1 * b.translateY >> 12) + (axisZ1 * b.translateZ >> 12)) >> 12);
        dst.translateZ = translateZ +
            (scaleZ * ((axisX2 * b.translateX >> 12) + (axisY2 * b.translateY >> 12) + (axisZ2 * b.translateZ >> 12)) >> 12);
        dst.scaleX = scaleX * b.scaleX >> 12;
        dst.scaleY = scaleY * b.scaleY >> 12;
        dst.scaleZ = scaleZ * b.scaleZ >> 12;
        dst.axisX0 = (axisX0 * b.axisX0 >> 12) + (axisY0 * b.axisX1 >> 12) + (axisZ0 * b.axisX2 >> 12);
        dst.axisX1 = (axisX1 * b.axisX0 >> 12) + (axisY1 * b.axisX1 >> 12) + (axisZ1 * b.axisX2 >> 12);
        dst.axisX2 = (axisX2 * b.axisX0 >> 12) + (axisY2 * b.axisX1 >> 12) + (axisZ2 * b.axisX2 >> 12);
        dst.axisY0 = (axisX0 * b.axisY0 >> 12) + (axisY0 * b.axisY1 >> 12) + (axisZ0 * b.axisY2 >> 12);
        dst.axisY1 = (axisX1 * b.axisY0 >> 12) + (axisY1 * b.axisY1 >> 12) + (axisZ1 * b.axisY2 >> 12);
        dst.axisY2 = (axisX2 * b.axisY0 >> 12) + (axisY2 * b.axisY1 >> 12) + (axisZ2 * b.axisY2 >> 12);
        dst.axisZ0 = (axisX0 * b.axisZ0 >> 12) + (axisY0 * b.axisZ1 >> 12) + (axisZ0 * b.axisZ2 >> 12);
        dst.axisZ1 = (axisX1 * b.axisZ0 >> 12) + (axisY1 * b.axisZ1 >> 12) + (axisZ1 * b.axisZ2 >> 12);
        dst.axisZ2 = (axisX2 * b.axisZ0 >> 12) + (axisY2 * b.axisZ1 >> 12) + (axisZ2 * b.axisZ2 >> 12);
        dst.dirty = true;
        return dst;
    }

    public final void translate(int dx, int dy, int dz) {
        translateX += dx;
        translateY += dy;
        translateZ += dz;
    }

    public final void setTranslation(int x, int y, int z) {
        translateX = x;
        translateY = y;
        translateZ = z;
    }

    /**
     * Writes into the caller's vector and returns it, creating nothing. getAxisZ and getAxisX do
     * the same with a stored column, without its scale.
     */
    public final Vector3D getTranslation(Vector3D dst) {
        dst.x = translateX;
        dst.y = translateY;
        dst.z = translateZ;
        return dst;
    }

    public final Vector3D getAxisZ(Vector3D dst) {
        dst.x = axisZ0;
        dst.y = axisZ1;
        dst.z = axisZ2;
        return dst;
    }

    public final Vector3D getAxisX(Vector3D dst) {
        dst.x = axisX0;
        dst.y = axisX1;
        dst.z = axisX2;
        return dst;
    }

    // Each rotation mode composes the three axis rotations in a different order.
    public final void setRotation(int rx, int ry, int rz) {
        // Stores the angles and clears dirty, then replaces only the axes. Scale and translation
        // are left alone.
        angleX = rx;
        angleY = ry;
        angleZ = rz;
        dirty = false;
        int sinX = MathUtil.sin(rx);
        int sinY = MathUtil.sin(ry);
        int sinZ = MathUtil.sin(rz);
        int cosX = MathUtil.cos(rx);
        int cosY = MathUtil.cos(ry);
        int cosZ = MathUtil.cos(rz);
        // With Rx, Ry and Rz as the single-axis rotations, modes 0 to 5 build Rx·Ry·Rz, Rx·Rz·Ry,
        // Ry·Rx·Rz, Ry·Rz·Rx, Rz·Rx·Ry and Rz·Ry·Rx, each written out term by term.
        switch (rotationMode) {
            // If angle 0 yields sine 0 and cosine 4096, this case gives axisX0 = 4096 × 4096 >> 12
            // = 4096 with every off-diagonal term 0, which is the identity. Cached partial
            // products are reused across rows, and each one adds its own truncation.
            case 0: {
                int cosXcosZ = cosX * cosZ >> 12;
                int cosZsinX = cosZ * sinX >> 12;
                int sinYsinZ = sinY * sinZ >> 12;
                axisX0 = cosY * cosZ >> 12;
                axisY0 = -(cosY * sinZ >> 12);
                axisZ0 = sinY;
                axisX1 = (cosZsinX * sinY >> 12) + (cosX * sinZ >> 12);
                axisY1 = cosXcosZ - (sinYsinZ * sinX >> 12);
                axisZ1 = -(cosY * sinX >> 12);
                axisX2 = -(cosXcosZ * sinY >> 12) + (sinX * sinZ >> 12);
                axisY2 = cosZsinX + (sinYsinZ * cosX >> 12);
                axisZ2 = cosX * cosY >> 12;
                break;
            }
            case 1: {
                int cosYsinZ = cosY * sinZ >> 12;
                int sinYsinZ = sinY * sinZ >> 12;
                axisX0 = cosY * cosZ >> 12;
                axisY0 = -sinZ;
                axisZ0 = cosZ * sinY >> 12;
                axisX1 = (sinX * sinY >> 12) + (cosYsinZ * cosX >> 12);
                axisY1 = cosX * cosZ >> 12;
                axisZ1 = -(cosY * sinX >> 12) + (sinYsinZ * cosX >> 12);
                axisX2 = -(cosX * sinY >> 12) + (cosYsinZ * sinX >> 12);
                axisY2 = cosZ * sinX >> 12;
                axisZ2 = (cosX * cosY >> 12) + (sinYsinZ * sinX >> 12);
                break;
            }
            case 2: {
                int cosYcosZ = cosY * cosZ >> 12;
                int sinXsinZ = sinX * sinZ >> 12;
                int sinYcosZ = sinY * cosZ >> 12;
                axisX0 = cosYcosZ + (sinXsinZ * sinY >> 12);
                axisY0 = (sinYcosZ * sinX >> 12) - (cosY * sinZ >> 12);
                axisZ0 = cosX * sinY >> 12;
                axisX1 = cosX * sinZ >> 12;
                axisY1 = cosX * cosZ >> 12;
                axisZ1 = -sinX;
                axisX2 = -sinYcosZ + (sinXsinZ * cosY >> 12);
                axisY2 = (cosYcosZ * sinX >> 12) + (sinY * sinZ >> 12);
                axisZ2 = cosX * cosY >> 12;
                break;
            }
            case 3: {
                int sinXsinY = sinX * sinY >> 12;
                int cosXcosY = cosX * cosY >> 12;
                int cosYsinX = cosY * sinX >> 12;
                axisX0 = cosY * cosZ >> 12;
                axisY0 = sinXsinY - (cosXcosY * sinZ >> 12);
                axisZ0 = (cosX * sinY >> 12) + (cosYsinX * sinZ >> 12);
                axisX1 = sinZ;
                axisY1 = cosX * cosZ >> 12;
                axisZ1 = -(cosZ * sinX >> 12);
                axisX2 = -(cosZ * sinY >> 12);
                axisY2 = cosYsinX + ((cosX * sinY >> 12) * sinZ >> 12);
                axisZ2 = cosXcosY - (sinXsinY * sinZ >> 12);
                break;
            }
            case 4: {
                int sinXsinY = sinX * sinY >> 12;
                int cosYsinX = cosY * sinX >> 12;
                axisX0 = (cosY * cosZ >> 12) - (sinXsinY * sinZ >> 12);
                axisY0 = -(cosX * sinZ >> 12);
                axisZ0 = (cosZ * sinY >> 12) + (cosYsinX * sinZ >> 12);
                axisX1 = (sinXsinY * cosZ >> 12) + (cosY * sinZ >> 12);
                axisY1 = cosX * cosZ >> 12;
                axisZ1 = -(cosYsinX * cosZ >> 12) + (sinY * sinZ >> 12);
                axisX2 = -(cosX * sinY >> 12);
                axisY2 = sinX;
                axisZ2 = cosX * cosY >> 12;
                break;
            }
            case 5: {
                int sinYsinZ = sinY * sinZ >> 12;
                int cosZsinY = cosZ * sinY >> 12;
                axisX0 = cosY * cosZ >> 12;
                axisY0 = (cosZsinY * sinX >> 12) - (cosX * sinZ >> 12);
                axisZ0 = (cosZsinY * cosX >> 12) + (sinX * sinZ >> 12);
                axisX1 = cosY * sinZ >> 12;
                axisY1 = (cosX * cosZ >> 12) + (sinYsinZ * sinX >> 12);
                axisZ1 = -(cosZ * sinX >> 12) + (sinYsinZ * cosX >> 12);
                axisX2 = -sinY;
                axisY2 = cosY * sinX >> 12;
                axisZ2 = cosX * cosY >> 12;
                break;
            }
            // Any other mode leaves the axes untouched, although the angles have already been
            // stored and dirty cleared.
            default:
                break;
        }
    }

    public final void setScale(int sx, int sy, int sz) {
        scaleX = sx;
        scaleY = sy;
        scaleZ = sz;
    }

    /**
     * Builds the inverse into dst and returns it. dst must not be this object, because the
     * transposed axes are written while the source columns are still being read.
     */
    public final Matrix invertTo(Matrix dst) {
        // Since 4096 × 4096 = 16777216, the division gives the fixed-point reciprocal: scale 8192
        // (2.0) becomes 2048 (0.5). A scale of 0 throws ArithmeticException.
        dst.scaleX = 16777216 / scaleX;
        dst.scaleY = 16777216 / scaleY;
        dst.scaleZ = 16777216 / scaleZ;
        // Transposing the axes undoes a pure rotation.
        dst.axisX0 = axisX0;
        dst.axisY0 = axisX1;
        dst.axisZ0 = axisX2;
        dst.axisX1 = axisY0;
        dst.axisY1 = axisY1;
        dst.axisZ1 = axisY2;
        dst.axisX2 = axisZ0;
        dst.axisY2 = axisZ1;
        dst.axisZ2 = axisZ2;
        // The negated original translation is carried through dst's transposed axes and reciprocal
        // scales, so both of those must be set before this step.
        dst.translateX = dst.scaleX *
            (-(dst.axisX0 * translateX >> 12) - (dst.axisY0 * translateY >> 12) - (dst.axisZ0 * translateZ >> 12)) >> 12;
        dst.translateY = dst.scaleY *
            (-(dst.axisX1 * translateX >> 12) - (dst.axisY1 * translateY >> 12) - (dst.axisZ1 * translateZ >> 12)) >> 12;
        dst.translateZ = dst.scaleZ *
            (-(dst.axisX2 * translateX >> 12) - (dst.axisY2 * translateY >> 12) - (dst.axisZ2 * translateZ >> 12)) >> 12;
        dst.dirty = true;
        return dst;
    }

    /**
     * The vectors become the X, Y and Z columns exactly as given, with no normalisation. Scale,
     * translation and the stored angles are unchanged.
     */
    public final void setAxes(Vector3D xAxis, Vector3D yAxis, Vector3D zAxis) {
        axisX0 = xAxis.x;
        axisY0 = yAxis.x;
        axisZ0 = zAxis.x;
        axisX1 = xAxis.y;
        axisY1 = yAxis.y;
        axisZ1 = zAxis.y;
        axisX2 = xAxis.z;
        axisY2 = yAxis.z;
        axisZ2 = zAxis.z;
        dirty = true;
    }

    /**
     * Writes a row-major 3×4 matrix into the first 12 entries of dst. Each column is multiplied by
     * its scale, the translation forms the fourth column, and the Y and Z rows are negated. The
     * identity with translation (tx, ty, tz) comes out as 4096, 0, 0, tx, 0, -4096, 0, -ty, 0, 0,
     * -4096, -tz.
     */
    public final void toIntArray(int[] dst) {
        dst[0] = scaleX * axisX0 >> 12;
        dst[1] = scaleY * axisY0 >> 12;
        dst[2] = scaleZ * axisZ0 >> 12;
        dst[3] = translateX;
        dst[4] = -(scaleX * axisX1 >> 12);
        dst[5] = -(scaleY * axisY1 >> 12);
        dst[6] = -(scaleZ * axisZ1 >> 12);
        dst[7] = -translateY;
        dst[8] = -(scaleX * axisX2 >> 12);
        dst[9] = -(scaleY * axisY2 >> 12);
        dst[10] = -(scaleZ * axisZ2 >> 12);
        dst[11] = -translateZ;
    }

    public final String toString() {
        String out = "";
        out = out
            + "|\t" + (scaleX * axisX0 >> 12) + ",\t" + (scaleY * axisY0 >> 12) + ",\t" + (scaleZ * axisZ0 >> 12) + ",\t"
            + translateX + "\t|\n";
        out = out
            + "|\t" + (scaleX * axisX1 >> 12) + ",\t" + (scaleY * axisY1 >> 12) + ",\t" + (scaleZ * axisZ1 >> 12) + ",\t"
            + translateY + "\t|\n";
        out = out
            + "|\t" + (scaleX * axisX2 >> 12) + ",\t" + (scaleY * axisY2 >> 12) + ",\t" + (scaleZ * axisZ2 >> 12) + ",\t"
            + translateZ + "\t|\n";
        return out;
    }

    /**
     * Applies scale, rotation and translation to v in place and returns v. The originals are
     * copied first because v.x is overwritten before the y and z rows read x. Each term is
     * truncated twice: scaleX 8192 and axisX0 4096 give 8192, then 8192 × 100 >> 12 = 200 for x =
     * 100.
     */
    public final Vector3D transformPoint(Vector3D v) {
        int x = v.x;
        int y = v.y;
        int z = v.z;
        v.x = ((scaleX * axisX0 >> 12) * x >> 12) + ((scaleY * axisY0 >> 12) * y >> 12) + ((scaleZ * axisZ0 >> 12) * z >> 12) + translateX;
        v.y = ((scaleX * axisX1 >> 12) * x >> 12) + ((scaleY * axisY1 >> 12) * y >> 12) + ((scaleZ * axisZ1 >> 12) * z >> 12) + translateY;
        v.z = ((scaleX * axisX2 >> 12) * x >> 12) + ((scaleY * axisY2 >> 12) * y >> 12) + ((scaleZ * axisZ2 >> 12) * z >> 12) + translateZ;
        return v;
    }

    /**
     * Rotates by the axes alone, without scale or translation, walking from dst's last index down
     * to 0. src needs at least dst.length entries, and dst[i] must differ from src[i] because its
     * x is written before src[i].x is read again.
     */
    public final Vector3D[] rotateVectors(Vector3D[] src, Vector3D[] dst) {
        int i = dst.length - 1;
        while (i >= 0) {
            dst[i].x = (axisX0 * src[i].x >> 12) + (axisY0 * src[i].y >> 12) + (axisZ0 * src[i].z >> 12);
            dst[i].y = (axisX1 * src[i].x >> 12) + (axisY1 * src[i].y >> 12) + (axisZ1 * src[i].z >> 12);
            dst[i].z = (axisX2 * src[i].x >> 12) + (axisY2 * src[i].y >> 12) + (axisZ2 * src[i].z >> 12);
            i--;
        }
        return dst;
    }

    /**
     * Gives the same result as invertTo into a spare matrix followed by transformPoint, without
     * creating that matrix. A zero scale throws ArithmeticException.
     */
    public final Vector3D inverseTransformPoint(Vector3D v) {
        int scaleSq_x = 16777216 / scaleX;
        int scaleSq_y = 16777216 / scaleY;
        int scaleSq_z = 16777216 / scaleZ;
        // The original translation is rotated by the transposed axes, negated and scaled by the
        // reciprocal.
        int postX = scaleSq_x * (
            -(axisX0 * translateX >> 12) - (axisX1 * translateY >> 12) - (axisX2 * translateZ >> 12)
        ) >> 12;
        int postY = scaleSq_y * (
            -(axisY0 * translateX >> 12) - (axisY1 * translateY >> 12) - (axisY2 * translateZ >> 12)
        ) >> 12;
        int postZ = scaleSq_z * (
            -(axisZ0 * translateX >> 12) - (axisZ1 * translateY >> 12) - (axisZ2 * translateZ >> 12)
        ) >> 12;
        int x = v.x;
        int y = v.y;
        int z = v.z;
        v.x = ((scaleSq_x * axisX0 >> 12) * x >> 12) +
            ((scaleSq_y * axisX1 >> 12) * y >> 12) +
            ((scaleSq_z * axisX2 >> 12) * z >> 12) +
            postX;
        v.y = ((scaleSq_x * axisY0 >> 12) * x >> 12) +
            ((scaleSq_y * axisY1 >> 12) * y >> 12) +
            ((scaleSq_z * axisY2 >> 12) * z >> 12) +
            postY;
        v.z = ((scaleSq_x * axisZ0 >> 12) * x >> 12) +
            ((scaleSq_y * axisZ1 >> 12) * y >> 12) +
            ((scaleSq_z * axisZ2 >> 12) * z >> 12) +
            postZ;
        return v;
    }
}
