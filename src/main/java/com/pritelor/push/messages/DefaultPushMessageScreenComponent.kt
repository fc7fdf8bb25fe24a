package com.pritelor.push.messages

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent

/**
 * One rich message, route "/richpushmessage" with the message id as serial; the push SDK's
 * component gives the fragment.
 */
abstract class DefaultPushMessageScreenComponent : ScreenComponent {

    override fun initialize() {}

    override fun getTitle(): String = "/richpushmessage"

    override fun getMenuItemInflater(): MenuItemInflater = StandardMenuItemVH
}
