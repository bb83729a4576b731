package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.RequiresOptIn;

/**
 * Marks a feature that is experimental and requires explicit opt-in.
 */
@Retention(RetentionPolicy.RUNTIME)
@RequiresOptIn(message = "This feature is experimental and requires explicit opt-in")
public @interface OptInRequired {
}
