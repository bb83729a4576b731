/*
 * Marker for type uses in Kotlin and Java whose source retention makes the compiler drop it, so
 * class files and runtime reflection never see it.
 */
package app.meta;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.TYPE)
@Target({ElementType.TYPE_USE})
public @interface TypeUseSourceOnly {
}
