/*
 * Manages a single action bar item that reflects whether the chosen filter is applied and opens
 * the filter screen when tapped. Calling updateFilter with an id looks up its use case in the
 * registry and subscribes to its change stream. Each emission updates the title and icon on the
 * main thread. The subscription stays in the disposables until the next updateFilter call or
 * dispose.
 */
package com.pritelor.library.feature.filters.view.menu

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem

import com.pritelor.core.activity.NavActivityIntent
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.schedule.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

open class FilterActionBarMenuItem(menu: Menu, protected val registry: FilterRegistry,
                                   protected val screenComponent: FiltersScreenComponent,
                                   protected val activity: Activity) {

    protected open val theme = screenComponent.createTheme(activity)

    protected open val disposables = CompositeDisposable()
    /**
     * Id 0 with an empty title; the item stays hidden until updateFilter finds a use case, and
     * every later access goes through a safe call because add may return null.
     */
    protected open val menuItem = menu.add(0, 0, 0, "")?.apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        isVisible = false
    }

    open fun updateFilter(filterId: String?) {
        // Drops any earlier subscription first so that only the current filter's stream can change
        // the item; clear leaves the container reusable for the new subscription.
        disposables.clear()
        // Both a null id and an id unknown to the registry take the hiding branch below.
        val fuc = if (filterId != null) registry.getUseCase(filterId) else null
        if (fuc != null) {
            fuc.observeChanged()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isApplied ->
                    if (isApplied) {
                        // filterId is non-null here, since fuc is only looked up when it is.
                        menuItem?.title = registry.getSemantics(filterId!!).menuItemTextApplied
                        menuItem?.icon = theme.getActiveFilterIcon(activity)
                    } else {
                        menuItem?.title = registry.getSemantics(filterId!!).menuItemTextNotApplied
                        menuItem?.icon = theme.getFilterIcon(activity)
                    }
                }.addTo(disposables)
            // The listener is installed after subscribing, so the item becomes visible already
            // bound to this filter id.
            menuItem?.setOnMenuItemClickListener(createClickListener(filterId!!))
            menuItem?.isVisible = true
        } else {
            // Removes the old listener so a hidden item cannot still open a previous filter.
            menuItem?.setOnMenuItemClickListener(null)
            menuItem?.isVisible = false
        }
    }

    /**
     * Ends the filter subscription, which holds this item and its activity; the screen calls it
     * when it drops the item.
     */
    open fun dispose() {
        disposables.clear()
    }

    protected open fun createClickListener(filterId: String) : MenuItem.OnMenuItemClickListener {
        return MenuItem.OnMenuItemClickListener {
            val uri = Uri.parse(screenComponent.title)
                .buildUpon()
                .appendQueryParameter("filter_id", filterId)
                .build()
            NavActivityIntent.Builder()
                .build()
                .start(this.activity, uri)
            this.activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            // Returning true marks the click as handled.
            true
        }

    }
}
