/*
 * Holds the permission name that IAmHereActivity requires of broadcast senders.
 */
package com.solvinex.jahz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solvinex.jahz.permission.C2D_MESSAGE";
    }
}
