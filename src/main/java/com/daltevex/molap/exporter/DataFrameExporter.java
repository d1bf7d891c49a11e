package com.daltevex.molap.exporter;

/**
 * Base of the classes that export data frames.
 */
public abstract class DataFrameExporter {
}
