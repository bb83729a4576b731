package com.mibetro.midrive.app.service;

/**
 * Told by LoginManager2 when the login state changes. LoginManager2 calls onLoginExpired, onReset
 * and onRefresh; each passes the event on to the names the listeners implement.
 */
public interface LoginStateListener {

    /**
     * The login expired or the user logged out.
     */
    default void onLoginExpired() {
        onUserLogout();
        onLoginOut();
    }

    /**
     * A login finished and the session was reset for the new user.
     */
    default void onReset() {
        onUserLogin();
        onLoginSuccess();
    }

    /**
     * The login screen was left without logging in.
     */
    default void onRefresh() {
        onAppReady();
        onLoginFailed();
    }

    default void onUserLogin() {
    }

    default void onUserLogout() {
    }

    default void onAppReady() {
    }

    default void onLoginSuccess() {
    }

    default void onLoginFailed() {
    }

    default void onLoginOut() {
    }
}
