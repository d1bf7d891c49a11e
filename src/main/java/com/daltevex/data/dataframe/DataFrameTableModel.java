/*
 * Adapts a DataFrame to Swing's TableModel. Each call turns the table's row and column positions
 * into the frame's keys through getRowKey and getColumnKey, then asks the frame by key, so the
 * table reads the frame live and holds no copy of it. Because editing is not overridden,
 * AbstractTableModel keeps every cell non-editable.
 */
package com.daltevex.data.dataframe;

import com.daltevex.molap.dataframe.DataFrame;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table model over a data frame, where table rows and columns are the frame's
 * addresses.
 */
public class DataFrameTableModel<R, C, V> extends AbstractTableModel {
    private final DataFrame<R, C, V> dataFrame;

    public DataFrameTableModel(DataFrame<R, C, V> dataFrame) {
        this.dataFrame = dataFrame;
    }

    @Override
    public int getRowCount() {
        return dataFrame.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return dataFrame.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        // The header text comes from the frame's getColumnName of the key, which for a
        // DefaultDataFrame is the column name itself.
        return dataFrame.getColumnName(dataFrame.getColumnKey(column));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return dataFrame.getColumnClass(dataFrame.getColumnKey(column));
    }

    @Override
    public Object getValueAt(int row, int column) {
        return dataFrame.getValueAt(dataFrame.getRowKey(row), dataFrame.getColumnKey(column));
    }
}
