package app.style.light;

import com.mapbox.maps.MapboxExperimental;
import com.mapbox.maps.extension.style.types.k_2;

import transition.Transition;
import androidx.annotation.NonNull;

import java.util.List;

import kotlin.collections.f0_2;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

@com.mapbox.maps.extension.style.types.f_2
public interface DirectionalLightDsl {
    @NonNull
    DirectionalLight intensityExpression(@NonNull final Transition value);

    /**
     * Sets the light color from an int value.
     *
     * @param color the color value.
     */
    @NonNull
    DirectionalLight colorResource(@androidx.annotation.l_2 final int color);

    /**
     * Note:
     * This is a experimental API and is subjected to change in the future.
     */
    @MapboxExperimental
    @NonNull
    DirectionalLight colorExpression(@NonNull final Transition value);

    @NonNull
    DirectionalLight colorTransition(@NonNull final Transition transition);

    /**
     * Note:
     * This is a experimental API and is subjected to change in the future.
     *
     * @param value use theme's value instead of literal value
     */
    @MapboxExperimental
    @NonNull
    DirectionalLight colorUseTheme(@NonNull final String value);

    @NonNull
    DirectionalLight colorBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    @NonNull
    DirectionalLight colorValue(@NonNull final k_2 value);

    /**
     * Set light color, default is `#ffffff`
     *
     * @param color the light color.
     */
    @NonNull
    DirectionalLight color(@NonNull final String color);

    @NonNull
    DirectionalLight intensityTransition(@NonNull final Transition transition);

    /**
     * Intensity of the light, default is 0.5
     *
     * @param intensity the light intensity.
     */
    @NonNull
    DirectionalLight intensity(final double intensity);

    @NonNull
    DirectionalLight intensityValue(@NonNull final k_2 value);

    @NonNull
    DirectionalLight intensityBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    @NonNull
    DirectionalLight shadowColorValue(@NonNull final k_2 value);

    @NonNull
    DirectionalLight shadowColorTransition(@NonNull final Transition transition);

    /**
     * Direction of the light source, default is [210.0, 30.0]
     *
     * @param direction Light direction as an array of [azimuthal angle, polar angle]
     */
    @NonNull
    DirectionalLight direction(@NonNull final List<Double> direction);

    @NonNull
    DirectionalLight directionBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    /**
     * Whether this light casts shadows, default is false
     */
    @NonNull
    DirectionalLight castShadows(final boolean castShadows);

    /**
     * Defines shadow casting intensity, default is 1.0
     */
    @NonNull
    DirectionalLight shadowIntensity(final double shadowIntensity);

    @NonNull
    DirectionalLight directionValue(@NonNull final k_2 directionValue);

    /**
     * Sets only how direction changes over time. The direction itself comes from direction,
     * directionValue or directionBuilder.
     */
    @NonNull
    DirectionalLight directionTransition(@NonNull final Transition transition);

    @NonNull
    DirectionalLight shadowIntensityBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    /**
     * Default-argument bridges: bit 0 of the mask selects the default value.
     */
    final class DefaultImpls {
        /**
         * Every bridge here throws on a non-null marker. With bit 0 of mask set, castShadows
         * becomes false whatever was passed.
         */
        public static DirectionalLight castShadowsWithDefaults(DirectionalLightDsl dsl, boolean castShadows, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: castShadows");
            }
            return dsl.castShadows((mask & 1) != 0 ? false : castShadows);
        }

        /**
         * Same shape as the other bridges: with bit 0 set, "#ffffff" replaces the passed color.
         */
        public static DirectionalLight colorWithDefaults(DirectionalLightDsl dsl, String color, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: color");
            }
            return dsl.color((mask & 1) != 0 ? "#ffffff" : color);
        }

        /**
         * direction is a raw List here, so no element type is checked before it reaches direction.
         */
        public static DirectionalLight directionWithDefaults(DirectionalLightDsl dsl, List direction, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: direction");
            }
            // The default list is 210.0 then 30.0, in the azimuthal angle, polar angle order that
            // direction documents. A new list is built on each call that takes the default.
            return dsl.direction((mask & 1) != 0 ? f0_2.O(new Double[]{Double.valueOf(210.0), Double.valueOf(30.0)}) : direction);
        }

        /**
         * With bit 0 set, 0.5 replaces the passed intensity. Mask 0 forwards it unchanged.
         */
        public static DirectionalLight intensityWithDefaults(DirectionalLightDsl dsl, double intensity, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: intensity");
            }
            return dsl.intensity((mask & 1) != 0 ? 0.5 : intensity);
        }

        /**
         * The shadow intensity default is 1.0, unlike the 0.5 default for intensity, so don't copy
         * one bridge into the other without changing the constant.
         */
        public static DirectionalLight shadowIntensityWithDefaults(DirectionalLightDsl dsl, double shadowIntensity, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shadowIntensity");
            }
            return dsl.shadowIntensity((mask & 1) != 0 ? 1.0 : shadowIntensity);
        }
    }
}
