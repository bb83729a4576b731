/*
 * Marker annotation with no elements for type uses and type parameters; IntLimit and Restriction
 * both name it in their f0_2 meta-annotations.
 */
package app.annotations;

import bb.f0_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@f0_2({})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeOnlyMarker {
}
