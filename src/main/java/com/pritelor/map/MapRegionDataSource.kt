/*
 * Looks up map regions by serial and, by default, for a data object, by resolving it to its linked
 * venue and mapping that venue's serial to a region serial.
 */
package com.pritelor.map

import com.selbero.azimov.util.DataObjectUtil
import io.reactivex.Single

interface MapRegionDataSource {
    fun getMapRegionForSerial(serial: Long): Single<MapRegion>

    fun getRegionForDataType(dataType: String, dataSerial: Long): Single<MapRegion> =
        Single.create<Long> { emitter ->
            val dataObject = DataObjectUtil.createDataObject(dataType, dataSerial)
            val venue = DataObjectUtil.toVenue(dataObject)

            venue?.objectId?.let {
                emitter.onSuccess(it)
            } ?: run {
                // tryOnError drops the error instead of passing it to the global handler if the
                // subscriber has already disposed; a missing venue or objectId stops the chain
                // here.
                emitter.tryOnError(
                    IllegalArgumentException(
                        "No venue is linked to $dataType:$dataSerial"
                    )
                )
            }
        }.map {
            // venue serial -> map region serial
            com.selbero.azimov.model.MapRegion.getMapRegionSerialFromVenueSerial(it)
        }.flatMap { serial ->
            getMapRegionForSerial(serial)
        }
}
