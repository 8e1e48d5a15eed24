// Stand-in for the XCL-Charts library (org.xclcharts) used by this app.
package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Donut (ring) chart drawn on a Canvas. Slices run clockwise from 12 o'clock, each taking
 * percentage * 3.6 degrees; slices with no positive share are skipped. Labels are drawn on the
 * ring, and the legend (when shown) is one row of colour keys centred at the bottom of the chart
 * range, below the plot area set by the padding. With showClikedFocus a selected slice is drawn
 * pulled out from the centre.
 */
public class DountChart {

    private float width;
    private float height;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private List<PieData> dataSource;
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.INSIDE;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PlotLegend plotLegend = new PlotLegend();
    private float innerRadius = 0.5f;
    private boolean listenItemClick;
    private boolean clickedFocus;
    private final List<ArcPosition> positions = new ArrayList<>();

    public DountChart() {
        float textSize = 12 * Resources.getSystem().getDisplayMetrics().scaledDensity;
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        slicePaint.setStyle(Paint.Style.FILL);
        legendPaint.setColor(Color.DKGRAY);
        legendPaint.setTextSize(textSize);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.LTGRAY);
        boxPaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density);
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setDataSource(List<PieData> dataSource) {
        this.dataSource = dataSource;
    }

    public XEnum.SliceLabelStyle getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    /** The hole's radius as a fraction of the ring's outer radius. */
    public float getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
    }

    /** Slice positions are always kept at render; ALL is the only choice. */
    public void saveLabelsPosition(XEnum.LabelSaveType type) {
    }

    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    public boolean getListenItemClickStatus() {
        return listenItemClick;
    }

    public void showClikedFocus() {
        clickedFocus = true;
    }

    /** The slice drawn under (x, y) at the last render, or null. */
    public ArcPosition getPositionRecord(float x, float y) {
        for (ArcPosition position : positions) {
            if (position.contains(x, y)) {
                return position;
            }
        }
        return null;
    }

    public void render(Canvas canvas) {
        positions.clear();
        if (dataSource == null || width <= 0 || height <= 0) {
            return;
        }
        float left = paddingLeft;
        float top = paddingTop;
        float right = width - paddingRight;
        float bottom = height - paddingBottom;
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float radius = Math.min(right - left, bottom - top) / 2;
        float focusOffset = clickedFocus ? radius * 0.06f : 0f;
        radius -= focusOffset;
        if (radius > 0) {
            float inner = radius * innerRadius;
            float start = -90f;
            for (int i = 0; i < dataSource.size(); i++) {
                PieData data = dataSource.get(i);
                if (!(data.percentage > 0)) {
                    continue;
                }
                float sweep = (float) Math.min(360.0, data.percentage * 3.6);
                double mid = Math.toRadians(start + sweep / 2);
                float sx = cx;
                float sy = cy;
                if (data.getSelected() && clickedFocus && sweep < 360f) {
                    sx += (float) (focusOffset * Math.cos(mid));
                    sy += (float) (focusOffset * Math.sin(mid));
                }
                slicePaint.setColor(data.color);
                canvas.drawPath(ringPath(sx, sy, inner, radius, start, sweep), slicePaint);
                if (labelStyle == XEnum.SliceLabelStyle.INSIDE && data.label != null) {
                    float r = (inner + radius) / 2;
                    Paint.FontMetrics fm = labelPaint.getFontMetrics();
                    canvas.drawText(data.label, sx + (float) (r * Math.cos(mid)),
                            sy + (float) (r * Math.sin(mid)) - (fm.ascent + fm.descent) / 2, labelPaint);
                }
                positions.add(new ArcPosition(i, sx, sy, inner, radius, start, sweep));
                start += sweep;
            }
        }
        if (plotLegend.shown) {
            renderLegend(canvas);
        }
    }

    private static Path ringPath(float cx, float cy, float inner, float outer, float start, float sweep) {
        Path path = new Path();
        if (sweep >= 360f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(cx, cy, outer, Path.Direction.CW);
            path.addCircle(cx, cy, inner, Path.Direction.CW);
            return path;
        }
        path.arcTo(new RectF(cx - outer, cy - outer, cx + outer, cy + outer), start, sweep, true);
        path.arcTo(new RectF(cx - inner, cy - inner, cx + inner, cy + inner), start + sweep, -sweep, false);
        path.close();
        return path;
    }

    /** One row of colour squares and keys, centred horizontally at the bottom of the range. */
    private void renderLegend(Canvas canvas) {
        Paint.FontMetrics fm = legendPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float square = textHeight * 0.7f;
        float gap = textHeight * 0.3f;
        float spacing = textHeight;
        float total = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            total += square + gap + legendPaint.measureText(String.valueOf(dataSource.get(i).key));
            if (i > 0) {
                total += spacing;
            }
        }
        float boxPadding = gap * 2;
        float boxBottom = height - gap;
        float boxTop = boxBottom - textHeight - boxPadding * 2;
        // The legend is always centred on the chart width along its bottom edge, and neither the
        // PlotLegend type and alignments nor the LegendBox border type is read, unlike XCL-Charts,
        // which lays the legend out from those settings.
        float x = (width - total) / 2;
        float rowCenter = (boxTop + boxBottom) / 2;
        if (plotLegend.boxShown) {
            canvas.drawRect(x - boxPadding, boxTop, x + total + boxPadding, boxBottom, boxPaint);
        }
        for (PieData data : dataSource) {
            slicePaint.setColor(data.color);
            canvas.drawRect(x, rowCenter - square / 2, x + square, rowCenter + square / 2, slicePaint);
            x += square + gap;
            String key = String.valueOf(data.key);
            canvas.drawText(key, x, rowCenter - (fm.ascent + fm.descent) / 2, legendPaint);
            x += legendPaint.measureText(key) + spacing;
        }
    }
}
