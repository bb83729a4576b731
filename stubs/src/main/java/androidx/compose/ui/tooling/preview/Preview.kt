// Stands for Compose UI tooling's @Preview (androidx.compose.ui:ui-tooling-preview is not served): a
// marker for the IDE's preview pane, with no effect on the running app.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.FUNCTION)
annotation class Preview(val showBackground: Boolean = false)
