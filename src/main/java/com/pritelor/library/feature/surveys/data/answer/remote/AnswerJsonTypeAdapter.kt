/*
 * Converts survey answers to and from Gson JSON, acting as both serializer and deserializer for
 * Answer<*>. serialize writes the survey item id at the top level and nests the answer id and
 * value under an "answer" object. deserialize reads that same shape back. It chooses ArrayAnswer,
 * NumberAnswer or StringAnswer from the kind of the "values" element. A non-object or empty
 * object, a missing "answer" object, or object or null values all yield null.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.Serializable
import java.lang.reflect.Type

internal class AnswerJsonTypeAdapter : JsonSerializer<Answer<*>>, JsonDeserializer<Answer<*>> {

    private val idKey = "id"
    private val answerKey = "answer"
    private val valuesKey = "values"

    override fun serialize(
        src: Answer<*>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val root = JsonObject().apply {
            // The survey item id goes in the top-level "id" and the answer's own id in the nested
            // "id". deserialize relies on this same split.
            addProperty(idKey, src.surveyItemId)
        }
        val answerObject = JsonObject().apply {
            add(idKey, context.serialize(src.answerId))
            // The value goes through the context, so a list becomes a JSON array and a number or
            // string becomes a primitive. deserialize branches on exactly that.
            add(valuesKey, context.serialize(src.value))
        }

        root.add(answerKey, answerObject)
        return root
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Answer<*>? {
        var answer: Answer<out Any>? = null
        // An empty object yields no answer, the same as a non-object does.
        if (json is JsonObject && json.size() > 0) {
            val surveyId = json[idKey].asString
            val answerElement = json[answerKey]

            if (answerElement is JsonObject) {
                val id = answerElement[idKey].asString
                val values = answerElement[valuesKey]

                // Null or other value kinds yield no answer
                if (values is JsonArray) {
                    answer = parseArrayAnswer(surveyId, id, values)
                } else if (values is JsonPrimitive) {
                    answer = parsePrimitiveAnswer(surveyId, id, values)
                }
            }
        }

        return answer
    }

    private fun parseArrayAnswer(
        surveyId: String,
        id: String,
        value: JsonArray
    ): ArrayAnswer {
        // Every element is read as a string, so [1, 2] becomes ["1", "2"].
        val list = value.asJsonArray.map { it.asString }
        return ArrayAnswer(surveyId, id, list)
    }

    private fun parsePrimitiveAnswer(
        surveyId: String,
        id: String,
        primitive: JsonPrimitive
    ): Answer<out Serializable> {
        // A number is read with asInt, so 3.7 becomes 3. A quoted "5" stays a StringAnswer, and
        // true becomes the StringAnswer "true".
        return if (primitive.isNumber) {
            NumberAnswer(
                surveyItemId = surveyId,
                answerId = id,
                value = primitive.asInt
            )
        } else {
            StringAnswer(
                surveyItemId = surveyId,
                answerId = id,
                value = primitive.asString
            )
        }
    }
}
