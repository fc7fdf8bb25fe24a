/*
 * Holds the hostname pins and hands out two cached objects per pin: a TLS socket factory whose
 * trust manager enforces that pin's hashes, and a hostname verifier for its pattern. initialize
 * registers the built-in pins. Callers then use findPin to choose a pin for a host and fetch the
 * factory and verifier for it. Pins are equal by hostname alone, so each pattern has at most one
 * pin, and both caches are keyed by that pattern.
 */
package com.pritelor.core.http

import android.os.Build

import com.pritelor.core.AppComponent

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

class SSLPinningRegistry : AppComponent {

    /**
     * mutableSetOf keeps insertion order, and findPin relies on that order when several pins
     * match.
     */
    private val pins = mutableSetOf<Pin>()
    private val socketFactories = mutableMapOf<Pin, SSLSocketFactory>()
    private val hostnameVerifiers = mutableMapOf<Pin, HostnameVerifier>()

    override fun initialize() {
        this.addPin(this.createPin("*.primary-host.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="))

        this.addPin(this.createPin("*.short-host.example",
                "sha256/lCppFqbkrlJ3EcVFAkeip0+44VaoJUymbnOaEUk7tEU="))

        this.addPin(this.createPin("*.regional-host.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys="))
    }

    fun getPins(): List<Pin> {
        return this.pins.toList()
    }

    fun addPin(pin: Pin) {
        // add fails when a pin with the same hostname exists. Removing and re-adding then stores
        // the new instance with its hashes and moves it to the end of the order.
        if (!this.pins.add(pin)) {
            this.pins.remove(pin)
            this.pins.add(pin)
        }
    }

    fun getSocketFactory(pin: Pin): SSLSocketFactory? {
        // Factories are created on first request and reused afterwards. The lookup uses Pin
        // equality, so it works by hostname.
        var factory: SSLSocketFactory? = this.socketFactories[pin]
        if (factory == null) {
            factory = createSocketFactory(pin.hashes)
            this.socketFactories[pin] = factory
        }
        return factory
    }

    private fun createSocketFactory(hashes: Array<String>): TlsSocketFactory {
        return TlsSocketFactory(arrayOf<TrustManager>(createTrustManager(hashes)),
                SSLTrustFactory.getConnectionSpec())
    }

    fun findPin(hostname: String): Pin? {
        var result: Pin? = null
        // An exact pin stops the search at once. A wildcard match is kept but the loop goes on, so
        // a later exact pin or a later matching wildcard replaces it.
        for (pin in this.pins) {
            if (pin.matchesHostname(hostname)) {
                result = pin
                if (!pin.isWildcard) {
                    break
                }
            }

        }
        return result
    }

    fun getHostnameVerifier(pin: Pin): HostnameVerifier {
        var verifier: HostnameVerifier? = this.hostnameVerifiers[pin]
        if (verifier === null) {
            verifier = SSLHostnameVerifier(pattern = pin.hostname)
            this.hostnameVerifiers[pin] = verifier!!
        }
        return verifier
    }

    fun createPin(hostname: String, vararg hashes: String): Pin {
        // Pin does not keep the empty asset file argument.
        return Pin(hostname, "", *hashes)
    }

    private fun createTrustManager(hashes: Array<String>): TrustManager {
        // X509ExtendedTrustManager is used from Android N on, and older versions get the plain
        // X509TrustManager variant.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CustomCAExtendedTrustManager(hashes)
        } else {
            CustomCATrustManager(hashes)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class Pin(val hostname: String, assetFile: String, vararg sha256: String) {
        /**
         * Bare hashes get the "sha256/" prefix so they compare equal to the output of
         * TrustManagerPinner.computePin.
         */
        val hashes: Array<String> = sha256.map { pin ->
            if (!pin.startsWith("sha256/")) {
                "sha256/$pin"
            } else {
                pin
            }
        }.toTypedArray()

        val isWildcard: Boolean
            get() = this.hostname.startsWith("*")

        override fun hashCode(): Int {
            return this.hostname.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other?.javaClass != Pin::class.java) {
                return false
            } else {
                val pin = other as Pin?
                return this.hostname == pin!!.hostname
            }
        }

        fun matchesHostname(hostname: String): Boolean {
            return if (this.isWildcard) {
                // Example: the pattern "*.short-host.example" has 20 characters and the host
                // "api.short-host.example" has 22. dotIndex is 3, and 22 - 2 = 20 equals the
                // pattern length. The 19 characters from index 3 equal the pattern after "*", so
                // exactly one extra label matches. With no dot, dotIndex is -1 and regionMatches
                // fails.
                val dotIndex = hostname.indexOf('.', 0, false)
                (hostname.length - (dotIndex - 1)) == this.hostname.length
                        && hostname.regionMatches(dotIndex,  this.hostname, 1, this.hostname.length - 1, false)
            } else {
                hostname == this.hostname
            }
        }
    }
}
