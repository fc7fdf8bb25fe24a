/*
 * Stores user roles in a SQLCipher table described by RoleTable and exposes the reads and writes
 * as RxJava streams. Each method first checks that the database is present and open, and if not
 * returns an empty Flowable or Single.just(false). Otherwise the work sits inside Flowable.create
 * or Single.create, so the query or transaction runs only when subscribed. Caught database errors
 * are logged, and only saveRoles passes one on to the subscriber.
 */
package com.pritelor.core.user

import android.content.ContentValues
import android.database.Cursor
import com.selbero.azimov.util.DatabaseUtil
import com.selbero.azimov.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class DefaultRoleStore(val userDatabase: SQLiteDatabase?) : RoleStore {

    /**
     * Load roles from the database
     **/
    override fun getRoles(): Flowable<Role> {

        if (userDatabase != null && userDatabase.isOpen) {

            return Flowable.create<Role>({ subscriber ->
                var roleData: Role
                var roleCursor: Cursor? = null

                try {
                    // With every selection and order argument null, the query reads all rows;
                    // RoleTable.columns fixes the order so index 0 is the id and index 1 is the
                    // name.
                    roleCursor = userDatabase!!.query(RoleTable.tableName,
                        RoleTable.columns,
                        null,
                        null,
                        null,
                        null,
                        null)

                    while (roleCursor!!.moveToNext()) {

                        val id = roleCursor.getString(RoleTable.idColumnIndex)
                        val name = roleCursor.getString(RoleTable.nameColumnIndex)

                        // Rows with a null id or name are skipped, and nothing is emitted once the
                        // subscriber has cancelled.
                        if (id != null && name != null && !subscriber.isCancelled) {
                            roleData = Role(id, name)
                            subscriber.onNext(roleData)
                        }
                    }
                } catch (e: SQLiteException) {
                    Log.verbose(tag, "SQLException:  " + e.message)
                } finally {
                    DatabaseUtil.closeQuietly(roleCursor)
                    // Completion is signalled in finally, so a failed query still ends the stream
                    // normally after whatever roles were already emitted.
                    subscriber.onComplete()
                }

            }, BackpressureStrategy.BUFFER)
        }

        return Flowable.empty()
    }

    /**
     * Save roles to the database
     **/
    override fun saveRoles(roleList: List<Role>): Flowable<Role> {

        if (userDatabase != null && userDatabase.isOpen) {
            return Flowable.create<Role>({
                // create roles in the db
                var failure: SQLException? = null
                // The whole list is written in one transaction: on an exception
                // setTransactionSuccessful is skipped and endTransaction rolls every row back.
                userDatabase!!.beginTransaction()
                try {

                    for (role in roleList) {
                        val values = ContentValues()
                        values.put(RoleTable.idColumn, role.id)
                        values.put(RoleTable.nameColumn, role.name)

                        // replace inserts or overwrites by the id primary key, so a stored id gets
                        // its name updated instead of a duplicate row.
                        userDatabase.replace(RoleTable.tableName, null, values)

                        if (!it.isCancelled) {
                            it.onNext(role)
                        }
                    }
                    userDatabase.setTransactionSuccessful()
                } catch (e: SQLException) {
                    Log.verbose(tag, "SQLException: " + e.message)
                    failure = e
                } finally {
                    userDatabase.endTransaction()
                    val error = failure
                    if (error == null) {
                        it.onComplete()
                    } else {
                        it.tryOnError(error)
                    }
                }

            }, BackpressureStrategy.BUFFER)
        }

        return Flowable.empty()
    }

    override fun clearRoles(): Single<Boolean> {

        if (userDatabase != null && userDatabase.isOpen) {
            return Single.create { subscriber ->
                userDatabase!!.beginTransaction()
                var toReturn = false
                try {
                    userDatabase!!.delete(RoleTable.tableName,
                        null,
                        null)
                    userDatabase!!.setTransactionSuccessful()
                    toReturn = true
                } catch (e: SQLException) {
                    Log.verbose(tag, "SQLException: " + e.message)
                } finally {
                    userDatabase!!.endTransaction()
                    // The Single always succeeds: true when the delete was committed, false when
                    // it threw and was rolled back.
                    subscriber.onSuccess(toReturn)
                }
            }
        }

        return Single.just(false)
    }

    companion object {

        val tag = DefaultRoleStore::class.java.simpleName
    }
}
