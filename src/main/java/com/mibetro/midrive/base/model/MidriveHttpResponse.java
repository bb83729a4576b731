package com.mibetro.midrive.base.model;

/**
 * The common frame of every cloud reply: an error flag, its code and message. The payload
 * (resultBodyObject) is read by each request on its own.
 */
public class MidriveHttpResponse {

    private boolean error;
    private int errorCode;
    private String errorMessage;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
