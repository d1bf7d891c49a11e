package com.daltevex.molap.series;

/**
 * A sequence of values, each under a key of its own.
 */
public interface Series<K, V> {

    Object getName();

    Class getType();

    V get(K key);

    K getKey(int address);

    int getAddress(K key);

    int size();

    Iterable<K> keys();

    <L> Series<L, V> reindex(L... newKeys);

    Series<K, V> head(int size);

    Series<K, V> tail(int size);
}
