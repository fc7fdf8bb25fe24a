/*
 * Converts surveys, links and raw survey items into ContentValues keyed by the column names of
 * their table objects, and builds Survey and RawSurveyItem objects back from a cursor row by fixed
 * column index. Writes go by column name, so their order does not matter. Reads go by position, so
 * the cursor must have been queried with columns in the order the table object's index constants
 * give. Boolean fields are stored as integers through asInt and restored through asBoolean. A
 * survey's items are not written here; on read they are attached from a lookup map built by the
 * caller.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.RawSurveyItem
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.util.asBoolean
import com.pritelor.library.feature.surveys.util.asInt
import net.sqlcipher.Cursor

/**
 * The survey's item list is left out because items are rows of their own in survey_item, written
 * through RawSurveyItem.toContentValues.
 */
fun Survey.toContentValues(): ContentValues {
    val values = ContentValues()
    values.put(SurveyTable.idColumn, this.id)
    values.put(SurveyTable.titleColumn, this.title)
    values.put(SurveyTable.activeColumn, this.active.asInt())
    values.put(SurveyTable.externalIdColumn, this.externalId)
    values.put(SurveyTable.versionColumn, this.version)
    values.put(SurveyTable.typeColumn, this.type)
    values.put(SurveyTable.linkTypeColumn, this.linkType)
    values.put(SurveyTable.linkParentColumn, this.linkParent)
    values.put(SurveyTable.visibleColumn, this.visible.asInt())
    return values
}

/**
 * Expects the cursor on a row whose columns follow SurveyTable's index order, such as a query over
 * qualifiedColumns, so that column 8 is read as visible. The id is read first so it can key
 * surveyItemsLookup, and a survey with no entry (say id s1 missing from the map) gets an empty
 * item list rather than null.
 */
fun Cursor.toSurvey(surveyItemsLookup: Map<String, List<SurveyItem>>): Survey {
    val id = this.getString(SurveyTable.idIndex)
    return Survey(
        id,
        this.getString(SurveyTable.titleIndex),
        this.getInt(SurveyTable.activeIndex).asBoolean(),
        this.getString(SurveyTable.externalIdIndex),
        this.getString(SurveyTable.versionIndex),
        this.getString(SurveyTable.typeIndex),
        this.getString(SurveyTable.linkTypeIndex),
        this.getString(SurveyTable.linkParentIndex),
        this.getInt(SurveyTable.visibleIndex).asBoolean(),
        surveyItemsLookup[id] ?: listOf()
    )
}

fun Link.toContentValues(): ContentValues {
    val values = ContentValues()
    values.put(LinkTable.idColumn, this.id)
    values.put(LinkTable.surveyIdColumn, this.surveyId)
    values.put(LinkTable.activeColumn, this.active.asInt())
    values.put(LinkTable.objectIdColumn, this.objectId)
    values.put(LinkTable.objectTypeColumn, this.objectType)
    return values
}

fun RawSurveyItem.toContentValues(): ContentValues {
    val values = ContentValues()
    values.put(SurveyItemTable.idColumn, this.id)
    values.put(SurveyItemTable.titleColumn, this.title)
    values.put(SurveyItemTable.typeColumn, this.type)
    values.put(SurveyItemTable.questionTypeColumn, this.questionType)
    values.put(SurveyItemTable.activeColumn, this.active.asInt())
    values.put(SurveyItemTable.positionColumn, this.position)
    values.put(SurveyItemTable.externalIdColumn, this.externalId)
    values.put(SurveyItemTable.surveyIdColumn, this.surveyId)
    values.put(SurveyItemTable.optionsColumn, this.options)
    values.put(SurveyItemTable.parametersColumn, this.parameters)
    return values
}

fun Cursor.toSurveyItem(): RawSurveyItem {
    return RawSurveyItem(
        this.getString(SurveyItemTable.idIndex),
        this.getString(SurveyItemTable.titleIndex),
        this.getString(SurveyItemTable.typeIndex),
        this.getString(SurveyItemTable.questionTypeIndex),
        this.getInt(SurveyItemTable.activeIndex).asBoolean(),
        this.getInt(SurveyItemTable.positionIndex),
        this.getString(SurveyItemTable.externalIdIndex),
        this.getString(SurveyItemTable.surveyIdIndex),
        this.getString(SurveyItemTable.optionsIndex),
        this.getString(SurveyItemTable.parametersIndex)
    )
}
