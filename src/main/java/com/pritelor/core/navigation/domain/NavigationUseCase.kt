/*
 * Builds the navigation menu as RxJava streams from NavigationStore's items, role links and
 * sections. Items, plus diagnostics entries when prefs.isDebugging is set, are each paired with
 * their role links and then checked in filterByRole. The items that remain are numbered in order,
 * grouped by sectionId and emitted under their sections in section order. getDefaultNavigationItem
 * flattens that menu to pick a starting item.
 */
package com.pritelor.core.navigation.domain

import android.net.Uri
import com.pritelor.beacon.BeaconDelegateManager
import com.pritelor.core.model.Prefs
import com.pritelor.core.navigation.data.NavigationItem
import com.pritelor.core.navigation.data.NavigationRole
import com.pritelor.core.navigation.data.NavigationSection
import com.pritelor.core.navigation.data.NavigationStore
import com.pritelor.core.navigation.util.MenuLinkQueryUtil
import com.pritelor.core.user.Role
import com.pritelor.core.user.RoleStore
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.flowables.GroupedFlowable

/**
 * beaconManager may be null, and the debug items then fall back to the beacon status entry.
 */
class NavigationUseCase(
    private val navigationStore: NavigationStore,
    private val roleStore: RoleStore,
    private val attendeeApi: AttendeeApi,
    private val prefs: Prefs,
    private val beaconManager: BeaconDelegateManager?
) {
    // Store streams, created on first use
    private val navRoles by lazy { navigationStore.roles }
    private val navItems by lazy { navigationStore.items }
    private val navSections by lazy { navigationStore.sections }


    // Returns a transformation that appends debug items
    private fun debugItemsTransform(): (Flowable<NavigationItem>) -> Flowable<NavigationItem> = {
        var ret = it
        if (prefs.isDebugging) {
            // These items pass filterByRole through the no-roles branch whenever navRoles holds no
            // links for their ids.
            val ds = mutableListOf(
                NavigationItem(
                    -1,
                    -1,
                    "",
                    "Diagnostics",
                    Uri.parse("/debug")
                )
            )

            // A null beaconManager makes this comparison false, so the status entry is chosen.
            if (beaconManager?.isBluetoothSupported() == true) {
                ds.add(
                    NavigationItem(
                        -2,
                        -1,
                        "",
                        "Beacon Diagnostics",
                        Uri.parse("/beacon_debug")
                    )
                )
            } else {
                ds.add(
                    NavigationItem(
                        -2,
                        -1,
                        "",
                        "Beacon Status",
                        Uri.parse("/beacon_debug_status")
                    )
                )
            }

            // concatWith appends only after the store's items complete, so debug entries come last
            // and get the highest indices.
            ret = ret.concatWith(Flowable.fromIterable(ds))
        }

        ret
    }

    // Returns a transformation that appends debug menu section
    private fun debugSectionTransform(): (Flowable<NavigationSection>) -> Flowable<NavigationSection> =
        {
            var ret = it
            if (prefs.isDebugging) {
                // Appended after the store's sections so the Diagnostics row comes last, and it
                // shows the items whose sectionId is -1.
                ret = ret.concatWith(Flowable.just(NavigationSection(-1, "Diagnostics")))
            }

            ret
        }


    // Builds the menu: the visible items, grouped by their sections
    fun getNavigationItemsInSections(): Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> {
        // Fetched once here and subscribed again by filterByRole for every role link it checks.
        val roles = roleStore.getRoles()
        // The groupBy value selector filters navRoles again for each item, so every item gets its
        // own stream of role links.
        val grouped = navItems
            // append debug items
            .compose(debugItemsTransform())
            // pair each item with the roles that apply to it
            .groupBy({ it }, { (id) -> navRoles.filter { it.navigationItemId == id } })
            // filter by the roles
            .compose { filterByRole(it, roles) }
            // keep the original order (index)
            .toList()
            .toFlowable()
            .flatMap { menuItemIndex(it) }

            // Finally, group by sections
            .groupBy { it.second.sectionId }
            .cache()

        // Map sections to rows
        return navSections
            .compose(debugSectionTransform())
            .concatMap { section ->
                val navMenuSection = section.toNavMenuSection()
                // grouped is cached, so every section reuses one run of the item pipeline. A
                // section with no matching items emits no row, and items whose sectionId matches
                // no section are dropped.
                grouped.filter { it.key == section.id }
                    .groupBy({ navMenuSection }, { it.map { (index, item) -> item.toNavMenuItem(index) } })
            }
    }

    /**
     * Returns the item whose uri has a default_selection query parameter, otherwise the first
     * item. For example, A and B?default_selection=1 give B, plain A and B give A, and an empty
     * menu gives an empty Maybe.
     */
    fun getDefaultNavigationItem(): Maybe<NavMenuItem> {
        // Cached because the switchIfEmpty fallback subscribes a second time, and this way the
        // menu is built only once.
        val itemsInSections = getNavigationItemsInSections()
            .concatMap { it }
            .concatMap { it }
            .cache()

        return itemsInSections
            .filter { item -> MenuLinkQueryUtil.getQueryParameter(item.uri, "default_selection") != null }
            .firstElement()
            .switchIfEmpty(itemsInSections.firstElement())
    }

    // Keeps the items whose roles match one of the user's roles, and the items that have no roles
    private fun filterByRole(
        items: Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>>,
        roles: Flowable<Role>
    ): Flowable<NavigationItem> =
        items.concatMap { groupedFlowable ->
            groupedFlowable.key?.let { item ->
                val toBeFiltered = groupedFlowable.flatMap { navigationRoles -> navigationRoles }.cache()

                // If there's an account, whether the item is included depends on role filtering
                val hasAccountFlowable = toBeFiltered
                    .filter { attendeeApi.hasSyncAccount() }
                    .flatMap { navigationRole ->
                        roles.filter { it.id == navigationRole.roleId.toString() }.firstElement().toFlowable()
                            .map { item }
                    }
                    .firstElement()
                    .toFlowable()

                // Items without any roles are always included
                val noAccountFlowable = toBeFiltered
                    .isEmpty
                    .toFlowable()
                    .filter { it }
                    .map { item }

                // At most one side emits. The first yields the item once when a sync account
                // exists and any link's roleId, as a string, equals a user Role.id. The second
                // yields it only when the item has no links. For example, links 3 and 5 with user
                // role "5" and an account keep the item, and without an account drop it. A null
                // key yields nothing.
                hasAccountFlowable.mergeWith(noAccountFlowable)
            } ?: Flowable.empty()
        }

    // Emits each item paired with its position in the list
    private fun menuItemIndex(list: List<NavigationItem>): Flowable<Pair<Int, NavigationItem>> {
        // The index counts across all remaining items before sectioning, so it is not a position
        // within a section. An empty list only completes.
        return Flowable.create({ source ->
            for (i in 0 until list.size) {
                source.onNext(i to list[i])
            }
            // Completion lets the groups and the cached grouped stream finish, and the section
            // concatMap waits for that before moving on.
            source.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    private fun NavigationItem.toNavMenuItem(index: Int): NavMenuItem {
        val uriBuilder = linkUri.buildUpon()
        // isHierarchical is checked first because getQueryParameter throws on opaque URIs. An
        // existing non-empty title is kept, and otherwise "/debug" with title Diagnostics becomes
        // "/debug?title=Diagnostics".
        if (linkUri.isHierarchical && linkUri.getQueryParameter("title").isNullOrEmpty()) {
            uriBuilder.appendQueryParameter("title", title)
        }

        return NavMenuItem(id, icon, title, uriBuilder.build(), options, index)
    }

    private fun NavigationSection.toNavMenuSection(): NavMenuSection {
        return NavMenuSection(id, title, pinned)
    }

    companion object
}
