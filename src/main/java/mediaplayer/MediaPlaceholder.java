/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package mediaplayer;

public final class MediaPlaceholder {
}
