/*
 * Loads a deep map for a region: fetches the region, turns it into a map project with the
 * transformer, requests that project's map and pairs a success with the region.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.DeepMapRepository
import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapRegionDataSource

import io.reactivex.Single

class DefaultLoadMapUseCase(
    private val mapRegionDataSource: MapRegionDataSource,
    private val deepMapRepository: DeepMapRepository,
    private val transformer: MapProjectTransformer
): LoadMapUseCase {

    override fun loadMap(mapRegionDTO: MapRegionDTO): Single<DeepMapResultDTO>
        = mapRegionDataSource.getMapRegion(mapRegionDTO).flatMap { mapRegion ->
            deepMapRepository.getDeepMap(transformer.toMapProject(mapRegion)).map {
                // The region comes from the outer flatMap, because the repository result holds
                // only the map or the reason.
                when (it) {
                    is DeepMapResult.Success -> DeepMapResultDTO.Success(it.map, mapRegion)
                    is DeepMapResult.Error -> DeepMapResultDTO.Error(it.reason)
                }
            }
        }

}
