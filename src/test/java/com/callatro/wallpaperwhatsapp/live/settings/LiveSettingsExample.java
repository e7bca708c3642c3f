/*
 * Builds the settings activity with Robolectric as the wallpaper picker would start it and prints
 * each top-level preference: its title, "(disabled)" when it is disabled, and its summary after a
 * colon when it has one.
 */
package com.callatro.wallpaperwhatsapp.live.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example: opens the settings as the wallpaper picker does and prints its preferences. */
@RunWith(RobolectricTestRunner.class)
public class LiveSettingsExample {
	@Test
	public void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSettings.class);
		LiveSettings settings = Robolectric.buildActivity(LiveSettings.class, intent).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Only the screen's direct children are listed; nested preferences are not walked.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			System.out.println(preference.getTitle() + (preference.isEnabled() ? "" : " (disabled)")
					+ (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
		}
	}
}
