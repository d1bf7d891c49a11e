package com.daltevex.data.column;

/**
 * A single column of objects, implemented by the library's caller.
 */
public interface ColumnModel {

    /**
     * The class of the column's objects.
     */
    Class getMembership();

    Object getObject(int row);

    int getRowCount();
}
