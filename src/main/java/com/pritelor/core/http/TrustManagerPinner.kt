/*
 * Adds pin checks and user-certificate checks on top of a chain that the system trust manager has
 * already accepted. verifyCertificate first rejects a null or empty chain, any certificate the
 * platform reports as user added, and a leaf without a CN. It then requires that at least one
 * certificate's public key hash appears in the pinned list. Failures surface as
 * IllegalArgumentException, CertificateException or SSLPeerUnverifiedException, and the trust
 * managers wrap all of them.
 */
package com.pritelor.core.http

import android.net.http.X509TrustManagerExtensions
import android.util.Base64

import com.selbero.azimov.util.MathUtil

import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

internal class TrustManagerPinner(systemTrustManager: X509TrustManager) {

    /**
     * X509TrustManagerExtensions reports whether a certificate was installed by the user rather
     * than shipped with the system.
     */
    private val extensions: X509TrustManagerExtensions = X509TrustManagerExtensions(systemTrustManager)

    private fun matchPins(certificates: Array<out X509Certificate>, pinnedHashes: Array<String>) {
        // One match anywhere in the chain (leaf, intermediate or root) against any pinned hash is
        // enough to pass.
        for (cert in certificates) {
            for (pinnedHash in pinnedHashes) {
                if (computePin(cert) == pinnedHash) {
                    return
                }
            }
        }

        // The failure message lists each peer certificate's computed pin with its subject, then
        // every pinned hash, so the differing values can be compared.
        val message = StringBuilder()
        message.append("Certificate pinning failure!")
        message.append("\n  Peer certificate chain:")
        for (cert in certificates) {
            message.append("\n    ")
            message.append(computePin(cert))
            message.append(": ")
            val subjectDN = cert.subjectDN
            message.append(subjectDN.name)
        }
        message.append("\n  Pinned certificates:")
        for (cert in pinnedHashes) {
            message.append("\n    ")
            message.append(cert)
        }
        throw SSLPeerUnverifiedException(message.toString())
    }

    /**
     * Checks [certificates] against pinned hashes
     * @param certificates The server certificates
     * @param hashes The pinned hashes
     * @throws IllegalArgumentException If the certificate and/or subject is broken in anyway
     * @throws CertificateException If the trust root is not found
     * @throws SSLPeerUnverifiedException If no or bad pins was found
     */
    fun verifyCertificate(certificates: Array<out X509Certificate>?, hashes: Array<String>) {
        if (certificates == null) {
            throw IllegalArgumentException("CustomCATrustManager: X509Certificate array is null")
        }

        // The chain checks run before the pin match, so a user-added certificate is rejected even
        // if its key is pinned.
        validateChain(certificates)
        matchPins(certificates, hashes)
    }

    private fun validateChain(certificates: Array<out X509Certificate>) {
        if (certificates.isEmpty()) {
            throw IllegalArgumentException("CustomCATrustManager: X509Certificate is empty")
        }

        // We are only interested in user added certificates
        val filteredCerts: List<X509Certificate> = certificates.filter { cert ->
            this.extensions.isUserAddedCertificate(cert)
        }

        // forEach throws on the first user-added certificate, so only that one is named in the
        // message.
        filteredCerts.forEach { violatingCert ->
            val message = StringBuilder()
            message.append("CustomCATrustManager: X509Certificate is user added! ")
            message.append(violatingCert.subjectDN)
            throw CertificateException(message.toString())
        }

        // Only the first certificate, the leaf, is inspected.
        val dn: String? = certificates[0].subjectX500Principal.getName("RFC2253")
        if (dn.isNullOrEmpty()) {
            throw newAnchorNotFoundException()
        }

        // Splits on commas that are not escaped by a backslash, then splits each part at its first
        // "=". For example, CN=a\,b,O=x yields CN to a\,b and O to x. A part with no "=" makes the
        // destructuring throw.
        val dnMap = dn.split(Regex("(?<!\\\\),")).map { it.trim() }.map {
            val (first, second) = it.split("=", limit = 2)
            first to second
        }.toMap()

        if (dnMap["CN"] == null) {
            throw newAnchorNotFoundException()
        }
    }

    private fun newAnchorNotFoundException(): CertificateException {
        return CertificateException(CertPathValidatorException("Trust anchor for certification path not found."))
    }

    companion object {

        /**
         * Computes the certificate pin of [certificate]
         * @param certificate The certificate to process
         * @return The certificate pin
         */
        fun computePin(certificate: X509Certificate): String {
            // The pin is the SHA-256 of the encoded public key, not of the whole certificate. It
            // is Base64-encoded without line breaks and given the same prefix that Pin.hashes
            // uses.
            val sha256 = MathUtil.sha256(certificate.publicKey.encoded)
            return "sha256/${Base64.encodeToString(sha256, Base64.NO_WRAP)}"
        }
    }
}
