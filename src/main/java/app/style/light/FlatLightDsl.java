package app.style.light;

import com.mapbox.maps.MapboxExperimental;
import com.mapbox.maps.extension.style.types.k_2;

import anchor.Anchor;
import transition.Transition;
import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

@com.mapbox.maps.extension.style.types.f_2
public interface FlatLightDsl {
    /**
     * The coordinate frame of the light, default is {@link Anchor#DEFAULT}.
     */
    @NonNull
    FlatLight anchor(@NonNull final Anchor anchor);

    @NonNull
    FlatLight anchorValue(@NonNull final k_2 anchor);

    /**
     * Sets the light color from an int value.
     *
     * @param color the color value.
     */
    @NonNull
    FlatLight colorResource(@androidx.annotation.l_2 final int color);

    /**
     * Note:
     * This is a experimental API and is subjected to change in the future.
     */
    @MapboxExperimental
    @NonNull
    FlatLight colorExpression(@NonNull final Transition value);

    @NonNull
    FlatLight colorTransition(@NonNull final Transition transition);

    /**
     * Note:
     * This is a experimental API and is subjected to change in the future.
     *
     * @param value use theme's value instead of literal value
     */
    @MapboxExperimental
    @NonNull
    FlatLight colorUseTheme(@NonNull final String value);

    @NonNull
    FlatLight colorBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    @NonNull
    FlatLight colorValue(@NonNull final k_2 value);

    /**
     * Set light color, default is `#ffffff`
     *
     * @param color the light color.
     */
    @NonNull
    FlatLight color(@NonNull final String color);

    @NonNull
    FlatLight intensityTransition(@NonNull final Transition transition);

    /**
     * Intensity of the light, default is 0.5
     *
     * @param intensity the light intensity.
     */
    @NonNull
    FlatLight intensity(final double intensity);

    @NonNull
    FlatLight intensityValue(@NonNull final k_2 value);

    @NonNull
    FlatLight intensityBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    @NonNull
    FlatLight positionTransition(@NonNull final Transition transition);

    @NonNull
    FlatLight positionBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    /**
     * Sets only the anchor transition. The anchor value comes from anchor or anchorValue.
     */
    @NonNull
    FlatLight anchorTransition(@NonNull final Transition transition);

    /**
     * The argument order is azimuthal angle, polar angle, radius. Passing them in another order
     * silently moves the light.
     */
    @NonNull
    FlatLight positionComponents(
            final double azimuthalAngle,
            final double polarAngle,
            final double radius
    );

    @NonNull
    FlatLight position(@NonNull final com.mapbox.maps.extension.style.light.c_2 position);

    /**
     * Default-argument bridges: bit 0 of the mask selects the default value.
     */
    final class DefaultImpls {
        /**
         * All four bridges throw on a non-null marker. A set bit 0 substitutes the documented
         * default.
         */
        public static FlatLight anchorWithDefaults(FlatLightDsl dsl, Anchor anchor, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: anchor");
            }
            // With bit 0 of mask set, Anchor.DEFAULT is used, matching the default documented on
            // anchor.
            return dsl.anchor((mask & 1) != 0 ? Anchor.DEFAULT : anchor);
        }

        public static FlatLight colorWithDefaults(FlatLightDsl dsl, String color, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: color");
            }
            return dsl.color((mask & 1) != 0 ? "#ffffff" : color);
        }

        public static FlatLight intensityWithDefaults(FlatLightDsl dsl, double intensity, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: intensity");
            }
            return dsl.intensity((mask & 1) != 0 ? 0.5 : intensity);
        }

        public static FlatLight positionWithDefaults(FlatLightDsl dsl, com.mapbox.maps.extension.style.light.c_2 position, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: position");
            }
            // The default passes 1.15, 210.0, 30.0 in that order, but positionComponents takes
            // azimuthal angle, polar angle and then radius. Keep the argument order straight when
            // moving values between the two.
            return dsl.position((mask & 1) != 0 ? new com.mapbox.maps.extension.style.light.c_2(1.15, 210.0, 30.0) : position);
        }
    }
}
