// Stand-in for the Matisse image picker library (com.zhihu.matisse) used by this app.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Image types the picker can list, by MIME type.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    WEBP("image/webp");

    final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
