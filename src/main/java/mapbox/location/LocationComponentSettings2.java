/*
 * Declares settings for the location indicator, where each method sets one property and returns a
 * ServiceFactory. A property can be given as a plain value, a k_2 expression, a Transition, a
 * Kotlin builder function or a LocationProvider. The nested LocationComponentSettingsDefaults
 * class holds static bridges for fourteen of the value setters. Each bridge first throws
 * UnsupportedOperationException on a non-null marker, then picks either the caller's value or a
 * fixed default by testing the mask, and finally forwards to the matching interface method. The
 * receiving method therefore gets an already resolved value and never sees the mask.
 */
package mapbox.location;

import com.mapbox.maps.MapboxExperimental;
import com.mapbox.maps.extension.style.types.e_2;
import com.mapbox.maps.extension.style.types.k_2;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import provider.LocationProvider;
import transition.Transition;

/**
 * Every abstract method returns a ServiceFactory marked NonNull, and every object-typed parameter
 * is marked NonNull as well, so callers must not pass null.
 */
@e_2
public interface LocationComponentSettings2 {
    /**
     * Takes an int resource-style argument; the String form is accuracyRadiusColor, and only that
     * one has a default bridge.
     */
    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusColorRes(@androidx.annotation.l_2 int i);

    /**
     * Expression variants take a k_2 value instead of a literal, alongside the literal setter for
     * the same property.
     */
    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusExpression(@androidx.annotation.NonNull k_2 k_4);

    @MapboxExperimental
    @androidx.annotation.NonNull
    ServiceFactory bearingImageName(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory bearingImageRes(@androidx.annotation.l_2 int i);

    /**
     * Builder variants take a Kotlin Function1 returning Unit. The super wildcard also accepts a
     * function declared on any supertype of k_2.a_2, and a Java lambda passed here must return
     * Unit.INSTANCE.
     */
    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    /**
     * Transition variants take a Transition for the property, so setting a value and setting its
     * transition are separate calls.
     */
    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory bearingBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleRadiusTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory locationTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory locationExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory locationBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory bearingTransition(@androidx.annotation.NonNull Transition transition);

    @MapboxExperimental
    @androidx.annotation.NonNull
    ServiceFactory shadowImageName(@androidx.annotation.NonNull String str);

    @MapboxExperimental
    @androidx.annotation.NonNull
    ServiceFactory shadowImageTransition(@androidx.annotation.NonNull Transition transition);

    /**
     * This signature is identical to shadowImageBuilderAlt's; the two are distinct abstract
     * methods, so every implementation has to provide both.
     */
    @androidx.annotation.NonNull
    ServiceFactory shadowImageBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory topImageBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @MapboxExperimental
    @androidx.annotation.NonNull
    ServiceFactory topImageTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleRadiusExpression(@androidx.annotation.NonNull k_2 k_4);

    /**
     * defaultEmphasisCircleRadius sends 0.0 here when bit 0 of its mask is set.
     */
    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleRadius(double v);

    @androidx.annotation.NonNull
    ServiceFactory bearingImageSize(double v);

    @androidx.annotation.NonNull
    ServiceFactory bearingExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory topImageSize(double v);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleGlowExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory perspectiveCompensationExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @MapboxExperimental
    @androidx.annotation.NonNull
    ServiceFactory topImageName(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusColorTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory topImageExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusBorderColor(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorImage(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorImageRes(@androidx.annotation.l_2 int i);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorColor(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleRadiusBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleColorTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleColorExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory shadowImageOpacity(double v);

    @androidx.annotation.NonNull
    ServiceFactory bearingImageTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory bearingImageExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory bearingColor(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory perspectiveCompensationTransition(@androidx.annotation.NonNull Transition transition);

    /**
     * This is the only setter taking a LocationProvider, and it has no default bridge.
     */
    @androidx.annotation.NonNull
    ServiceFactory locationProvider(@androidx.annotation.NonNull LocationProvider locationProvider);

    @MapboxExperimental
    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusExpressionTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory imagePitchDisplacement(double v);

    @androidx.annotation.NonNull
    ServiceFactory imagePitchTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory bearingImageOpacity(double v);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleStrokeTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory topImageOpacityTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleStrokeBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory shadowImageSizeTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorOpacity(double v);

    @androidx.annotation.NonNull
    ServiceFactory shadowImageColor(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory topImageColorTransition(@androidx.annotation.NonNull Transition transition);

    /**
     * Takes a List<Double>; defaultLocation's fallback passes a three-element list of zeros here.
     */
    @androidx.annotation.NonNull
    ServiceFactory location(@androidx.annotation.NonNull List<Double> list);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorOpacityTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory perspectiveCompensationBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory topImageSizeTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleColor(@androidx.annotation.NonNull String str);

    @androidx.annotation.NonNull
    ServiceFactory shadowImageExpression(@androidx.annotation.NonNull k_2 k_4);

    @androidx.annotation.NonNull
    ServiceFactory shadowImageSize(double v);

    /**
     * defaultEmphasisCircleGlowRange's fallback passes two zeros here, one fewer than location's
     * default.
     */
    @androidx.annotation.NonNull
    ServiceFactory emphasisCircleGlowRange(@androidx.annotation.NonNull List<Double> list);

    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusBorderTransition(@androidx.annotation.NonNull Transition transition);

    @androidx.annotation.NonNull
    ServiceFactory locationIndicatorRadiusTransition(@androidx.annotation.NonNull Transition transition);

    /**
     * Target of defaultAccuracyRadius, which passes 0.0 when bit 0 of its mask is set.
     */
    @androidx.annotation.NonNull
    ServiceFactory accuracyRadius(double v);

    @androidx.annotation.NonNull
    ServiceFactory bearingImageBuilder(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory bearing(double v);

    /**
     * defaultPerspectiveCompensation supplies 0.85 here, the only non-whole default among the
     * bridges.
     */
    @androidx.annotation.NonNull
    ServiceFactory perspectiveCompensation(double v);

    @androidx.annotation.NonNull
    ServiceFactory topImageSizeExpression(@androidx.annotation.NonNull k_2 k_4);

    /**
     * A separate abstract method with the same parameter type as shadowImageBuilder; an
     * implementation has to provide it too.
     */
    @androidx.annotation.NonNull
    ServiceFactory shadowImageBuilderAlt(@androidx.annotation.NonNull Function1<? super k_2.a_2, Unit> function12);

    @androidx.annotation.NonNull
    ServiceFactory accuracyRadiusColor(@androidx.annotation.NonNull String str);

    // Default-argument bridges: bit 0 of the mask selects the default value.
    public static final class LocationComponentSettingsDefaults {
        /**
         * Forwards to accuracyRadius, using 0.0 when bit 0 of mask is set. For example, mask 1
         * with value 5.0 sends 0.0, mask 2 with 5.0 sends 5.0 because only bit 0 is tested, and
         * mask 3 sends 0.0.
         */
        public static ServiceFactory defaultAccuracyRadius(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            // This check runs before the mask test, so a non-null marker throws even when mask is
            // 0; a caller must pass null to get through.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: accuracyRadius");
            }
            // Only bit 0 is tested; higher bits of mask have no effect on this parameter.
            if ((mask & 1) != 0) {
                resolved = 0.0d;
            } else {
                resolved = value;
            }
            // The default is already resolved here, so the interface method receives one plain
            // double.
            return locationComponentSettings2.accuracyRadius(resolved);
        }

        /**
         * With bit 0 set, str is replaced by "#ffffff". With bit 0 clear, str goes through
         * unchanged, so it must then be non-null to meet the target's NonNull parameter.
         */
        public static ServiceFactory defaultAccuracyRadiusBorderColor(LocationComponentSettings2 locationComponentSettings2, String str, int mask, Object marker) {
            String resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: accuracyRadiusBorderColor");
            }
            if ((mask & 1) != 0) {
                resolved = "#ffffff";
            } else {
                resolved = str;
            }
            return locationComponentSettings2.accuracyRadiusBorderColor(resolved);
        }

        /**
         * Follows the same pattern with the "#ffffff" default; when bit 0 is set, a non-null str
         * is discarded too.
         */
        public static ServiceFactory defaultAccuracyRadiusColor(LocationComponentSettings2 locationComponentSettings2, String str, int mask, Object marker) {
            String resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: accuracyRadiusColor");
            }
            if ((mask & 1) != 0) {
                resolved = "#ffffff";
            } else {
                resolved = str;
            }
            return locationComponentSettings2.accuracyRadiusColor(resolved);
        }

        /**
         * Defaults to 0.0. For example, mask 0 with value 90.0 forwards bearing(90.0), while mask
         * 1 forwards bearing(0.0) whatever value holds.
         */
        public static ServiceFactory defaultBearing(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bearing");
            }
            if ((mask & 1) != 0) {
                resolved = 0.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.bearing(resolved);
        }

        /**
         * Defaults to 1.0 rather than 0.0, so mask 1 with value 2.5 forwards
         * bearingImageSize(1.0).
         */
        public static ServiceFactory defaultBearingImageSize(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bearingImageSize");
            }
            if ((mask & 1) != 0) {
                resolved = 1.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.bearingImageSize(resolved);
        }

        /**
         * Uses the same "#ffffff" fallback as the two accuracy-radius color bridges, so these
         * three share one default string.
         */
        public static ServiceFactory defaultEmphasisCircleColor(LocationComponentSettings2 locationComponentSettings2, String str, int mask, Object marker) {
            String resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: emphasisCircleColor");
            }
            if ((mask & 1) != 0) {
                resolved = "#ffffff";
            } else {
                resolved = str;
            }
            return locationComponentSettings2.emphasisCircleColor(resolved);
        }

        /**
         * The list parameter is raw, so the compiler does not check its elements; callers must
         * supply Double entries, because it is assigned unchecked to List<Double> and forwarded as
         * is.
         */
        public static ServiceFactory defaultEmphasisCircleGlowRange(LocationComponentSettings2 locationComponentSettings2, List list, int mask, Object marker) {
            List<Double> resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: emphasisCircleGlowRange");
            }
            if ((mask & 1) != 0) {
                // One boxed zero is created and used for both entries of the default list.
                Double zero = Double.valueOf(0.0d);
                resolved = kotlin.collections.f0_2.O(zero, zero);
            } else {
                resolved = list;
            }
            return locationComponentSettings2.emphasisCircleGlowRange(resolved);
        }

        /**
         * Defaults to 0.0; with bit 0 clear, the caller's value is forwarded unchanged, negative
         * numbers included.
         */
        public static ServiceFactory defaultEmphasisCircleRadius(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: emphasisCircleRadius");
            }
            if ((mask & 1) != 0) {
                resolved = 0.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.emphasisCircleRadius(resolved);
        }

        /**
         * Defaults to 0.0, the same as accuracyRadius and bearing.
         */
        public static ServiceFactory defaultImagePitchDisplacement(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: imagePitchDisplacement");
            }
            if ((mask & 1) != 0) {
                resolved = 0.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.imagePitchDisplacement(resolved);
        }

        /**
         * Like the glow-range bridge, this takes a raw List forwarded unchecked, but its fallback
         * is f0_2.O applied to three zeros instead of two.
         */
        public static ServiceFactory defaultLocation(LocationComponentSettings2 locationComponentSettings2, List list, int mask, Object marker) {
            List<Double> resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: location");
            }
            if ((mask & 1) != 0) {
                Double zero = Double.valueOf(0.0d);
                resolved = kotlin.collections.f0_2.O(zero, zero, zero);
            } else {
                resolved = list;
            }
            return locationComponentSettings2.location(resolved);
        }

        /**
         * Defaults to 1.0. For example, mask 1 with value 0.3 forwards 1.0, and mask 0 forwards
         * 0.3.
         */
        public static ServiceFactory defaultLocationIndicatorOpacity(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: locationIndicatorOpacity");
            }
            if ((mask & 1) != 0) {
                resolved = 1.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.locationIndicatorOpacity(resolved);
        }

        /**
         * Defaults to 0.85, the only non-whole default among the bridges. For example, mask 1 with
         * value 0.5 forwards 0.85.
         */
        public static ServiceFactory defaultPerspectiveCompensation(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: perspectiveCompensation");
            }
            if ((mask & 1) != 0) {
                resolved = 0.85d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.perspectiveCompensation(resolved);
        }

        /**
         * Defaults to 1.0, matching bearingImageSize and topImageSize.
         */
        public static ServiceFactory defaultShadowImageSize(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shadowImageSize");
            }
            if ((mask & 1) != 0) {
                resolved = 1.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.shadowImageSize(resolved);
        }

        /**
         * Defaults to 1.0 and otherwise forwards the value untouched, with no range check before
         * the call.
         */
        public static ServiceFactory defaultTopImageSize(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: topImageSize");
            }
            if ((mask & 1) != 0) {
                resolved = 1.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.topImageSize(resolved);
        }
    }
}
