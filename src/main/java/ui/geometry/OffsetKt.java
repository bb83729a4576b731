/*
 * Packs two floats into one long as raw IEEE bits and interpolates between two packed offsets axis
 * by axis.
 */
package ui.geometry;

import androidx.compose.runtime.Stable;

import math.MathUtils;

public final class OffsetKt {
    
    // Packs x into the high 32 bits and y into the low 32 bits
    @Stable
    public static final long offsetOf(float x, float y) {
        // The mask keeps only y's 32 bits; without it a negative y would sign-extend and overwrite
        // x's high half with ones.
        return Offset.pack(((long) Float.floatToIntBits(x)) << 32 | Float.floatToIntBits(y) & 4294967295L);
    }

    public static long offsetOf$default(float x, float y, int mask, Object marker) {
        // Bit 2 of the mask means y was left out, so it copies x: offsetOf$default(3f, 0f, 2,
        // null) gives (3, 3).
        if ((mask & 2) != 0) {
            y = x;
        }
        return offsetOf(x, y);
    }

    @Stable
    public static final long lerp(long start, long stop, float fraction) {
        // Unpacks x and y from both offsets, interpolates each separately and packs the pair
        // again.
        return offsetOf(
                MathUtils.lerp(Offset.xOf(start), Offset.xOf(stop), fraction),
                MathUtils.lerp(Offset.yOf(start), Offset.yOf(stop), fraction)
        );
    }
}
