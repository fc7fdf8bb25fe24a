package com.pritelor.actions.api.view.element

/**
 * A single shared instance with wrap-content layout and zero padding and margin on every side.
 */
object EmptyActionElement : ActionElement {
    override val layout: Layout = Layout()
    override val padding: Padding = Padding()
    override val margin: Margin = Margin()
}
