/*
 * Stand-in for the mobile ads banner size (no ad service can be had here).
 */
package com.google.android.gms.ads;

public class AdSize {

    /** Banner. */
    public static final AdSize a = new AdSize();
}
