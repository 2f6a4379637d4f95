package com.sd.google.helloKittyCafe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
    public static final boolean DEBUG           = false;
    public static final String APPLICATION_ID   = "com.sd.google.helloKittyCafe";
    public static final String BUILD_TYPE       = "release";
    public static final String FLAVOR           = "normal";
    public static final int VERSION_CODE        = 33;
    public static final String VERSION_NAME     = "1.7.3";
}
