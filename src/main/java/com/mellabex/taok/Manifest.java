/*
 * Holds the permission string constant com.mellabex.taok.permission.JPUSH_MESSAGE under a
 * compile-time name.
 */
package com.mellabex.taok;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.mellabex.taok.permission.JPUSH_MESSAGE";
    }
}
