/*
 * Stands for a run of consecutive integers without storing them, computing keys and addresses
 * arithmetically.
 */
package com.daltevex.molap.index;

import java.util.stream.IntStream;

/**
 * The keys first..last inclusive, where key = first + address. Empty when last is below first.
 */
public class IntegerRangeUniqueIndex implements UniqueIndex<Integer> {
    private final int first;
    private final int last;

    public IntegerRangeUniqueIndex(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterable<Integer> keys() {
        return IntStream.rangeClosed(first, last).boxed()::iterator;
    }

    @Override
    public Integer getKey(int address) {
        // There is no range check: with first 10, address 2 gives 12 whatever last is.
        return first + address;
    }

    @Override
    public int getAddress(Integer key) {
        // For 10..12, key 11 gives 1, and both 13 and null give -1.
        return key != null && key >= first && key <= last ? key - first : -1;
    }

    @Override
    public int getSize() {
        // For 10..12 this is 3; the max keeps a range with last below first at 0 rather than
        // negative.
        return Math.max(0, last - first + 1);
    }
}
