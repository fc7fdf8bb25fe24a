package com.pritelor.core.navigation.view.item

/**
 * The header row of a menu section.
 */
class SectionMenuItem(val title: String) : MenuItem()
