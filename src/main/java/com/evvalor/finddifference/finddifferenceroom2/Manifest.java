/*
 * Holds the app's C2D_MESSAGE permission name as a string constant in a nested permission class.
 */
package com.evvalor.finddifference.finddifferenceroom2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evvalor.finddifference.finddifferenceroom2.permission.C2D_MESSAGE";
    }
}
