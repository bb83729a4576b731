/*
 * Declares a final class with no fields or methods, so nothing can extend it.
 */
package com.mibetro.midrive.app.mine.medal;

public final class MedalConstants {}
