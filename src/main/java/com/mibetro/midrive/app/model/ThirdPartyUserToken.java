package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.UserToken;

/**
 * Login result of a third-party or code sign-in. A non-empty oauthRegistToken means the outside
 * account is not linked yet; oauthRegistType then tells how to finish it.
 */
public class ThirdPartyUserToken extends UserToken {

    public String oauthRegistToken;

    public int oauthRegistType;

    public String getOauthRegistToken() {
        return oauthRegistToken;
    }

    public void setOauthRegistToken(String oauthRegistToken) {
        this.oauthRegistToken = oauthRegistToken;
    }

    public int getOauthRegistType() {
        return oauthRegistType;
    }

    public void setOauthRegistType(int oauthRegistType) {
        this.oauthRegistType = oauthRegistType;
    }
}
