package com.callatro.wallpaperwhatsapp2;

/**
 * The second gallery screen, opened by the more button: the same gallery under this name.
 */
public class MainActivity extends com.callatro.wallpaperwhatsapp3.MainActivity {
}
