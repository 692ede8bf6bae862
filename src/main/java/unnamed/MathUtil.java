package unnamed;

/*
 * Fixed-point helpers: 4096 = 1.0 and 4096 = a full turn. sin and cos take any int angle, invSqrt
 * gives the reciprocal length Vector3D needs, angleOf is the arc cosine, sqrt the 16.16 root.
 */
public final class MathUtil {

    private MathUtil() {
    }

    // sin(1024) = 4096, sin(-1024) = -4096.
    public static int sin(int a) {
        return (int) Math.floor(Math.sin((a & 4095) * Math.PI / 2048.0) * 4096.0 + 0.5);
    }

    // cos(2048) = -4096.
    public static int cos(int a) {
        return (int) Math.floor(Math.cos((a & 4095) * Math.PI / 2048.0) * 4096.0 + 0.5);
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * s is a squared length in 12-bit fixed point (the sum of c * c >> 12). Returns 4096 * 4096
     * over the length, so that c * invSqrt(s) >> 12 is a component of the unit vector; 0 for s of
     * 0 or less.
     */
    public static int invSqrt(int s) {
        if (s <= 0) {
            return 0;
        }
        return (int) (262144.0 / Math.sqrt(s));
    }

    /**
     * The arc cosine: c is a cosine (4096 = 1.0), clamped to -4096..4096, and the result the angle
     * 0..2048 whose cosine is nearest to it, found by halving the interval, since cos falls over
     * 0..2048. The cosines are compared unrounded, so that -4096 gives 2048.
     */
    public static int angleOf(int c) {
        if (c > 4096) {
            c = 4096;
        } else if (c < -4096) {
            c = -4096;
        }
        int lo = 0;
        int hi = 2048;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if (Math.cos(mid * Math.PI / 2048.0) * 4096.0 > c) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        if (lo > 0 && Math.cos((lo - 1) * Math.PI / 2048.0) * 4096.0 - c < c - Math.cos(lo * Math.PI / 2048.0) * 4096.0) {
            lo--;
        }
        return lo;
    }

    // Square root in 16.16 fixed point: v is a squared length shifted right by 16.
    public static int sqrt(long v) {
        if (v <= 0) {
            return 0;
        }
        return (int) Math.sqrt(v << 16);
    }
}
