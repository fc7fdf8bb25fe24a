package com.pritelor.detail

import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.interfaces.DetailsController
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplay

/**
 * Supplies the controller, display styles and section factories that a detail view uses.
 */
interface DetailScreenComponent : ScreenComponent {

    /**
     * Creates a controller for a detail view.
     *
     * @param view the detail view instance.
     * @return the controller for the view.
     */
    fun createController(view: DetailsView): DetailsController

    /**
     * Gets a display style for detail cells.
     *
     * @param style the name of the display style.
     * @return the display style, or null for none.
     */
    fun getDisplayStyle(style: String): DetailsDisplay.DisplayStyle?

    /**
     * The section provider for this component instance.
     */
    val sectionProviderFactory: DetailSectionProviderFactory

    /**
     * Creates a section factory.
     *
     * @param dataObject the data object to create for.
     * @param view the detail view instance.
     */
    fun createSectionFactory(dataObject: DataObject, view: DetailsView): DetailsSectionFactory

}
