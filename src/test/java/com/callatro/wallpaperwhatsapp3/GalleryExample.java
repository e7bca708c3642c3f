/*
 * Starts the gallery with Robolectric as the launcher would and prints what it shows: the title of
 * the notice dialog, the number of grid items and the text of three buttons. It then taps the
 * first wallpaper, runs posted work on the main looper, and prints the action and data of the
 * activity that the tap started.
 */
package com.callatro.wallpaperwhatsapp3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** README example: starts the gallery as the launcher does and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class GalleryExample {
	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The notice dialog is opened during setup, so it is already the latest dialog.
		System.out.println("Notice shown: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		GridView grid = activity.findViewById(R.id.images_grid);
		System.out.println("Grid: " + grid.getAdapter().getCount() + " wallpapers");
		for (int id : new int[] { R.id.more_button, R.id.send_button, R.id.top_apps }) {
			System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
		}

		shadowOf(grid).performItemClick(0);
		// The tap's work is posted to the main looper, so it must be idled before the started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("Tap on wallpaper 1 started " + started.getAction() + " with " + started.getData());
	}
}
