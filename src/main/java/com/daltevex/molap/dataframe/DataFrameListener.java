package com.daltevex.molap.dataframe;

/**
 * Told of every change to the data frame it is registered with.
 */
public interface DataFrameListener {

    void dataFrameChanged(DataFrameEvent event);
}
