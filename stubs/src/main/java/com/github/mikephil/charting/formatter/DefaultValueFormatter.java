/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, not served): value labels with a fixed
 * number of decimals.
 */
package com.github.mikephil.charting.formatter;

public class DefaultValueFormatter extends DefaultAxisValueFormatter {
    public DefaultValueFormatter(int digits) {
        super(digits);
    }
}
