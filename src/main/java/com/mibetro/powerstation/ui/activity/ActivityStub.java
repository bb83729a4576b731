/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.mibetro.powerstation.ui.activity;

public final class ActivityStub {
}
