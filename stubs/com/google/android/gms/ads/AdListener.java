/*
 * Stand-in for the mobile ads listener (no ad service can be had here): empty callbacks for
 * callers to override; the stand-in views never call them.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Loaded. */
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
