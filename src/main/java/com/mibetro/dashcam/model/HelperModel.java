/*
 * Four constants in declaration order, with no fields or methods.
 */
package com.mibetro.dashcam.model;

public enum HelperModel {
    GUIDE_ADAS,
    GUIDE_AR_NAV,
    GUIDE_VOICE,
    GUIDE_NO_PARA;
}
