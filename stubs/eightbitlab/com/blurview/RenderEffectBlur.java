// Stand-in for BlurView's (eightbitlab.com.blurview) RenderEffectBlur (API 31+ algorithm); carries no renderer.
package eightbitlab.com.blurview;

public class RenderEffectBlur implements BlurAlgorithm {
}
