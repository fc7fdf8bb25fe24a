/*
 * Supplies the inbox route's fragment, its menu row style and its view-model factory to the screen
 * system.
 */
package com.pritelor.push.messages

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.push.PushAppComponent
import com.pritelor.push.messages.view.PushInboxFragment
import com.pritelor.push.messages.view.model.MessageViewModelTransformer
import com.pritelor.push.messages.view.model.MviInboxViewModelFactory
import com.pritelor.screen.ScreenComponent

/**
 * The push inbox screen, route "/richpush".
 */
open class PushInboxScreenComponent : ScreenComponent {

    /**
     * Nothing is set up when the component is initialized.
     */
    override fun initialize() {}

    override fun getTitle(): String = "/richpush"

    override fun getFragment(): Fragment = PushInboxFragment()

    override fun getMenuItemInflater(): MenuItemInflater = StandardMenuItemVH

    /**
     * Being open lets a subclass supply another factory. Each call fetches the inbox from the
     * registered PushAppComponent, so this relies on that component being registered, as
     * PushModule does.
     */
    open fun createViewModelFactory(): MviViewModelFactory = MviInboxViewModelFactory(
        Product.getInstance().getAppComponent(PushAppComponent::class.java).inbox,
        MessageViewModelTransformer()
    )
}
