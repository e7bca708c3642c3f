/*
 * Stand-in for the RenderScript GL runtime, a renderer that is not rebuilt here: under Robolectric
 * its natives return 0 and the framework refuses to go on. This shadow answers the natives that
 * the live wallpaper reaches with fresh non-zero handles, and draws nothing. Registered in
 * robolectric.properties.
 */
package com.callatro.stubs.renderscript;

import android.renderscript.RenderScript;
import android.renderscript.RenderScriptCacheDir;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

@Implements(value = RenderScript.class, isInAndroidSdk = false)
public class ShadowRenderScriptRuntime extends ShadowRenderScript {
	private static long sLastHandle = 1;

	private static synchronized long nextHandle() {
		return ++sLastHandle;
	}

	@Implementation
	protected long nDeviceCreate() {
		// ScriptC reads the code-cache directory that app start sets up on a device.
		RenderScriptCacheDir.setupDiskCache(RuntimeEnvironment.getApplication().getCodeCacheDir());
		return nextHandle();
	}

	@Implementation
	protected long rsnContextCreateGL(long dev, int ver, int sdkVer, int colorMin, int colorPref,
			int alphaMin, int alphaPref, int depthMin, int depthPref, int stencilMin,
			int stencilPref, int samplesMin, int samplesPref, float samplesQ, int dpi) {
		return nextHandle();
	}

	@Implementation
	protected long rsnScriptCCreate(long con, String resName, String cacheDir, byte[] script,
			int length) {
		return nextHandle();
	}

	@Implementation
	protected long rsnElementCreate2(long con, long[] elements, String[] names, int[] arraySizes) {
		return nextHandle();
	}

	@Implementation
	protected long rsnProgramStoreCreate(long con, boolean r, boolean g, boolean b, boolean a,
			boolean depthMask, boolean dither, int srcMode, int dstMode, int depthFunc) {
		return nextHandle();
	}

	@Implementation
	protected long rsnSamplerCreate(long con, int magFilter, int minFilter, int wrapS, int wrapT,
			int wrapR, float aniso) {
		return nextHandle();
	}

	@Implementation
	protected long rsnProgramFragmentCreate(long con, String shader, String[] texNames,
			long[] params) {
		return nextHandle();
	}

	@Implementation
	protected long rsnProgramVertexCreate(long con, String shader, String[] texNames,
			long[] params) {
		return nextHandle();
	}

	@Implementation
	protected long rsnFontCreateFromFile(long con, String fileName, float size, int dpi) {
		return nextHandle();
	}
}
