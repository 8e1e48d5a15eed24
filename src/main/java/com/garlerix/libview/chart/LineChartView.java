package com.garlerix.libview.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garlerix.libview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 * <p>
 * One broken line per series over a shared x axis, points spread evenly from the y axis to the
 * right end. Touching the chart selects the nearest point: a guide line is drawn through it and
 * the values of every type at that point are shown in a bar across the top. Reads the same
 * LineChartView attributes as BarChartView. Written in Java so Kotlin callers can use both the
 * property form (title = ..., xValueList = ..., yValues = ...) and the setter form.
 */
public class LineChartView extends View {

    private IOnTouchClickListener iOnTouchClickListener;
    private boolean isActionDown = false;
    private boolean isShowPoint = false;
    private boolean isShowScale = false;

    private int maxValue = 0;
    private int minValue = 0;
    /**
     * Axis range in units (maxValue - minValue) and the label step inside it.
     */
    private int valueSize = 5;
    private int spaceValue = 5;

    private float xEndPoint = 0f;
    private float xStartPoint = 0f;
    private float xStraightLength = 0f;

    private float yEndPoint = 0f;
    private float yStartPoint = 0f;
    private float yStraightLength = 0f;

    // 画笔类型
    private final Paint brokenPaint = new Paint(); // 折线画笔
    private final Paint straightPaint = new Paint(); // 直线画笔
    private final Paint scalePaint = new Paint(); // 刻度画笔
    private final Paint xStraightTextPaint = new Paint(); // X轴文字画笔
    private final Paint yStraightTextPaint = new Paint(); // Y轴文字画笔
    private final Paint dottedPaint = new Paint(); // 圆点画笔
    private final Paint textPaint = new Paint(); // 字体画笔
    private final Paint mPaint = new Paint(); // 通用画笔

    private final float marginLittle = dip2px(4f);
    private final float marginShort = dip2px(8f);
    private final float marginMiddle = dip2px(16f);
    private final float marginLong = dip2px(24f);
    private final float marginLarge = dip2px(32f);
    private final float marginBig = dip2px(40f);

    private int brokenColor = Color.BLACK; // 折线颜色
    private int brokenSize = (int) dip2px(2f); // 折线尺寸
    private int brokenTextColor = Color.BLACK; // 折线文字颜色
    private int brokenTextSize = (int) sp2px(12f); // 折线文字尺寸

    private int straightColor = Color.BLACK; // 直线颜色
    private int straightSize = (int) dip2px(0.5f); // 直线尺寸
    private int xStraightTextColor = Color.BLACK; // X轴直线文字颜色
    private int yStraightTextColor = Color.BLACK; // Y轴直线文字颜色
    private int xStraightTextSize = (int) sp2px(12f); // X轴直线文字尺寸
    private int yStraightTextSize = (int) sp2px(12f); // Y轴直线文字尺寸

    private int dottedColor = Color.BLACK; // 坐标颜色
    private int dottedSize = (int) dip2px(2f); // 坐标尺寸

    private final float xStrokeWidth = dip2px(1f);
    private final float xTextSize = sp2px(12f);

    private String title = "";

    private final List<List<PointF>> scorePoints = new ArrayList<>();
    private final List<List<Float>> yValues = new ArrayList<>();
    private final List<String> xValueList = new ArrayList<>();
    /**
     * Type names and line colors, paired with the series by index.
     */
    private final List<String> valueTypeList = new ArrayList<>();
    private final List<Integer> colorTypeList = new ArrayList<>();

    /**
     * -1 matches no point index, so nothing is highlighted until a touch lands on the chart.
     */
    private int selectPoint = -1;

    /**
     * Without attributes the paints use the field defaults.
     */
    public LineChartView(Context context) {
        super(context);
        initPaint();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewAttribute(attrs);
        initPaint();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewAttribute(attrs);
        initPaint();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Drawn above the y axis.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowPoint(boolean showPoint) {
        this.isShowPoint = showPoint;
    }

    /**
     * Short ticks on the y axis between the labels.
     */
    public void setShowScale(boolean showScale) {
        this.isShowScale = showScale;
    }

    public List<String> getValueTypeList() {
        return valueTypeList;
    }

    public List<Integer> getColorTypeList() {
        return colorTypeList;
    }

    public List<String> getXValueList() {
        return xValueList;
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen.
     */
    public void setXValueList(List<String> valueList) {
        this.xValueList.clear();
        this.xValueList.addAll(valueList);
    }

    public List<List<Float>> getYValues() {
        return yValues;
    }

    /**
     * Each inner list is one series; the scale is rebuilt at once. None of the setters
     * invalidate, so a redraw is left to the caller.
     */
    public void setYValues(List<List<Float>> values) {
        this.yValues.clear();
        for (List<Float> value : values) {
            this.yValues.add(new ArrayList<>(value));
        }
        initValue();
    }

    /**
     * Wraps the list as a single series.
     */
    public void setYValueList(List<Float> valueList) {
        this.yValues.clear();
        this.yValues.add(new ArrayList<>(valueList));
        initValue();
    }

    public void setIOnItemClickListener(IOnTouchClickListener iOnTouchClickListener) {
        this.iOnTouchClickListener = iOnTouchClickListener;
    }

    private void initViewAttribute(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LineChartView);
        brokenColor = typedArray.getColor(R.styleable.LineChartView_brokenColor, Color.BLACK); // 折线颜色
        brokenSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_brokenSize, (int) dip2px(2f)); // 折线尺寸
        brokenTextColor = typedArray.getColor(R.styleable.LineChartView_brokenTextColor, Color.BLACK); // 折线文字颜色
        brokenTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_brokenTextSize, (int) sp2px(12f)); // 折线文字尺寸

        straightColor = typedArray.getColor(R.styleable.LineChartView_straightColor, Color.BLACK); // 直线颜色
        straightSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_straightSize, (int) dip2px(0.5f)); // 直线尺寸
        xStraightTextColor = typedArray.getColor(R.styleable.LineChartView_xStraightTextColor, Color.BLACK); // X轴直线文字颜色
        yStraightTextColor = typedArray.getColor(R.styleable.LineChartView_yStraightTextColor, Color.BLACK); // Y轴直线文字颜色
        xStraightTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_xStraightTextSize, (int) sp2px(12f)); // X轴直线文字尺寸
        yStraightTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_yStraightTextSize, (int) sp2px(12f)); // Y轴直线文字尺寸

        dottedColor = typedArray.getColor(R.styleable.LineChartView_dottedColor, Color.BLACK); // 坐标颜色
        dottedSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_dottedSize, (int) dip2px(2f)); // 坐标尺寸

        typedArray.recycle();
    }

    private void initPaint() {
        // The dashed grid lines need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        brokenPaint.setAntiAlias(true); // 抗锯齿
        brokenPaint.setStyle(Paint.Style.STROKE); // 画笔样式空心
        brokenPaint.setStrokeWidth(brokenSize); // 画笔粗细
        brokenPaint.setColor(brokenColor); // 画笔颜色
        brokenPaint.setStrokeCap(Paint.Cap.ROUND);
        brokenPaint.setStrokeJoin(Paint.Join.ROUND);

        straightPaint.setAntiAlias(true);
        straightPaint.setStyle(Paint.Style.STROKE);
        straightPaint.setStrokeWidth(straightSize);
        straightPaint.setColor(straightColor);
        straightPaint.setStrokeCap(Paint.Cap.ROUND);

        scalePaint.setAntiAlias(true);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(straightSize);
        scalePaint.setColor(straightColor);
        // Dashes of 10 px on, 10 px off for the grid lines.
        scalePaint.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 1f));

        xStraightTextPaint.setAntiAlias(true);
        xStraightTextPaint.setTextAlign(Paint.Align.CENTER); // 文字对齐方式
        xStraightTextPaint.setStyle(Paint.Style.FILL);
        xStraightTextPaint.setColor(xStraightTextColor);
        xStraightTextPaint.setTextSize(xStraightTextSize);

        yStraightTextPaint.setAntiAlias(true);
        yStraightTextPaint.setTextAlign(Paint.Align.CENTER);
        yStraightTextPaint.setStyle(Paint.Style.FILL);
        yStraightTextPaint.setColor(yStraightTextColor);
        yStraightTextPaint.setTextSize(yStraightTextSize);

        dottedPaint.setAntiAlias(true);
        dottedPaint.setStyle(Paint.Style.FILL);
        dottedPaint.setStrokeWidth(dottedSize);
        dottedPaint.setColor(dottedColor);

        // Values shown in the top bar while touching.
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(brokenTextColor);
        textPaint.setTextSize(brokenTextSize);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The plot box is inset marginBig on the left and top and marginLarge on the right and
     * bottom. yStartPoint is the bottom because screen y grows downward.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        xStartPoint = marginBig;
        yStartPoint = h - marginLarge;

        xEndPoint = w - marginLarge;
        yEndPoint = marginBig;

        xStraightLength = xEndPoint - xStartPoint;
        yStraightLength = yStartPoint - yEndPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the axes, until y values are set.
        if (yValues.isEmpty()) {
            return;
        }
        // Points are placed here, against the current size, so values set before layout land
        // right too.
        initData();
        drawXStraight(canvas);
        drawYStraight(canvas);
        drawOther(canvas);
        drawLine(canvas);
        drawPoint(canvas);
    }

    private void drawXStraight(Canvas canvas) {
        // X轴直线
        canvas.drawLine(xStartPoint, yStartPoint, xEndPoint, yStartPoint, straightPaint);
        // Only the first and last x labels are drawn, under their points.
        if (xValueList.isEmpty()) {
            return;
        }
        int count = pointCount();
        canvas.drawText(xValueList.get(0), pointX(0, count), yStartPoint + marginMiddle, xStraightTextPaint);
        int last = xValueList.size() - 1;
        if (last > 0) {
            canvas.drawText(xValueList.get(last), pointX(last, count), yStartPoint + marginMiddle, xStraightTextPaint);
        }
    }

    private void drawYStraight(Canvas canvas) {
        // Y轴直线
        canvas.drawLine(xStartPoint, yEndPoint - marginShort, xStartPoint, yStartPoint, straightPaint);
        // The title's left edge sits marginShort right of the axis.
        float titleLength = yStraightTextPaint.measureText(title);
        canvas.drawText(title, xStartPoint + marginShort + titleLength / 2, yEndPoint - marginShort, yStraightTextPaint);
        // Y轴刻度: short ticks every spaceValue / 5 units, labels and dashed grid lines every
        // spaceValue units, e.g. minValue -10 and spaceValue 5 give -10, -5, ..., 40.
        int tickStep = Math.max(spaceValue / 5, 1);
        for (int i = 0; i <= valueSize; i += tickStep) {
            float y = yStartPoint - yStraightLength / valueSize * i;
            if (i % spaceValue == 0) {
                String text = String.valueOf(minValue + i);
                float length = yStraightTextPaint.measureText(text);
                // Centered text shifted by half its width ends marginShort left of the axis.
                canvas.drawText(text, xStartPoint - length / 2 - marginShort, y + marginLittle, yStraightTextPaint);
                canvas.drawLine(xStartPoint, y, xEndPoint, y, scalePaint);
            }
            if (isShowScale) {
                canvas.drawLine(xStartPoint, y, xStartPoint - marginLittle, y, straightPaint);
            }
        }
    }

    /**
     * Legend, only for two or more types: laid out right to left from the right edge so the first
     * type ends up leftmost, each label with a dot in its line color.
     */
    private void drawOther(Canvas canvas) {
        if (valueTypeList.size() <= 1) {
            return;
        }
        mPaint.setStrokeWidth(xStrokeWidth);
        mPaint.setTextSize(xTextSize);
        float startWidth = getWidth() - marginLong;
        for (int index = valueTypeList.size() - 1; index >= 0; index--) {
            String value = valueTypeList.get(index);
            mPaint.setColor(Color.BLACK);
            startWidth -= mPaint.measureText(value);
            canvas.drawText(value, startWidth, marginLarge, mPaint);
            mPaint.setColor(lineColor(index));
            canvas.drawCircle(startWidth - marginShort, marginLong + marginLittle, dip2px(5f), mPaint);
            startWidth -= marginMiddle + marginLittle;
        }
    }

    private void drawLine(Canvas canvas) {
        for (int index = 0; index < scorePoints.size(); index++) {
            List<PointF> pointList = scorePoints.get(index);
            if (pointList.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(pointList.get(0).x, pointList.get(0).y);
            for (int pointIndex = 1; pointIndex < pointList.size(); pointIndex++) {
                path.lineTo(pointList.get(pointIndex).x, pointList.get(pointIndex).y);
            }
            // 画折线
            brokenPaint.setColor(lineColor(index));
            canvas.drawPath(path, brokenPaint);
        }
    }

    private void drawPoint(Canvas canvas) {
        if (isActionDown && selectPoint >= 0 && selectPoint < pointCount()) {
            // Guide line through the selected point and the value bar across the top.
            float x = pointX(selectPoint, pointCount());
            mPaint.setStrokeWidth(xStrokeWidth);
            mPaint.setColor(dottedColor);
            canvas.drawLine(x, yStartPoint, x, yEndPoint, mPaint);
            mPaint.setColor(Color.rgb(230, 230, 251));
            canvas.drawRect(0f, 0f, getWidth(), marginLarge, mPaint);
            drawTypeValue(canvas, selectPoint);
        }
        for (int lineIndex = 0; lineIndex < scorePoints.size(); lineIndex++) {
            List<PointF> pointList = scorePoints.get(lineIndex);
            for (int index = 0; index < pointList.size(); index++) {
                PointF point = pointList.get(index);
                boolean selected = isActionDown && index == selectPoint;
                if (isShowPoint || selected) {
                    // Points of several lines take their line's color; a single line uses the
                    // dotted color.
                    dottedPaint.setColor(scorePoints.size() > 1 ? lineColor(lineIndex) : dottedColor);
                    canvas.drawCircle(point.x, point.y, dip2px(selected ? 4f : 3f), dottedPaint); // 画坐标图
                }
            }
        }
    }

    /**
     * The x label of the point at the left, then "type：value" for every type that has a series,
     * laid out right to left from the right edge.
     */
    private void drawTypeValue(Canvas canvas, int position) {
        float baseline = marginLong - marginLittle;
        float startWidth = getWidth() - marginMiddle;
        for (int index = valueTypeList.size() - 1; index >= 0; index--) {
            if (index >= yValues.size() || position >= yValues.get(index).size()) {
                continue;
            }
            String text = valueTypeList.get(index) + "：" + formatValue(yValues.get(index).get(position));
            startWidth -= textPaint.measureText(text);
            canvas.drawText(text, startWidth, baseline, textPaint);
            startWidth -= marginShort;
        }
        if (position < xValueList.size()) {
            canvas.drawText(xValueList.get(position), marginMiddle, baseline, textPaint);
        }
    }

    /**
     * Two passes: whole-unit bounds give the range, the range picks the label step from the
     * table below, and the bounds are rounded out to that step.
     */
    private void initValue() {
        List<Float> all = new ArrayList<>();
        for (List<Float> values : yValues) {
            all.addAll(values);
        }
        if (all.isEmpty()) {
            return;
        }
        valueSize = ChartUtil.getMaxValue(all, 1) - ChartUtil.getMinValue(all, 1);
        if (valueSize <= 50) {
            spaceValue = 5;
        } else if (valueSize <= 100) {
            spaceValue = 10;
        } else if (valueSize <= 500) {
            spaceValue = 50;
        } else if (valueSize <= 1000) {
            spaceValue = 100;
        } else if (valueSize <= 5000) {
            spaceValue = 500;
        } else if (valueSize <= 10000) {
            spaceValue = 1000;
        } else {
            spaceValue = 5000;
        }
        maxValue = ChartUtil.getMaxValue(all, spaceValue);
        minValue = ChartUtil.getMinValue(all, spaceValue);
        // Equal bounds (all values the same multiple of the step) would give a zero range, so the
        // top is raised by one step.
        if (maxValue == minValue) {
            maxValue += spaceValue;
        }
        valueSize = maxValue - minValue;
    }

    /**
     * Screen positions of all points: larger values move up from yStartPoint, e.g. with minValue
     * -10, valueSize 50 and a 500 px axis a value of 20 lies 300 px above it.
     */
    private void initData() {
        scorePoints.clear();
        int count = pointCount();
        for (List<Float> values : yValues) {
            List<PointF> points = new ArrayList<>();
            for (int index = 0; index < values.size(); index++) {
                float y = yStartPoint - yStraightLength / valueSize * (values.get(index) - minValue);
                points.add(new PointF(pointX(index, count), y));
            }
            scorePoints.add(points);
        }
    }

    /**
     * Number of x positions: the length of the longest series.
     */
    private int pointCount() {
        int count = 0;
        for (List<Float> values : yValues) {
            count = Math.max(count, values.size());
        }
        return count;
    }

    /**
     * The first point sits on the y axis and the last at the right end; a single point is
     * centered.
     */
    private float pointX(int index, int count) {
        if (count <= 1) {
            return xStartPoint + xStraightLength / 2;
        }
        return xStartPoint + xStraightLength / (count - 1) * index;
    }

    private int lineColor(int index) {
        return index < colorTypeList.size() ? colorTypeList.get(index) : brokenColor;
    }

    /**
     * Whole numbers without a decimal part, so counts read 3 rather than 3.0.
     */
    private static String formatValue(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent is kept from intercepting until the gesture ends, then released again.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onActionDownEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isActionDown = false;
                invalidate();
                // Reports the last selected index, -1 if no point was ever hit.
                if (iOnTouchClickListener != null) {
                    iOnTouchClickListener.onTouchUp(selectPoint);
                }
                break;
            default:
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning true keeps DOWN, MOVE and UP coming to this view.
        return true;
    }

    /**
     * Selects the point nearest to the touch, when the touch is within the plot's width.
     */
    private void onActionDownEvent(MotionEvent event) {
        int count = pointCount();
        if (count == 0 || event.getX() < xStartPoint - marginShort || event.getX() > xEndPoint + marginShort) {
            return;
        }
        int index = count == 1 ? 0 : Math.round((event.getX() - xStartPoint) / xStraightLength * (count - 1));
        selectPoint = Math.max(0, Math.min(count - 1, index));
        isActionDown = true;
        invalidate();
        if (iOnTouchClickListener != null) {
            iOnTouchClickListener.onTouchDown(selectPoint);
        }
    }

    private float dip2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private float sp2px(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public interface IOnTouchClickListener {
        void onTouchDown(int position);

        void onTouchUp(int position);
    }
}
