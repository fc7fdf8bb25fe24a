/*
 * Defines the answer_survey table, which holds one submitted flag per answer set. The UNIQUE
 * answer_set_id allows at most one row per set, and the cascade deletes that row together with its
 * set.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

object AnswerSurveyTable : UserSqlTable {

    override fun getTableName(): String = "answer_survey"

    /**
     * These names carry the table prefix, unlike the bare names in the create statement, which
     * keeps them unambiguous when queried alongside other tables that have an id column.
     */
    val idColumn = "answer_survey.id"
    val answerSetIdColumn = "answer_survey.answer_set_id"
    val submittedColumn = "answer_survey.submitted"

    val columns =
        arrayOf(idColumn, answerSetIdColumn, submittedColumn)

    override fun getVersion(): Int = 0

    private val CREATE_TABLE_SQL = """
        CREATE TABLE "${getTableName()}" (
        "id" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "answer_set_id" INTEGER REFERENCES "answer_set"("id") ON DELETE CASCADE NOT NULL UNIQUE,
        "submitted" INTEGER DEFAULT 0 NOT NULL
        );""".trimIndentToSingleLine()

    override fun getCreateStatement(): String {
        return CREATE_TABLE_SQL
    }

    override fun getUpgradeStatements(i: Int): MutableList<String>? {
        return null
    }
}
