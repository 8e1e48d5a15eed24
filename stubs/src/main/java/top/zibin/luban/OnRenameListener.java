// Stand-in for the Luban image compression library (top.zibin.luban) used by this app.
package top.zibin.luban;

/**
 * Names the compressed file (a file name inside the target dir) for a source path.
 */
public interface OnRenameListener {
    String rename(String filePath);
}
