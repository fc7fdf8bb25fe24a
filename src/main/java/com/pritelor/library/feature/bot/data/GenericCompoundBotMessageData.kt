/*
 * Compound message data backed by one private mutable list; setItems replaces the whole contents
 * rather than appending, getItems exposes that list, and getItemsOfType filters it by item type.
 */
package com.pritelor.library.feature.bot.data

class GenericCompoundBotMessageData : CompoundBotMessageData {

    private val items = mutableListOf<CompoundDataItem>()

    override fun getItems(): List<CompoundDataItem> = items

    constructor() : super()

    constructor(items: List<CompoundDataItem>) : this() {
        setItems(items)
    }

    override fun getItemsOfType(type: CompoundDataType): List<CompoundDataItem> = items.filter { it.type == type }

    override fun setItems(items: List<CompoundDataItem>) {
        this.items.clear()
        this.items.addAll(items)
    }

}
