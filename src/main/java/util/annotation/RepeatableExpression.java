/*
 * Declares a conditional postcondition in the TypeTags hierarchy for methods and constructors,
 * kept at runtime and marked InheritedAnnotation; being repeatable, several uses on one member are
 * wrapped by the compiler into ExpressionContainer.
 */
package util.annotation;

import qualifier.ConditionalPostconditionAnnotation;
import qualifier.InheritedAnnotation;
import qualifier.QualifierArgument;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(RepeatableExpression.ExpressionContainer.class)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@ConditionalPostconditionAnnotation(qualifier = TypeTags.class)
@InheritedAnnotation
public @interface RepeatableExpression {
    // methods supplies the qualifier's value argument; expression and result are required, since
    // none has a default.
    @QualifierArgument(value = "value")
    String[] methods();

    String[] expression();

    boolean result();

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @ConditionalPostconditionAnnotation(qualifier = TypeTags.class)
    @InheritedAnnotation
    @interface ExpressionContainer {
        RepeatableExpression[] value();
    }
}
