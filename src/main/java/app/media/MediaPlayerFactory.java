package app.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Factory class for creating MediaPlayer instances.
 */
public final class MediaPlayerFactory {
    
    /**
     * Creates a new MediaPlayer instance.
     */
    public static MediaPlayer createMediaPlayer(Context context) {
        // Each call returns a new player; the caller owns it and must release() it.
        return new MediaPlayer(context);
    }
}
