/*
 * Creates a MediaPlayer bound to the supplied Context through one static call.
 */
package mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

public final class MediaPlayerFactory {
    public static MediaPlayer createMediaPlayer(Context context) {
        return new MediaPlayer(context);
    }
}
