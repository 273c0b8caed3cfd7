/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.lanlelor.android.kuwwati;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telecloud.android.kuwwati.permission.C2D_MESSAGE";
    }
}
