/*
 * Documented type-use and type-parameter annotation kept at runtime. Its meta-annotations point at
 * BoundKind.LOWER_BOUND for default placement, TypeUseTag as default qualifier, and the explicit
 * lower and upper bound kinds.
 */
package app.tags;

import qualifier.BoundKind;
import qualifier.DefaultLocation;
import qualifier.DefaultQualifier;
import qualifier.QualifierList;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultLocation(BoundKind.LOWER_BOUND)
@DefaultQualifier(TypeUseTag.class)
@QualifierList({BoundKind.EXPLICIT_LOWER_BOUND, BoundKind.EXPLICIT_UPPER_BOUND})
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BoundQualifier {}
