package com.pritelor.detail.view

import android.database.Cursor
import com.pritelor.core.model.Product
import com.pritelor.detail.DetailSectionProviderFactory
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

open class DefaultDetailSectionProviderFactory constructor(private val product: Product) : DetailSectionProviderFactory {

    /**
     * Registers a new section provider.
     *
     * @param style                  the display style name.
     * @param detailsSectionProvider the provider that creates the section.
     */
    override fun registerSectionProvider(style: String, detailsSectionProvider: (Cursor, DetailsView, DataObject) -> DetailsSection) {

        // Registering an existing style replaces its provider. The LinkedHashMap keeps the style
        // in its first position.
        sectionProviders.put(style, detailsSectionProvider)
    }

    override fun getSectionProvider(style: String): ((Cursor, DetailsView, DataObject) -> DetailsSection)? {

        return sectionProviders[style]
    }

    /**
     * Product styles come first, then custom styles in registration order. A style present in both
     * lists appears twice.
     */
    override val sectionNames: List<String>
        get() {
            // Start from the names configured in the product
            val names = product.styleNames

            // Add the custom section providers
            names.addAll(sectionProviders.keys)

            return names
        }

    /**
     * Insertion order is kept so sectionNames lists custom styles in registration order.
     */
    private val sectionProviders: MutableMap<String, (Cursor, DetailsView, DataObject) -> DetailsSection> = LinkedHashMap()
}
