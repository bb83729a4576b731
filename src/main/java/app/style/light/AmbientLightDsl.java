package app.style.light;

import com.mapbox.maps.MapboxExperimental;
import com.mapbox.maps.extension.style.types.k_2;

import transition.Transition;
import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * The properties for the ambient light.
 */
@com.mapbox.maps.extension.style.types.f_2
public interface AmbientLightDsl {
    /**
     * Sets the light color from an int value.
     *
     * @param color the color value.
     */
    @NonNull
    AmbientLight colorResource(@androidx.annotation.l_2 final int color);

    /**
     * Note:
     * This is a experimental API and is subjected to change in the future.
     */
    @MapboxExperimental
    @NonNull
    AmbientLight colorExpression(@NonNull final Transition value);

    @NonNull
    AmbientLight colorTransition(@NonNull final Transition transition);

    /**
     * Note:
     * This is a experimental API and is subjected to change in the future.
     *
     * @param value use theme's value instead of literal value
     */
    @MapboxExperimental
    @NonNull
    AmbientLight colorUseTheme(@NonNull final String value);

    @NonNull
    AmbientLight colorBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    @NonNull
    AmbientLight colorValue(@NonNull final k_2 value);

    /**
     * Set ambient light color, default is `#ffffff`
     *
     * @param color the ambient light color.
     */
    @NonNull
    AmbientLight color(@NonNull final String color);

    /**
     * Sets only the transition of intensity. The intensity value itself is set through intensity,
     * intensityValue or intensityBuilder.
     */
    @NonNull
    AmbientLight intensityTransition(@NonNull final Transition transition);

    /**
     * Intensity of the ambient light, default is 0.5
     *
     * @param intensity the ambient light intensity.
     */
    @NonNull
    AmbientLight intensity(final double intensity);

    @NonNull
    AmbientLight intensityValue(@NonNull final k_2 value);

    @NonNull
    AmbientLight intensityBuilder(@NonNull final Function1<? super k_2.a_2, Unit> builder);

    /**
     * Default-argument bridges: bit 0 of the mask selects the default value.
     */
    final class DefaultImpls {
        /**
         * A non-null marker always throws, so callers must pass null. Only bit 0 of mask is read:
         * mask 1 or 3 gives "#ffffff", while mask 0 or 2 passes color through unchanged.
         */
        public static AmbientLight colorWithDefaults(AmbientLightDsl dsl, String color, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: color");
            }
            return dsl.color((mask & 1) != 0 ? "#ffffff" : color);
        }

        /**
         * Same marker rule as colorWithDefaults. With bit 0 set, the passed intensity is ignored
         * and 0.5 is used. Otherwise the value goes to intensity as given, with no range check
         * here.
         */
        public static AmbientLight intensityWithDefaults(AmbientLightDsl dsl, double intensity, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: intensity");
            }
            return dsl.intensity((mask & 1) != 0 ? 0.5 : intensity);
        }
    }
}
