// Stands for Compose Material (M2) Button and ButtonDefaults.buttonColors (not served): a clickable
// row in the given shape and background colour, its content in the content colour.
package androidx.compose.material

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Shadow depth of a button; the stand-in draws none. */
interface ButtonElevation

class ButtonColors internal constructor(
    private val backgroundColor: Color,
    private val contentColor: Color,
    private val disabledBackgroundColor: Color,
    private val disabledContentColor: Color
) {
    fun backgroundColor(enabled: Boolean): Color = if (enabled) backgroundColor else disabledBackgroundColor

    fun contentColor(enabled: Boolean): Color = if (enabled) contentColor else disabledContentColor
}

object ButtonDefaults {
    val ContentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)

    /**
     * The default colours are fixed here, unlike Material, which takes them from MaterialTheme's
     * colours.
     */
    fun buttonColors(
        backgroundColor: Color = Color(0xFF6200EE),
        contentColor: Color = Color.White,
        disabledBackgroundColor: Color = Color(0x1F000000),
        disabledContentColor: Color = Color(0x61000000)
    ): ButtonColors = ButtonColors(backgroundColor, contentColor, disabledBackgroundColor, disabledContentColor)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    elevation: ButtonElevation? = null,
    shape: Shape = RoundedCornerShape(4.dp),
    border: BorderStroke? = null,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val bordered = if (border != null) Modifier.border(border, shape) else Modifier
    // Elevation is ignored and there is no ripple or button text style, unlike Material's Button,
    // which draws a shadow, shows a ripple and applies the button typography.
    Row(
        modifier = modifier
            .defaultMinSize(minWidth = 64.dp, minHeight = 36.dp)
            .clip(shape)
            .then(bordered)
            .background(colors.backgroundColor(enabled), shape)
            .clickable(interactionSource = source, indication = null, enabled = enabled, onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor(enabled)) {
            content()
        }
    }
}
