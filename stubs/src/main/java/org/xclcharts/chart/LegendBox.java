// Stand-in for the XCL-Charts library (org.xclcharts) used by this app.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

/**
 * The legend's border.
 */
public class LegendBox {

    private XEnum.RectType borderRectType = XEnum.RectType.RECT;

    public XEnum.RectType getBorderRectType() {
        return borderRectType;
    }

    public void setBorderRectType(XEnum.RectType borderRectType) {
        this.borderRectType = borderRectType;
    }
}
