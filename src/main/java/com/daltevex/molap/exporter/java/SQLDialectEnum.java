/*
 * Maps a Java class, plus a precision used only for strings, to a column type name for a table
 * definition, in two dialects. Each constant compares the class with ==, so a subclass matches
 * only in the Geometry check, which uses isAssignableFrom. A class with no mapping throws
 * UnsupportedOperationException. The Date here is java.sql.Date, so STANDARD rejects
 * java.util.Date, while POSTGIS maps both to date.
 */
package com.daltevex.molap.exporter.java;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;

import org.locationtech.jts.geom.Geometry;

/**
 * DDL table SQLDialect ENUM to convert types to a database specific column type name.
 *
 */
public enum SQLDialectEnum implements SQLDialect {

    /**
     * The generic dialect. A String column with precision 100 gives varchar(100), 300 gives text,
     * and 0 or a negative value gives plain varchar.
     */
    STANDARD {
        @Override
        public String getColumnType(Class type, int precision) {
            if (type == Boolean.class) return "boolean";
            if (type == Integer.class) return "int";
            if (type == Long.class) return "bigint";
            if (type == Float.class) return "real";
            if (type == Double.class) return "double";
            if (type == BigDecimal.class) return "decimal";

            // Precision is read only for String. Other types ignore it, so a BigDecimal always
            // gives bare decimal.
            if (type == String.class) {
                if (precision > 0) {
                    if (precision > 255) {
                        return "text";
                    } else {
                        return "varchar(" + precision + ")";
                    }
                }

                return "varchar";
            }

            if (type == Date.class) return "date";
            if (type == URL.class) return "text";
            if (type == byte[].class) return "binary";
            // Any Geometry subtype, such as a point class, is stored as binary here.
            if (Geometry.class.isAssignableFrom(type)) return "binary";

            throw new UnsupportedOperationException("Unknown type " + type);
        }

    },

    /**
     * SQL DDL SQLDialect conversion rules for PostGIS
     */
    POSTGIS {
        // Differs from STANDARD in the spelling of double, in also accepting java.util.Date, and
        // in mapping geometries to the PostGIS geometry type.
        @Override
        public String getColumnType(Class type, int precision) {
            if (type == Boolean.class) return "boolean";
            if (type == Integer.class) return "int";
            if (type == Long.class) return "bigint";
            if (type == Float.class) return "real";
            // PostgreSQL spells the 8-byte floating type as double precision.
            if (type == Double.class) return "double precision";
            if (type == BigDecimal.class) return "decimal";

            if (type == String.class) {
                if (precision > 0) {
                    if (precision > 255) {
                        return "text";
                    } else {
                        return "varchar(" + precision + ")";
                    }
                }

                return "varchar";
            }

            if (type == Date.class) return "date";
            // java.util.Date is accepted here as well, and also maps to date.
            if (type == java.util.Date.class) return "date";
            if (type == URL.class) return "text";
            if (type == byte[].class) return "binary";
            if (Geometry.class.isAssignableFrom(type)) return "geometry";

            // Reached for any other class, including primitive classes such as int.class, because
            // only wrapper classes are compared.
            throw new UnsupportedOperationException("Unknown type " + type);
        }

    };

}
