/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.mibetro.midrive.base;

public final class BaseHolder {
}
