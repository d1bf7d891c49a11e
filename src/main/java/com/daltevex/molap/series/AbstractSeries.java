package com.daltevex.molap.series;

/**
 * The base of the column series that the data frames hand out.
 */
public abstract class AbstractSeries<K, V> implements Series<K, V> {
}
