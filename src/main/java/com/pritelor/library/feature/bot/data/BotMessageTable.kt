/*
 * Describes the bot_message table for a UserSqlTable host: its create statement, column list,
 * current version 3, and the statements for each upgrade step. Versions 1 and 2 rebuild the table
 * through renameAndRecreate so existing rows survive while the newer columns appear; version 0
 * simply drops and recreates. All SQL is reflowed to a single line by trimIndent plus
 * collapseWhitespace.
 */
package com.pritelor.library.feature.bot.data

import com.selbero.azimov.model.userData.UserSqlTable

object BotMessageTable : UserSqlTable {

    override fun getVersion(): Int = 3

    /**
     * The version argument picks a statement list: 0 discards all rows, 1 copies the eleven
     * original columns, 2 also copies conversation_id and context; anything else returns null.
     * Copied rows get additional_content as its NULL default.
     */
    override fun getUpgradeStatements(version: Int): List<String>? {
        return when (version) {
            0 -> getDropStatements()
            1 -> copyLegacyRows()
            2 -> copyRowsWithConversation()
            else -> null
        }
    }

    private fun getDropStatements(): List<String> {
        return mutableListOf<String>().apply {
            // The dropped name comes from getTableName, so the create statement that follows must
            // use that same name.
            add("DROP TABLE '$tableName'")
            add(createStatement)
        }
    }

    private fun copyLegacyRows(): List<String> {
        return renameAndRecreate(
            """
            INSERT INTO "bot_message" ("id", "guid", "request_status", "type", "intent", "received_timestamp", "sent_timestamp", "recipient_id", "sender_id", "text", "data")
            SELECT "id", "guid", "request_status", "type", "intent", "received_timestamp", "sent_timestamp", "recipient_id", "sender_id", "text", "data" FROM "bot_message_TMP"
            """
        )
    }

    private fun copyRowsWithConversation(): List<String> {
        return renameAndRecreate(
            """
            INSERT INTO "bot_message" ("id", "guid", "request_status", "type", "intent", "received_timestamp", "sent_timestamp", "recipient_id", "sender_id", "text", "data", "conversation_id", "context")
            SELECT "id", "guid", "request_status", "type", "intent", "received_timestamp", "sent_timestamp", "recipient_id", "sender_id", "text", "data", "conversation_id", "context" FROM "bot_message_TMP";
            """
        )
    }

    // Moves the old table aside, recreates it, copies the rows back and drops the old one.
    private fun renameAndRecreate(copyStatement: String): MutableList<String> {
        return mutableListOf<String>().apply {
            // Order matters: the rename frees the name before the create, and the copy reads from
            // the _TMP table before it is dropped. With tableName bot_message the old table
            // becomes bot_message_TMP, matching the hard-coded source in both INSERT statements.
            add("ALTER TABLE '$tableName' RENAME TO '${tableName}_TMP'")
            add(createStatement)
            add(copyStatement.trimIndent().collapseWhitespace())
            add("DROP TABLE '${tableName}_TMP'")
        }
    }

    /**
     * Only newline characters become spaces; indentation was already stripped by trimIndent, so
     * other whitespace is left alone.
     */
    private fun String.collapseWhitespace(): String = this.replace("\n", " ")

    override fun getTableName(): String = "bot_message"

    override fun getCreateStatement() = """
            CREATE TABLE "bot_message" (
            "id" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
            "guid" TEXT NOT NULL UNIQUE,
            "request_status" TEXT NOT NULL,
            "type" TEXT,
            "intent" TEXT,
            "received_timestamp" TEXT,
            "sent_timestamp" TEXT,
            "recipient_id" TEXT NOT NULL,
            "sender_id" TEXT NOT NULL,
            "text" TEXT NOT NULL,
            "data" TEXT,
            "conversation_id" TEXT DEFAULT NULL,
            "context" TEXT DEFAULT NULL,
            "additional_content" TEXT DEFAULT NULL
            )
        """.trimIndent().collapseWhitespace()

    @JvmField
    val columns = arrayOf(
        "id",
        "guid",
        "request_status",
        "type",
        "intent",
        "received_timestamp",
        "sent_timestamp",
        "recipient_id",
        "sender_id",
        "text",
        "data",
        "conversation_id",
        "context",
        "additional_content"
    )
}
