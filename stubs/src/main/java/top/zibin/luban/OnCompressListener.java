// Stand-in for the Luban image compression library (top.zibin.luban) used by this app.
package top.zibin.luban;

import java.io.File;

/**
 * Callbacks of Luban's launch(), all on the main thread: onStart once, then onSuccess for each
 * file, or onError when a file fails.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
