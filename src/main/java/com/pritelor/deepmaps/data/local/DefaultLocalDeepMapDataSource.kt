/*
 * Looks up the installed map whose customer name, project name and creation date all equal the
 * given project's, and wraps the lookup in a Single that succeeds with the first match or errors
 * when none matches.
 */
package com.pritelor.deepmaps.data.local

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.domain.MapProject
import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.prisaza.dm.android.utils.DeepMap
import com.selbero.azimov.Controller

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

class DefaultLocalDeepMapDataSource() : LocalDeepMapDataSource {

    override fun getDeepMap(mapProject: MapProject): Single<DeepMapResult> {
        return Single.create(SingleOnSubscribe { e ->
            DeepMap.getInstalledMaps(Controller.getAppContext()).find {
                it.customerName == mapProject.customer && it.projectName == mapProject.project &&
                        it.creationDate == mapProject.creationDate
            }?.let {
                e.onSuccess(DeepMapResult.Success(it))
            } ?: run {
                e.onErrorIfNotDisposed(IllegalArgumentException("No map exists with given values"))
            }
        })
    }

}
