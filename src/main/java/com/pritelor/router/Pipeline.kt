/*
 * Turns a stream of routing contexts into a new stream.
 */
package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

interface Pipeline {
    fun pipe(observable: Observable<RoutingContext>): Observable<RoutingContext>
}
