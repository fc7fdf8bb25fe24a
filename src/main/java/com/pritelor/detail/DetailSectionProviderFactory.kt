package com.pritelor.detail

import android.database.Cursor
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Maps display style names to functions that build a section from a cursor row, the view and the
 * object shown.
 */
interface DetailSectionProviderFactory {

    /**
     * Registers a section provider.
     *
     * @param style                  the display style name.
     * @param detailsSectionProvider the provider that creates the section.
     */
    fun registerSectionProvider(style: String, detailsSectionProvider: (Cursor, DetailsView, DataObject) -> DetailsSection)

    /**
     * Gets a Section provider.
     *
     * @param style the display style name.
     * @return a function to create a section, given a cursor.
     */
    fun getSectionProvider(style: String): ((Cursor, DetailsView, DataObject) -> DetailsSection)?

    /**
     * Gets the section names.
     *
     * @return list of section names.
     */
    val sectionNames: List<String>
}
