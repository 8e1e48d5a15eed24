// Stand-in for the Matisse image picker library (com.zhihu.matisse) used by this app.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * Fluent picker options. forResult stores them for MatisseActivity (one picker runs at a time)
 * and starts it for a result.
 */
public final class SelectionCreator {

    // The options of the picker being shown; the image engine cannot travel in an Intent.
    static Set<MimeType> mimeTypes;
    static int maxSelectable = 1;
    static boolean countable;
    static int orientation = -1;
    static int gridExpectedSize;
    static float thumbnailScale = 0.5f;
    static int themeId;
    static ImageEngine imageEngine;

    private final Matisse matisse;
    private final Set<MimeType> chosenTypes;
    private boolean countableOption;
    private int maxOption = 1;
    private int orientationOption = -1;
    private int gridSizeOption;
    private float scaleOption = 0.5f;
    private ImageEngine engineOption;
    private int themeOption;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.chosenTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        countableOption = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        maxOption = maxSelectable;
        return this;
    }

    /** Accepted for the caller's sake: this stand-in picker offers no camera cell. */
    public SelectionCreator capture(boolean enable) {
        return this;
    }

    /** Accepted for the caller's sake: this stand-in picker offers no camera cell. */
    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        orientationOption = orientation;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        gridSizeOption = size;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        scaleOption = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        engineOption = engine;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        themeOption = themeId;
        return this;
    }

    public void forResult(int requestCode) {
        mimeTypes = chosenTypes;
        maxSelectable = maxOption;
        countable = countableOption;
        orientation = orientationOption;
        gridExpectedSize = gridSizeOption;
        thumbnailScale = scaleOption;
        themeId = themeOption;
        imageEngine = engineOption;
        matisse.activity.startActivityForResult(new Intent(matisse.activity, MatisseActivity.class), requestCode);
    }
}
