package com.pritelor.library.feature.recommendations.screen.view.model

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.selbero.azimov.enums.DataObjectType
import com.selbero.azimov.util.DataObjectUtil

/**
 * Factory to go between domain and views
 */
class MatchViewModelFactory(
    private val config: RecommendationsConfig,
    private val objectTypes: List<ObjectTypeDTO>
) {

    /**
     * Returns null for non-selectable models, which is how toRecommendationDTOs leaves them out.
     */
    fun toRecommendationDTO(matchViewModel: MatchViewModel): RecommendationDTO? {
        if (!matchViewModel.isSelectable) {
            return null
        }

        // Cells send their phrase and tiles their tileKey as the phrase; any other kind, such as
        // MatchTag, sends null and carries its data in recommendationIds instead.
        val lookupKey = when (matchViewModel) {
            is MatchCell -> matchViewModel.phrase
            is MatchTile -> matchViewModel.tileKey
            else -> null
        }

        // The type field is the short code derived from the table name, the same form
        // createMatchFromDto decodes with getFromShortType; tags are copied into a new ArrayList.
        return matchViewModel.run {
            RecommendationDTO(
                objectId = matchViewModel.identifier,
                objectType = ObjectTypeDTO(
                    type = DataObjectUtil.getTypeCode(objectType.tableName),
                    subtype = getFirstObjectTypeName()
                ),
                recommendationType = matchType.name,
                recommendationPhrase = lookupKey,
                recommendationIds = ArrayList(matchViewModel.tags)
            )
        }
    }

    @Suppress("NestedBlockDepth")
    private fun createMatchFromDto(dto: RecommendationDTO): MatchViewModel? {
        // A DTO whose short type code gives DataObjectType.INVALID yields null, so
        // toMatchViewModels drops it.
        val type = DataObjectType.getFromShortType(dto.objectType.type)

        if (type != DataObjectType.INVALID) {
            val dataObject = type.getDataObjectFromSerial(dto.objectId)
            dataObject.name()
            // Any recommendation type other than CELL, TILE or TAG yields null.
            return when (MatchViewModel.MatchType.fromString(dto.recommendationType)) {
                // Cells and tiles both read recommendationPhrase, matching what
                // toRecommendationDTO writes from phrase or tileKey.
                MatchViewModel.MatchType.CELL -> MatchCell(dataObject, dto.recommendationPhrase)
                MatchViewModel.MatchType.TILE -> MatchTile(dataObject, dto.recommendationPhrase)
                MatchViewModel.MatchType.TAG -> MatchTag(
                    dataObject,
                    dto.recommendationIds
                )
                else -> null
            }
        }

        return null
    }

    /**
     * Returns null when objectTypes is empty; only the first entry is read, so every outgoing DTO
     * gets the same subtype.
     */
    private fun getFirstObjectTypeName(): String? {
        return objectTypes.takeIf { it.isNotEmpty() }?.let { list ->
            list[0]?.let { dto -> dto.subtype }
        }
    }

    fun toRecommendationDTOs(matchViewModels: List<MatchViewModel>): List<RecommendationDTO> {
        return matchViewModels.mapNotNull { vm ->
            toRecommendationDTO(vm)
        }
    }

    fun toMatchViewModels(matches: List<RecommendationDTO>): List<MatchViewModel> {
        // This will stop unknown object types being rendered
        return matches.mapNotNull { recommendationDto ->
            createMatchFromDto(recommendationDto)
        }.filter { it.isSelectable }
    }

    /**
     * Resolves [match] to a match on a default serial when random filler is enabled,
     * or to an empty match otherwise
     */
    fun resolveMatch(match: MatchViewModel): MatchViewModel? {
        return if (config.isRandomFillerEnabled) {
            createMatchWithDefaultSerial(match)
        } else {
            createEmptyMatch(match)
        }
    }

    /**
     * The model must be a MatchCell, MatchTile or MatchTag, because createMatchFor returns null
     * for any other type and the !! then throws.
     */
    private fun createEmptyMatch(model: MatchViewModel): MatchViewModel =
        MatchEmpty(createMatchFor(model.objectType, "-1", model)!!)

    /**
     * May return null when the model is not one of the three kinds that createMatchFor handles.
     */
    private fun createMatchWithDefaultSerial(model: MatchViewModel): MatchViewModel? =
        DataObjectUtil.getRandomSerial(model.objectType).run {
            createMatchFor((model.objectType), this, model)
        }

    private fun createMatchFor(
        objectType: DataObjectType,
        serial: String,
        model: MatchViewModel
    ): MatchViewModel? {
        // Keeps the model's kind on the new object: a null phrase or tileKey becomes an empty
        // string, and tag ids are reset to an empty list.
        val dataObject = objectType.getDataObjectFromSerial(serial)
        val match = model.run {
            when (this) {
                is MatchCell -> MatchCell(dataObject, phrase ?: "")
                is MatchTile -> MatchTile(dataObject, tileKey ?: "")
                is MatchTag -> MatchTag(dataObject, arrayListOf())
                else -> null
            }
        }
        return match
    }
}
