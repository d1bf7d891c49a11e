package com.daltevex.molap.exporter.parquet;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.api.WriteSupport;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.apache.parquet.io.OutputFile;

/**
 * A ParquetWriter whose write support builds its Parquet schema from a data frame's columns. The
 * builder is the non-deprecated way to create one.
 */
public class DataFrameParquetWriter<T> extends ParquetWriter<T> {

    public static <T> Builder<T> builder(Path file) {
        return new Builder<T>(file);
    }

    public static <T> Builder<T> builder(OutputFile file) {
        return new Builder<T>(file);
    }

    /**
     * Create a new {@link DataFrameParquetWriter}.
     *
     * @param file                    The file name to write to.
     * @param dataFrame               The schema to write with.
     * @param compressionCodecName    Compression codec to use, or CompressionCodecName.UNCOMPRESSED
     * @param blockSize               the block size threshold.
     * @param pageSize                See parquet write up. Blocks are subdivided into pages for alignment and other purposes.
     * @throws IOException
     */
    @Deprecated
    public DataFrameParquetWriter(Path file, DataFrame dataFrame, CompressionCodecName compressionCodecName, int blockSize, int pageSize) throws IOException {
        super(file, DataFrameParquetWriter.writeSupport(dataFrame), compressionCodecName, blockSize, pageSize);
    }

    /**
     * Create a new {@link DataFrameParquetWriter}.
     *
     * @param file                    The file name to write to.
     * @param dataFrame               The schema to write with.
     * @param compressionCodecName    Compression codec to use, or CompressionCodecName.UNCOMPRESSED
     * @param blockSize               the block size threshold.
     * @param pageSize                See parquet write up. Blocks are subdivided into pages for alignment and other purposes.
     * @param enableDictionary        Whether to use a dictionary to compress columns.
     * @throws IOException
     */
    @Deprecated
    public DataFrameParquetWriter(Path file, DataFrame dataFrame, CompressionCodecName compressionCodecName, int blockSize, int pageSize, boolean enableDictionary) throws IOException {
        super(file, DataFrameParquetWriter.writeSupport(dataFrame), compressionCodecName, blockSize, pageSize, enableDictionary, false);
    }

    /**
     * Create a new {@link DataFrameParquetWriter}. The default block size is 128 MB. The default
     * page size is 1 MB.  Default compression is no compression.
     *
     * @param file          The file name to write to.
     * @param dataFrame     The schema to write with.
     * @throws IOException
     */
    @Deprecated
    public DataFrameParquetWriter(Path file, DataFrame dataFrame) throws IOException {
        // ParquetWriter's defaults are 128 MB per block and 1 MB per page; no compression is used.
        this(file, dataFrame, CompressionCodecName.UNCOMPRESSED, DEFAULT_BLOCK_SIZE, DEFAULT_PAGE_SIZE);
    }

    private static <T> WriteSupport<T> writeSupport(DataFrame dataFrame) {
        // The schema is converted once, when the writer is created.
        return new DataFrameWriteSupport<T>(new DataFrameSchemaConverter().convert(dataFrame), dataFrame);
    }

    private static <T> WriteSupport<T> writeSupport(Configuration conf, DataFrame dataFrame) {
        return new DataFrameWriteSupport<T>(new DataFrameSchemaConverter(conf).convert(dataFrame), dataFrame);
    }

    public static class Builder<T> extends ParquetWriter.Builder<T, Builder<T>> {
        /**
         * This stays null until withSchema is called. build() converts it, so withSchema must come
         * before build().
         */
        private DataFrame schema = null;

        private Builder(Path file) {
            super(file);
        }

        private Builder(OutputFile file) {
            super(file);
        }

        public Builder<T> withSchema(DataFrame schema) {
            this.schema = schema;
            return this;
        }

        @Override
        protected Builder<T> self() {
            return this;
        }

        @Override
        protected WriteSupport<T> getWriteSupport(Configuration conf) {
            // The Parquet builder calls this during build(), passing its Configuration.
            return writeSupport(conf, schema);
        }
    }
}
