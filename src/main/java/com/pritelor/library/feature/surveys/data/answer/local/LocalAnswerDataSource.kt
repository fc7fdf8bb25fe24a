/*
 * Stores and reads survey answers in a local SQLCipher database and hands each result back as a
 * Flowable. Rows are grouped by an answer_set row that is keyed by the survey id plus five
 * linked-object columns. An answer_survey row holds the set's submitted flag, and answer rows hold
 * the individual answers. Writes first find or create the answer_set id, then do their work in one
 * transaction and emit a single result before completing. Reads join answer_survey with
 * answer_set, then load that set's answers. Each public method throws at call time on an empty
 * linked-object list, and its stream completes empty when no open connection is held.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import com.pritelor.core.util.runQuery
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.AnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.util.asInt
import com.pritelor.library.feature.surveys.util.createFlowable
import com.pritelor.library.feature.surveys.util.generateCursorSequence
import com.pritelor.library.feature.surveys.util.asBoolean
import com.pritelor.library.feature.surveys.util.trimIndentToSingleLine
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Local data source for [Answer] data.
 */
internal class LocalAnswerDataSource(
  private val databaseObservable: Observable<SQLiteDatabase>
) : AnswerDataSource {

  /**
   * Stays null until the observable emits, so each stream checks it, and whether it is open, when
   * it runs rather than when it is built.
   */
  private var database: SQLiteDatabase? = null

  init {
    // The connection arrives with the subscription when the observable holds one, else with its
    // first emission, and each later emission replaces it.
    databaseObservable
      .subscribe { database = it }
  }

  /**
   * The join pairs each answer_survey row with its answer_set, so the survey and linked-object
   * filters apply to answer_set columns while answer_survey columns are read back.
   */
  private fun buildAnswerSurveyQuery(surveyId: String, linkedObjects: List<LinkedObject>): SqlQuery {
    val tableNames = """
            answer_survey JOIN answer_set
            ON answer_set_id = answer_set.id
            """.trimIndentToSingleLine()
    val builder = SqlQuery.Builder()
      .setTable(tableNames)
      .setColumns(AnswerSurveyTable.columns)
      .appendWhereArgs(" survey_id = ? ", surveyId)
    appendLinkedObjectFilters(builder, linkedObjects)
    return builder.build()
  }

  /**
   * Wraps the message in an IllegalStateException so callers see the same error type that the save
   * paths produce.
   */
  private fun createErrorResult(message: String): AnswerResult.Error {
    return AnswerResult.Error(IllegalStateException(message))
  }

  override fun getAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult> {
    // Validate the input.
    if (linkedObjects.isEmpty())
      // Thrown when getAnswers is called, before any Flowable exists, so the caller gets it
      // directly and not through onError.
      throw IllegalArgumentException("No linked objects provided")
    return createFlowable { emitter ->
      val db = database
      if (db == null || !db.isOpen) {
        // Database unavailable: complete without emitting.
        emitter.onComplete()
      } else {
        db.beginTransaction()
        try {
          // Serves as the template result: it is unsubmitted and has no answers, and it is
          // returned as is when no set matches.
          val surveyAnswer = SurveyAnswer(surveyId, linkedObjects, false, emptyList())
          db.runQuery(buildAnswerSurveyQuery(surveyId, linkedObjects))
            .use { surveyAnswerCursor ->
              val result = when (surveyAnswerCursor.count) {
                // No stored answer set yields success with the empty template rather than an
                // error.
                0 -> AnswerResult.Success(listOf(surveyAnswer))
                1 -> {
                  // Exactly one answer set exists for this survey and its linked objects
                  surveyAnswerCursor.moveToFirst()
                  // Reads the answer set id as column 1 of AnswerSurveyTable.columns, so this
                  // index must follow that column order.
                  val answerSetId = surveyAnswerCursor.getString(1)

                  // Query the answers from the database using that answer_set_id
                  val answerList = db.runQuery(buildAnswerQuery(answerSetId))
                    .use { answerCursor ->
                      return@use answerCursor.generateCursorSequence()
                        .mapNotNull { it.toAnswer() }
                        .toList()
                    }

                  // Column 2 is read as the submitted flag, again by position in
                  // AnswerSurveyTable.columns; rows for which toAnswer gives null are dropped from
                  // the list above.
                  val surveyAnswerWithAnswers = surveyAnswer.copy(
                    submitted = surveyAnswerCursor.getInt(2).asBoolean(),
                    answers = answerList
                  )

                  AnswerResult.Success(listOf(surveyAnswerWithAnswers))
                }
                else -> createErrorResult("Invalid number of answer_set.id found")
              }
              emitter.onNext(result)
            }
          // The transaction only groups the two reads so that they see the same data; nothing is
          // written here.
          db.setTransactionSuccessful()
        } catch (sqle: SQLiteException) {
          // A read failure is only logged: no error result is emitted, and the stream then
          // completes empty.
          Log.verbose(db.toString(), "SQLException:  ${sqle.message}")
        } finally {
          db.endTransaction()
        }
        emitter.onComplete()
      }
    }
  }

  /**
   * Finds an answer_set.id for the provided SurveyId and linkedObject list. If one doesn't exist
   * this method will create one.
   */
  private fun findOrCreateAnswerSetId(database: SQLiteDatabase, surveyId: String, linkedObjects: List<LinkedObject>): Int? {
    // Inserting and then querying again, instead of using the insert's row id, reads the id
    // through the same filters that later lookups use.
    var answerSetId = queryAnswerSetId(database, surveyId, linkedObjects)
    if (answerSetId == null) {
      // No such answer_set exists, create it now.
      val answerSetValues = ContentValues().apply {
        put("survey_id", surveyId)
        // Linked objects with any other type add no column; if a type repeats, the last one wins.
        linkedObjects.forEach { linkedObject ->
          when (linkedObject.type) {
            "event" -> put("event_code", linkedObject.id)
            "entity" -> put("entity_id", linkedObject.id)
            "entity_category" -> put("entity_category_id", linkedObject.id)
            "session" -> put("session_id", linkedObject.id)
            "session_category" -> put("session_category_id", linkedObject.id)
          }
        }
      }
      // insert returns -1 on failure, and in that case null is returned so that callers raise "No
      // valid answer_set.id found".
      if (database.insert("answer_set", null, answerSetValues) > -1) {
        answerSetId = queryAnswerSetId(database, surveyId, linkedObjects)
      }
    }
    return answerSetId
  }

  override fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<out Any>): Flowable<SaveAnswerResult> {
    // Validate the input.
    if (linkedObjects.isEmpty())
      throw IllegalArgumentException("No linked objects provided")
    return createFlowable { emitter ->
      val db = database
      if (db != null && db.isOpen) {
        var emitted = false
        try {
          db.beginTransaction()
          try {
            val answerSetId = findOrCreateAnswerSetId(db, surveyId, linkedObjects)
              ?: throw IllegalStateException("No valid answer_set.id found")
            // The transaction stays open across these steps, so the set, its answer_survey row and
            // the answer commit or roll back together.
            insertAnswerSurvey(db, answerSetId) // Submitted=0
            val result = insertAnswer(db, answerSetId, surveyId, linkedObjects, answer)
            // An Error result from insertAnswer is emitted as well, and the transaction still
            // commits, keeping the answer_set and answer_survey rows.
            emitter.onNext(result)
            emitted = true
            db.setTransactionSuccessful()
          } catch (sqle: SQLiteException) {
            Log.verbose(db.toString(), "SQLException:  ${sqle.message}")
            emitter.onNext(SaveAnswerResult.Error(IllegalStateException("Error saving Answer ${answer.surveyItemId}", sqle)))
            emitted = true
          } finally {
            db.endTransaction()
          }
        } catch (ise: IllegalStateException) {
          emitter.onNext(SaveAnswerResult.Error(ise))
          emitted = true
        } finally {
          // Runs on every path out of the outer try, including an exception that neither catch
          // handles, which then propagates after completion.
          emitter.onComplete()
        }
        // When nothing was emitted, completion is signalled once more below.
        if (emitted) return@createFlowable
      }
      // Reached when there is no database or it is closed: the stream completes without emitting.
      emitter.onComplete()
    }
  }

  override fun saveSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult> {
    // Validate the input.
    val linkedObjects = surveyAnswer.linkedObjects
    if (linkedObjects.isEmpty())
      throw IllegalArgumentException("No linked objects provided")
    return createFlowable<AnswerResult> { emitter ->
      val db = database
      if (db != null && db.isOpen) {
        var emitted = false
        try {
          db.beginTransaction()
          try {
            val answerSetId = findOrCreateAnswerSetId(db, surveyAnswer.surveyId, linkedObjects)
              ?: throw IllegalStateException("No valid answer_set.id found")
            // replace overwrites any conflicting answer_survey row, so the given submitted value
            // replaces the stored one, unlike the ignore-on-conflict insert used by saveAnswer.
            val rowId = db.replace("answer_survey", null, surveyAnswer.toContentValues(answerSetId))
            if (rowId > -1L) {
              surveyAnswer.answers.forEach { answer ->
                val result = insertAnswer(db, answerSetId, surveyAnswer.surveyId, surveyAnswer.linkedObjects, answer)
                // The first failed answer ends the loop; its IllegalStateException reaches the
                // outer catch, so the whole transaction rolls back, including the answer_survey
                // row. Errors with a null reason are passed over.
                if (result is SaveAnswerResult.Error && result.reason != null) throw result.reason
              }
              // Emits the input object, not rows read back from the database.
              emitter.onNext(AnswerResult.Success(listOf(surveyAnswer)))
              emitted = true
            } else {
              throw IllegalStateException("Error saving SurveyAnswer ${surveyAnswer.surveyId}")
            }
            db.setTransactionSuccessful()
          } catch (sqle: SQLiteException) {
            Log.verbose(db.toString(), "SQLException:  ${sqle.message}")
            emitter.onNext(AnswerResult.Error(IllegalStateException("Error saving SurveyAnswer ${surveyAnswer.surveyId}", sqle)))
            emitted = true
          } finally {
            db.endTransaction()
          }
        } catch (ise: IllegalStateException) {
          emitter.onNext(AnswerResult.Error(ise))
          emitted = true
        } finally {
          emitter.onComplete()
        }
        // When nothing was emitted, completion is signalled once more below.
        if (emitted) return@createFlowable
      }
      emitter.onComplete()
    }
  }

  /**
   * Build a query to fetch all answers for the provided answer_set_id
   */
  private fun buildAnswerQuery(answerSetId: String): SqlQuery {
    // Filters only on answer_set_id; each row is turned into an Answer by toAnswer in getAnswers.
    return SqlQuery.Builder()
      .setTable("answer")
      .setColumns(AnswerTable.columns)
      .appendWhereArgs(" answer_set_id = ?", answerSetId)
      .build()
  }

  /**
   * Takes column 0 of the first matching row as the id; when several rows match, the first one the
   * cursor returns is used, and when none match the result is null.
   */
  private fun queryAnswerSetId(database: SQLiteDatabase, surveyId: String, linkedObjects: List<LinkedObject>): Int? {
    val query = SqlQuery.Builder()
      .setTable("answer_set")
      .setColumns(AnswerSetTable.columns)
      .appendWhereArgs(" survey_id = ? ", surveyId)
    appendLinkedObjectFilters(query, linkedObjects)
    return database.runQuery(query.build()).use { cursor ->
      return@use if (cursor.moveToFirst()) cursor.getInt(0) else null
    }
  }

  private fun insertAnswerSurvey(database: SQLiteDatabase, answerSetId: Int) {
    val answerSurveyValues = ContentValues().apply {
      put("answer_set_id", answerSetId)
      put("submitted", false.asInt()) // Initial insert is not submitted
    }
    // CONFLICT_IGNORE makes a conflicting insert leave the existing row untouched instead of
    // failing, so repeated saves into one set do not raise an error here.
    database.insertWithOnConflict("answer_survey", null, answerSurveyValues, SQLiteDatabase.CONFLICT_IGNORE)
  }

  private fun insertAnswer(
    database: SQLiteDatabase,
    answerSetId: Int,
    surveyId: String,
    linkedObjects: List<LinkedObject>,
    answer: Answer<*>
  ): SaveAnswerResult {
    val answerValues = answer.toContentValues(answerSetId)
    // toContentValues may return null; that case and a failed replace both end up as -1 and so as
    // an Error result.
    val rowId = answerValues?.let { database.replace("answer", null, answerValues) }
      ?: -1
    return if (rowId < 0L) {
      SaveAnswerResult.Error(IllegalStateException("Error saving Answer ${answer.surveyItemId}"))
    } else {
      SaveAnswerResult.Success(surveyId, linkedObjects, answer)
    }
  }

  /**
   * Appends query filter arguments to the SqlQuery.Builder
   * for the provided list of [LinkedObject] instances.
   */
  private fun appendLinkedObjectFilters(builder: SqlQuery.Builder, linkedObjects: List<LinkedObject>): SqlQuery.Builder {
    // These five columns are always filtered, matched against an empty string when no linked
    // object of that type is given.
    val filters = mutableMapOf<String, String?>(
      "entity_id" to null,
      "session_id" to null,
      "event_code" to null,
      "session_category_id" to null,
      "entity_category_id" to null
    )
    // Types outside these five are ignored, and a repeated type keeps the last id. For example,
    // entity "E1" with session "S2" gives entity_id = 'E1' and session_id = 'S2', and the other
    // three columns are matched against ''.
    linkedObjects.forEach { linkedObject ->
      when (linkedObject.type) {
        "entity" -> filters["entity_id"] = linkedObject.id
        "entity_category" -> filters["entity_category_id"] = linkedObject.id
        "event" -> filters["event_code"] = linkedObject.id
        "session_category" -> filters["session_category_id"] = linkedObject.id
        "session" -> filters["session_id"] = linkedObject.id
      }
    }
    // The map keeps insertion order, so the clauses are always appended as entity_id, session_id,
    // event_code, session_category_id and entity_category_id, each joined with AND after the
    // survey_id clause.
    filters.entries.forEach { filter ->
      builder.appendWhereArgs(" AND ${filter.key} = ? ", filter.value ?: "")
    }
    return builder
  }
}
