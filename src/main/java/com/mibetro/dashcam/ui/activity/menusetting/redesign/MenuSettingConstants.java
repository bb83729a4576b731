/*
 * Declares an empty final class with no members.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

public final class MenuSettingConstants {
}
