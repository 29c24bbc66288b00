/*
 * Holds the app's custom permission name as a string constant for other code to reference.
 */
package com.ellebex.android.ellebex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ellebex.android.ellebex.permission.C2D_MESSAGE";
    }
}
