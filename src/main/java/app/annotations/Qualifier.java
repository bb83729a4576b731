/*
 * Runtime annotation with an empty target list, so it is only referenced from other annotations;
 * f0_2 names NonNullMarker.
 */
package app.annotations;

import bb.f0_2;
import bb.q_2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@f0_2(NonNullMarker.class)
@q_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Qualifier {
}
