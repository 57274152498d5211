// Stand-in for BlurView's (eightbitlab.com.blurview) BlurAlgorithm. Blurring is a renderer: not rebuilt here.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
