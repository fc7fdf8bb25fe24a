/*
 * An account whose provider is the id given at construction rather than a fixed value.
 */
package com.pritelor.core.user

internal open class SocialNetworkAccount : Account {
  private val providerId: String

  override fun getProvider(): String = providerId

  constructor(providerId: String, userId: String) : super() {
    this.providerId = providerId
    this.userId = userId
  }

  /**
   * Sets the ids first through the other constructor, then the token fields; either token may be
   * null.
   */
  constructor(providerId: String, userId: String, accessToken: String?, refreshToken: String?, accessTokenExpireTime: Long) : this(
    providerId, userId
  ) {
    token = accessToken
    this.refreshToken = refreshToken
    tokenExpires = accessTokenExpireTime
  }
}
