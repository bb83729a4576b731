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
 * Source retention drops it at compile time, so neither class files nor reflection carry it. It
 * fits any type use.
 */
@RetainedIn(RetentionLevel.SOURCE)
@Retention(RetentionPolicy.SOURCE)
@AppliesTo(allowedTargets = TargetKind.TYPE)
@Target({ElementType.TYPE_USE})
public @interface TypeUseSourceOnly {
}
