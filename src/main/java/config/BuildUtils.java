/*
 * Holder class with a private constructor and no other members, so it cannot be instantiated.
 */
package config;

public final class BuildUtils {
    private BuildUtils() {}
}
