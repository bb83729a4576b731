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
 * Class retention keeps it in class files, but reflection does not see it at run time. It may go
 * on any type use.
 */
@RetainedIn(RetentionLevel.BINARY)
@AppliesTo(allowedTargets = TargetKind.TYPE)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
public @interface TypeUseRetained {
}
