/*
 * Holds the app's C2D_MESSAGE permission name as a constant for Java code.
 */
package com.sd.google.helloKittyCafe;

// Wrapper class for AndroidManifest.xml

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sd.google.helloKittyCafe.permission.C2D_MESSAGE";
    }
}
