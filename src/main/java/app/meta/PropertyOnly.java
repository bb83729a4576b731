/*
 * Marker that both Kotlin and Java discard after compiling, usable only on Kotlin properties,
 * since the empty Java target list allows no Java declaration.
 */
package app.meta;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.PROPERTY)
@Target({})
public @interface PropertyOnly {
}
