/*
 * Maps type names to classes, using a fixed map by default or a builder's map. getTypeClass is a
 * direct map lookup, while getType scans the entries for the class.
 */
package com.daltevex.data.typemap;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Map;

/**
 * The standard type names: boolean, int, long, float, double, decimal, string, date and url.
 */
public class DefaultTypemapModel implements TypemapModel {
    private final Map<String, Class> types;

    public DefaultTypemapModel() {
        // The names are unique, so each maps to exactly one class; Map.of gives an immutable map.
        this(Map.of("boolean", Boolean.class, "int", Integer.class, "long", Long.class,
                "float", Float.class, "double", Double.class, "decimal", BigDecimal.class,
                "string", String.class, "date", java.sql.Date.class, "url", URL.class));
    }

    DefaultTypemapModel(Map<String, Class> types) {
        this.types = types;
    }

    @Override
    public String getType(Class cl) {
        if (cl == java.util.Date.class) {
            // java.util.Date is looked up as java.sql.Date, so dates such as those read from a
            // workbook map to "date".
            cl = java.sql.Date.class;
        }
        for (Map.Entry<String, Class> entry : types.entrySet()) {
            // The comparison is by identity, so subclasses do not match; with a builder's map, the
            // first name inserted for a class wins.
            if (entry.getValue() == cl) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Class getTypeClass(String type) {
        return types.get(type);
    }
}
