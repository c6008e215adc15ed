/*
 * Exactly two constants, with no fields or behavior of their own.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Which accounts the organization's user name and password sign-in checks.
 */
public enum LoginMethod {
    SIA,
    LDAP
}
