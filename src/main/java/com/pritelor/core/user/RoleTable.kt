/*
 * Describes the user_roles table: schema version 0 with no upgrade statements, a text id primary
 * key and a text name. The companion exposes the table name, column names, column order and the
 * indexes that DefaultRoleStore reads the cursor with.
 */
package com.pritelor.core.user

import com.selbero.azimov.model.userData.UserSqlTable

class RoleTable : UserSqlTable {

    override fun getVersion(): Int = 0

    override fun getTableName(): String = TABLE_NAME

    override fun getCreateStatement(): String {
        return "CREATE TABLE \'$TABLE_NAME\' (\'$ID_COLUMN\' TEXT PRIMARY KEY, \'$NAME_COLUMN\' TEXT)"
    }

    override fun getUpgradeStatements(fromVersion: Int): MutableList<String> {
        return mutableListOf()
    }

    companion object {

        private var TABLE_NAME = "user_roles"

        private var ID_COLUMN = "id"
        private var NAME_COLUMN = "name"

        val idColumn: String
            get() = ID_COLUMN
        val idColumnIndex: Int = 0

        val nameColumn: String
            get() = NAME_COLUMN
        val nameColumnIndex: Int = 1

        val tableName: String
            get() = TABLE_NAME
        val columns: Array<String> = arrayOf(ID_COLUMN, NAME_COLUMN)
    }
}
