/*
 * Turns a navigation Uri into a state for NavView. navigateTo wraps the Uri in a ReplaceInfo on
 * the main thread, builds the title and optional debug text on an io thread, then renders on the
 * main thread. A failure at any step renders a state that carries only the error. All
 * subscriptions share one CompositeDisposable that detachView clears, so results that arrive after
 * detach are dropped.
 */
package com.pritelor.core.activity

import android.net.Uri
import com.pritelor.core.model.Prefs
import com.pritelor.core.presenter.MvpPresenter
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.info.ReplaceInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class NavActivityPresenter(
        private val debugMode: () -> Boolean = Prefs.getInstance()::isDebugging
) : MvpPresenter<NavView>() {

    private val disposables = CompositeDisposable()

    override fun detachView() {
        super.detachView()

        // clear disposes pending chains but leaves the composite usable, so navigateTo still works
        // after a later attach.
        disposables.clear()
    }

    open fun navigateTo(uri: Uri) {
        disposables.add(Single.just(uri)
                .observeOn(AndroidSchedulers.mainThread())
                .map { createReplaceInfo(it) }
                .observeOn(Schedulers.io())
                .map { createViewState(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.render(it) }, { view?.render(NavViewState(error = it)) }))
    }

    private fun createReplaceInfo(uri: Uri) = ReplaceInfo(Nav(uri))

    private fun createViewState(info: ReplaceInfo) =
            NavViewState(
                    replaceInfo = info,
                    title = ((info.fragment as? AzimovFragment)?.title ?: "").toString(),
                    // In debug mode, show the fragment's class name and its nav
                    debugText = if (debugMode()) {
                        // Null when ReplaceInfo has no fragment; otherwise two lines, such as
                        // "HomeFragment" then the nav on the next line.
                        info.fragment?.let { "${it.javaClass.simpleName}\n${info.nav}" }
                    } else {
                        null
                    }
            )
}
