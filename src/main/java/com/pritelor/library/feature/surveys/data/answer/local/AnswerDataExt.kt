/*
 * Converts answers between database rows and typed answer objects. Reading goes through toAnswer,
 * which picks the answer class from the stored type tag. Writing goes through toContentValues,
 * which stores that tag, the value as text and the row's link columns. Array values are kept as
 * JSON through one shared Gson instance, so both directions must agree on that format.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.util.asInt
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonSyntaxException
import net.sqlcipher.Cursor

private val gson = Gson()

fun Cursor.toAnswer(): Answer<*>? {

    // Column indices follow AnswerTable.columns
    val itemId = getString(3)
    val answerId = getString(1)
    val value = getString(5)
    val type = getString(4)

    // A row with no value or no type cannot be rebuilt, so it yields null rather than an answer.
    if(value == null || type == null) {
        return null
    }

    // An unknown type tag gives null, and so does a "number" value that does not parse as an Int,
    // such as "3.5".
    return when(type) {
        "text" -> StringAnswer(itemId, answerId, value)
        "number" -> value.toIntOrNull()?.let { NumberAnswer(itemId, answerId, it) }
        "array" ->  {
            try {
               // The value is read as a JSON array of strings, so ["a","b"] becomes a two-item
               // list; malformed JSON is caught and yields null.
               val strArr = gson.fromJson(value, JsonArray::class.java)
                val arr = ArrayList<String>(strArr.size())
                for (str in strArr) {
                    arr.add(str.asString)
                }
                ArrayAnswer(itemId, answerId, arr)
            } catch (_ : JsonSyntaxException) {
                null
            }
        }
        else -> null
    }
}

/**
 * Returns null for any answer class other than the three handled here; the keys written match the
 * column names of AnswerTable.
 */
fun Answer<*>.toContentValues(answerSetId: Int) : ContentValues? {
    val contentValues = ContentValues()
    when {
        this is StringAnswer -> {
            contentValues.put("type", "text")
            contentValues.put("value", value)
        }
        this is NumberAnswer -> {
            contentValues.put("type", "number")
            contentValues.put("value", value.toString())
        }
        this is ArrayAnswer -> {
            try {
                contentValues.put("type", "array")
                contentValues.put("value", gson.toJson(value))
            } catch (_ : JsonSyntaxException) {
            }
        }
        else -> return null
    }
    // These shared columns are added after the type-specific ones; the row id is left to the
    // table's autoincrement.
    contentValues.put("answer_id", answerId)
    contentValues.put("answer_set_id", answerSetId)
    contentValues.put("survey_item_id", surveyItemId)
    return contentValues
}

/**
 * Builds the answer_survey row for this survey answer, storing submitted as an integer through
 * asInt.
 */
fun SurveyAnswer.toContentValues(answerSetId: Int) = ContentValues().apply {
    put("answer_set_id", answerSetId)
    put("submitted", this@toContentValues.submitted.asInt())
}
