/*
 * Adapts a data frame to Parquet's WriteSupport: each record handed to write is a row key, and its
 * fields come from the frame's columns. Parquet calls init for the schema, then prepareForWrite
 * with the record consumer, then write once for each record. write therefore relies on the
 * consumer stored by prepareForWrite. Schema fields are matched to columns by position.
 */
package com.daltevex.molap.exporter.parquet;

import com.daltevex.molap.dataframe.DataFrame;

import java.util.HashMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.parquet.hadoop.api.WriteSupport;
import org.apache.parquet.io.api.Binary;
import org.apache.parquet.io.api.RecordConsumer;
import org.apache.parquet.schema.MessageType;

/**
 * Writes the row of the data frame whose key it is given, a field a column. Null values are left
 * out.
 */
public class DataFrameWriteSupport<T> extends WriteSupport<T> {
    private final MessageType schema;
    private final DataFrame dataFrame;
    private RecordConsumer recordConsumer;

    public DataFrameWriteSupport(MessageType schema, DataFrame dataFrame) {
        this.schema = schema;
        this.dataFrame = dataFrame;
    }

    @Override
    public WriteContext init(Configuration configuration) {
        // No extra key-value metadata is added to the file footer.
        return new WriteContext(schema, new HashMap<>());
    }

    @Override
    public void prepareForWrite(RecordConsumer recordConsumer) {
        this.recordConsumer = recordConsumer;
    }

    @Override
    public void write(T rowKey) {
        recordConsumer.startMessage();
        // Counts every column, null or not, so it stays equal to that column's position in the
        // schema.
        int index = 0;
        for (Object column : dataFrame.columns()) {
            final Object value = dataFrame.getValueAt(rowKey, column);
            // A null starts no field, so the value is absent from the record.
            if (value != null) {
                final String field = schema.getFieldName(index);
                recordConsumer.startField(field, index);
                // Only these boxed classes get their own add method; a Short or BigDecimal, for
                // example, falls through to the text branch.
                if (value instanceof Boolean) {
                    recordConsumer.addBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    recordConsumer.addInteger((Integer) value);
                } else if (value instanceof Long) {
                    recordConsumer.addLong((Long) value);
                } else if (value instanceof Float) {
                    recordConsumer.addFloat((Float) value);
                } else if (value instanceof Double) {
                    recordConsumer.addDouble((Double) value);
                } else if (value instanceof byte[]) {
                    recordConsumer.addBinary(Binary.fromConstantByteArray((byte[]) value));
                } else {
                    // String, URL and Enum values are written as their UTF-8 text.
                    recordConsumer.addBinary(Binary.fromString(value.toString()));
                }
                recordConsumer.endField(field, index);
            }
            index++;
        }
        recordConsumer.endMessage();
    }
}
