package app.compat;

import kotlin.SinceKotlin;

/**
 * Holds one static method that takes no arguments and does nothing.
 */
public final class CompatibilityKt {
    @SinceKotlin(version = "1.6")
    public static void noOp() {
    }
}
