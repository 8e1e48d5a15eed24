// Stand-in for the XCL-Charts library (org.xclcharts) used by this app.
package org.xclcharts.chart;

/**
 * One slice: legend key, the label drawn on the slice, its share in percent (0..100) and colour.
 */
public class PieData {

    final String key;
    final String label;
    final double percentage;
    final int color;
    private boolean selected;

    public PieData(String key, String label, double percentage, int color) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.color = color;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
