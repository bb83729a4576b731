// Stand-in for LINE's APNG library exception com.linecorp.apng.decoder.ApngException (the library
// is not served): the image could not be decoded.
package com.linecorp.apng.decoder;

public class ApngException extends Exception {
    public ApngException(String message) {
        super(message);
    }
}
