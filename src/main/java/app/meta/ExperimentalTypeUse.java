package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import annotations.AppliesTo;
import annotations.RetainedIn;
import annotations.RetentionLevel;
import annotations.TargetKind;

/**
 * Annotation, which is used to mark experimental type usages.
 * Annotated usages require opt-in.
 */
@RetainedIn(RetentionLevel.SOURCE)
@AppliesTo(allowedTargets = TargetKind.TYPE)
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE_USE)
@OptInRequired
public @interface ExperimentalTypeUse {
}
