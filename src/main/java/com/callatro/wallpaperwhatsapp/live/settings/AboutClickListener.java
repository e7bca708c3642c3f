/*
 * Opens the about dialog when its preference is clicked, by calling showDialog(1) on the owning
 * settings activity.
 */
package com.callatro.wallpaperwhatsapp.live.settings;

import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    final LiveSettings liveSettings;

    AboutClickListener(LiveSettings liveSettings) {
	this.liveSettings = liveSettings;
    }

    public boolean onPreferenceClick(Preference preference) {
	liveSettings.showDialog(1);
	return true;
    }

}
