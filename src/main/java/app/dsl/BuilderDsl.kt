package app.dsl

/**
 * Marks the builder DSL, so an inner builder block cannot reach an outer one's receiver.
 */
@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE)
annotation class BuilderDsl

/**
 * Receiver of a [configure] block.
 */
@BuilderDsl
class DslBuilder
