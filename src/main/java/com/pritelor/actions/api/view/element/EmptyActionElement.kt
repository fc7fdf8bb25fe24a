/*
 * Single shared element whose layout, padding and margin are all the base defaults.
 */
package com.pritelor.actions.api.view.element

object EmptyActionElement : ActionElement {
    override val layout: ActionElement.Layout = ActionElement.Layout()
    override val padding: ActionElement.Padding = ActionElement.Padding()
    override val margin: ActionElement.Margin = ActionElement.Margin()
}
