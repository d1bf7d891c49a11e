/*
 * Supplies the JDBC driver class name that DatabaseDriver loads; PostGISDatabaseDriver extends
 * this.
 */
package com.daltevex.data.db;

/**
 * The PostgreSQL JDBC driver.
 */
public class PostgreSQLDatabaseDriver extends DatabaseDriver {

    @Override
    public String getDriverClassName() {
        return "org.postgresql.Driver";
    }
}
