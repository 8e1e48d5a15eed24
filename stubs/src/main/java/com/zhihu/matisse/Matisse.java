// Stand-in for the Matisse image picker library (com.zhihu.matisse) used by this app.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the picker: Matisse.from(activity).choose(...)...forResult(code) opens
 * MatisseActivity, and obtainResult reads the chosen image Uris from its result.
 */
public final class Matisse {

    static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> uris = data == null ? null : data.<Uri>getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return uris == null ? new ArrayList<Uri>() : uris;
    }
}
