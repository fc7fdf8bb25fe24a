/*
 * Shows a bot entry in the navigation drawer. Binding a DrawerMenuItem sets its click handler and
 * title at once, then fetches the bot by the item's navigation id on the IO scheduler. Each
 * emitted bot replaces the icon with its image, falling back to a placeholder drawable, and
 * overwrites the title with the bot's name on the main thread. recycle cancels that subscription.
 */
package com.pritelor.library.feature.bot.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.core.navigation.view.viewholder.setOnClick
import com.pritelor.core.navigation.view.viewholder.setTitle
import com.pritelor.library.feature.bot.BotComponent
import com.selbero.azimov.R
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class BotMenuItemVH(itemView: View, private val botComponent: BotComponent) : MenuItemViewHolder(itemView) {

    override val titleView: TextView = itemView.findViewById(R.id.row_menudrawer_tab_name)

    override val iconView: ImageView = itemView.findViewById(R.id.menudrawer_tab_icon)

    /**
     * Holds the subscription from initBot so that recycle can stop results from reaching this
     * holder after it is reused.
     */
    private var disposable: Disposable? = null

    override fun recycle() {
        super.recycle()
        disposable?.dispose()
    }

    override fun bind(
        menuItem: MenuItem,
        theme: DrawerMenuTheme
    ) {
        // Items of any other MenuItem type leave the views unchanged.
        if (menuItem is DrawerMenuItem) {
            setOnClick(menuItem)
            setTitle(menuItem.title, theme)
            initBot(menuItem.nav.id, theme)
            iconView.visibility = View.VISIBLE
        }
    }

    /**
     * The subscriber uses onNext, so every emission from getBot updates the views, not only the
     * first one. Failures are only logged with the error message, which leaves the title and icon
     * that were already set.
     */
    private fun initBot(botId: Long, themeSettings: DrawerMenuTheme) {
        disposable = botComponent
            .createBotUseCase()
            .getBot(botId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Log.verbose(
                        "BotMenuItemVH",
                        it.message
                    )
                },
                onNext = {
                    val populateImageView = ImageUtil
                        .PopulateImageView
                        .create(iconView, it.iconUri?.toString())
                    populateImageView.setPlaceholder(R.drawable.bot_navigation_avatar)
                    populateImageView.load()

                    setTitle(it.name, themeSettings)
                })
    }

    companion object
}
