// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite): its native runtime does not load on the JVM, so
// no model can be loaded — the constructor fails as the real one does for an unusable model, and callers fall back.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter implements AutoCloseable {

    public Interpreter(ByteBuffer modelBuffer) {
        throw new IllegalArgumentException("No TensorFlow Lite model can be loaded: the TensorFlow Lite runtime is not available");
    }

    public void run(Object input, Object output) {
        throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }

    @Override
    public void close() {
    }
}
