/*
 * Empty class declaring no fields or methods beyond the default constructor.
 */
package com.mibetro.dashcam.model;

public class HasTirePress {}
