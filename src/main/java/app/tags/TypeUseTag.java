/*
 * Documented runtime annotation for type uses and type parameters that names TypeUseTagContainer
 * as its default qualifier. BoundQualifier in turn defaults to it.
 */
package app.tags;

import qualifier.DefaultQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultQualifier(TypeUseTagContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
public @interface TypeUseTag {}
