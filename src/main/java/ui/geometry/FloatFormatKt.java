package ui.geometry;

import androidx.annotation.NonNull;

public final class FloatFormatKt {

    // Rounds half up to the given number of decimals; negative counts are treated as zero
    @NonNull
    public static final String formatFloat(float value, int decimals) {
        int safeDecimals = Math.max(decimals, 0);
        float multiplier = (float) Math.pow(10f, safeDecimals);

        float result = value * multiplier;

        // The cast truncates toward zero, so negatives are not rounded away from zero. For
        // example, -2.36 at one decimal gives -2.3, while 2.36 gives 2.4.
        int intPart = (int) result;
        float fractionPart = result - intPart;
        result = intPart + (fractionPart >= 0.5f ? 1 : 0);

        result /= multiplier;

        return safeDecimals > 0
                ? String.valueOf(result)
                : String.valueOf((int) result);
    }
}
