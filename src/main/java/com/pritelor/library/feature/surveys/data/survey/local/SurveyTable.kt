/*
 * Describes the survey table: its name, column names, each column's position in a query result, a
 * table-qualified projection and the SQL that creates it. Survey.toContentValues writes by column
 * name, while Cursor.toSurvey reads through the index getters, so the indexes must match the order
 * of the projection used in the query. SurveyItemTable refers to this table's name and id column
 * for its foreign key. The schema is at version 0 with no upgrade steps.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

object SurveyTable: UserSqlTable {

    // Indexes
    private const val ID_INDEX =        0   // 0
    @JvmStatic val idIndex get() = ID_INDEX

    private const val TITLE_INDEX =     1   // 1
    @JvmStatic val titleIndex get() = TITLE_INDEX

    private const val ACTIVE_INDEX =    2   // 2
    @JvmStatic val activeIndex get() = ACTIVE_INDEX

    private const val EXTERNAL_ID_INDEX = 3  // 3
    @JvmStatic val externalIdIndex get() = EXTERNAL_ID_INDEX

    private const val VERSION_INDEX = 4  // 4
    @JvmStatic val versionIndex get() = VERSION_INDEX

    private const val TYPE_INDEX = 5  // 5
    @JvmStatic val typeIndex get() = TYPE_INDEX

    private const val LINK_TYPE_INDEX = 6  // 6
    @JvmStatic val linkTypeIndex get() = LINK_TYPE_INDEX

    private const val LINK_PARENT_INDEX = 7  // 7
    @JvmStatic val linkParentIndex get() = LINK_PARENT_INDEX

    private const val VISIBLE_INDEX = 8  // 8
    @JvmStatic val visibleIndex get() = VISIBLE_INDEX

    // Columns
    @JvmStatic private val TABLE_NAME = "survey"
    @JvmStatic val table get() = TABLE_NAME

    @JvmStatic private val ID_COLUMN = "id"
    @JvmStatic val idColumn get() = ID_COLUMN

    @JvmStatic private val TITLE_COLUMN = "title"
    @JvmStatic val titleColumn get() = TITLE_COLUMN

    @JvmStatic private val ACTIVE_COLUMN = "active"
    @JvmStatic val activeColumn get() = ACTIVE_COLUMN

    @JvmStatic private val EXTERNAL_ID_COLUMN = "external_id"
    @JvmStatic val externalIdColumn get() = EXTERNAL_ID_COLUMN

    @JvmStatic private val VERSION_COLUMN = "version"
    @JvmStatic val versionColumn get() = VERSION_COLUMN

    @JvmStatic private val TYPE_COLUMN = "type"
    @JvmStatic val typeColumn get() = TYPE_COLUMN

    @JvmStatic private val LINK_TYPE_COLUMN = "link_type"
    @JvmStatic val linkTypeColumn get() = LINK_TYPE_COLUMN

    @JvmStatic private val LINK_PARENT_COLUMN = "link_parent"
    @JvmStatic val linkParentColumn get() = LINK_PARENT_COLUMN

    @JvmStatic private val VISIBLE_COLUMN = "visible"
    @JvmStatic val visibleColumn get() = VISIBLE_COLUMN

    @JvmStatic private val COLUMNS = arrayOf(ID_COLUMN, TITLE_COLUMN,
        ACTIVE_COLUMN, EXTERNAL_ID_COLUMN, VERSION_COLUMN, TYPE_COLUMN, LINK_TYPE_COLUMN, LINK_PARENT_COLUMN, VISIBLE_COLUMN)

    /**
     * Each name is prefixed with the survey table name because survey_item has columns of the same
     * name (id, title, type, active, external_id). The prefix lets a query that joins both tables
     * select these without ambiguity. The order matches the index constants, so Cursor.toSurvey
     * reads position 2 as active.
     */
    @JvmStatic private val QUALIFIED_COLUMNS = arrayOf(
        "$TABLE_NAME.$ID_COLUMN",
        "$TABLE_NAME.$TITLE_COLUMN",
        "$TABLE_NAME.$ACTIVE_COLUMN",
        "$TABLE_NAME.$EXTERNAL_ID_COLUMN",
        "$TABLE_NAME.$VERSION_COLUMN",
        "$TABLE_NAME.$TYPE_COLUMN",
        "$TABLE_NAME.$LINK_TYPE_COLUMN",
        "$TABLE_NAME.$LINK_PARENT_COLUMN",
        "$TABLE_NAME.$VISIBLE_COLUMN")
    @JvmStatic val qualifiedColumns get() = QUALIFIED_COLUMNS

    override fun getVersion(): Int = 0

    override fun getTableName(): String = TABLE_NAME

    /**
     * Creates the survey table
     */
    override fun getCreateStatement(): String? {
        // Identifiers here are single-quoted. id, title, active, version, type, link_type and
        // visible are required, while external_id and link_parent may be NULL. active and visible
        // are INTEGER columns holding the asInt form of the booleans. The result is passed through
        // trimIndentToSingleLine.
        return ("\n" +
                "        CREATE TABLE '$TABLE_NAME' (\n" +
                "        '$ID_COLUMN' TEXT PRIMARY KEY NOT NULL UNIQUE,\n" +
                "        '$TITLE_COLUMN' TEXT NOT NULL,\n" +
                "        '$ACTIVE_COLUMN' INTEGER NOT NULL,\n" +
                "        '$EXTERNAL_ID_COLUMN' TEXT DEFAULT NULL,\n" +
                "        '$VERSION_COLUMN' TEXT NOT NULL,\n" +
                "        '$TYPE_COLUMN' TEXT NOT NULL,\n" +
                "        '$LINK_TYPE_COLUMN' TEXT NOT NULL,\n" +
                "        '$LINK_PARENT_COLUMN' TEXT DEFAULT NULL,\n" +
                "        '$VISIBLE_COLUMN' INTEGER NOT NULL\n" +
                "        );\n" +
                "        ").trimIndentToSingleLine()
    }

    /**
     * Null means no upgrade steps are given for moving this table from an older version.
     */
    override fun getUpgradeStatements(oldVersion: Int): List<String?>? {
        return null
    }
}
