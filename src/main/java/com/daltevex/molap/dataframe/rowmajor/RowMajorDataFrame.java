package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.molap.dataframe.DataFrame;

/**
 * A data frame whose rows are objects and whose columns read their values from them.
 */
public interface RowMajorDataFrame<R, C, V> extends DataFrame<R, C, V> {

    /**
     * A column that reads its value from a row object.
     */
    interface Column<R, V> {
        Class getType();

        V getValue(R row);
    }
}
