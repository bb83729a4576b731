/*
 * Carries requestPermissions as one string; this class itself does no parsing of it.
 */
package com.mibetro.dashcam.model

data class PermissionFromFlutter(val requestPermissions: String)
