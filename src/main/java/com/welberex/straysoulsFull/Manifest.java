/*
 * Holds the app's custom permission name for cloud-to-device messaging.
 */
package com.welberex.straysoulsFull;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welberex.straysouls.permission.C2D_MESSAGE";
    }
}
