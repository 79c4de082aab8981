package com.renlanix.suratdp;

/**
 * Holds the C2D_MESSAGE permission name used for GCM message delivery.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renlanix.hindtv.permission.C2D_MESSAGE";
    }
}
