// Stand-in for uCrop's (com.yalantis.ucrop) BitmapCropCallback.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    /** The crop was saved to {@code resultUri}; offsets are in the source image, sizes are the saved image's. */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
