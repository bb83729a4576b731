/*
 * Runtime annotation for methods and constructors that carries a required array of strings,
 * meta-annotated with y_2 pointing at Qualifier.
 */
package app.annotations;

import bb.y_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@y_2(qualifier = Qualifier.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ComponentNames {
    // Required, with no default, so each use must list its names explicitly.
    String[] value();
}
