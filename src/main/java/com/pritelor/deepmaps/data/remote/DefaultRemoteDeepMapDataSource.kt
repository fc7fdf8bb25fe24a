/*
 * Resolves a MapProject to an installed DeepMap and delivers it through an RxJava Single.
 * getLatestMap prefers the newest matching installed map and asks the MapDownloader for an update;
 * it goes online only when no such map is installed. findMatchingMap always goes online and looks
 * for the map whose parsed update time equals the project's creation date. Each method runs its
 * whole body, download included, under a lock on the MapDownloader class, and each ends in
 * downloadAndInstall or an error on the emitter.
 */
package com.pritelor.deepmaps.data.remote

import android.accounts.NetworkErrorException

import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapTimeParser
import com.pritelor.deepmaps.domain.MapProject
import com.prisaza.dm.android.utils.DeepMap
import com.prisaza.dm.android.utils.MapDownloader
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.IOException
import java.io.InterruptedIOException

/**
 * timeParser is used only by findMatchingMap, to turn a listed map's updated text into a value
 * comparable with MapProject.creationDate.
 */
class DefaultRemoteDeepMapDataSource constructor(
    private val timeParser: MapTimeParser = MapTimeParser()
) : RemoteDeepMapDataSource {

    /**
     * The body runs on subscription, on the subscribing thread, and blocks it through the update
     * check and any download.
     */
    override fun getLatestMap(mapProject: MapProject): Single<DeepMapResult> {
        // one map load at a time: all of them share the SDK's download folder (its map list file, a package's zip and
        // unzipped files), and one load's install or clean-up took the files of another running at the same time
        return Single.create<DeepMapResult> { emitter -> synchronized(MapDownloader::class.java) {
            val downloader =
                MapDownloader(Controller.getAppContext(), mapProject.baseUrl, mapProject.customer, mapProject.isLive)
            val installedMap = DeepMap
                .getInstalledMaps(Controller.getAppContext())
                .filter {
                    it.customerName == mapProject.customer &&
                            it.projectName == mapProject.project &&
                            it.isLive == mapProject.isLive
                }
                .maxByOrNull { it.creationDate }

            if (installedMap != null) {
                val updatedMap = downloader.checkForUpdate(installedMap)
                // Relies on DeepMap equality: when checkForUpdate returns an equal map, the
                // installed copy is emitted as is and nothing is downloaded.
                val isSame = installedMap == updatedMap
                // Check if installed map is the same as updated map
                if (isSame) {
                    emitter.onSuccess(DeepMapResult.Success(installedMap))
                } else {
                    // Else download the new installation
                    downloadAndInstall(emitter, updatedMap, mapProject.baseUrl)
                }
            } else {
                // Fetch internet and download
                if (!NetworkUtil.isOnline()) {
                    emitter.onErrorIfNotDisposed(NetworkErrorException("No internet"))
                } else {
                    // Else get the latest map
                    val map = downloader
                        .fetchAvailableMaps()
                        ?.filter { it.projectName == mapProject.project }
                        ?.maxByOrNull { it.creationDate }
                    // Check if we have a map
                    if (map != null) {
                        downloadAndInstall(emitter, map, mapProject.baseUrl)
                    } else {
                        emitter.onErrorIfNotDisposed(IllegalArgumentException("No map exists with given values"))
                    }
                }
            }

        }
        }
    }

    override fun findMatchingMap(mapProject: MapProject): Single<DeepMapResult> {
        // one map load at a time, as in getLatestMap
        return Single.create<DeepMapResult> { emitter -> synchronized(MapDownloader::class.java) {
            if (!NetworkUtil.isOnline()) {
                emitter.onErrorIfNotDisposed(NetworkErrorException("No internet"))
            } else {
                try {
                    val matchingMap = MapDownloader(Controller.getAppContext(), mapProject.baseUrl, mapProject.customer, mapProject.isLive)
                        .fetchAvailableMaps()
                        ?.firstOrNull {
                            it.projectName == mapProject.project &&
                                    timeParser.parse(it.updated) == mapProject.creationDate
                        }
                    if (matchingMap != null) {
                        downloadAndInstall(emitter, matchingMap, mapProject.baseUrl)
                    } else {
                        emitter.onErrorIfNotDisposed(IllegalArgumentException("No map exists with given values"))
                    }

                } catch (e: IOException) {
                    emitter.onErrorIfNotDisposed(e)
                } catch (e: IllegalArgumentException) {
                    emitter.onErrorIfNotDisposed(e)
                }
            }
        }
        }

    }

    /**
     * Ends the Single. Success carries the map that was passed in, not a fresh read of the
     * installed maps, and a false result becomes a "Failed to download" NetworkErrorException.
     */
    private fun downloadAndInstall(emitter: SingleEmitter<DeepMapResult>, map: DeepMap, baseUrl: String) {
        val isSuccess = try {
            MapDownloader.downloadAndInstallMap(
                Controller.getAppContext(),
                baseUrl, map
            )
        } catch (e: InterruptedIOException) {
            Log.verbose(TAG, "Downloading interrupted.")
            false
        }
        if (isSuccess) {
            emitter.onSuccess(DeepMapResult.Success(map))
        } else {
            emitter.onErrorIfNotDisposed(NetworkErrorException("Failed to download"))
        }
    }

    companion object {
        private const val TAG = "DefaultRemoteDeepMapDataSource"
    }
}
