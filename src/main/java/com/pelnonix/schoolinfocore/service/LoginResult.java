/*
 * Holds the outcome of a login attempt, either auth data or a login error; each constructor sets
 * the other side to null. The String constructor wraps a plain message in a new LoginError, so
 * callers read every failure through getLoginError.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.LoginError;
import com.pelnonix.schoolinfocore.util.StringUtils;

public class LoginResult {

    private AuthData authData;
    private LoginError loginError;

    public LoginError getLoginError() {
        return loginError;
    }

    public AuthData getAuthData() {
        return authData;
    }

    public LoginResult(AuthData data) {
        authData = data;
        loginError = null;
    }

    public LoginResult(LoginError error) {
        loginError = error;
        authData = null;
    }

    public LoginResult(String error) {
        loginError = new LoginError();
        loginError.setError_description(error);
        authData = null;
    }

    /**
     * Success needs no error plus auth data with both a non-empty access token and a non-empty
     * refresh token. Auth data missing either token counts as failure even though no error is set.
     */
    public boolean isSuccess() {
        return (loginError == null
                && authData != null
                && !StringUtils.isNullOrEmpty(authData.getAccess_token()) &&
                !StringUtils.isNullOrEmpty(authData.getRefresh_token()));
    }
}
