/*
 * Stand-in for the mobile ads banner view (no ad service can be had here): an empty View that
 * never loads an ad, so its listener is never called and the banner table stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Resume. */
    public void a() {
    }
}
