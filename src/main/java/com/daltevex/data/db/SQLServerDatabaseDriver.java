/*
 * Supplies the JDBC driver class name that DatabaseDriver.getConnection loads by reflection before
 * connecting.
 */
package com.daltevex.data.db;

/**
 * The SQLServer JDBC driver.
 */
public class SQLServerDatabaseDriver extends DatabaseDriver {

    @Override
    public String getDriverClassName() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }
}
