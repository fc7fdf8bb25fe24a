package com.selbero.azimov.model.userData;

import java.util.List;

/**
 * Implemented by classes that manage their own table in the user database
 */
public interface UserSqlTable {

    /**
     * Get the full sql create statement for the table
     *
     * @return sql
     */
    String getCreateStatement();

    /**
     * Get the sql statements needed to upgrade the table from oldVersion to the current version
     *
     * @param oldVersion the old version
     * @return sql statements
     */
    List<String> getUpgradeStatements(int oldVersion);

    /**
     * Return the name of the table (must not already belong to another class)
     *
     * @return the table name
     */
    String getTableName();

    /**
     * Return the data format version of the table
     *
     * @return version of the table
     */
    int getVersion();
}
