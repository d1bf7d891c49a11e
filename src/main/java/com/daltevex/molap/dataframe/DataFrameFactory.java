package com.daltevex.molap.dataframe;

/**
 * Creates data frames.
 */
public interface DataFrameFactory {

    /**
     * Receives a data frame once it has been created.
     */
    interface Callback {
        void dataFrameCreated(DataFrame dataFrame);
    }
}
