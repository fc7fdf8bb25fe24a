package com.pritelor.deepmaps.domain

import io.reactivex.Single

/**
 * Callers should handle DeepMapResultDTO.Error as well as errors signalled on the Single.
 */
interface LoadMapUseCase {

    /**
     * Loads a Deep Map depending on the map region
     *
     * @param mapRegionDTO the map region that the use case should load
     * @return the resulting DeepMapResultDTO depending on the type of result it may have a
     * [DeepMapResultDTO.Success.map]
     *
     * @see [DeepMap]
     */
    fun loadMap(mapRegionDTO: MapRegionDTO): Single<DeepMapResultDTO>
}
