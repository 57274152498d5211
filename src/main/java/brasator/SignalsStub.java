/*
 * Holds one static method that takes no input and does nothing.
 */
package brasator;

public final class SignalsStub {

    public static void noop() {
        // Intentionally empty
    }
}
