/*
 * Builds an alert dialog whose title and message come from ProxyConfig, with an OK button, and
 * posts it on the event bus tagged "alert" rather than showing it itself.
 */
package com.pritelor.proxy

import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.dialogs.AlertDialogFragment
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.DialogPostWrapper

class ProxyHelper {

    private val config = ProxyConfig()

    fun showAlertDialog() {
        val dialog = AlertDialogFragment().apply {
            arguments = AlertDialogFragment.ArgsBuilder().apply {
                setTitle(config.getMissingClusterGroupErrorTitle())
                setMessage(config.getMissingClusterGroupErrorMessage())
                setPositiveLabel(R.string.ok)
            }.build()
        }
        BusProvider.post(DialogPostWrapper(dialog, "alert"))
    }
}
