/*
 * Provides a static method that does nothing when called and keeps no state.
 */
package milevex;

public final class RenderStub {

    public static void noop() {
        // Intentionally empty
    }
}
