/*
 * Adapts a Swing TableModel to the mutable data frame interface: each row is keyed by its integer
 * position and each column by the model's column name. Reads and writes go straight to the model
 * once the column name has been turned into its position. The row and column indexes are built
 * lazily on first use and cached. A listener added in the constructor clears both caches and fires
 * a data-frame change event whenever the model reports any change, so the next lookup rebuilds
 * them from the model's current shape.
 */
package com.daltevex.molap.dataframe.java;

import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.MutableDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableModelDataFrame extends AbstractDataFrame<Integer, String, Object> implements MutableDataFrame<Integer, String, Object> {
    private final TableModel tableModel;
    /**
     * Both fields stay null until first needed and go back to null on every model change, so read
     * them only through getRowIndex and getColumnIndex.
     */
    private UniqueIndex<Integer> rowIndex = null;
    private UniqueIndex<String> columnIndex = null;

    public TableModelDataFrame(TableModel tableModel) {
        this.tableModel = tableModel;

        // Any change to the table model invalidates the cached indexes
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                rowIndex = null;
                columnIndex = null;
                // The event names no row or column, because the model event's details are not
                // inspected.
                notifyDataFrameChanged(new DataFrameEvent(null, null, true));
            }
        });
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    @Override
    public Class getRowClass(Integer integer) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(String columnName) {
        // Turns the name into its model column position through the cached column index; for
        // example, the third column's name maps to position 2.
        return tableModel.getColumnClass(getColumnIndex().getAddress(columnName));
    }

    @Override
    public Object getValueAt(Integer rowKey, String columnKey) {
        // The row key is used directly as the model row, which works because the row keys are the
        // positions 0 to rowCount-1.
        return tableModel.getValueAt(rowKey, getColumnIndex().getAddress(columnKey));
    }

    @Override
    public void setValueAt(Integer rowKey, String columnKey, Object value) {
        tableModel.setValueAt(value, rowKey, getColumnIndex().getAddress(columnKey));
    }

    @Override
    public Series<String, ?> getRow(Integer row) {
        return null;
    }

    @Override
    public Series<Integer, Object> getColumn(String column) {
        return new ColumnSeries(column);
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
    public int getRowAddress(Integer rowName) {
        return getRowIndex().getAddress(rowName);
    }

    @Override
    public int getColumnAddress(String columnName) {
        return getColumnIndex().getAddress(columnName);
    }

    @Override
    public int getRowCount() {
        return tableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public MutableDataFrame<MultiKey, String, Object> reindexRowsUsingColumns(String... columns) {
        return null;
    }

    @Override
    public DataFrame join(Series series, String[] strings) {
        return null;
    }

    public UniqueIndex<Integer> getRowIndex() {
        if (rowIndex == null) {
            // Keys equal addresses because the range starts at 0; for an empty model the bounds
            // passed are 0 and -1.
            rowIndex = new IntegerRangeUniqueIndex(0, tableModel.getRowCount() - 1);
        }
        return rowIndex;
    }

    public UniqueIndex<String> getColumnIndex() {
        if (columnIndex== null) {
            // Collects the column names in model order, so address c maps to getColumnName(c);
            // duplicate names are passed to DefaultUniqueIndex unchanged.
            final String[] names = new String[tableModel.getColumnCount()];
            for (int c = 0; c < tableModel.getColumnCount(); c++) {
                names[c] = tableModel.getColumnName(c);
            }
            columnIndex = new DefaultUniqueIndex(names);
        }
        return columnIndex;
    }

    /**
     * A live view of one column: every call goes back to the enclosing frame, so it reflects later
     * model changes and rebuilt indexes instead of holding a snapshot.
     */
    private class ColumnSeries extends AbstractSeries<Integer, Object> {
        private final String column;

        private ColumnSeries(String column) {
            assert column != null;
            this.column = column;
        }

        public Object getName() {
            return column;
        }

        public Class getType() {
            return getColumnClass(column);
        }

        @Override
        public Object get(Integer key) {
            return getValueAt(key, column);
        }

        @Override
        public Integer getKey(int i) {
            return getRowKey(i);
        }

        public int size() {
            return getRowCount();
        }

        @Override
        public int getAddress(Integer key) {
            return getRowAddress(key);
        }

        public Iterable<Integer> keys() {
            return rows();
        }

        public <L> Series<L, Object> reindex(L... newKeys) {
            return null;
        }

        public Series<Integer, Object> head(int size) {
            return null;
        }

        public Series<Integer, Object> tail(int size) {
            return null;
        }
    }
}
