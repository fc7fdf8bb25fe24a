/*
 * Holds MapCreator instances by name in an insertion-ordered mutable map.
 */
package com.pritelor.screen.map

class DefaultMapCreatorRegistry : MapCreatorRegistry {

    private val creators = mutableMapOf<String, MapCreator>()

    override fun register(name: String, mapCreator: MapCreator) {
        // Registering a name again replaces its earlier creator.
        creators[name] = mapCreator
    }

    override fun get(name: String): MapCreator? = creators[name]

    /**
     * Returns a copy in first-registration order.
     */
    override fun getAll(): List<MapCreator> = creators.values.toList()
}
