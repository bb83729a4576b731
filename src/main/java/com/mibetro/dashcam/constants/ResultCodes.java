/*
 * Names two numeric protocol result codes; each constant's name repeats its value.
 */
package com.mibetro.dashcam.constants;

public class ResultCodes {

    public static final int PROTOCOL_CODE_20003 = 20003;
    public static final int PROTOCOL_CODE_90002 = 90002;
}
