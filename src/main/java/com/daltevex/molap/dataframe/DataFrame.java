package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.series.Series;

/**
 * A table of values addressed by a row key and a column key. Keys also have addresses, their
 * positions 0..count-1.
 */
public interface DataFrame<R, C, V> {

    Class getRowClass(R row);

    Class getColumnClass(C column);

    V getValueAt(R row, C column);

    Series<C, ?> getRow(R row);

    Series<R, V> getColumn(C column);

    Iterable<R> rows();

    Iterable<C> columns();

    R getRowKey(int row);

    C getColumnKey(int column);

    int getRowAddress(R row);

    int getColumnAddress(C column);

    int getRowCount();

    int getColumnCount();

    MutableDataFrame<MultiKey, C, V> reindexRowsUsingColumns(C... columns);

    DataFrame join(Series series, C[] columns);

    /**
     * The name that exports write for the column.
     */
    String getColumnName(C column);
}
