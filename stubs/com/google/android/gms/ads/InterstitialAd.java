// Stand-in for Google's ad SDK: an interstitial that never loads, so none is shown.
package com.google.android.gms.ads;

public class InterstitialAd {
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
