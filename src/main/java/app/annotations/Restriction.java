/*
 * Type-use and type-parameter annotation carrying an optional string array; its e_2 and k0_2
 * meta-annotations list all eight primitive kinds plus String, with e_2 also naming Void and two
 * i0_2 locations.
 */
package app.annotations;

import bb.e_2;
import bb.f0_2;
import bb.h0_2;
import bb.h_2;
import bb.i0_2;
import bb.k0_2;
import bb.r_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@e_2(typeKinds = {h0_2.BOOLEAN, h0_2.BYTE, h0_2.CHAR, h0_2.DOUBLE, h0_2.FLOAT, h0_2.INT, h0_2.LONG, h0_2.SHORT}, types = {String.class, Void.class}, value = {i0_2.EXCEPTION_PARAMETER, i0_2.UPPER_BOUND})
@f0_2(TypeOnlyMarker.class)
@h_2()
@k0_2(typeKinds = {h0_2.BOOLEAN, h0_2.BYTE, h0_2.CHAR, h0_2.DOUBLE, h0_2.FLOAT, h0_2.INT, h0_2.LONG, h0_2.SHORT}, types = {String.class})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface Restriction {

    // Defaults to an empty array, so the annotation may be written with no arguments.
    @r_2
    String[] value() default {};
}
