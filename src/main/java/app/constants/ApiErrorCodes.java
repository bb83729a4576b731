/*
 * Adds five int error codes to those of ErrorCodes; each value is the six-digit number its name
 * ends with.
 */
package app.constants;

import analytics.ErrorCodes;

public class ApiErrorCodes extends ErrorCodes {
    
    public static final int ERROR_CODE_502003 = 502003;

    public static final int ERROR_CODE_503001 = 503001;

    public static final int ERROR_CODE_503004 = 503004;

    public static final int ERROR_CODE_503005 = 503005;

    public static final int ERROR_CODE_503007 = 503007;


}
