/*
 * Marks methods and constructors with a TypeTags precondition; methods feeds the qualifier
 * argument named value, beside a separate required value array.
 */
package util.annotation;

import qualifier.PreconditionAnnotation;
import qualifier.QualifierArgument;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@PreconditionAnnotation(qualifier = TypeTags.class)
public @interface MethodSelector {
    String[] value();

    @QualifierArgument(value = "value")
    String[] methods();
}
