// Stand-in for the XCL-Charts library (org.xclcharts) used by this app.
package org.xclcharts.chart;

/**
 * Where one slice was drawn at the last render; dataID is its index in the data source.
 */
public class ArcPosition {

    public final int dataID;
    final float centerX;
    final float centerY;
    final float innerRadius;
    final float outerRadius;
    final float startAngle;
    final float sweepAngle;

    ArcPosition(int dataID, float centerX, float centerY, float innerRadius, float outerRadius,
                float startAngle, float sweepAngle) {
        this.dataID = dataID;
        this.centerX = centerX;
        this.centerY = centerY;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    boolean contains(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance < innerRadius || distance > outerRadius) {
            return false;
        }
        // Angle clockwise from 3 o'clock, as Canvas arcs are measured.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        double fromStart = ((angle - startAngle) % 360 + 360) % 360;
        return fromStart <= sweepAngle;
    }
}
