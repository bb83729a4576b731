/*
 * Declares an empty final class with no members.
 */
package com.mibetro.midrive.app.mine.travel;

public final class TripConstants {}
