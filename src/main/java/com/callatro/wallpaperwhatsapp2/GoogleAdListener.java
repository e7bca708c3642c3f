/*
 * Banner listener that keeps the given AdView out of the layout until an ad loads, then shows it.
 */
package com.callatro.wallpaperwhatsapp2;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class GoogleAdListener extends AdListener {

	private Context _context;
	private AdView _adView;

	public GoogleAdListener(Context context, AdView adView){
		_context = context;
        _adView = adView;
        
        // Keep the banner hidden until an ad has loaded
        adView.setVisibility(View.GONE);
	}
	
	/**
	 * Runs after each successful load, and nothing here hides the banner again.
	 */
	@Override
	public void onAdLoaded() {
		_adView.setVisibility(View.VISIBLE);
	}
	
}
