/*
 * A runtime-retained, documented method annotation without members; its only non-standard
 * meta-annotation is p_2, so only its presence matters.
 */
package annotations.meta;

import bb.p_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@p_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodTagMarker {
}
