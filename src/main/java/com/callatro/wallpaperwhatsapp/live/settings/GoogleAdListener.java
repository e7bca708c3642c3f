/*
 * Ad listener that keeps a banner AdView hidden from construction until an ad finishes loading,
 * and then makes it visible.
 */
package com.callatro.wallpaperwhatsapp.live.settings;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class GoogleAdListener extends AdListener {
	private Context _context;
	private AdView _adView;
	
	public GoogleAdListener(Context context,AdView adView){
		_context=context;
		_adView=adView;
		_adView.setVisibility(View.GONE);
	}

	@Override
	public void onAdLoaded() {
		_adView.setVisibility(View.VISIBLE);
	}
}
