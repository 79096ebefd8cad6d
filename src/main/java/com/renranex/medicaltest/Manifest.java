/*
 * Holds one permission name string, built from this app's package, as a constant.
 */
package com.renranex.medicaltest;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renranex.medicaltest.permission.C2D_MESSAGE";
    }
}
