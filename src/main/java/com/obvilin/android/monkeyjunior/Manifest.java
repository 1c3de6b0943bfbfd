/*
 * Exposes one permission name as a compile-time string constant, nested under a permission class.
 */
package com.obvilin.android.monkeyjunior;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvilin.android.monkeyjunior.permission.C2D_MESSAGE";
    }
}
