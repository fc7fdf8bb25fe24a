/*
 * Accepts a hostname only when OkHttp's standard verifier succeeds and the name also matches the
 * one configured pattern. The pattern is either an exact name or a single leading "*." wildcard
 * that covers exactly one label.
 */
package com.pritelor.core.http

import java.util.Locale

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

import okhttp3.internal.tls.OkHostnameVerifier

/**
 * This class allows certain wildcards to be handled by the hostname verifier.
 */
internal class SSLHostnameVerifier(pattern: String) : HostnameVerifier {

    private val pattern: String = pattern

    private fun matchesPattern(hostname: String?, pattern: String?): Boolean {
        // Both the hostname and the pattern are rejected at once if they are empty, start with a
        // dot or end with a double dot.
        if (hostname != null && hostname.isNotEmpty() && !hostname.startsWith(".") && !hostname.endsWith("..")) {
            if (pattern != null && pattern.isNotEmpty() && !pattern.startsWith(".") && !pattern.endsWith("..")) {
                // A trailing dot is added to both values so that "a.example" and "a.example."
                // compare alike. Only the pattern is lower-cased, so the comparison stays
                // case-sensitive on the hostname side.
                val normalizedHostname: String? = if (!hostname.endsWith(".")) "$hostname." else hostname
                val normalizedPattern = if (!pattern.endsWith(".")) "$pattern." else pattern
                val lowerCasePattern = normalizedPattern.lowercase(Locale.US)
                if (!lowerCasePattern.contains("*")) {
                    return normalizedHostname == lowerCasePattern
                } else if (lowerCasePattern.startsWith("*.") && lowerCasePattern.indexOf('*', 1) == -1) {
                    // A hostname shorter than the pattern cannot hold both the wildcard label and
                    // the suffix.
                    if (normalizedHostname!!.length < lowerCasePattern.length) {
                        return false
                    } else if ("*." == lowerCasePattern) {
                        return false
                    } else {
                        // Example: the pattern "*.primary-host.example." gives the suffix
                        // ".primary-host.example.". For "api.primary-host.example." the suffix
                        // starts at index 3 and the search below scans indices 0 to 2, finds
                        // nothing, and so accepts. For "a.b.primary-host.example." the search
                        // finds a match before index 3, so it is rejected.
                        val suffix = lowerCasePattern.substring(1)
                        if (!normalizedHostname.endsWith(suffix)) {
                            return false
                        } else {
                            val suffixStartIndexInHostname = normalizedHostname.length - suffix.length
                            return suffixStartIndexInHostname <= 0 || normalizedHostname.lastIndexOf(
                                    46.toChar(),
                                    suffixStartIndexInHostname - 1
                            ) == -1
                        }
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    override fun verify(hostname: String, session: SSLSession): Boolean {
        // OkHostnameVerifier checks the name against the session's peer certificate, and the
        // pattern check then limits it to the pinned host family.
        return OkHostnameVerifier.INSTANCE.verify(hostname, session) &&
                matchesPattern(hostname, this.pattern)
    }
}
