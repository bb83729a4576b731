/*
 * Runtime annotation whose empty target list means it cannot be written on any declaration or
 * type, only referenced by other annotations such as Qualifier.
 */
package app.annotations;

import bb.b0_2;
import bb.e_2;
import bb.f0_2;
import bb.h_2;
import bb.i0_2;
import bb.q_2;
import bb.s_2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@f0_2({})
@h_2()
@e_2(types = {Void.class}, value = {i0_2.LOWER_BOUND})
@b0_2(value = s_2.NULL)
@q_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface NonNullMarker {
}
