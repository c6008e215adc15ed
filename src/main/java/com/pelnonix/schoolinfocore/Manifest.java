package com.pelnonix.schoolinfocore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is the application id followed by a fixed suffix.
         */
        public static final String C2D_MESSAGE="com.sia.pinecrest.permission.C2D_MESSAGE";
    }
}
