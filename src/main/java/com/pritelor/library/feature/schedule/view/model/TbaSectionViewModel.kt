/*
 * A single section object whose id is the object itself and whose day stays null.
 */
package com.pritelor.library.feature.schedule.view.model

object TbaSectionViewModel : ScheduleSectionViewModel {

    private val sectionId: Any = this

    override val id: Any
        get() = sectionId
}
