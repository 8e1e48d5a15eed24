// Stand-in for the SmartTable library (com.bin.david.form) used by this app.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * A table drawn on a Canvas: the table name on top, then a header row of column titles, then one
 * row per data object, each cell showing the column's field of that object. Columns are as wide
 * as their widest text. The table scrolls (drag and fling) both ways; fixed columns stay at the
 * left, and with config.isFixedTitle the name and header rows stay at the top.
 */
public class SmartTable<T> extends View {

    private final TableConfig config = new TableConfig();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint headerPaint = new Paint();
    private final Paint fixedPaint = new Paint();
    private final float cellPadding;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private TableData<T> tableData;

    // Layout of the current data, worked out by computeLayout().
    private final List<Column> orderedColumns = new ArrayList<>();
    private final List<String[]> cellTexts = new ArrayList<>();
    private float[] columnWidths = new float[0];
    private float fixedWidth;
    private float contentWidth;
    private float rowHeight;
    private int offsetX;
    private int offsetY;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        cellPadding = 8 * density;
        textPaint.setTextSize(13 * scaled);
        textPaint.setColor(Color.DKGRAY);
        titlePaint.setTextSize(15 * scaled);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(Math.max(1f, density / 2));
        headerPaint.setColor(0xFFF2F2F2);
        fixedPaint.setColor(Color.WHITE);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollContentTo(offsetX + (int) distanceX, offsetY + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(offsetX, offsetY, (int) -velocityX, (int) -velocityY, 0, maxOffsetX(), 0, maxOffsetY());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        offsetX = 0;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    /** Orders the columns (fixed ones first), reads every cell's text and sizes the columns. */
    private void computeLayout() {
        orderedColumns.clear();
        cellTexts.clear();
        if (tableData == null) {
            columnWidths = new float[0];
            fixedWidth = contentWidth = 0;
            return;
        }
        for (Column column : tableData.getColumns()) {
            if (column.isFixed()) orderedColumns.add(column);
        }
        for (Column column : tableData.getColumns()) {
            if (!column.isFixed()) orderedColumns.add(column);
        }
        columnWidths = new float[orderedColumns.size()];
        for (int c = 0; c < orderedColumns.size(); c++) {
            columnWidths[c] = textPaint.measureText(String.valueOf(orderedColumns.get(c).getColumnName()));
        }
        List<T> rows = tableData.getT();
        if (rows != null) {
            for (T row : rows) {
                String[] texts = new String[orderedColumns.size()];
                for (int c = 0; c < texts.length; c++) {
                    texts[c] = orderedColumns.get(c).getText(row);
                    columnWidths[c] = Math.max(columnWidths[c], textPaint.measureText(texts[c]));
                }
                cellTexts.add(texts);
            }
        }
        fixedWidth = 0;
        contentWidth = 0;
        for (int c = 0; c < columnWidths.length; c++) {
            columnWidths[c] += cellPadding * 2;
            contentWidth += columnWidths[c];
            if (orderedColumns.get(c).isFixed()) fixedWidth += columnWidths[c];
        }
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        rowHeight = fm.descent - fm.ascent + cellPadding * 2;
    }

    private float titleHeight() {
        return tableData == null ? 0 : rowHeight;
    }

    private float contentHeight() {
        return titleHeight() + rowHeight * (1 + cellTexts.size());
    }

    private int maxOffsetX() {
        return Math.max(0, (int) Math.ceil(contentWidth - getWidth()));
    }

    private int maxOffsetY() {
        return Math.max(0, (int) Math.ceil(contentHeight() - getHeight()));
    }

    private void scrollContentTo(int x, int y) {
        clampOffsets(x, y);
        invalidate();
    }

    private void clampOffsets(int x, int y) {
        offsetX = Math.max(0, Math.min(x, maxOffsetX()));
        offsetY = Math.max(0, Math.min(y, maxOffsetY()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        computeLayout();
        int w = resolveSize((int) Math.ceil(contentWidth) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) Math.ceil(contentHeight()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null
                && (maxOffsetX() > 0 || maxOffsetY() > 0)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Touches here only drag and fling the table; this stub has no pinch zoom, unlike the
        // SmartTable library, whose table can be made zoomable through setZoom.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollContentTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        if (columnWidths.length != orderedColumns.size() || orderedColumns.isEmpty()) {
            computeLayout();
        }
        clampOffsets(offsetX, offsetY);
        int width = getWidth();
        int height = getHeight();
        float headTop = config.isFixedTitle() ? 0 : -offsetY;
        float bodyTop = config.isFixedTitle() ? titleHeight() + rowHeight : 0;

        // Data rows, clipped below the header when it is pinned.
        canvas.save();
        canvas.clipRect(0, bodyTop, width, height);
        float rowsTop = titleHeight() + rowHeight - offsetY;
        for (int r = 0; r < cellTexts.size(); r++) {
            float top = rowsTop + r * rowHeight;
            if (top > height || top + rowHeight < bodyTop) continue;
            drawRow(canvas, cellTexts.get(r), top, null, width);
        }
        canvas.restore();

        // Table name (not scrolled sideways) and the header row.
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        canvas.drawRect(0, headTop, width, headTop + titleHeight(), headerPaint);
        canvas.drawText(String.valueOf(tableData.getTableName()), width / 2f,
                headTop + titleHeight() / 2 - (fm.ascent + fm.descent) / 2, titlePaint);
        String[] names = new String[orderedColumns.size()];
        for (int c = 0; c < names.length; c++) {
            names[c] = String.valueOf(orderedColumns.get(c).getColumnName());
        }
        drawRow(canvas, names, headTop + titleHeight(), headerPaint, width);
    }

    /** One row of cells: scrolled columns first (clipped right of the fixed ones), then fixed. */
    private void drawRow(Canvas canvas, String[] texts, float top, Paint background, int width) {
        canvas.save();
        canvas.clipRect(fixedWidth, top, width, top + rowHeight);
        float x = fixedWidth - offsetX;
        for (int c = 0; c < texts.length; c++) {
            if (orderedColumns.get(c).isFixed()) continue;
            drawCell(canvas, texts[c], orderedColumns.get(c).getTextAlign(), x, top, columnWidths[c], background);
            x += columnWidths[c];
        }
        canvas.restore();
        x = 0;
        for (int c = 0; c < texts.length; c++) {
            if (!orderedColumns.get(c).isFixed()) continue;
            drawCell(canvas, texts[c], orderedColumns.get(c).getTextAlign(), x, top, columnWidths[c],
                    background != null ? background : fixedPaint);
            x += columnWidths[c];
        }
    }

    private void drawCell(Canvas canvas, String text, Paint.Align align, float left, float top, float w, Paint background) {
        if (background != null) {
            canvas.drawRect(left, top, left + w, top + rowHeight, background);
        }
        canvas.drawRect(left, top, left + w, top + rowHeight, gridPaint);
        float textX;
        if (align == Paint.Align.LEFT) {
            textX = left + cellPadding;
        } else if (align == Paint.Align.RIGHT) {
            textX = left + w - cellPadding;
        } else {
            textX = left + w / 2;
        }
        textPaint.setTextAlign(align);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, textX, top + rowHeight / 2 - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
