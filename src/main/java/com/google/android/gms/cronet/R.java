package com.google.android.gms.cronet;

/**
 * Resource access helper.
 *
 * <p>This class provides access to the application's resources.
 *
 * <p>By design, the actual resources strings are not exposed as static constants: to access resource string,
 * one must use the Context.getString(int) with resource constant in this class.
 */
public final class R {
    private R() {}

    /** Definitions for String resources. */
    public static final class string {
        private string() {}

        /** The name of the class to use for instantiating CronetProvider. */
        public static final int CronetProviderClassName = 0x7f1200e8;
    }
}
