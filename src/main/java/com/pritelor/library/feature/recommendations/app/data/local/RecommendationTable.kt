/*
 * Describes the recommendations table for the user database: its columns, its create statement and
 * schema version 1, with no upgrade steps.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import com.pritelor.library.util.trimIndentToSingleLine
import com.selbero.azimov.model.userData.UserSqlTable

object RecommendationTable : UserSqlTable {
    /**
     * DatabaseRecommendationsLocalStore reads rows by position, so this order must match the
     * indexes in toRecommendation.
     */
    val columns = arrayOf(
        "source",
        "object_id",
        "object_type",
        "object_subtype",
        "recommendation_type",
        "phrase",
        "recommendation_ids"
    )

    /**
     * Rows are keyed by source, object_id and object_type, so a replace with those three values
     * overwrites the row even if its subtype differs.
     */
    private val createTableSql = """
        CREATE TABLE recommendations (
            source TEXT NOT NULL,
            object_id TEXT NOT NULL,
            object_type TEXT NOT NULL,
            object_subtype TEXT NOT NULL,
            recommendation_type TEXT NOT NULL,
            phrase TEXT,
            recommendation_ids TEXT,
            PRIMARY KEY(source, object_id, object_type)
        );
        """.trimIndentToSingleLine()

    override fun getCreateStatement() = createTableSql

    override fun getUpgradeStatements(version: Int): List<String>? = null

    override fun getTableName() = "recommendations"

    override fun getVersion() = 1
}
