// Stand-in for the Facebook SDK's com.facebook.FacebookException (the sign-in SDK is replaced by a
// plain stand-in).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
