package com.daltevex.data.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads the serialized data frames of the binary format.
 */
public class DaltevexObjectInputStream extends ObjectInputStream {

    public DaltevexObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
