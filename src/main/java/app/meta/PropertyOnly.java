package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import annotations.AppliesTo;
import annotations.RetainedIn;
import annotations.RetentionLevel;
import annotations.TargetKind;

@RetainedIn(RetentionLevel.SOURCE)
@Retention(RetentionPolicy.SOURCE)
@AppliesTo(allowedTargets = TargetKind.PROPERTY)
@Target({})
public @interface PropertyOnly {
}
