/*
 * Account whose provider name is fixed at construction; init copies the user id, both tokens and
 * the refresh token expiry into tokenExpires.
 */
package com.pritelor.core.user

class ExternalAccount(mAccountProvider: String,
                      userId: String,
                      token: String?,
                      refreshToken: String?,
                      refreshTokenExpireTime: Long) : Account() {
    private val accountProvider: String

    override fun getProvider(): String {
        return accountProvider
    }

    init {
        accountProvider = mAccountProvider
        this.userId = userId
        this.token = token
        this.refreshToken = refreshToken
        this.tokenExpires = refreshTokenExpireTime
    }
}
