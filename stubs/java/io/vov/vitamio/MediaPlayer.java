/*
 * Stand-in for Vitamio's MediaPlayer (not served by any package registry): the listeners that
 * io.vov.vitamio.widget.VideoView, the stand-in that plays through android.media.MediaPlayer, calls.
 */
package io.vov.vitamio;

/**
 * Only the two listener types, whereas Vitamio's class is the player itself.
 */
public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
