/*
 * Gives data frames a listener list, a default column name taken from the key's text, and
 * ColumnSeries, a live view of one column. Subclasses supply the key, address and value methods
 * that ColumnSeries calls back into. They call notifyDataFrameChanged after each change, as
 * DefaultDataFrame.setValueAt does.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data frames: listeners, column names and column views.
 */
public abstract class AbstractDataFrame<R, C, V> implements DataFrame<R, C, V> {
    private final transient List<DataFrameListener> listeners = new ArrayList<>();

    @Override
    public String getColumnName(C column) {
        // A null key gives the name "null"; for DefaultDataFrame the key is already the column
        // name.
        return String.valueOf(column);
    }

    public void addDataFrameListener(DataFrameListener listener) {
        // Listeners are kept in the order added, and a listener added twice is notified twice.
        listeners.add(listener);
    }

    protected void notifyDataFrameChanged(DataFrameEvent event) {
        // Listeners run synchronously on the caller's thread in the order added; one that throws
        // stops the rest.
        for (DataFrameListener listener : listeners) {
            listener.dataFrameChanged(event);
        }
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return null;
    }

    @Override
    public Series<R, V> getColumn(C column) {
        // Each call makes a new view that holds no values, so later setValueAt changes show
        // through it.
        return new ColumnSeries(column);
    }

    @Override
    public MutableDataFrame<MultiKey, C, V> reindexRowsUsingColumns(C... columns) {
        return null;
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    /**
     * A view over one column that reads through the frame on each call.
     */
    private class ColumnSeries extends AbstractSeries<R, V> {
        private final C column;

        private ColumnSeries(C column) {
            this.column = column;
        }

        public Object getName() {
            return column;
        }

        public Class getType() {
            // The class is asked of the frame on each call, not stored.
            return getColumnClass(column);
        }

        public V get(R key) {
            // Each lookup reads the frame's current value for this column.
            return getValueAt(key, column);
        }

        public R getKey(int address) {
            // Positions map through the frame's own row index.
            return getRowKey(address);
        }

        public int getAddress(R key) {
            return getRowAddress(key);
        }

        public int size() {
            // The size follows the frame's row count.
            return getRowCount();
        }

        public Iterable<R> keys() {
            return rows();
        }

        public <L> Series<L, V> reindex(L... newKeys) {
            return null;
        }

        public Series<R, V> head(int size) {
            return null;
        }

        public Series<R, V> tail(int size) {
            return null;
        }
    }
}
