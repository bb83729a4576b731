/*
 * Type-use annotation carrying one int, meta-annotated with f0_2 naming TypeOnlyMarker and g0_2
 * listing receiver, parameter and return locations.
 */
package app.annotations;

import bb.f0_2;
import bb.g0_2;
import bb.i0_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@f0_2(TypeOnlyMarker.class)
@g0_2({i0_2.RECEIVER, i0_2.PARAMETER, i0_2.RETURN})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE})
public @interface IntLimit {
    // When no value is written, the element reads as -1.
    int value() default -1;
}
