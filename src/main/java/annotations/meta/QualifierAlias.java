/*
 * A member-less type-use annotation retained at runtime whose only non-standard meta-annotation,
 * w_2, names TypeQualifierMarker from this same package.
 */
package annotations.meta;

import bb.w_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@w_2(TypeQualifierMarker.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface QualifierAlias {
}
