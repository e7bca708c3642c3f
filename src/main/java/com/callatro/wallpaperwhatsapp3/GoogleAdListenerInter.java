package com.callatro.wallpaperwhatsapp3;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the interstitial as soon as it has loaded; a failed load shows nothing.
 */
public class GoogleAdListenerInter extends AdListener {

	private Context _context;
	private InterstitialAd _interstitial;

	public GoogleAdListenerInter(Context context, InterstitialAd interstitial){
		_context = context;
		_interstitial = interstitial;
	}
	
	@Override
	public void onAdLoaded() {
		_interstitial.show();
	}
	
}
