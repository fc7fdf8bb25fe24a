/*
 * Replaces a user's roles in order: the role store is cleared, the new role names are written to
 * preferences as a JSON array, the roles are saved, and each role the save emits is added as a
 * push tag.
 */
package com.pritelor.core.user

import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.services.PushServiceAdapter
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.json.JSONArray

internal open class RolesUseCase(
  private val prefs: Preference,
  private val roleStore: RoleStore,
  private val pushServiceAdapter: PushServiceAdapter
) {

  /**
   * Writes only the role names, so roles named A and B are stored as ["A","B"], and returns the
   * same list for the next step.
   */
  private fun storeRolesLocally(roles: List<Role>) = roles.also {
    prefs.putString(
      "Sync_user_roles",
      JSONArray().apply { roles.forEach { role -> put(role.name) } }
        .toString()
    )
  }

  fun replaceRoles(userId: Long, roles: List<Role>): Flowable<Role> {
    return deleteRoles(roles)
      .map { rolesList -> storeRolesLocally(rolesList) }
      .flatMap(Function<List<Role>, Flowable<Role>> { rolesList -> roleStore.saveRoles(rolesList) })
      .doOnNext(Consumer<Role> { role -> pushServiceAdapter.addRoleTag(role.name) })
  }

  /**
   * If clearRoles yields false, filter drops it and the stream completes empty, so nothing is
   * stored, saved or tagged.
   */
  private fun deleteRoles(list: List<Role>): Flowable<List<Role>> {
    return roleStore.clearRoles()
      .filter { it }
      .map { list }
      .toFlowable()
  }
}
