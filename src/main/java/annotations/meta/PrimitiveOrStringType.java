/*
 * A runtime type-use annotation whose meta-annotations list s_2.PRIMITIVE and s_2.STRING in b0_2,
 * all eight primitive kinds of h0_2 in e_2, and f0_2 naming TypeQualifierMarker;
 * LowerBoundQualifier names this type in its own f0_2.
 */
package annotations.meta;

import bb.b0_2;
import bb.e_2;
import bb.f0_2;
import bb.h0_2;
import bb.s_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@b0_2({s_2.PRIMITIVE, s_2.STRING})
@e_2(typeKinds = { h0_2.BOOLEAN, h0_2.BYTE, h0_2.CHAR, h0_2.DOUBLE, h0_2.FLOAT, h0_2.INT, h0_2.LONG, h0_2.SHORT })
@f0_2(TypeQualifierMarker.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface PrimitiveOrStringType {
}
