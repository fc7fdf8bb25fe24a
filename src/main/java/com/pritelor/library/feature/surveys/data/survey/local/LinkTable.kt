/*
 * Defines the SQL schema of the link table, whose rows tie a survey to an object by its id and
 * type. Column names are public so other code can build queries from the same constants, and the
 * create statement is flattened to a single line.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

internal object LinkTable : UserSqlTable {

  override fun getTableName(): String = "link"
  override fun getVersion(): Int = 0

  val idColumn = "id"
  val surveyIdColumn = "survey_id"
  val activeColumn = "active"
  val objectIdColumn = "object_id"
  val objectTypeColumn = "object_type"

  /**
   * Gives the same name as getTableName(), read as a property.
   */
  val tableName2 get() = getTableName()
  
  private val columns = arrayOf(idColumn, surveyIdColumn, activeColumn, objectIdColumn, objectTypeColumn)
                                          
  /**
   * The foreign key cascades, so deleting a survey row also deletes its link rows.
   */
  override fun getCreateStatement(): String = """
        CREATE TABLE "${getTableName()}" (
        "$idColumn" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$surveyIdColumn" TEXT REFERENCES "${SurveyTable.getTableName()}"("${SurveyTable.idColumn}") ON DELETE CASCADE NOT NULL,
        "$activeColumn" INTEGER NOT NULL,
        "$objectIdColumn" TEXT NOT NULL,
        "$objectTypeColumn" TEXT NOT NULL
        );
${"        "}""".trimIndentToSingleLine()

  /**
   * Returns null, so no upgrade statements are given for any version.
   */
  override fun getUpgradeStatements(version: Int): List<String>? = null
}
