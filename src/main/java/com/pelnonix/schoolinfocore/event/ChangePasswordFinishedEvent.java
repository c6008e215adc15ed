package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MyProfileFragment reacts to the password dialog having finished.
 */
public class ChangePasswordFinishedEvent {
}
