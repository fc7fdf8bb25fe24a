package com.pritelor.actions.api

/**
 * How large an action is drawn: an icon in a row, a small or a large block.
 */
enum class ActionViewStyle {
    Icon, Small, Large
}
