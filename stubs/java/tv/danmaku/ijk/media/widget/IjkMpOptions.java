/*
 * Stand-in for the customized ijkplayer's IjkMpOptions (not served by any package registry):
 * it keeps the player and format options it is given.
 */
package tv.danmaku.ijk.media.widget;

import java.util.HashMap;
import java.util.Map;

public class IjkMpOptions {
    private final Map<String, Object> mPlayerOptions = new HashMap<>();
    private final Map<String, Object> mFormatOptions = new HashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        mPlayerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        mPlayerOptions.put(name, value);
    }

    public void setFormatOption(String name, long value) {
        mFormatOptions.put(name, value);
    }
}
