/*
 * Declares an empty final class with no fields or methods.
 */
package com.mibetro.dashcam.ui.fragment;

public final class EmptyFragmentStubH {}
