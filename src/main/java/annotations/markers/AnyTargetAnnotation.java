/*
 * Memberless marker annotation for types, fields, methods and constructors, shown in generated
 * Javadoc through @Documented.
 */
package annotations.markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface AnyTargetAnnotation {
}
