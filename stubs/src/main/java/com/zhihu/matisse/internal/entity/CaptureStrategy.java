// Stand-in for the Matisse image picker library (com.zhihu.matisse) used by this app.
package com.zhihu.matisse.internal.entity;

/**
 * Where captured photos go: public storage or not, and the FileProvider authority for them.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
