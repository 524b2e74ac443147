package com.dorratro.dorratro;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name made of the app package plus the C2D_MESSAGE suffix.
         */
        public static final String C2D_MESSAGE="com.dorratro.dorratro.permission.C2D_MESSAGE";
    }
}
