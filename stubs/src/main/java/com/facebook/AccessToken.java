// Stand-in for the Facebook SDK's com.facebook.AccessToken (the sign-in SDK is replaced by a plain
// stand-in).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
