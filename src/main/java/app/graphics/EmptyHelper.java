package app.graphics;

/**
 * Empty helper class with no dependencies.
 */
public final class EmptyHelper {
    
    /**
     * Does nothing.
     */
    public static void noOp() {
    }
}
