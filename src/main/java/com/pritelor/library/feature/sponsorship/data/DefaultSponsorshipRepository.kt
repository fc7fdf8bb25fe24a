/*
 * Serves sponsorship data through a BehaviorSubject. The first access subscribes to app info, and
 * each new event code reloads the cached data from the local source. A remote fetch then runs
 * whenever the stored expiry time has passed. Fetched data is written locally and read back before
 * it is emitted, so subscribers see what the local source holds. The getter and the launched
 * coroutines share syncExpiry and the subject.
 */
package com.pritelor.library.feature.sponsorship.data

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.sponsorship.data.local.LocalSponsorshipSource
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Default implementation of [SponsorshipRepository]
 *
 * Asynchronously provides sponsorships for the current event given (unless they are cached and
 * not expired)
 *
 * Caches the response of [SponsorshipService] in [LocalSponsorshipSource] and only fetches it
 * again once its expiry time has passed.
 */
open class DefaultSponsorshipRepository(
    protected val remoteSource: SponsorshipService,
    protected val localSource: LocalSponsorshipSource,
    private val coroutineScope: CoroutineScope,
    private val appInfoProvider: AppInfoProvider
) : SponsorshipRepository {
    private val disposables = CompositeDisposable()
    /**
     * Keeps repeated getter calls made before the first value arrives from subscribing to app info
     * again.
     */
    private val infoSubscribed = AtomicBoolean(false)

    protected val sponsorshipsSubject = BehaviorSubject.create<SponsorshipData>()
    /**
     * Epoch millis after which a remote fetch is due; it starts below the current time, so the
     * first check fetches.
     */
    protected val syncExpiry = AtomicLong(0)

    override val sponsorships: Observable<SponsorshipData>
    get() {
        if (!sponsorshipsSubject.hasValue()) {
            if (infoSubscribed.compareAndSet(false, true)) disposables.add(appInfoProvider.observeInfo()
                    .distinctUntilChanged { it.eventCode }
                    .subscribe {
                        sendSponsorships()
                    })
        }
        else {
            checkRemote()
        }

        // Drops a re-emission equal to the previous value, such as remote data that matches the
        // cached copy.
        return sponsorshipsSubject.distinctUntilChanged()
    }

    protected open fun sendSponsorships() {
        coroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Log.verbose(TAG, "Caught exception retrieving sponsorships from prefs: ${throwable.message}")
        }) {
            val sponsorshipData = localSource.get()
            // Expiry comes from the cache first, so checkRemote skips the network while the cache
            // is valid; expires = now + 60000 gives a minute without fetches.
            syncExpiry.set(sponsorshipData.expires)

            sponsorshipsSubject.onNext(sponsorshipData)

            checkRemote()
        }
    }

    protected open fun checkRemote() {
        if (syncExpiry.get() < System.currentTimeMillis()) {
            coroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                Log.verbose(TAG, "Caught exception during background sync: ${throwable.message}")
            }) {
                val remoteSponsorshipData = remoteSource.fetchSponsorship()

                // A null result leaves the expiry and the subject untouched, so the next access
                // tries again.
                remoteSponsorshipData?.let {
                    syncExpiry.set(it.expires)
                    localSource.set(it)

                    val localData = localSource.get()
                    sponsorshipsSubject.onNext(localData)
                }
            }
        }
    }

    companion object {
        private const val TAG = "DefaultSponsorshipRepository"
    }
}
