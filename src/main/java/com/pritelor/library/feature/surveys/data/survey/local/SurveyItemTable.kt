/*
 * Describes the survey_item table: its name, column names, the position of each column in a query
 * result, and the SQL that creates it. SurveyDataExtentions writes items through the column-name
 * getters and reads them back through the index getters. For that to work, every index constant
 * must equal its column's place in COLUMNS, which getColumns hands out as a projection. Each item
 * row points at its survey through survey_id. The schema is at version 0 with no upgrade steps.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

object SurveyItemTable: UserSqlTable {

    // Indexes
    private const val ID_INDEX =            0
    @JvmStatic val idIndex get() = ID_INDEX

    private const val TITLE_INDEX =         1
    @JvmStatic val titleIndex get() = TITLE_INDEX

    private const val TYPE_INDEX =          2
    @JvmStatic val typeIndex get() = TYPE_INDEX

    private const val QUESTION_TYPE_INDEX = 3
    @JvmStatic val questionTypeIndex get() = QUESTION_TYPE_INDEX

    private const val ACTIVE_INDEX =        4
    @JvmStatic val activeIndex get() = ACTIVE_INDEX

    private const val POSITION_INDEX =        5
    @JvmStatic val positionIndex get() = POSITION_INDEX

    private const val EXTERNAL_ID_INDEX =    6
    @JvmStatic val externalIdIndex get() = EXTERNAL_ID_INDEX

    private const val SURVEY_ID_INDEX =    7
    @JvmStatic val surveyIdIndex get() = SURVEY_ID_INDEX

    private const val OPTIONS_INDEX =    8
    @JvmStatic val optionsIndex get() = OPTIONS_INDEX

    private const val PARAMETERS_INDEX = 9
    @JvmStatic val parametersIndex get() = PARAMETERS_INDEX

    // Columns
    @JvmStatic private val TABLE_NAME = "survey_item"
    @JvmStatic val table get() = TABLE_NAME

    @JvmStatic private val ID_COLUMN = "id"
    @JvmStatic val idColumn get() = ID_COLUMN

    @JvmStatic private val TITLE_COLUMN = "title"
    @JvmStatic val titleColumn get() = TITLE_COLUMN

    @JvmStatic private val TYPE_COLUMN = "type"
    @JvmStatic val typeColumn get() = TYPE_COLUMN

    @JvmStatic private val QUESTION_TYPE_COLUMN = "question_type"
    @JvmStatic val questionTypeColumn get() = QUESTION_TYPE_COLUMN

    @JvmStatic private val ACTIVE_COLUMN = "active"
    @JvmStatic val activeColumn get() = ACTIVE_COLUMN

    @JvmStatic private val POSITION_COLUMN = "position"
    @JvmStatic val positionColumn get() = POSITION_COLUMN

    @JvmStatic private val EXTERNAL_ID_COLUMN = "external_id"
    @JvmStatic val externalIdColumn get() = EXTERNAL_ID_COLUMN

    @JvmStatic private val SURVEY_ID_COLUMN = "survey_id"
    @JvmStatic val surveyIdColumn get() = SURVEY_ID_COLUMN

    @JvmStatic private val OPTIONS_COLUMN = "options"
    @JvmStatic val optionsColumn get() = OPTIONS_COLUMN

    @JvmStatic private val PARAMETERS_COLUMN = "parameters"
    @JvmStatic val parametersColumn get() = PARAMETERS_COLUMN

    /**
     * This order defines the index constants above: column n of a query using this projection is
     * read with index n. Reordering the array without renumbering them makes toSurveyItem read the
     * wrong fields; for example, index 1 would no longer hold the title. Adding a column means
     * extending both this array and the index list in step.
     */
    private val COLUMNS = arrayOf(ID_COLUMN, TITLE_COLUMN, TYPE_COLUMN, QUESTION_TYPE_COLUMN,
        ACTIVE_COLUMN, POSITION_COLUMN, EXTERNAL_ID_COLUMN, SURVEY_ID_COLUMN, OPTIONS_COLUMN, PARAMETERS_COLUMN)
    fun getColumns(): Array<String> = COLUMNS

    /**
     * Version 0 together with null upgrade statements means no schema migrations are defined for
     * this table.
     */
    override fun getVersion(): Int = 0

    override fun getTableName(): String = TABLE_NAME

    /**
     * Creates the survey item table
     */
    override fun getCreateStatement(): String? {
        // Identifiers are double-quoted. survey_id must name an existing survey row, and when the
        // connection enforces foreign keys, deleting a survey deletes its items by cascade.
        // question_type, external_id, options and parameters may be NULL; the other columns may
        // not. The built text is passed through trimIndentToSingleLine.
        return ("\n" +
                "        CREATE TABLE \"$TABLE_NAME\" (\n" +
                "        \"$ID_COLUMN\" TEXT PRIMARY KEY NOT NULL UNIQUE,\n" +
                "        \"$TITLE_COLUMN\" TEXT NOT NULL,\n" +
                "        \"$TYPE_COLUMN\" TEXT NOT NULL,\n" +
                "        \"$QUESTION_TYPE_COLUMN\" TEXT DEFAULT NULL,\n" +
                "        \"$ACTIVE_COLUMN\" INTEGER NOT NULL,\n" +
                "        \"$POSITION_COLUMN\" INTEGER NOT NULL,\n" +
                "        \"$EXTERNAL_ID_COLUMN\" TEXT DEFAULT NULL,\n" +
                "        \"$SURVEY_ID_COLUMN\" TEXT REFERENCES \"${SurveyTable.table}\"(\"${SurveyTable.idColumn}\") ON DELETE CASCADE NOT NULL,\n" +
                "        \"$OPTIONS_COLUMN\" TEXT DEFAULT NULL,\n" +
                "        \"$PARAMETERS_COLUMN\" TEXT DEFAULT NULL\n" +
                "        );\n" +
                "        ").trimIndentToSingleLine()
    }

    override fun getUpgradeStatements(oldVersion: Int): List<String?>? {
        return null
    }
}
