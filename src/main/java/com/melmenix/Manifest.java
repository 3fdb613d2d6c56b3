package com.melmenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melmenix.permission.C2D_MESSAGE";
    }
}
