package com.daltevex.molap.exporter.java;

/**
 * SQL SQLDialect to use when creating a DDL database table.
 *
 */
public interface SQLDialect {

    /**
     * Returns the column type name for values of the given class. Precision bounds string columns.
     */
    String getColumnType(Class type, int precision);

}
