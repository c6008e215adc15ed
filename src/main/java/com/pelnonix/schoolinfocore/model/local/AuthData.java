/*
 * Both tokens are read-only and are null when the reply lacks them.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * The tokens the server's token endpoint gives at sign-in, named as that endpoint's JSON names
 * them.
 */
public class AuthData {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() { return access_token; }

    public String getRefresh_token() { return refresh_token; }
}
