/*
 * Holds the sign-in and registration settings of an app. These are the routes that can be switched
 * on (registration, Google, Clever, skipping login, login itself), help text, whether to hide the
 * forgot-password option, the Clever district and client ids, a login method and three role lists.
 * It offers getters only, plus canUseCleverLogin, which combines the Clever flag with both ids.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthOptions {
    private boolean registrationEnabled;
    private boolean googleEnabled;
    private boolean cleverEnabled;
    private boolean canSkipLogin;
    private String loginHelp;
    private boolean loginEnabled;
    private boolean hideForgotPassword;
    private String cleverDistrictId;
    private String cleverClientId;
    private LoginMethod loginMethod;
    /**
     * The three role lists start as empty lists, so reading a role list that was never filled
     * gives an empty list, not null.
     */
    private List<AppRole> allRoles = new ArrayList<>();

    private List<AppRole> selfRegistrationRoles = new ArrayList<>();

    private List<AppRole> contentRestrictionRoles = new ArrayList<>();

    public String getLoginHelp() {
        return loginHelp;
    }

    public boolean isCanSkipLogin() {
        return canSkipLogin;
    }

    public boolean isCleverEnabled() {
        return cleverEnabled;
    }

    public boolean isGoogleEnabled() {
        return googleEnabled;
    }

    public boolean isRegistrationEnabled() {
        return registrationEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isHideForgotPassword() {
        return hideForgotPassword;
    }

    public String getCleverDistrictId() {
        return cleverDistrictId;
    }

    public String getCleverClientId() {
        return cleverClientId;
    }

    public LoginMethod getLoginMethod() {
        return loginMethod;
    }

    public List<AppRole> getAllRoles() {
        return allRoles;
    }

    public List<AppRole> getSelfRegistrationRoles() {
        return selfRegistrationRoles;
    }

    public List<AppRole> getContentRestrictionRoles() {
        return contentRestrictionRoles;
    }

    /**
     * True only when the flag is on and both ids hold text; for example, Clever enabled with a
     * district id but an empty client id gives false.
     */
    public boolean canUseCleverLogin() {
        return cleverEnabled && !StringUtils.isNullOrEmpty(cleverDistrictId) && !StringUtils.isNullOrEmpty(cleverClientId);
    }

}
