package com.pritelor.core.user

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Interface that must be implemented in order to store user roles.
 **/
interface RoleStore {

    /**
     * Delivers stored roles as a stream, one item per role.
     */
    fun getRoles(): Flowable<Role>

    fun saveRoles(roleList: List<Role>): Flowable<Role>

    fun clearRoles(): Single<Boolean>
}
