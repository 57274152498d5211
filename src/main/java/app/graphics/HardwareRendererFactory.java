package app.graphics;

import android.graphics.HardwareRenderer;

/**
 * Factory class for creating HardwareRenderer instances.
 */
public final class HardwareRendererFactory {
    
    /**
     * Creates a new HardwareRenderer instance.
     */
    public static HardwareRenderer createHardwareRenderer() {
        // Each call returns a new renderer; the caller owns it and must destroy() it.
        return new HardwareRenderer();
    }
}
