/*
 * Extension helpers that map between the data-layer RecommendationObjectType and the domain
 * ObjectTypeDTO by copying type and subtype; JvmName fixes the class name that Java code sees.
 */
@file:JvmName("RecommendationDTOTransformerKt")

package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

fun RecommendationObjectType.asObjectTypeDTO() = ObjectTypeDTO(type, subtype)

fun ObjectTypeDTO.asRecommendationObjectType() = RecommendationObjectType(type, subtype)

fun List<ObjectTypeDTO>.asRecommendationObjectTypes() =
    map { RecommendationObjectType(it.type, it.subtype) }
