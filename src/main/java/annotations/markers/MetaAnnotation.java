/*
 * Memberless marker annotation for types, fields, methods and constructors that itself carries the
 * ApiStabilityMarker annotation.
 */
package annotations.markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
@stability.ApiStabilityMarker
public @interface MetaAnnotation {
}
