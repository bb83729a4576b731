/*
 * A runtime type-use annotation with no members, whose meta-annotations are e_2 set to
 * i0_2.LOWER_BOUND and f0_2 naming PrimitiveOrStringType from this package.
 */
package annotations.meta;

import bb.e_2;
import bb.f0_2;
import bb.i0_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@e_2(i0_2.LOWER_BOUND)
@f0_2(PrimitiveOrStringType.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface LowerBoundQualifier {
}
