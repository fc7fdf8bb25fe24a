/*
 * Supplies the detail screen's fragment, title and menu inflater, and picks a details controller
 * for each view. Section lookups are handed to the product, and section providers come from a
 * single factory shared by this component.
 */
package com.pritelor.detail

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.detail.view.DefaultDetailSectionProviderFactory
import com.selbero.azimov.controllers.AttendeeDetailsController
import com.selbero.azimov.controllers.DetailsControllerImpl
import com.selbero.azimov.controllers.EditableDetailsController
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.fragments.DetailsView_Fragment
import com.selbero.azimov.interfaces.DetailsController
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplay
import com.selbero.azimov.pojo.Nav

open class DefaultDetailScreenComponent(private val product: Product) : DetailScreenComponent {

    /**
     * Maps each detail route to the detail fragment's class name, so all six routes open the same
     * fragment class.
     */
    override fun initialize() {

        // Register the detail fragment for each detail route
        val title = fragment.javaClass.name
        // The fragment property is read only to take its class name, and each read builds a new
        // fragment through getFragment().
        Nav.register("/agenda_item", title)
        Nav.register("/meeting", title)
        Nav.register("/attendee", title)
        Nav.register("/event", title)
        Nav.register("/index", title)
        Nav.register("/venue", title)

    }

    /**
     * Every call returns a new fragment instance, so callers must not expect to get the same one
     * back.
     */
    override fun getFragment(): Fragment = DetailsView_Fragment()

    override fun getTitle(): String = "/detail"

    /**
     * The inflater for menu items.
     */
    override fun getMenuItemInflater(): MenuItemInflater = StandardMenuItemVH

    /**
     * The view's navigation state picks the controller. A view with no navigation state gets the
     * default controller.
     */
    override fun createController(view: DetailsView): DetailsController {

        // If nav is null, use the default controller
        val nav = view.nav ?: return DetailsControllerImpl(view , this)

        return when {

            // Editing is checked first, so an attendee object being edited gets the editable
            // controller, not the attendee one.
            nav.isEditing -> EditableDetailsController(view, this)
            // The safe call means a missing data object falls through to the default controller.
            nav.dataObject?.type == "attendee" ->
                AttendeeDetailsController(view, this)
            else -> DetailsControllerImpl(view, this)

        }
    }

    /**
     * Gets the display style.
     *
     * @param style the display style name.
     * @return the details display style.
     */
    override fun getDisplayStyle(style: String): DetailsDisplay.DisplayStyle {

        // The interface allows a null style, but this override narrows the result to whatever
        // non-null style the product builds for the name.
        return product.createDisplayStyle(style)

    }

    /**
     * The factory is built on first access and then kept, so providers registered through one read
     * of sectionProviderFactory are seen by later reads.
     */
    private val factory: DetailSectionProviderFactory by
            lazy { DefaultDetailSectionProviderFactory(product) }

    override val sectionProviderFactory: DetailSectionProviderFactory
        get() = factory

    override fun createSectionFactory(dataObject: DataObject, view: DetailsView): DetailsSectionFactory {

        // The product builds the section factory, so this component adds no logic of its own here.
        return product.createDetailsSectionFactory(dataObject, view)

    }

}
