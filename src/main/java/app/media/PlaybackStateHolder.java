/*
 * Holds no fields or methods; the class is final and only gets Java's default constructor.
 */
package app.media;

public final class PlaybackStateHolder {
}
