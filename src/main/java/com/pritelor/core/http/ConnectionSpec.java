/*
 * Builds the TLS protocol names and cipher suite names for the device's API level, which
 * TlsSocketFactory later intersects with what the platform supports. Both lists are filled once in
 * the constructor. The getters hand out those same mutable lists, so a caller that trims them
 * changes this spec.
 */
package com.pritelor.core.http;

import android.os.Build;

import java.util.ArrayList;

import okhttp3.CipherSuite;
import okhttp3.TlsVersion;

/**
 * Class used to handle the connection spec
 */
public class ConnectionSpec {

    private ArrayList<String> cipherSuites = new ArrayList<>();
    private ArrayList<String> tlsVersions = new ArrayList<>();

    ConnectionSpec() {

        tlsVersions.add(TlsVersion.TLS_1_1.javaName());
        tlsVersions.add(TlsVersion.TLS_1_2.javaName());
        // TLS 1.3 is listed only on API 29 (Q) and above, so older devices get two versions and
        // newer ones three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tlsVersions.add(TlsVersion.TLS_1_3.javaName());
        }

        cipherSuites.add(CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA.javaName());
        cipherSuites.add(CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA.javaName());
        cipherSuites.add(CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA.javaName());
        cipherSuites.add(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA.javaName());
        cipherSuites.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA.javaName());
        cipherSuites.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA.javaName());
        cipherSuites.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256.javaName());
        cipherSuites.add(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256.javaName());
        cipherSuites.add(CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256.javaName());

        // The three ChaCha20 suites are added from API 24 (N) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cipherSuites.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256.javaName());
            cipherSuites.add(CipherSuite.TLS_ECDHE_PSK_WITH_CHACHA20_POLY1305_SHA256.javaName());
            cipherSuites.add(CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256.javaName());
        }


        // From API 26 upward the two DHE suites added above are removed again. As a result the
        // list has 9 suites below API 24, 12 on API 24 and 25, and 10 from API 26.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            cipherSuites.remove(CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA.javaName());
            cipherSuites.remove(CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256.javaName());
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    ArrayList<String> getCipherSuites() {
        return cipherSuites;
    }

    ArrayList<String> getTlsVersions() {
        return tlsVersions;
    }
}
