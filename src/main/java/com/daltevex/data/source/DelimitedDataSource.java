/*
 * Loads delimited text into a DefaultDataFrame through Commons CSV. loadDataFrame opens the URL
 * with TableHelper.openStream and reads the header record as column names. When typemaps are
 * given, it then reads a type record, whose names getTypeClass resolves. Every later record's
 * fields are converted by toValue to their column's class. Subclasses fix the CSVFormat and decide
 * whether typemaps apply; the typemaps are consulted in order, ahead of the default typemap.
 */
package com.daltevex.data.source;

import com.daltevex.data.dataframe.DefaultDataFrame;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.molap.dataframe.MutableDataFrame;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Loads a delimited file. The first record names the columns, and an empty field is null. With
 * typemaps, the next record names each column's type, and the values become that type's class;
 * without, they are Strings.
 */
public abstract class DelimitedDataSource {
    private final URL url;
    private final String encoding;
    private final CSVFormat format;
    /**
     * An empty array, from passing no varargs, means no type record is read and every column stays
     * String.
     */
    private final TypemapModel.Builder[] typemaps;

    protected DelimitedDataSource(URL url, String encoding, CSVFormat format, TypemapModel.Builder... typemaps) {
        this.url = url;
        this.encoding = encoding;
        this.format = format;
        this.typemaps = typemaps;
    }

    public MutableDataFrame<Integer, String, Object> loadDataFrame(Component parentComponent) throws IOException, SQLException {
        // Closing the parser in try-with-resources also closes the reader and the underlying
        // stream.
        try (CSVParser parser = CSVParser.parse(new InputStreamReader(TableHelper.openStream(url, parentComponent), encoding), format)) {
            final Iterator<CSVRecord> records = parser.iterator();
            // An empty file gives zero names, so the frame has no columns.
            final String[] names = records.hasNext() ? records.next().values() : new String[0];
            final Class[] classes = new Class[names.length];
            Arrays.fill(classes, String.class);
            // The type record is consumed only when typemaps exist; without them, the second
            // record is read as data. A file that ends after the header keeps every column String.
            if (typemaps.length > 0 && records.hasNext()) {
                final CSVRecord types = records.next();
                for (int c = 0; c < names.length; c++) {
                    // An unknown type name ends the whole load with an IOException from
                    // getTypeClass.
                    classes[c] = getTypeClass(types.get(c));
                }
            }
            final List<Object[]> rows = new ArrayList<>();
            while (records.hasNext()) {
                final CSVRecord record = records.next();
                final Object[] row = new Object[names.length];
                // A short record leaves its trailing columns null, and fields beyond the header
                // are dropped; for example, header a,b,c with record 1,2 gives the row {1, 2,
                // null}.
                for (int c = 0; c < names.length && c < record.size(); c++) {
                    row[c] = toValue(record.get(c), classes[c]);
                }
                rows.add(row);
            }
            // Zero data records give a frame with columns but no rows.
            return new DefaultDataFrame<>(names, classes, rows.toArray(new Object[0][]));
        }
    }

    /**
     * Resolves the type name through the typemaps, then the default typemap.
     */
    private Class getTypeClass(String type) throws IOException {
        // Each typemap is built anew for every lookup, and the first non-null answer wins, so
        // earlier builders override later ones and the default map.
        for (TypemapModel.Builder typemap : typemaps) {
            final Class cl = typemap.build().getTypeClass(type);
            if (cl != null) {
                return cl;
            }
        }
        final Class cl = new DefaultTypemapModel().getTypeClass(type);
        if (cl == null) {
            throw new IOException("Unknown type " + type);
        }
        return cl;
    }

    /**
     * Converts through the class's static valueOf(String), else its String constructor.
     */
    private static Object toValue(String value, Class cl) throws IOException {
        // The empty check comes first, so even String columns store null rather than an empty
        // string.
        if (value.isEmpty()) {
            return null;
        } else if (cl == String.class) {
            return value;
        }
        try {
            try {
                // getMethod finds a public valueOf(String). For example, an int column converts
                // "42" with Integer.valueOf and a date column uses java.sql.Date.valueOf.
                // BigDecimal and URL have no such method, so they reach the constructor.
                final Method valueOf = cl.getMethod("valueOf", String.class);
                // A valueOf that is not static is skipped in favour of the String constructor.
                if (Modifier.isStatic(valueOf.getModifiers())) {
                    return valueOf.invoke(null, value);
                }
            } catch (NoSuchMethodException e) {
                // no valueOf(String): the constructor below converts
            }
            return cl.getConstructor(String.class).newInstance(value);
        } catch (ReflectiveOperationException e) {
            // A parse failure such as NumberFormatException reaches here wrapped in
            // InvocationTargetException, and becomes an IOException naming the value and the
            // class.
            throw new IOException("Cannot read " + value + " as " + cl.getName(), e);
        }
    }
}
