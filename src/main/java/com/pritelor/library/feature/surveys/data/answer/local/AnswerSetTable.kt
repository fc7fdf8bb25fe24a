/*
 * Defines the answer_set table, which gives each combination of survey, event code, session and
 * entity its own integer id. Answers and the answer_survey row reference that id. The survey_id
 * foreign key with ON DELETE CASCADE removes a set when its survey is deleted.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

object AnswerSetTable : UserSqlTable {

    override fun getTableName(): String = "answer_set"

    val idColumn = "id"
    val surveyIdColumn = "survey_id"
    val eventCodeColumn = "event_code"
    val sessionIdColumn = "session_id"
    val sessionCategoryIdColumn = "session_category_id"
    val entityIdColumn = "entity_id"
    val entityCategoryColumn = "entity_category_id"

    val columns =
        arrayOf(idColumn, surveyIdColumn, eventCodeColumn, sessionIdColumn, sessionCategoryIdColumn, entityIdColumn, entityCategoryColumn)
    override fun getVersion(): Int = 0

    /**
     * The answer_set_linked constraint makes the whole tuple of survey and linked-object columns
     * unique, so one combination cannot get two sets. The unset columns default to '' rather than
     * NULL, because SQLite treats NULLs as distinct in UNIQUE checks.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE "${getTableName()}" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$surveyIdColumn" TEXT REFERENCES "${SurveyTable.getTableName()}"("${SurveyTable.idColumn}") ON DELETE CASCADE NOT NULL,
        "$eventCodeColumn" TEXT NOT NULL DEFAULT '',
        "$sessionIdColumn" INTEGER  NOT NULL DEFAULT '',
        "$sessionCategoryIdColumn" INTEGER  NOT NULL DEFAULT '',
        "$entityIdColumn" INTEGER  NOT NULL DEFAULT '',
        "$entityCategoryColumn" INTEGER NOT NULL DEFAULT '',
        CONSTRAINT answer_set_linked UNIQUE ("$surveyIdColumn", "$eventCodeColumn", "$sessionIdColumn", "$sessionCategoryIdColumn", "$entityIdColumn", "$entityCategoryColumn")
        );""".trimIndentToSingleLine()

    override fun getCreateStatement(): String {
        return CREATE_TABLE_SQL
    }

    /**
     * No upgrade steps exist for this table at version 0.
     */
    override fun getUpgradeStatements(i: Int): MutableList<String>? {
        return null
    }

}
