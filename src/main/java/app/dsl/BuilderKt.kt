/*
 * Declares an inline configure function taking a DslBuilder receiver lambda.
 */
package app.dsl

@BuilderDsl
@SinceKotlin("1.3")
inline fun configure(builder: DslBuilder.() -> Unit) {}
