package com.pelnonix.schoolinfocore.model.local;

/**
 * Where a user's sign-in comes from. SIA is set apart from the providers after it.
 */
public enum AuthSource {
    SIA,
    // other Identity providers (not SIA)
    LDAP,
    Clever,
    Google,
}
