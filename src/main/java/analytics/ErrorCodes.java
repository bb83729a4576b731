/*
 * Integer error codes declared in blocks, each value being the same literal as its name. All but
 * the last two are static final int compile-time constants, so callers inline them at build time.
 * The last two are non-final boxed Integers that can be reassigned at run time.
 */
package analytics;

public class ErrorCodes {
    /**
     * The values are not sorted, and six- and seven-digit codes sit side by side, so check a new
     * value against every entry to avoid a duplicate.
     */
    public static final int ERROR_CODE_501200 = 501200;
    public static final int ERROR_CODE_501201 = 501201;
    public static final int ERROR_CODE_503004 = 503004;
    public static final int ERROR_CODE_500000 = 500000;
    public static final int ERROR_CODE_503006 = 503006;
    public static final int ERROR_CODE_503401 = 503401;
    public static final int ERROR_CODE_5004002 = 5004002;
    public static final int ERROR_CODE_500001 = 500001;
    public static final int ERROR_CODE_500002 = 500002;
    public static final int ERROR_CODE_500006 = 500006;
    public static final int ERROR_CODE_5003001 = 5003001;
    public static final int ERROR_CODE_500500 = 500500;

    public static final int ERROR_CODE_500200 = 500200;
    public static final int ERROR_CODE_5002001 = 5002001;
    public static final int ERROR_CODE_5002002 = 5002002;
    public static final int ERROR_CODE_5002003 = 5002003;
    public static final int ERROR_CODE_5002004 = 5002004;
    public static final int ERROR_CODE_5002005 = 5002005;
    public static final int ERROR_CODE_5002006 = 5002006;
    public static final int ERROR_CODE_5002007 = 5002007;
    public static final int ERROR_CODE_500005 = 500005;
    public static final int ERROR_CODE_5002008 = 5002008;
    public static final int ERROR_CODE_5002009 = 5002009;
    public static final int ERROR_CODE_5002010 = 5002010;
    public static final int ERROR_CODE_5002011 = 5002011;

    public static final int ERROR_CODE_501600 = 501600;
    public static final int ERROR_CODE_5002012 = 5002012;
    public static final int ERROR_CODE_5002013 = 5002013;


    public static final int ERROR_CODE_500900 = 500900;
    public static final int ERROR_CODE_500901 = 500901;
    public static final int ERROR_CODE_500902 = 500902;
    public static final int ERROR_CODE_500903 = 500903;
    public static final int ERROR_CODE_500904 = 500904;


    /**
     * These are non-final Integer objects, so they can be reassigned and cannot serve as case
     * labels. Also, == between two Integers compares identity, and values this large fall outside
     * the guaranteed box cache, so use equals or unbox to int.
     */
    public static Integer ERROR_CODE_503002 = 503002;
    public static Integer ERROR_CODE_503003 = 503003;

}
