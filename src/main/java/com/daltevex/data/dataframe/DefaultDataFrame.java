/*
 * Stores a frame as three arrays: column names, column classes and a row-major Object matrix. Row
 * keys are the integers 0..n-1 and column keys are the names. Key lookups go through two indexes
 * that are built on first use; because they are transient, a deserialized frame rebuilds them on
 * its first lookup. setValueAt writes in place and then notifies the listeners held by
 * AbstractDataFrame.
 */
package com.daltevex.data.dataframe;

import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.MutableDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.io.Serializable;

import javax.swing.table.TableModel;

/**
 * The in-memory data frame that the loaders return. Row keys are 0..n-1, column keys the column
 * names.
 */
public class DefaultDataFrame<V> extends AbstractDataFrame<Integer, String, V>
        implements MutableDataFrame<Integer, String, V>, Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] names;
    private final Class[] classes;
    private final Object[][] rows;
    /**
     * Both indexes are built on first use.
     */
    private transient UniqueIndex<Integer> rowIndex = null;
    private transient UniqueIndex<String> columnIndex = null;

    public DefaultDataFrame(String[] names, Class[] classes, V[][] rows) {
        // The arrays are kept, not copied, so a caller's later writes to them show in the frame.
        this.names = names;
        this.classes = classes;
        this.rows = rows;
    }

    public DefaultDataFrame(TableModel tableModel) {
        names = new String[tableModel.getColumnCount()];
        classes = new Class[names.length];
        rows = new Object[tableModel.getRowCount()][names.length];
        // Copies the model column by column, reading each cell once; the model's column names
        // become the column keys.
        for (int c = 0; c < names.length; c++) {
            names[c] = tableModel.getColumnName(c);
            classes[c] = tableModel.getColumnClass(c);
            for (int r = 0; r < rows.length; r++) {
                rows[r][c] = tableModel.getValueAt(r, c);
            }
        }
    }

    public <R, C> DefaultDataFrame(DataFrame<R, C, V> dataFrame) {
        // Any frame is copied by going through the DataFrameTableModel adapter, which turns
        // positions into the source frame's keys.
        this(new DataFrameTableModel<>(dataFrame));
    }

    @Override
    public Class getRowClass(Integer row) {
        // Every row reports Object, whatever its values.
        return Object.class;
    }

    @Override
    public Class getColumnClass(String column) {
        return classes[getColumnAddress(column)];
    }

    @Override
    public V getValueAt(Integer row, String column) {
        // The row key is used directly as the array index, since keys are positions; for example
        // getValueAt(2, "b") reads rows[2] at the address of "b". The cast to V is unchecked.
        return (V) rows[row][getColumnAddress(column)];
    }

    @Override
    public void setValueAt(Integer row, String column, V value) {
        rows[row][getColumnAddress(column)] = value;
        // The event carries the row and column keys with structureChanged false, so listeners can
        // update just that cell.
        notifyDataFrameChanged(new DataFrameEvent(row, column, false));
    }

    @Override
    public Iterable<Integer> rows() {
        return getRowIndex().keys();
    }

    @Override
    public Iterable<String> columns() {
        return getColumnIndex().keys();
    }

    @Override
    public Integer getRowKey(int row) {
        return getRowIndex().getKey(row);
    }

    @Override
    public String getColumnKey(int column) {
        return getColumnIndex().getKey(column);
    }

    @Override
    public int getRowAddress(Integer row) {
        return getRowIndex().getAddress(row);
    }

    @Override
    public int getColumnAddress(String column) {
        return getColumnIndex().getAddress(column);
    }

    @Override
    public int getRowCount() {
        // The counts come straight from the arrays, so they need no index.
        return rows.length;
    }

    @Override
    public int getColumnCount() {
        return names.length;
    }

    private UniqueIndex<Integer> getRowIndex() {
        if (rowIndex == null) {
            // The range index has bounds 0 and rows.length - 1, for example 0 and 4 for five rows.
            rowIndex = new IntegerRangeUniqueIndex(0, rows.length - 1);
        }
        return rowIndex;
    }

    private UniqueIndex<String> getColumnIndex() {
        if (columnIndex == null) {
            // The name index keeps the column order of the names array.
            columnIndex = new DefaultUniqueIndex<>(names);
        }
        return columnIndex;
    }
}
