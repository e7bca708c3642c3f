/*
 * Part of the RenderScript stand-in (see ShadowRenderScriptRuntime). Robolectric answers most
 * compatibility changes as enabled whatever the app targets; on a device, the change that stops
 * ScriptC is enabled only for apps targeting API 36 or higher. This answers that change by the
 * app's target, as a device does, and leaves every other change to Robolectric. Registered in
 * robolectric.properties.
 */
package com.callatro.stubs.renderscript;

import android.compat.Compatibility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class ShadowScriptCCompatibility extends ShadowCompatibility {
	/** ScriptC's RENDERSCRIPT_SCRIPTC_DEPRECATION_CHANGE_ID, enabled after API 35. */
	private static final long SCRIPTC_DEPRECATION = 297019750L;

	@Implementation
	protected static boolean isChangeEnabled(long changeId) {
		if (changeId == SCRIPTC_DEPRECATION) {
			return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 35;
		}
		return ShadowCompatibility.isChangeEnabled(changeId);
	}
}
