// Stand-in for the SmartTable library (com.bin.david.form) used by this app.
package com.bin.david.form.core;

/**
 * Which parts of a SmartTable stay in place while it scrolls. The row-number (Y) and
 * column-letter (X) sequences are not drawn by this stand-in, so their flags only record the
 * choice; fixedTitle pins the title and column header rows at the top.
 */
public class TableConfig {

    private boolean fixedYSequence;
    private boolean fixedXSequence;
    private boolean fixedCountRow;
    private boolean fixedTitle;

    public boolean isFixedYSequence() {
        return fixedYSequence;
    }

    public void setFixedYSequence(boolean fixedYSequence) {
        this.fixedYSequence = fixedYSequence;
    }

    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    public void setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
    }

    public boolean isFixedCountRow() {
        return fixedCountRow;
    }

    public void setFixedCountRow(boolean fixedCountRow) {
        this.fixedCountRow = fixedCountRow;
    }

    public boolean isFixedTitle() {
        return fixedTitle;
    }

    public void setFixedTitle(boolean fixedTitle) {
        this.fixedTitle = fixedTitle;
    }
}
