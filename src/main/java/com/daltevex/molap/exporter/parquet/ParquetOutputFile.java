/*
 * Lets a Parquet writer write to any OutputStream by wrapping it in a PositionOutputStream that
 * reports how many bytes have passed through it. Parquet uses that position for the offsets it
 * records. The count starts at zero for each create call, whatever the stream already holds.
 */
package com.daltevex.molap.exporter.parquet;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.parquet.io.OutputFile;
import org.apache.parquet.io.PositionOutputStream;

/**
 * A Parquet output file over an output stream, which counts the bytes written as its position.
 */
public class ParquetOutputFile implements OutputFile {
    private final OutputStream out;

    public ParquetOutputFile(OutputStream out) {
        this.out = out;
    }

    @Override
    public PositionOutputStream create(long blockSizeHint) {
        return new PositionOutputStream() {
            private long pos = 0;

            @Override
            public long getPos() {
                return pos;
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                pos++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                // The inherited single-array write ends up here, so every byte is counted exactly
                // once.
                pos += len;
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    @Override
    public PositionOutputStream createOrOverwrite(long blockSizeHint) {
        // Both modes wrap the same stream the same way.
        return create(blockSizeHint);
    }

    @Override
    public boolean supportsBlockSize() {
        return false;
    }

    @Override
    public long defaultBlockSize() {
        return 0;
    }
}
