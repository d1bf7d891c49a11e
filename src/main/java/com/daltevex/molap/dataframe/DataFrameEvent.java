package com.daltevex.molap.dataframe;

/**
 * A change to a data frame: the changed row and column keys, null for all of them, and whether
 * the whole frame changed.
 */
public class DataFrameEvent {
    private final Object row;
    private final Object column;
    private final boolean structureChanged;

    public DataFrameEvent(Object row, Object column, boolean structureChanged) {
        this.row = row;
        this.column = column;
        this.structureChanged = structureChanged;
    }

    public Object getRow() {
        return row;
    }

    public Object getColumn() {
        return column;
    }

    public boolean isStructureChanged() {
        return structureChanged;
    }
}
