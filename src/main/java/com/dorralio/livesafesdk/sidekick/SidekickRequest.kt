/*
 * Request body posted to sidekick/deeplinks, built by SideKickWebService.submit.
 */
package com.dorralio.livesafesdk.sidekick

internal data class SidekickRequest(
        var userId: Int = 0,
        var organizationId: Int?=null,
        var lsfeature: String,
        var isAppInstalled: Boolean = false)
