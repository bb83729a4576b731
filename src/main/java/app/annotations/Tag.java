/*
 * Repeatable runtime annotation for methods and constructors holding a string array; several Tag
 * uses on one member are collected into the nested TagContainer.
 */
package app.annotations;

import bb.p_2;
import bb.x_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@x_2(qualifier = Qualifier.class)
@p_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Tag.TagContainer.class)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Tag {
    // Required, with no default.
    String[] value();

    @x_2(qualifier = Qualifier.class)
    @p_2
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface TagContainer {
        // Receives all repeated Tag uses on one method or constructor.
        Tag[] value();
    }
}
