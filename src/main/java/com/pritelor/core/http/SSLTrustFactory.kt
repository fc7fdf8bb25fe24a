/*
 * Supplies the shared ConnectionSpec and a TlsSocketFactory built without pin trust managers. The
 * initialiser runs once, on first access of the object. It loads the default X509 trust managers
 * and keeps every X509TrustManager among them in trustManagers.
 */
package com.pritelor.core.http

import com.selbero.azimov.util.Log

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLTrustFactory {

    private var TAG = "SSLTrustFactory"
    private val trustManagers = arrayListOf<X509TrustManager>()
    private val connectionSpecLazy = lazy { ConnectionSpec() }

    init {
        try {
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore selects the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?);

            val trustManagers = trustManagerFactory.getTrustManagers()
            val acceptedIssuers = arrayListOf<X509Certificate>()
            for (trustManager in trustManagers) {
                if (trustManager is X509TrustManager) {
                    trustManager.acceptedIssuers.let {
                        acceptedIssuers.addAll(it)
                        this.trustManagers.add(trustManager)
                    }
                }
            }
            val acceptedArray = acceptedIssuers.toTypedArray()
        } catch (e: NoSuchAlgorithmException) {
            // Lookup failures are only logged. They leave trustManagers empty but do not stop the
            // object from initialising.
            Log.verbose(TAG, e.message)
        } catch (e: KeyStoreException) {
            Log.verbose(TAG, e.message)
        }
    }

    fun createSocketFactory(): SSLSocketFactory? {
        return TlsSocketFactory(null, getConnectionSpec())
    }

    fun getConnectionSpec(): ConnectionSpec {
        // lazy builds the ConnectionSpec on the first call and returns the same instance
        // afterwards, so the factories made by SSLPinningRegistry share it.
        return connectionSpecLazy.value
    }
}
