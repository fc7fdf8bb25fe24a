/*
 * Contract for registering MapCreator instances by name and looking them up.
 */
package com.pritelor.screen.map

interface MapCreatorRegistry {

    fun register(name: String, mapCreator: MapCreator)

    fun get(name: String): MapCreator?

    fun getAll(): List<MapCreator>
}
