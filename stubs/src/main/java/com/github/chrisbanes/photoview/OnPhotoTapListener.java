// Stand-in for the PhotoView library (com.github.chrisbanes.photoview) used by this app.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * A single tap on the photo; x and y are fractions (0..1) of the displayed image's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
