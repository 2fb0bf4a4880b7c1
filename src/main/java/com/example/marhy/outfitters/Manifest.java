/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.example.marhy.outfitters;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.marhy.outfitters.permission.C2D_MESSAGE";
    }
}
