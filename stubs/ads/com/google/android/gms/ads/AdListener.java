/*
 * Stand-in for Google Mobile Ads, an ad service that no registry here serves: only what this app
 * calls. A load always succeeds and is reported through onAdLoaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
