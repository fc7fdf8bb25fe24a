package com.pritelor.core.navigation.data

import io.reactivex.Flowable

/**
 * The base interface for all concrete stores of Navigation data
 *
 * Currently there is a [DefaultNavigationStore] used for holding database
 * operations.
 */
interface NavigationStore {
    /**
     * The Navigation Sections for the hosting application
     */
    val sections: Flowable<NavigationSection>

    /**
     * Any known roles which may map to links in the application
     */
    val roles: Flowable<NavigationRole>

    /**
     * All unique destinations in the application
     */
    val items: Flowable<NavigationItem>
}
