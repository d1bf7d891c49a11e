package com.daltevex.molap.index;

import java.util.Arrays;

/**
 * A key made of several values; two keys are equal when their values are.
 */
public final class MultiKey {
    private final Object[] values;

    public MultiKey(Object... values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MultiKey && Arrays.equals(values, ((MultiKey) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
