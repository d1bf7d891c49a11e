/*
 * Indexes an array of keys both ways: getKey reads the array by address, and getAddress looks the
 * key up in a map filled once in the constructor.
 */
package com.daltevex.molap.index;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An index over the given keys, whose addresses follow the array.
 */
public class DefaultUniqueIndex<K> implements UniqueIndex<K> {
    private final K[] keys;
    private final Map<K, Integer> addresses = new HashMap<>();

    public DefaultUniqueIndex(K[] keys) {
        // The array itself is kept, so later changes to it show in getKey and keys() but not in
        // getAddress.
        this.keys = keys;
        for (int i = 0; i < keys.length; i++) {
            // For a duplicate key the later put wins: for {a, b, a}, getAddress(a) gives 2, while
            // getSize still counts 3.
            addresses.put(keys[i], i);
        }
    }

    @Override
    public Iterable<K> keys() {
        return Arrays.asList(keys);
    }

    @Override
    public K getKey(int address) {
        return keys[address];
    }

    @Override
    public int getAddress(K key) {
        return addresses.getOrDefault(key, -1);
    }

    @Override
    public int getSize() {
        return keys.length;
    }
}
