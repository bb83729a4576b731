/*
 * A runtime type-use annotation carrying h_2, q_2 and an f0_2 with an empty list;
 * PrimitiveOrStringType and QualifierAlias both name it in their meta-annotations.
 */
package annotations.meta;

import bb.f0_2;
import bb.h_2;
import bb.q_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@f0_2({})
@h_2
@q_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeQualifierMarker {
}
