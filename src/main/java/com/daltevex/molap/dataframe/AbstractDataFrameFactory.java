package com.daltevex.molap.dataframe;

import com.daltevex.data.dataframe.DefaultDataFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base of the data frame factories, with the project's JSON reader.
 */
public abstract class AbstractDataFrameFactory implements DataFrameFactory {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Reads a top-level array of row objects, or an object whose features array holds each row
     * under attributes (an ArcGIS feature set) or properties (GeoJSON). Columns come in the order
     * of their first appearance, and a missing field is null. A column's class follows its
     * values: Boolean, Integer, Long, Double, else String.
     */
    public static DefaultDataFrame<Object> fromJsonString(String json) throws IOException {
        final JsonNode root = MAPPER.readTree(json);
        final List<JsonNode> records = new ArrayList<>();
        if (root.isArray()) {
            root.forEach(records::add);
        } else {
            for (JsonNode feature : root.path("features")) {
                records.add(feature.has("attributes") ? feature.get("attributes") : feature.get("properties"));
            }
        }

        final Map<String, Class> columns = new LinkedHashMap<>();
        for (JsonNode record : records) {
            for (Iterator<Map.Entry<String, JsonNode>> it = record.fields(); it.hasNext(); ) {
                final Map.Entry<String, JsonNode> field = it.next();
                columns.put(field.getKey(), widen(columns.get(field.getKey()), field.getValue()));
            }
        }

        final String[] names = columns.keySet().toArray(new String[0]);
        final Class[] classes = new Class[names.length];
        final Object[][] rows = new Object[records.size()][names.length];
        for (int c = 0; c < names.length; c++) {
            classes[c] = columns.get(names[c]) == null ? String.class : columns.get(names[c]);
            for (int r = 0; r < rows.length; r++) {
                rows[r][c] = toValue(records.get(r).get(names[c]), classes[c]);
            }
        }
        return new DefaultDataFrame<>(names, classes, rows);
    }

    /**
     * The class that holds both the values seen so far and this one; null while all were null.
     */
    private static Class widen(Class seen, JsonNode node) {
        final Class cl;
        if (node.isNull()) {
            return seen;
        } else if (node.isBoolean()) {
            cl = Boolean.class;
        } else if (node.isInt()) {
            cl = Integer.class;
        } else if (node.isIntegralNumber() && node.canConvertToLong()) {
            cl = Long.class;
        } else if (node.isNumber()) {
            cl = Double.class;
        } else {
            cl = String.class;
        }
        if (seen == null || seen == cl) {
            return cl;
        }
        final List<Class> numbers = List.of(Integer.class, Long.class, Double.class);
        if (numbers.contains(seen) && numbers.contains(cl)) {
            return numbers.get(Math.max(numbers.indexOf(seen), numbers.indexOf(cl)));
        }
        return String.class;
    }

    private static Object toValue(JsonNode node, Class cl) {
        if (node == null || node.isNull()) {
            return null;
        } else if (cl == Boolean.class) {
            return node.booleanValue();
        } else if (cl == Integer.class) {
            return node.intValue();
        } else if (cl == Long.class) {
            return node.longValue();
        } else if (cl == Double.class) {
            return node.doubleValue();
        }
        return node.isValueNode() ? node.asText() : node.toString();
    }
}
