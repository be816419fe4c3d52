// Stand-in for the ad service's AdListener: not the real SDK, only the members MainActivity uses.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
