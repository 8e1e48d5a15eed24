// Stand-in for the Luban image compression library (top.zibin.luban) used by this app.
package top.zibin.luban;

/**
 * Decides per source path whether it is compressed; a path that fails is passed through as is.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
