/*
 * Declares a final class with no members, so it defines no constants.
 */
package com.mibetro.midrive.base.service;

public final class WifiConstants {
}
