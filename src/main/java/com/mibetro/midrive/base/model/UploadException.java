/*
 * Upload failure that keeps a key alongside its message.
 */
package com.mibetro.midrive.base.model;

public class UploadException extends Exception{

    private String key;

    public UploadException(String key, String message) {
        super(message);
        this.key = key;
    }
}
