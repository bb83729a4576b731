/*
 * Declares an empty final class with no fields or methods.
 */
package no.nordicsemi.android.support.v18.scanner;

public final class q_2 {}
