// Stand-in for the XCL-Charts library (org.xclcharts) used by this app.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

/**
 * Legend settings: hidden until show(); the border is drawn after showBox().
 */
public class PlotLegend {

    boolean shown;
    boolean boxShown;
    private final LegendBox box = new LegendBox();
    /**
     * Only stored here: DountChart always draws its legend as one centred row at the bottom, while
     * XCL-Charts places the legend from this type and these alignments.
     */
    private XEnum.LegendType type = XEnum.LegendType.ROW;
    private XEnum.HorizontalAlign horizontalAlign = XEnum.HorizontalAlign.CENTER;
    private XEnum.VerticalAlign verticalAlign = XEnum.VerticalAlign.BOTTOM;

    public void show() {
        shown = true;
    }

    public void showBox() {
        boxShown = true;
    }

    public LegendBox getBox() {
        return box;
    }

    public XEnum.LegendType getType() {
        return type;
    }

    public void setType(XEnum.LegendType type) {
        this.type = type;
    }

    public XEnum.HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(XEnum.HorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public XEnum.VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(XEnum.VerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
    }
}
