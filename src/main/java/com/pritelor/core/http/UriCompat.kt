/*
 * Turns a URI into a redacted string. For tel, sip, sms, smsto, mailto and nfc, every character of
 * the scheme-specific part becomes x except separators. For http, https, ftp and rtsp, only host
 * and port survive. Any other scheme, or no scheme, passes through as scheme plus scheme-specific
 * part. The String overload parses its input and delegates to the Uri overload.
 */
package com.pritelor.core.http

import android.net.Uri

/**
 * Compatibility for [android.net.Uri] functionality
 */
object UriCompat {
    @JvmStatic
    fun redact(uriString: String): String {
        val uri = Uri.parse(uriString)

        return redact(uri)
    }

    @JvmStatic
    fun redact(uri: Uri): String {
        val scheme = uri.scheme
        // Android's scheme-specific part stops before the fragment, so no branch ever outputs a
        // fragment.
        var schemeSpecificPart = uri.schemeSpecificPart
        if (scheme != null) {
            if (scheme.equals("tel", ignoreCase = true) ||
                scheme.equals("sip", ignoreCase = true) ||
                scheme.equals("sms", ignoreCase = true) ||
                scheme.equals("smsto", ignoreCase = true) ||
                scheme.equals("mailto", ignoreCase = true) ||
                scheme.equals("nfc", ignoreCase = true)
            ) {
                // Show `x` in the scheme specific part while
                // retaining `.`, `@` and `-`. Don't hide the scheme.
                val builder = StringBuilder(64)
                builder.append(scheme)
                builder.append(':')
                if (schemeSpecificPart != null) {
                    val len = schemeSpecificPart.length
                    for (i in 0 until len) {
                        val c = schemeSpecificPart[i]
                        // Example: tel:+1-555.0 becomes tel:xx-xxx.x, and the scheme keeps its
                        // original case.
                        if (c == '-' || c == '@' || c == '.') {
                            builder.append(c)
                        } else {
                            builder.append('x')
                        }
                    }
                }

                return builder.toString()
            } else if (scheme.equals("http", ignoreCase = true) ||
                scheme.equals("https", ignoreCase = true) ||
                scheme.equals("ftp", ignoreCase = true) ||
                scheme.equals("rtsp", ignoreCase = true)
            ) {
                // Keep the host and port, hide the path and query.
                schemeSpecificPart = "//" + (if (uri.host != null) uri.host else "") +
                        (if (uri.port != -1) ":" + uri.port else "") +
                        "/..."
            }
        }

        // Reached with the rewritten part for http-like schemes (host h and port 8080 give
        // //h:8080/...), or with the part unchanged otherwise. A null scheme adds no prefix.
        val builder = StringBuilder(64)
        if (scheme != null) {
            builder.append(scheme)
            builder.append(':')
        }
        if (schemeSpecificPart != null) {
            builder.append(schemeSpecificPart)
        }

        return builder.toString()
    }
}
