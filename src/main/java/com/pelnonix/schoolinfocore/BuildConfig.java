package com.pelnonix.schoolinfocore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sia.pinecrest";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pinecrest";
    public static final int VERSION_CODE = 655021;
    public static final String VERSION_NAME = "6.6.18";
}
