package com.daltevex.molap.index;

/**
 * Maps keys to their addresses 0..size-1 and back. Each key stands at one address only.
 */
public interface UniqueIndex<K> {

    Iterable<K> keys();

    K getKey(int address);

    /**
     * Returns -1 for a key that is not in the index.
     */
    int getAddress(K key);

    int getSize();
}
