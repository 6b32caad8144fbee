/*
 * Integer absolute value and floor square root, for code with no floating point.
 */
package unnamed;

/**
 * Integer maths; CLDC 1.0 has no floating point.
 */
public final class MathUtil {

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }

    /**
     * The largest r with r * r <= n, by Newton's method; 0 for n below 1.
     */
    public static int sqrt(int n) {
        if (n < 1) return 0;
        int r = n;
        int next = (r + 1) >> 1;
        // Stops when a guess no longer falls; for n = 10 the guesses run 10, 5, 3 and 3 again,
        // returning 3.
        while (next < r) {
            r = next;
            next = (r + n / r) >> 1;
        }
        return r;
    }
}
