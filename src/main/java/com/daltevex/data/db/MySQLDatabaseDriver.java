/*
 * Supplies the JDBC driver class name that DatabaseDriver loads before connecting.
 */
package com.daltevex.data.db;

/**
 * The MySQL JDBC driver.
 */
public class MySQLDatabaseDriver extends DatabaseDriver {

    @Override
    public String getDriverClassName() {
        return "com.mysql.cj.jdbc.Driver";
    }
}
