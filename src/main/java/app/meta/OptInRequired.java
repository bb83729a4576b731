package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.e1_2;

/**
 * Marks a feature that is experimental and requires explicit opt-in.
 */
@Retention(RetentionPolicy.RUNTIME)
@e1_2(message = "This feature is experimental and requires explicit opt-in")
public @interface OptInRequired {
}
