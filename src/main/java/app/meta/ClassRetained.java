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
 * The binary retention policy is available in the compiler model, but should be ignored by the runtime.
 */
@RetainedIn(RetentionLevel.BINARY)
@Retention(RetentionPolicy.CLASS)
@AppliesTo(allowedTargets = TargetKind.CLASS)
@Target({ElementType.TYPE})
public @interface ClassRetained {
}
