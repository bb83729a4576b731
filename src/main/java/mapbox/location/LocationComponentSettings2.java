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
 * Every setter here returns a ServiceFactory rather than this interface. Several properties come
 * as a set of setters: a plain value, an expression, a transition and a builder form.
 */
@e_2
public interface LocationComponentSettings2 {
    @db.NonNull
    ServiceFactory accuracyRadiusColorRes(@androidx.annotation.l_2 int i);

    @db.NonNull
    ServiceFactory accuracyRadiusExpression(@db.NonNull k_2 k_4);

    @MapboxExperimental
    @db.NonNull
    ServiceFactory bearingImageName(@db.NonNull String str);

    @db.NonNull
    ServiceFactory bearingImageRes(@androidx.annotation.l_2 int i);

    @db.NonNull
    ServiceFactory accuracyRadiusBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory accuracyRadiusTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory bearingBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory emphasisCircleBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory emphasisCircleRadiusTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory locationTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory locationExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory locationBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory bearingTransition(@db.NonNull Transition transition);

    @MapboxExperimental
    @db.NonNull
    ServiceFactory shadowImageName(@db.NonNull String str);

    @MapboxExperimental
    @db.NonNull
    ServiceFactory shadowImageTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory shadowImageBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory topImageBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @MapboxExperimental
    @db.NonNull
    ServiceFactory topImageTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory emphasisCircleRadiusExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory emphasisCircleRadius(double v);

    @db.NonNull
    ServiceFactory bearingImageSize(double v);

    @db.NonNull
    ServiceFactory bearingExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory topImageSize(double v);

    @db.NonNull
    ServiceFactory emphasisCircleGlowExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory perspectiveCompensationExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory locationIndicatorBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @MapboxExperimental
    @db.NonNull
    ServiceFactory topImageName(@db.NonNull String str);

    @db.NonNull
    ServiceFactory accuracyRadiusColorTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory topImageExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory accuracyRadiusBorderColor(@db.NonNull String str);

    @db.NonNull
    ServiceFactory locationIndicatorImage(@db.NonNull String str);

    @db.NonNull
    ServiceFactory locationIndicatorImageRes(@androidx.annotation.l_2 int i);

    @db.NonNull
    ServiceFactory locationIndicatorExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory locationIndicatorColor(@db.NonNull String str);

    @db.NonNull
    ServiceFactory emphasisCircleRadiusBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory emphasisCircleColorTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory emphasisCircleColorExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory shadowImageOpacity(double v);

    @db.NonNull
    ServiceFactory bearingImageTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory bearingImageExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory bearingColor(@db.NonNull String str);

    @db.NonNull
    ServiceFactory locationIndicatorTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory perspectiveCompensationTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory locationProvider(@db.NonNull LocationProvider locationProvider);

    @MapboxExperimental
    @db.NonNull
    ServiceFactory accuracyRadiusExpressionTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory imagePitchDisplacement(double v);

    @db.NonNull
    ServiceFactory imagePitchTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory bearingImageOpacity(double v);

    @db.NonNull
    ServiceFactory emphasisCircleStrokeTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory topImageOpacityTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory emphasisCircleStrokeBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory shadowImageSizeTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory locationIndicatorOpacity(double v);

    @db.NonNull
    ServiceFactory shadowImageColor(@db.NonNull String str);

    @db.NonNull
    ServiceFactory topImageColorTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory location(@db.NonNull List<Double> list);

    @db.NonNull
    ServiceFactory locationIndicatorOpacityTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory perspectiveCompensationBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory topImageSizeTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory emphasisCircleColor(@db.NonNull String str);

    @db.NonNull
    ServiceFactory shadowImageExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory shadowImageSize(double v);

    @db.NonNull
    ServiceFactory emphasisCircleGlowRange(@db.NonNull List<Double> list);

    @db.NonNull
    ServiceFactory accuracyRadiusBorderTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory locationIndicatorRadiusTransition(@db.NonNull Transition transition);

    @db.NonNull
    ServiceFactory accuracyRadius(double v);

    @db.NonNull
    ServiceFactory bearingImageBuilder(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory bearing(double v);

    @db.NonNull
    ServiceFactory perspectiveCompensation(double v);

    @db.NonNull
    ServiceFactory topImageSizeExpression(@db.NonNull k_2 k_4);

    @db.NonNull
    ServiceFactory shadowImageBuilderAlt(@db.NonNull Function1<? super k_2.a_2, Unit> function12);

    @db.NonNull
    ServiceFactory accuracyRadiusColor(@db.NonNull String str);

    // Default-argument bridges: bit 0 of the mask selects the default value.
    public static final class LocationComponentSettingsDefaults {
        /**
         * Called in place of accuracyRadius when an argument is left out. A non-null marker always
         * throws, and this happens before the mask is read. Only bit 0 is tested, so mask=1 with
         * value 5.0 calls accuracyRadius(0.0). mask=0 or mask=2 with 5.0 passes 5.0 through.
         */
        public static ServiceFactory defaultAccuracyRadius(LocationComponentSettings2 locationComponentSettings2, double value, int mask, Object marker) {
            double resolved;
            // Checked first, so a non-null marker throws even when bit 0 of the mask is set.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: accuracyRadius");
            }
            if ((mask & 1) != 0) {
                resolved = 0.0d;
            } else {
                resolved = value;
            }
            return locationComponentSettings2.accuracyRadius(resolved);
        }

        /**
         * Falls back to "#ffffff" when bit 0 is set. Otherwise str is forwarded unchanged,
         * including null, because no check is made here.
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
         * Same rule as the border colour: bit 0 gives "#ffffff", otherwise str goes through
         * unchanged.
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
         * Falls back to 0.0. With bit 0 clear, any double goes through unchecked, including NaN or
         * negative values.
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
         * Falls back to 1.0 rather than 0.0, so an omitted size keeps a scale of one.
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
         * Falls back to "#ffffff", like the other colour bridges.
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
         * The raw List parameter is assigned to List<Double> without element checks. A list
         * holding non-Double items gets past this method. The default is a new two-element list of
         * 0.0, 0.0.
         */
        public static ServiceFactory defaultEmphasisCircleGlowRange(LocationComponentSettings2 locationComponentSettings2, List list, int mask, Object marker) {
            List<Double> resolved;
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: emphasisCircleGlowRange");
            }
            if ((mask & 1) != 0) {
                Double zero = Double.valueOf(0.0d);
                resolved = kotlin.collections.f0_2.O(zero, zero);
            } else {
                resolved = list;
            }
            return locationComponentSettings2.emphasisCircleGlowRange(resolved);
        }

        /**
         * Falls back to 0.0 when bit 0 is set.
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
         * Falls back to 0.0 when bit 0 is set.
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
         * The default has three entries, 0.0, 0.0, 0.0, against two for the glow range. Callers
         * passing their own list are not checked for length here.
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
         * Falls back to 1.0 when bit 0 is set.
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
         * The only fractional default in this set: bit 0 gives 0.85. For example, mask=1 with 0.2
         * calls perspectiveCompensation(0.85).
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
         * Falls back to 1.0, like the other size bridges.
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
         * Falls back to 1.0 when bit 0 is set. Any other mask bits are ignored.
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
