package com.selbero.azimov.game

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pritelor.config.SEMANTICS
import com.selbero.azimov.R
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

class GameCodeDialog {

    /**
     * Option dialog to open either the camera code scanner or a manual edit box for
     * entering in the game code
     */
    fun showCodeOptions(context: Context, cameraPermissionHelper: DangerousPermissionHelper, callingFragment: Fragment) {
        // Order matters: the click handler maps index 0 to the scanner and index 1 to the manual
        // box.
        val options = arrayOf(
                SEMANTICS.scanQrTitle(),
                SEMANTICS.loginScannerManual())

        // create an option picker dialog containing two options, show the camera code
        // scanner or show an open edit box
        val builder = AlertDialog.Builder(context)
        // Without camera permission this only asks for it, with request code 8, and does not open
        // the scanner afterwards.
        builder.setItems(options) { dialog, which ->
            if (which == 0) {
                // Launch scanner
                if (cameraPermissionHelper.arePermissionsGranted()) {
                    showCodeScanner()
                } else {
                    // ask for camera permission and show message
                    cameraPermissionHelper.requestPermissionsWithMessage(
                            R.string.error_message_camera_qr_reader, callingFragment,
                            8)

                }
            } else if (which == 1) {
                // Launch manual edit box
                showCodeEditBox(context)
            }
        }
        builder.create().show()
    }

    /**
     * Code edit box to manually type in the game code
     */
    fun showCodeEditBox(context: Context) {
        // set dialog's EditText hint to the 'manual scan' semantic
        val editText = EditText(context)
        editText.hint = SEMANTICS.scanManualHint()

        // show dialog, with custom EditText
        val builder = AlertDialog.Builder(context)
        builder.setMessage(SEMANTICS.scanManualMessage())
        builder.setView(editText)

        // The text is submitted as typed; an empty or blank code still reaches addCode.
        builder.setPositiveButton(R.string.game_add_manual_ok) { dialog, _ ->
            // submit the entered code
            val code = editText.text.toString()
            GameCodeHelper().addCode(code)

            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()

    }

    /**
     * Code scanner
     */
    fun showCodeScanner() {
        // Posted to the main looper so the nav is handled on the UI thread, whichever thread calls
        // this.
        Handler(Looper.getMainLooper()).post {
            val nav = Nav("/barcode_scanner")
            nav.setMessage(SEMANTICS.gameAddScanMessage())
            ReplaceInfoUtil.handleNav(nav)
        }
    }

}
