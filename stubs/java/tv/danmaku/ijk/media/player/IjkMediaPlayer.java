/*
 * Stand-in for the customized ijkplayer's IjkMediaPlayer (not served by any package registry):
 * the stand-in player has no native libraries to load or profile.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    /**
     * Loads nothing here; ijkplayer loads its native libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
