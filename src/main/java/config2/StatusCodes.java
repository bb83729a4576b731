/*
 * Holds two integer codes, built once from StatusCode.of with the arguments 0 and 9 and exposed
 * through getters on a singleton.
 */
package config2;

import androidx.annotation.NonNull;

public final class StatusCodes {
    @NonNull
    public static final StatusCodes INSTANCE = new StatusCodes();
    private static final int FIRST_CODE = StatusCode.of(0);
    private static final int SECOND_CODE = StatusCode.of(9);

    private StatusCodes() {
    }

    public final int getFirstCode() {
        return FIRST_CODE;
    }

    public final int getSecondCode() {
        return SECOND_CODE;
    }
}
