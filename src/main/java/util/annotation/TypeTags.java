/*
 * A runtime type-use qualifier carrying a string array that defaults to empty, with no default
 * qualifiers and marked DefaultInHierarchy.
 */
package util.annotation;

import qualifier.DefaultInHierarchy;
import qualifier.DefaultQualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultQualifier({})
@DefaultInHierarchy
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeTags {

    String[] value() default {};
}
