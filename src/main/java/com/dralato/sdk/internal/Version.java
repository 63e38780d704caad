/*
 * Holds the SDK's version as a compile-time constant string.
 */
package com.dralato.sdk.internal;

public class Version {
    public static final String VERSION = "1.0.0";
}
