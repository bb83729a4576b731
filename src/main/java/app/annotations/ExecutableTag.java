/*
 * Marker annotation with no elements, kept at runtime and allowed only on methods and
 * constructors, meta-annotated with p_2.
 */
package app.annotations;

import bb.p_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@p_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ExecutableTag {
}
