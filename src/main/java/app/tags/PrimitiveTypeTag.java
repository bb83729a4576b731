/*
 * Documented annotation for type uses and type parameters, kept at runtime. It is marked for the
 * int, long, float, double and boolean kinds and names TypeParamTagContainer as its default
 * qualifier.
 */
package app.tags;

import qualifier.AppliesToPrimitives;
import qualifier.DefaultQualifier;
import qualifier.PrimitiveKind;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@AppliesToPrimitives({PrimitiveKind.INT, PrimitiveKind.LONG, PrimitiveKind.FLOAT, PrimitiveKind.DOUBLE, PrimitiveKind.BOOLEAN})
@DefaultQualifier(TypeParamTagContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
public @interface PrimitiveTypeTag {}
