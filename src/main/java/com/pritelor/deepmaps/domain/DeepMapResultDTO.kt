/*
 * Holds a map load outcome: the loaded map together with its region, or the failure reason.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.MapRegion
import com.prisaza.dm.android.utils.DeepMap

sealed class DeepMapResultDTO {
    data class Success(
        val map: DeepMap,
        val mapRegion: MapRegion
    ): DeepMapResultDTO()

    data class Error(val reason: Throwable): DeepMapResultDTO()
}
