/*
 * Integer 3D vector in 4.12 fixed point, where 4096 stands for 1.0. Each product is shifted right
 * by 12 to stay in that scale.
 */
package unnamed;

public final class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D() {
        z = 0;
        y = 0;
        x = 0;
    }

    public final void copyFrom(Vector3D other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final int dot(Vector3D other) {
        // Each term is shifted separately, so low bits are lost per term. For
        // (4096,0,0)·(2048,0,0) the result is 2048, which is 0.5. The int products overflow once a
        // product passes 2^31.
        return (x * other.x >> 12) + (y * other.y >> 12) + (z * other.z >> 12);
    }

    public final Vector3D cross(Vector3D other, Vector3D out) {
        out.x = (y * other.z >> 12) - (z * other.y >> 12);
        out.y = (z * other.x >> 12) - (x * other.z >> 12);
        out.z = (x * other.y >> 12) - (y * other.x >> 12);
        return out;
    }

    public final void add(Vector3D other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    public final void scale(int factor) {
        // The long products keep large factors from overflowing before the shift.
        this.x = (int) ((long) factor * (long) this.x >> 12);
        this.y = (int) ((long) factor * (long) this.y >> 12);
        this.z = (int) ((long) factor * (long) this.z >> 12);
    }

    private Vector3D normalizedInto(Vector3D out) {
        // The squared length is summed in long and cast to int before MathUtil.invSqrt. Each
        // component is then multiplied by that result in int arithmetic and shifted right by 12.
        int invLength = MathUtil.invSqrt((int) (((long) this.x * (long) this.x >> 12) + ((long) this.y * (long) this.y >> 12) + ((long) this.z * (long) this.z >> 12)));
        out.x = this.x * invLength >> 12;
        out.y = this.y * invLength >> 12;
        out.z = this.z * invLength >> 12;
        return out;
    }

    public final void normalize() {
        this.normalizedInto(this);
    }

    public final String toString() {
        return new StringBuffer().append("AEVector3D | ").append(this.x).append(",\t").append(this.y).append(",\t").append(this.z).toString();
    }
}
