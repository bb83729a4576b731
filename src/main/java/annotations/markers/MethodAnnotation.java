/*
 * Memberless marker annotation limited to methods and constructors and meta-annotated as
 * @Inherited.
 */
package annotations.markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MethodAnnotation {
}
