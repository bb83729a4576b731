/*
 * Holds the Mode annotation, kept only in source and allowed on parameters, fields and methods.
 */
package app.constants;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class TypeAnnotations {

    /**
     * Interface members are implicitly public static final, which gives MODE_1 to MODE_4 the
     * values 1 to 4.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Documented
    public @interface Mode {
        int MODE_1 = 1;
        int MODE_2 = 2;
        int MODE_3 = 3;
        int MODE_4 = 4;
    }
}
