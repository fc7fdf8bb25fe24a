/*
 * Gathers set functions as static methods of one stateless object; each passes its arguments
 * unchanged to the same-named method in SetsKt__SetsKt, SetsKt__SetsJVMKt or SetsKt___SetsKt and
 * returns its result.
 */
package kotlin.collections

/**
 * Static entry points forwarding to the set helper parts.
 */
object SetsKt {

    @JvmStatic
    fun <T> a(): Set<T> = SetsKt__SetsKt.a()

    @JvmStatic
    fun <T> a(element: T): Set<T> = SetsKt__SetsJVMKt.a(element)

    @JvmStatic
    fun <T> a(set: Set<T>, element: T): Set<T> = SetsKt___SetsKt.a(set, element)

    @JvmStatic
    fun <T> a(vararg elements: T): Set<T> = SetsKt__SetsKt.a(*elements)

    @JvmStatic
    fun <T> b(set: Set<T>, element: T): Set<T> = SetsKt___SetsKt.b(set, element)

    @JvmStatic
    fun <T> b(vararg elements: T): Set<T> = SetsKt__SetsKt.b(*elements)
}
