/*
 * Converts survey items in both directions between the stored RawSurveyItem row form and the typed
 * question classes, using Gson for the JSON text held in options and parameters. Reading goes
 * through toSurveyItem, which accepts only type "question" and then dispatches on questionType.
 * Writing goes through toRawSurveyItem, which dispatches on the item's class and writes the same
 * type and questionType strings back. Each question kind has one reader and one writer that agree
 * on the JSON layout, so a row written here reads back as the same kind of item. Unrecognised
 * input gives null in either direction.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Open, with protected builders, so a subclass can extend either dispatch and reuse the per-kind
 * conversions; one Gson instance serves every read and write.
 */
open class SurveyItemTransformer(private val gson: Gson = Gson()) {

    /**
     * Readers match and writers emit exactly these type and questionType strings, so changing one
     * stops rows written with the old value from being read.
     */
    companion object {
        private const val TYPE_QUESTION = "question"
        private const val QUESTION_TYPE_TEXT = "text"
        private const val QUESTION_TYPE_SINGLE_SELECT = "single_select"
        private const val QUESTION_TYPE_MULTI_SELECT = "multi_select"
        private const val QUESTION_TYPE_RATING = "rating"
        private const val QUESTION_TYPE_BOOLEAN = "boolean"

        // Rating Question properties
        private const val JSON_PARAMETER_VALUE = "value"
        private const val JSON_PARAMETER_TEXT = "text"
        private const val JSON_PARAMETER_MIN = "min"
        private const val JSON_PARAMETER_MAX = "max"
        private const val JSON_PARAMETER_DEFAULT = "default"
        private const val JSON_PARAMETER_INCREMENT = "increment"
    }

    /**
     * Captures the full generic type List<SurveyItemOption>; with a plain List class, erasure
     * would hide the element type and Gson would build maps instead of SurveyItemOption objects.
     */
    private val listOfSurveyItemOptionType: Type = object : TypeToken<List<SurveyItemOption>>() {}.type

    /**
     * Any type other than "question" yields null, so non-question rows produce no item.
     */
    open fun toSurveyItem(item: RawSurveyItem): SurveyItem? {
        return when (item.type) {
            TYPE_QUESTION -> createQuestion(item)
            else -> null
        }
    }

    /**
     * A null questionType falls to the else branch just like an unknown one and gives null.
     */
    protected fun createQuestion(item: RawSurveyItem): SurveyQuestionItem? {
        return when (item.questionType) {
            QUESTION_TYPE_TEXT -> TextQuestionItem(item.id, item.title, item.externalId, item.active)
            QUESTION_TYPE_SINGLE_SELECT -> createSingleSelectQuestion(item)
            QUESTION_TYPE_MULTI_SELECT -> createMultiSelectQuestion(item)
            QUESTION_TYPE_RATING -> createRatingQuestion(item)
            QUESTION_TYPE_BOOLEAN -> createTrueFalseQuestion(item)
            else -> null
        }
    }

    protected fun createTrueFalseQuestion(item: RawSurveyItem): SurveyQuestionItem {
        val itemOptionsString = item.options
        val itemOptions: List<SurveyItemOption> = gson.fromJson(itemOptionsString, listOfSurveyItemOptionType)
        // Options whose id is null are dropped, e.g. [{"id":"t","text":"Yes"},{"text":"x"}] keeps
        // only the first option.
        val options = itemOptions.filter { it.id != null }

        return TrueFalseQuestionItem(item.id, item.title, item.externalId, item.active, options)
    }

    protected fun createSingleSelectQuestion(item: RawSurveyItem): SurveyQuestionItem? {
        val itemOptionsString = item.options
        // A null options string leaves options null and so the item null; an empty JSON array
        // instead gives an item with no options.
        val options = itemOptionsString?.let {
            gson.fromJson<List<SurveyItemOption>>(it, listOfSurveyItemOptionType)
                .filter { option -> option.id != null }
        }

        return if (options != null) {
            SingleSelectQuestionItem(item.id, item.title, item.externalId, item.active, options)
        } else null
    }

    /**
     * Same parsing and id filter as the single-select builder; only the resulting class differs.
     */
    protected fun createMultiSelectQuestion(item: RawSurveyItem): SurveyQuestionItem? {
        val itemOptionsString = item.options
        val options = itemOptionsString?.let {
            gson.fromJson<List<SurveyItemOption>>(it, listOfSurveyItemOptionType)
                .filter { option -> option.id != null }
        }

        return if (options != null) {
            MultiSelectQuestionItem(item.id, item.title, item.externalId, item.active, options)
        } else null
    }

    protected fun createRatingQuestion(item: RawSurveyItem): SurveyQuestionItem? {
        val itemParametersString = item.parameters

        // Stays null when the parameters string is null or when either bound is missing.
        var ratingOption: RatingQuestionItem? = null
        if (itemParametersString != null) {
            val parameters = gson.fromJson(
                itemParametersString,
                SurveyItemParameters::class.java
            )
            val minParameters = parameters.min
            val maxParameters = parameters.max
            val defaultParameter = parameters.default
            val incrementParameter = parameters.increment

            // Both min and max objects are needed, while default and increment may be null; e.g.
            // {"min":{"value":1,"text":"Poor"},"max":{"value":5,"text":"Great"},"increment":1}
            // gives min 1 "Poor", max 5 "Great", default null, increment 1.
            if (minParameters != null && maxParameters != null) {
                val minValue = minParameters[JSON_PARAMETER_VALUE].asInt
                val minText = minParameters[JSON_PARAMETER_TEXT].asString
                val maxValue = maxParameters[JSON_PARAMETER_VALUE].asInt
                val maxText = maxParameters[JSON_PARAMETER_TEXT].asString

                ratingOption = RatingQuestionItem(
                    item.id,
                    item.title,
                    item.externalId,
                    item.active,
                    minValue,
                    minText,
                    maxValue,
                    maxText,
                    defaultParameter,
                    incrementParameter
                )
            }
        }

        return ratingOption
    }

    /**
     * Position and surveyId are not part of the typed item, so the caller supplies them here;
     * reading drops them again.
     */
    open fun toRawSurveyItem(position: Int, surveyId: String, surveyItem: SurveyItem): RawSurveyItem? {
        return when (surveyItem) {
            is TextQuestionItem -> toRawTextQuestion(position, surveyId, surveyItem)
            is SingleSelectQuestionItem -> toRawSingleSelectQuestion(position, surveyId, surveyItem)
            is MultiSelectQuestionItem -> toRawMultiSelectQuestion(position, surveyId, surveyItem)
            is RatingQuestionItem -> toRawRatingQuestion(position, surveyId, surveyItem)
            is TrueFalseQuestionItem -> toRawTrueFalseQuestion(position, surveyId, surveyItem)
            else -> null
        }
    }

    protected fun toRawTextQuestion(
        position: Int,
        surveyId: String,
        surveyItem: TextQuestionItem
    ): RawSurveyItem {
        // Text questions carry no options or parameters, so both JSON columns are null.
        return RawSurveyItem(
            surveyItem.id, surveyItem.title,
            TYPE_QUESTION, QUESTION_TYPE_TEXT,
            surveyItem.active, position,
            surveyItem.externalId, surveyId,
            null, null
        )
    }

    protected fun toRawSingleSelectQuestion(
        position: Int,
        surveyId: String,
        surveyItem: SingleSelectQuestionItem
    ): RawSurveyItem {
        // Writes every option, including any with a null id, which the reader filters out on the
        // way back.
        val itemOptionsString = gson.toJson(surveyItem.options, listOfSurveyItemOptionType)
        return RawSurveyItem(
            surveyItem.id, surveyItem.title,
            TYPE_QUESTION, QUESTION_TYPE_SINGLE_SELECT,
            surveyItem.active, position,
            surveyItem.externalId, surveyId,
            itemOptionsString, null
        )
    }

    protected fun toRawMultiSelectQuestion(
        position: Int,
        surveyId: String,
        surveyItem: MultiSelectQuestionItem
    ): RawSurveyItem {
        val itemOptionsString = gson.toJson(surveyItem.options, listOfSurveyItemOptionType)
        return RawSurveyItem(
            surveyItem.id, surveyItem.title,
            TYPE_QUESTION, QUESTION_TYPE_MULTI_SELECT,
            surveyItem.active, position,
            surveyItem.externalId, surveyId,
            itemOptionsString, null
        )
    }


    protected fun toRawRatingQuestion(
        position: Int,
        surveyId: String,
        surveyItem: RatingQuestionItem
    ): RawSurveyItem {
        // Builds the same nested layout that createRatingQuestion reads: min and max objects, each
        // with a text and a value.
        val jsonMin = JsonObject().apply {
            addProperty(JSON_PARAMETER_TEXT, surveyItem.minText)
            addProperty(JSON_PARAMETER_VALUE, surveyItem.minValue)
        }
        val jsonMax = JsonObject().apply {
            addProperty(JSON_PARAMETER_TEXT, surveyItem.maxText)
            addProperty(JSON_PARAMETER_VALUE, surveyItem.maxValue)
        }
        val jsonParameters = JsonObject().apply {
            add(JSON_PARAMETER_MIN, jsonMin)
            add(JSON_PARAMETER_MAX, jsonMax)
            // A null default or increment is added as JSON null, and reading it back into the
            // nullable Int fields yields null again.
            addProperty(JSON_PARAMETER_DEFAULT, surveyItem.default)
            addProperty(JSON_PARAMETER_INCREMENT, surveyItem.increment)
        }
        val itemParametersString = gson.toJson(jsonParameters)

        return RawSurveyItem(
            surveyItem.id, surveyItem.title,
            TYPE_QUESTION, QUESTION_TYPE_RATING,
            surveyItem.active, position,
            surveyItem.externalId, surveyId,
            null, itemParametersString
        )
    }

    protected fun toRawTrueFalseQuestion(
        position: Int,
        surveyId: String,
        surveyItem: TrueFalseQuestionItem
    ): RawSurveyItem {
        // Options are serialised with the same TypeToken the reader uses, so
        // createTrueFalseQuestion can parse them back.
        val itemOptionsString = gson.toJson(surveyItem.options, listOfSurveyItemOptionType)

        return RawSurveyItem(
            surveyItem.id, surveyItem.title,
            TYPE_QUESTION, QUESTION_TYPE_BOOLEAN,
            surveyItem.active, position,
            surveyItem.externalId, surveyId,
            itemOptionsString, null
        )
    }

}
