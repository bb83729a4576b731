/*
 * Linear interpolation between a and b by factor t, for float, int and long values.
 */
package math;

import kotlin.math.MathKt;

public final class MathUtils {

    public static final float lerp(float a, float b, float t) {
        return (1 - t) * a + t * b;
    }

    public static final int lerpInt(int a, int b, float t) {
        // The scaled difference is rounded before it is added. For example, lerpInt(0, 10, 0.25f)
        // gives 0 + round(2.5) = 3.
        return a + MathKt.roundToInt((double) (b - a) * t);
    }

    public static final long lerpLong(long a, long b, float t) {
        return a + MathKt.roundToLong((double) (b - a) * t);
    }
}
