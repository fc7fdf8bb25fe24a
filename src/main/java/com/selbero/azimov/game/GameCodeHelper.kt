package com.selbero.azimov.game

import android.text.TextUtils
import com.pritelor.config.SEMANTICS
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.OnFinishResultListener
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.alert.AlertUtil

class GameCodeHelper {

    /**
     * Add a game code via Game API
     */
    fun addCode(code: String) {
        val payload = HashMap<String, Any>()
        payload["code"] = code

        // Being offline only shows a warning; the code is still sent to trackAction below.
        if(!NetworkUtil.isOnline()) {
            // if offline, make alert about code being likely unable to connect
            AlertUtil
                    .newToastBuilder()
                    .setText(SEMANTICS.gameScannerOfflineAlertMessage())
                    .show()
        }

        // track the game action
        GameApi
                .getInstance()
                .trackAction(GameActionType.CODE, payload, OnFinishResultListener { success, message ->
                    if (success == true) {
                        // refresh game tabs
                        GameApi.getInstance().loadTabs()
                    }

                    // A server message is shown even on success; a null success with no message
                    // shows nothing.
                    if (!TextUtils.isEmpty(message)) {
                        AlertUtil.newToastBuilder().setText(message).show()
                    } else if (success == false) {
                        // show a generic error
                        AlertUtil.newToastBuilder().setText(R.string.generic_error_msg).show()
                    }
                })
    }

}
