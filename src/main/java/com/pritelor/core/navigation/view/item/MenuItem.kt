package com.pritelor.core.navigation.view.item

/**
 * A row of the side drawer menu.
 */
abstract class MenuItem
