/*
 * Defines the answer table, with one row for each answered survey item within an answer set.
 * Deleting either the answer set or the survey item removes its answers by cascade.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

object AnswerTable : UserSqlTable {

    override fun getTableName(): String = "answer"

    val idColumn = "id"
    val answerIdColumn = "answer_id"
    val answerSetIdColumn = "answer_set_id"
    val surveyItemIdColumn = "survey_item_id"
    val answerTypeColumn = "type"
    val answerColumn = "value"

    /**
     * Order matters here: Cursor.toAnswer reads answer_id, survey_item_id, type and value by
     * position, at indices 1, 3, 4 and 5.
     */
    val columns =
        arrayOf(idColumn, answerIdColumn, answerSetIdColumn, surveyItemIdColumn, answerTypeColumn, answerColumn)
    override fun getVersion(): Int = 0

    /**
     * The answer_set_survey_item constraint permits one answer per item in each set. The value may
     * be NULL, which toAnswer turns into a null answer.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE "${getTableName()}" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$answerIdColumn" TEXT DEFAULT NULL,
        "$answerSetIdColumn" INTEGER NOT NULL REFERENCES "${AnswerSetTable.getTableName()}"("${AnswerSetTable.idColumn}") ON DELETE CASCADE,
        "$surveyItemIdColumn" TEXT NOT NULL REFERENCES "${SurveyItemTable.getTableName()}"("${SurveyItemTable.idColumn}") ON DELETE CASCADE,
        "$answerTypeColumn" TEXT NOT NULL,
        "$answerColumn" TEXT DEFAULT NULL,
        CONSTRAINT answer_set_survey_item UNIQUE ("$answerSetIdColumn", "$surveyItemIdColumn")
        );""".trimIndentToSingleLine()

    override fun getCreateStatement(): String {
        return CREATE_TABLE_SQL
    }

    override fun getUpgradeStatements(i: Int): MutableList<String>? {
        return null
    }

}
