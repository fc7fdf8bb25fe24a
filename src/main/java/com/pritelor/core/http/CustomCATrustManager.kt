/*
 * Runs the same pinning check as CustomCAExtendedTrustManager, but on the plain X509TrustManager
 * interface without the Socket and SSLEngine overloads. SSLPinningRegistry picks it on Android
 * versions below N. Each check validates the chain with the system manager, then matches the pins,
 * and rewraps any exception as a CertificateException.
 */
package com.pritelor.core.http

import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * This is used to add some custom public key pins for specific server hosts.
 */
internal class CustomCATrustManager(hashes: Array<String>) : X509TrustManager {

    /**
     * This must be declared before pinner, because pinner's initialiser reads it.
     */
    private val systemTrustManager: X509TrustManager = loadSystemTrustManager()
    private val pinner: TrustManagerPinner = TrustManagerPinner(systemTrustManager)
    private val pinnedHashes: Array<String> = hashes

    private fun loadSystemTrustManager(): X509TrustManager {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            // Exactly one default manager is required; otherwise an IllegalStateException escapes
            // the catch below, which only handles GeneralSecurityException.
            check(trustManagerFactory.trustManagers.size == 1
                    && trustManagerFactory.trustManagers[0] is X509TrustManager) {
                "Unexpected default trust managers:${trustManagerFactory.trustManagers.contentToString()}"
            }
            return trustManagerFactory.trustManagers[0] as X509TrustManager
        } catch (e: GeneralSecurityException) {
            throw SecurityException("No System TLS", e)
        }
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String) {
        try {
            systemTrustManager.checkClientTrusted(chain, authType)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String) {
        try {
            systemTrustManager.checkServerTrusted(chain, authType)
            // The pin check runs only once the system manager has accepted the chain.
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return systemTrustManager.acceptedIssuers
    }
}
