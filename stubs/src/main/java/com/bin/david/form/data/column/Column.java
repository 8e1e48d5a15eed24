// Stand-in for the SmartTable library (com.bin.david.form) used by this app.
package com.bin.david.form.data.column;

import android.graphics.Paint;

import java.lang.reflect.Field;

/**
 * A table column: its title and the name of the row objects' field whose value it shows. A fixed
 * column stays at the left while the table scrolls sideways.
 */
public class Column<T> {

    private final String columnName;
    private final String fieldName;
    private boolean fixed;
    private Paint.Align textAlign = Paint.Align.CENTER;

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    /** The text for one row: the named field of the row object (searched up its class chain). */
    public String getText(Object row) {
        if (row == null) {
            return "";
        }
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(row);
                return value == null ? "" : String.valueOf(value);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                return "";
            }
        }
        return "";
    }
}
