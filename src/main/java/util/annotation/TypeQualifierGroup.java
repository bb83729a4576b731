/*
 * A marker type-use qualifier with no elements, kept at runtime, defaulting to both TypeTags and
 * SingleTag and listing explicit lower and upper bounds.
 */
package util.annotation;

import qualifier.BoundKind;
import qualifier.DefaultQualifier;
import qualifier.QualifierList;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@DefaultQualifier({TypeTags.class, SingleTag.class})
@QualifierList({BoundKind.EXPLICIT_LOWER_BOUND, BoundKind.EXPLICIT_UPPER_BOUND})
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeQualifierGroup {
}
