/*
 * Builds the two lists shown in the navigation drawer from the app-wide navigation use case. Each
 * emission becomes sections of items. Non-pinned sections are flattened with a header row before
 * each one, and pinned sections are flattened without headers. Each list is sent to the attached
 * view with the position of the entry matching the current navigation. All subscriptions live in
 * one composite that is cleared when the view detaches.
 */
package com.pritelor.core.navigation.view

import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.navigation.domain.NavMenuItem
import com.pritelor.core.navigation.domain.NavMenuSection
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.core.util.Log
import com.selbero.azimov.pojo.Nav

import io.reactivex.BackpressureStrategy.LATEST
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.schedulers.Schedulers.io

class DrawerMenuItemPresenter(private val component: NavigationComponent,
                              private val currentNav: Nav?) : MvpPresenter<DrawerMenuView>() {

    private val disposables = CompositeDisposable()

    /**
     * Rendering goes through view?., so lists produced while no view is attached are dropped.
     */
    fun initDrawerItems() {
        // LATEST keeps only the newest pending value when downstream is slow, and
        // distinctUntilChanged skips a rebuild when the sectioned result equals the previous one.
        val navUseCases = Product.getInstance()
                .getAppComponent(NavigationComponent::class.java)
                .navigationUseCase
                .toFlowable(LATEST)
                .map { it.getNavigationItemsInSections() }
                .distinctUntilChanged()

        // Emit menu items grouped by sections
        disposables.add(navUseCases.subscribeOn(io())
                .observeOn(mainThread())
                .subscribe({ flow ->
                    disposables.add(flow
                            // Skip pinned items
                            .filter { group -> !(group.key?.pinned ?: false) }
                            .concatMap { group ->
                                group.key?.let { key ->
                                    group.mapNavGroup().startWith(component.menuItemViewFactory.createSectionMenuItem(key))
                                } ?: Flowable.empty()
                            }
                            .toList()
                            .subscribeOn(io())
                            .observeOn(mainThread())
                            .subscribe(::renderItems, { onError ->
                                Log.logTaggedMessage("NavMenuItemPresenter", onError.message)
                            }))

                    // Only render pinned items
                    disposables.add(flow
                            .filter { group -> group.key?.pinned ?: false }
                            .concatMap { group ->
                                group.mapNavGroup()
                            }
                            .toList()
                            .subscribeOn(io())
                            .observeOn(mainThread())
                            .subscribe(::renderPinnedItems, { onError ->
                                Log.logTaggedMessage("NavMenuItemPresenter", onError.message)
                            }))
                }, { onError ->
                    Log.logTaggedMessage("NavMenuItemPresenter", onError.message)
                }))
    }

    override fun detachView() {
        super.detachView()
        // Clearing disposes every outer and inner subscription but leaves the composite usable, so
        // initDrawerItems can run again after a later attach.
        disposables.clear()
    }

    /**
     * Flattens one section's item flows in order and maps each item to a menu row through the view
     * factory.
     */
    private fun GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>.mapNavGroup() = this
            .concatMap { items -> items }
            .map { item -> component.menuItemViewFactory.toMenuItem(item) }

    /**
     * Returns the index of the first DrawerMenuItem whose nav equals currentNav, or -1. Header
     * rows count as positions, so for [header, A, B] with currentNav B the result is 2.
     */
    private fun findSelectedIndex(items: List<MenuItem>): Int {
        items.forEachIndexed { index, menuItem ->
            if (menuItem is DrawerMenuItem && menuItem.nav == currentNav) {
                return index
            }
        }
        return -1
    }

    /**
     * toList emits only once the grouped flow completes, so this runs once per completed emission
     * and never for a flow that does not finish.
     */
    private fun renderItems(items: List<MenuItem>) {
        view?.showItems(items, findSelectedIndex(items))
    }

    private fun renderPinnedItems(items: List<MenuItem>) {
        view?.showPinnedItems(items, findSelectedIndex(items))
    }
}
