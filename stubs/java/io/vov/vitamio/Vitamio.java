/*
 * Stand-in for Vitamio (not served by any package registry). Playback is handed on to android.media.MediaPlayer,
 * which needs no libraries of its own, so there is nothing to initialize.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    /**
     * Always true here, whereas Vitamio answers false until its native libraries are set up.
     */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
