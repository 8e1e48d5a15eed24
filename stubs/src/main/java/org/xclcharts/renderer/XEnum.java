// Stand-in for the XCL-Charts library (org.xclcharts) used by this app.
package org.xclcharts.renderer;

/**
 * Chart options, holding the values this app uses.
 */
public final class XEnum {

    private XEnum() {
    }

    /** Where slice labels go: INSIDE draws them on the ring. */
    public enum SliceLabelStyle { INSIDE }

    /** Legend layout: ROW puts all entries in one line. */
    public enum LegendType { ROW }

    public enum HorizontalAlign { CENTER }

    public enum VerticalAlign { BOTTOM }

    /** Legend border: RECT is a square-cornered rectangle. */
    public enum RectType { RECT }

    /** Which slice positions are kept for hit-testing: ALL of them. */
    public enum LabelSaveType { ALL }
}
