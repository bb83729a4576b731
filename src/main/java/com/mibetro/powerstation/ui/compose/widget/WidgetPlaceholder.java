/*
 * Declares an empty final class with no members or behavior.
 */
package com.mibetro.powerstation.ui.compose.widget;

public final class WidgetPlaceholder {

}
