/*
 * Marker for type uses in Kotlin and Java that both retention settings keep in class files, though
 * it is not visible to runtime reflection.
 */
package app.meta;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.TYPE)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
public @interface TypeUseRetained {
}
