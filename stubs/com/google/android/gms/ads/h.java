/*
 * Stand-in for the mobile ads interstitial (no ad service can be had here): nothing ever loads,
 * so a() answers false and b() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    public h(Context context) {
    }

    /** Ad unit id. */
    public void a(String adUnitId) {
    }

    /** Load. */
    public void a(AdRequest adRequest) {
    }

    public void a(AdListener adListener) {
    }

    /** Is loaded. */
    public boolean a() {
        return false;
    }

    /** Show. */
    public void b() {
    }
}
