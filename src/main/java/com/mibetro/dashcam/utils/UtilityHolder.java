/*
 * A final class that declares no fields, methods or constructors.
 */
package com.mibetro.dashcam.utils;

public final class UtilityHolder {
}
