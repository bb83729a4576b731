/*
 * Documented runtime annotation for type uses and type parameters, meta-annotated as a hierarchy
 * top and default with an empty default-qualifier list. TypeUseTag points to it.
 */
package app.tags;

import qualifier.DefaultInHierarchy;
import qualifier.DefaultQualifier;
import qualifier.HierarchyTop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultQualifier({})
@DefaultInHierarchy
@HierarchyTop
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface TypeUseTagContainer {}
