/*
 * Wraps the platform's default extended trust manager so that every client and server check runs
 * standard chain validation first and then the public key pin match in TrustManagerPinner. All six
 * check overloads follow one pattern. They run the system check, then call verifyCertificate
 * against the hashes given to the constructor, and rewrap any exception as a CertificateException.
 * Callers therefore see one failure type whether the chain, a user-added certificate or a pin
 * mismatch caused it. Accepted issuers come straight from the system manager.
 */
package com.pritelor.core.http

import java.net.Socket
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLEngine
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager

/**
 * This is used to add some custom public key pins for specific server hosts.
 */
internal class CustomCAExtendedTrustManager(hashes: Array<String>) : X509ExtendedTrustManager() {
    /**
     * This is set by calling a member function during construction, and it must stay declared
     * before pinner, which wraps it.
     */
    private val systemTrustManager: X509ExtendedTrustManager = loadSystemTrustManager()
    private val pinner: TrustManagerPinner = TrustManagerPinner(systemTrustManager)
    private val pinnedHashes: Array<String> = hashes

    private fun loadSystemTrustManager(): X509ExtendedTrustManager {
        try {
            // Calling init with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            // If this check fails it throws IllegalStateException, which the
            // GeneralSecurityException catch below does not turn into a SecurityException.
            check(trustManagerFactory.trustManagers.size == 1
                    && trustManagerFactory.trustManagers[0] is X509ExtendedTrustManager) {
                "Unexpected default trust managers:${trustManagerFactory.trustManagers.contentToString()}"
            }
            return trustManagerFactory.trustManagers[0] as X509ExtendedTrustManager
        } catch (e: GeneralSecurityException) {
            throw SecurityException("No System TLS", e)
        }
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {
        try {
            systemTrustManager.checkClientTrusted(chain, authType, socket)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {
        try {
            // Pins are compared only after the system accepts the chain, so a chain that matches a
            // pin but fails standard validation is still rejected.
            systemTrustManager.checkServerTrusted(chain, authType, socket)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            // Catching Exception also wraps the IllegalArgumentException and
            // SSLPeerUnverifiedException thrown by verifyCertificate.
            throw CertificateException(e)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return systemTrustManager.acceptedIssuers
    }

    /**
     * This SSLEngine overload runs the same checks as the Socket variant and passes the engine on
     * to the system manager.
     */
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {
        try {
            systemTrustManager.checkClientTrusted(chain, authType, engine)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {
        try {
            systemTrustManager.checkServerTrusted(chain, authType, engine)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
            systemTrustManager.checkClientTrusted(chain, authType)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
            systemTrustManager.checkServerTrusted(chain, authType)
            pinner.verifyCertificate(chain, pinnedHashes)
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }
}
