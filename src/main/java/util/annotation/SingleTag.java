/*
 * A runtime type-use qualifier holding one required string, with TypeTags as its default
 * qualifier.
 */
package util.annotation;

import qualifier.DefaultQualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultQualifier(TypeTags.class)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleTag {
    String value();
}
