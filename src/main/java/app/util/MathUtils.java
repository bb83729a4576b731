/*
 * Rounds a float up to an int: 2.1f gives 3, -2.5f gives -2.
 */
package app.util;

public final class MathUtils {

    public static final int ceilToInt(float value) {
        return (int) (float) Math.ceil(value);
    }
}
