/*
 * Repeatable runtime annotation for methods and constructors pairing string expressions with a
 * boolean result; repeated uses are gathered into the nested PreconditionContainer.
 */
package app.annotations;

import bb.c_2;
import bb.p_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@c_2(qualifier = Qualifier.class)
@p_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Precondition.PreconditionContainer.class)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Precondition {

    // Required; each use must supply at least the array, even if empty.
    String[] expression();

    // Required, with no default.
    boolean result();
    @c_2(qualifier = Qualifier.class)
    @p_2
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface PreconditionContainer {
        // Holds every Precondition written on one method or constructor when it is repeated.
        Precondition[] value();
    }
}
