/*
 * Declares a runtime-retained annotation for type uses and type parameters, carrying
 * ServiceFactory as its default qualifier and the explicit lower and upper bound kinds as its
 * qualifier list.
 */
package typebounds;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.BoundKind;
import qualifiers.DefaultQualifier;
import qualifiers.QualifierList;

@DefaultQualifier(ServiceFactory.class)
@QualifierList({BoundKind.EXPLICIT_LOWER_BOUND,BoundKind.EXPLICIT_UPPER_BOUND})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface BoundedType {
}
