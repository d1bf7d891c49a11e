/*
 * Holds the rows as objects in a list, in the order addRow received them, along with a fixed set
 * of columns that each compute a cell from a row object; no cell values are stored. Column lookups
 * use an index built once from the constructor's array. Row lookups by key use an index that is
 * rebuilt lazily after rows are added.
 */
package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * A row-major data frame whose row keys are the row objects in the order added, and whose cells
 * are read by the columns from those objects.
 */
public class AccessorRowMajorDataFrame<R, C extends RowMajorDataFrame.Column<R, V>, V> extends AbstractDataFrame<R, C, V>
        implements RowMajorDataFrame<R, C, V> {
    private final List<R> rows = new ArrayList<>();
    private final UniqueIndex<C> columnIndex;
    /**
     * Built on first use, and dropped when a row is added.
     */
    private UniqueIndex<R> rowIndex = null;

    public AccessorRowMajorDataFrame(C[] columns) {
        this.columnIndex = new DefaultUniqueIndex<>(columns);
    }

    public void addRow(R row) {
        rows.add(row);
        // Dropping the cached index makes the next getRowAddress rebuild it, so the new row gets
        // an address.
        rowIndex = null;
    }

    private UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            // Addresses follow list order; if the same row object was added twice, the index maps
            // it to its later position.
            rowIndex = new DefaultUniqueIndex<>((R[]) rows.toArray());
        }
        return rowIndex;
    }

    @Override
    public Class getRowClass(R row) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(C column) {
        return column.getType();
    }

    @Override
    public V getValueAt(R row, C column) {
        // Asks the column to read the row object; the row is not looked up in this frame, so any
        // object the column accepts works.
        return column.getValue(row);
    }

    @Override
    public Iterable<R> rows() {
        return rows;
    }

    @Override
    public Iterable<C> columns() {
        return columnIndex.keys();
    }

    @Override
    public R getRowKey(int row) {
        return rows.get(row);
    }

    @Override
    public C getColumnKey(int column) {
        return columnIndex.getKey(column);
    }

    @Override
    public int getRowAddress(R row) {
        return getRowIndex().getAddress(row);
    }

    @Override
    public int getColumnAddress(C column) {
        return columnIndex.getAddress(column);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnIndex.getSize();
    }
}
