/*
 * Outcome of a map load: either the loaded map or the error that stopped it.
 */
package com.pritelor.deepmaps.data

import com.prisaza.dm.android.utils.DeepMap

sealed class DeepMapResult {

    data class Success(val map: DeepMap) : DeepMapResult()
    data class Error(val reason: Throwable) : DeepMapResult()

}
