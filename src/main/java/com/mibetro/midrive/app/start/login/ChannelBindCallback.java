package com.mibetro.midrive.app.start.login;

/**
 * Implemented by the activity hosting a ThirdLoginFragment: receives the platform ("facebook",
 * "google" ...) and the token of a finished third-party sign-in.
 */
public interface ChannelBindCallback {
    void onThirdLoginResult(String platform, String accessToken);
}
