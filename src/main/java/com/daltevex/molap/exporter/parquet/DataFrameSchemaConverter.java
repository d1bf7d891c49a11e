/*
 * Builds a Parquet MessageType with one optional primitive field per data-frame column, in the
 * frame's column order, each named after its column. The message itself is named with the frame's
 * toString(). The field type depends only on the column class, and a column of any other class
 * throws UnsupportedOperationException, so the whole conversion fails.
 */
package com.daltevex.molap.exporter.parquet;

import com.daltevex.molap.dataframe.DataFrame;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.PrimitiveType;
import org.apache.parquet.schema.Type;
import org.apache.parquet.schema.Types;

/**
 * Converts the columns of a data frame into a Parquet schema.
 */
public class DataFrameSchemaConverter {
    private static final boolean ADD_LIST_ELEMENT_RECORDS_DEFAULT = true;

    public DataFrameSchemaConverter() {
    }

    /**
     * The configuration is ignored, so this behaves like the no-argument constructor.
     */
    public DataFrameSchemaConverter(Configuration conf) {
    }

    public <R, C, V> MessageType convert(DataFrame<R, C, V> dataFrame) {
        return new MessageType(dataFrame.toString(), convertFields(dataFrame));
    }

    private <R, C, V> List<Type> convertFields(DataFrame<R, C, V> df) {
        List<Type> types = new ArrayList<Type>();
        // Field order follows columns(), which is also the order in which cell values are matched
        // to fields.
        for (C c : df.columns()) {
            types.add(convertField(df, c));
        }
        return types;
    }

    /**
     * Fields are OPTIONAL, so a null cell can be left unset.
     */
    private <R, C, V> Type convertField(String fieldName, DataFrame<R, C, V> df, C c) {
        return convertField(fieldName, df, c, Type.Repetition.OPTIONAL);
    }

    private <R, C, V> Type convertField(String fieldName, DataFrame<R, C, V> df, C c, Type.Repetition repetition) {
        // Classes are matched with equals, so int.class or a particular enum type never matches
        // and reaches the throw below.
        Class type = df.getColumnClass(c);

        Types.PrimitiveBuilder<PrimitiveType> builder;
        if (type.equals(Boolean.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.BOOLEAN, repetition);
        } else if (type.equals(Integer.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.INT32, repetition);
        } else if (type.equals(Long.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.INT64, repetition);
        } else if (type.equals(Float.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.FLOAT, repetition);
        } else if (type.equals(Double.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.DOUBLE, repetition);
        } else if (type.equals(byte[].class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.BINARY, repetition);
        } else if (type.equals(String.class)) {
            // Strings and URLs are both stored as BINARY with the string annotation, while byte[]
            // stays plain BINARY.
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.BINARY, repetition)
                    .as(LogicalTypeAnnotation.stringType());
        } else if (type.equals(Enum.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.BINARY, repetition)
                    .as(LogicalTypeAnnotation.enumType());
        } else if (type.equals(URL.class)) {
            builder = Types.primitive(PrimitiveType.PrimitiveTypeName.BINARY, repetition)
                    .as(LogicalTypeAnnotation.stringType());
        } else {
            throw new UnsupportedOperationException("Cannot convert type " + type);
        }

        // The field takes its name from the column.
        return builder.named(fieldName);
    }

    private <R, C, V> Type convertField(DataFrame<R, C, V> df, C c) {
        return convertField(df.getColumnName(c), df, c);
    }

    /**
     * True when the repeated type is primitive, a group with more than one field, a group whose
     * first field is repeated, or named array or the parent name plus _tuple; group methods run
     * only after the primitive check fails.
     */
    private boolean isElementType(Type repeatedType, String parentName) {
        return
                // can't be a synthetic layer because it would be invalid
                repeatedType.isPrimitive()
                        || repeatedType.asGroupType().getFieldCount() > 1
                        || repeatedType.asGroupType().getType(0).isRepetition(Type.Repetition.REPEATED)
                        || repeatedType.getName().equals("array")
                        // known patterns without the synthetic layer
                        || repeatedType.getName().equals(parentName + "_tuple");
    }
}
