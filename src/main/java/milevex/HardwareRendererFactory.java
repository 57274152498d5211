/*
 * Returns a new HardwareRenderer on every call; no instance is cached or shared.
 */
package milevex;

import android.graphics.HardwareRenderer;

public final class HardwareRendererFactory {
    public static HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }
}
