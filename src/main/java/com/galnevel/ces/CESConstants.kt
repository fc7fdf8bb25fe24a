package com.galnevel.ces

/**
 * Constants used by CES: base URL, client id key and PKCE keys.
 */
object CESConstants {
    /**
     * Fixed literals, unlike the Settings-backed values used elsewhere.
     */
    val baseUrl: String = "https://www.conference.example"
    val clientIdKey: String = "cid"
    val pkceVerifierKey: String = "pkce_code_verifier"
    val pkceChallengeKey: String = "pkce_code_challenge"
}
