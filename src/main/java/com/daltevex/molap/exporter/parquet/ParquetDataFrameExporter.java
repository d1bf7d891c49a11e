package com.daltevex.molap.exporter.parquet;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.exporter.DataFrameExporter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.hadoop.ParquetFileWriter;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.apache.parquet.hadoop.util.HadoopOutputFile;
import org.apache.parquet.io.OutputFile;

/**
 * This class exports a data frame into a Parquet file.
 */
public class ParquetDataFrameExporter extends DataFrameExporter {

    /**
     * Exports the data frame as an uncompressed Parquet file.
     *
     * @param df The data frame to export.
     * @param file The file to export the data to.
     * @throws IOException
     */
    public static <R, C, V> void exportParquet(DataFrame<R, C, V> df, File file) throws IOException {
        // The path goes through Hadoop's file system layer with a fresh default Configuration.
        exportParquetUsingOutputFile(df, HadoopOutputFile.fromPath(new Path(file.toString()), new Configuration()));
    }

    /**
     * Exports the data frame as uncompressed Parquet data to the given stream.
     *
     * @param df The data frame to export.
     * @param file The stream to export the data to.
     * @throws IOException
     */
    public static <R, C, V> void exportParquet(DataFrame<R, C, V> df, OutputStream file) throws IOException {
        exportParquetUsingOutputFile(df, new ParquetOutputFile(file));
    }

    private static <R, C, V> void exportParquetUsingOutputFile(DataFrame<R, C, V> df, OutputFile file) throws IOException {
        final CompressionCodecName compressionCodecName = CompressionCodecName.UNCOMPRESSED;
        // 65536 = 64 × 1024 bytes (64 KiB) per page. The block size keeps the builder's default.
        final int pageSize = 65536;

        // OVERWRITE replaces an existing file instead of failing.
        final ParquetWriter parquetWriter = DataFrameParquetWriter.builder(file)
                .withSchema(df)
                .withCompressionCodec(compressionCodecName)
                .withPageSize(pageSize)
                .withWriteMode(ParquetFileWriter.Mode.OVERWRITE)
                .build();

        try {
            for (R r : df.rows()) {
                // Row keys, not cell values, are passed to write. The write support was built with df.
                parquetWriter.write(r);
            }
        } finally {
            // close() completes the Parquet file, including its footer; the file cannot be read as
            // Parquet before that.
            parquetWriter.close();
        }
    }
}
