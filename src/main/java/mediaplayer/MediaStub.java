/*
 * Declares an empty final class that holds no state and no behavior.
 */
package mediaplayer;

public final class MediaStub {
}
