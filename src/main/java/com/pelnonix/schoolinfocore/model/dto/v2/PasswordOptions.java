/*
 * Read-only flag and password from parsed data; enabled is false when the data omits it.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An organization-level password asked for before its content is shown.
 */
public class PasswordOptions {
    private boolean enabled;
    private String password;

    public boolean isEnabled() { return enabled; }

    public String getPassword() { return password; }
}
