/*
 * Wraps another data frame and exposes only its first count rows, taken as the rows at addresses 0
 * to count-1 of the wrapped frame. Column names, classes, keys and cell values all come straight
 * from the wrapped frame. The row limit appears in rows, getRowCount and getRowAddress. print
 * walks columns() for a header line and then rows() for the data, so it prints at most count rows.
 */
package com.daltevex.molap.dataframe;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * A read-only view of the first rows of a data frame.
 */
public class HeadDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {
    private final DataFrame<R, C, V> dataFrame;
    private final int count;

    public HeadDataFrame(DataFrame<R, C, V> dataFrame, int count) {
        this.dataFrame = dataFrame;
        // Capped at the wrapped frame's size: asking for 5 rows of a 3-row frame gives 3, so
        // rows() never asks for an address past the end.
        this.count = Math.min(count, dataFrame.getRowCount());
    }

    /**
     * Writes the column names, then the rows, to System.out: a line each, a tab between values.
     */
    public void print() {
        StringJoiner header = new StringJoiner("\t");
        for (C column : columns()) {
            header.add(getColumnName(column));
        }
        System.out.println(header);
        for (R row : rows()) {
            StringJoiner line = new StringJoiner("\t");
            for (C column : columns()) {
                // String.valueOf prints a null cell as the text null.
                line.add(String.valueOf(getValueAt(row, column)));
            }
            System.out.println(line);
        }
    }

    @Override
    public String getColumnName(C column) {
        return dataFrame.getColumnName(column);
    }

    @Override
    public Class getRowClass(R row) {
        return dataFrame.getRowClass(row);
    }

    @Override
    public Class getColumnClass(C column) {
        return dataFrame.getColumnClass(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        return dataFrame.getValueAt(row, column);
    }

    @Override
    public Iterable<R> rows() {
        // Built fresh on each call from addresses 0..count-1 of the wrapped frame, so it reflects
        // the wrapped frame's current row keys.
        final List<R> rows = new ArrayList<>(count);
        for (int row = 0; row < count; row++) {
            rows.add(dataFrame.getRowKey(row));
        }
        return rows;
    }

    @Override
    public Iterable<C> columns() {
        return dataFrame.columns();
    }

    @Override
    public R getRowKey(int row) {
        return dataFrame.getRowKey(row);
    }

    @Override
    public C getColumnKey(int column) {
        return dataFrame.getColumnKey(column);
    }

    @Override
    public int getRowAddress(R row) {
        final int address = dataFrame.getRowAddress(row);
        // Addresses at or past the limit read as absent: with count 5, a row at address 7 gives
        // -1, and a -1 from the wrapped frame stays -1.
        return address < count ? address : -1;
    }

    @Override
    public int getColumnAddress(C column) {
        return dataFrame.getColumnAddress(column);
    }

    @Override
    public int getRowCount() {
        return count;
    }

    @Override
    public int getColumnCount() {
        return dataFrame.getColumnCount();
    }
}
