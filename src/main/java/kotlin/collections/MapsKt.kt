/*
 * Gathers map functions as static methods of one stateless object. Each method forwards its
 * arguments unchanged to the same-named method in MapsKt__MapsKt, MapsKt__MapsJVMKt or
 * MapsKt___MapsKt and returns that result. Overloads of a are told apart only by argument type.
 */
package kotlin.collections

import kotlin.sequences.Sequence

/**
 * Static entry points forwarding to the map helper parts.
 */
object MapsKt {

    @JvmStatic
    fun a(value: Int): Int = MapsKt__MapsKt.a(value)

    /**
     * Spreading re-expands the vararg, so the delegate gets each Pair rather than one array.
     */
    @JvmStatic
    fun <K, V> a(vararg pairs: Pair<K, V>): HashMap<K, V> = MapsKt__MapsKt.a(*pairs)

    @JvmStatic
    fun <K, V> a(): Map<K, V> = MapsKt__MapsKt.a()

    @JvmStatic
    fun <K, V> a(iterable: Iterable<Pair<K, V>>): Map<K, V> = MapsKt__MapsKt.a(iterable)

    @JvmStatic
    fun <K, V> a(map: Map<out K, V>, other: Map<out K, V>): Map<K, V> = MapsKt__MapsKt.a(map, other)

    @JvmStatic
    fun <K, V> a(pair: Pair<K, V>): Map<K, V> = MapsKt__MapsJVMKt.a(pair)

    @JvmStatic
    fun <K, V> a(sequence: Sequence<Pair<K, V>>): Map<K, V> = MapsKt__MapsKt.a(sequence)

    @JvmStatic
    fun <K, V> b(vararg pairs: Pair<K, V>): Map<K, V> = MapsKt__MapsKt.b(*pairs)

    @JvmStatic
    fun <K, V> c(map: Map<out K, V>): Map<K, V> = MapsKt__MapsKt.c(map)

    @JvmStatic
    fun <K, V> c(vararg pairs: Pair<K, V>): Map<K, V> = MapsKt__MapsKt.c(*pairs)

    @JvmStatic
    fun <K, V> d(map: Map<out K, V>): Map<K, V> = MapsKt__MapsKt.d(map)

    @JvmStatic
    fun <K, V> e(map: Map<out K, V>): Sequence<Map.Entry<K, V>> = MapsKt___MapsKt.e(map)
}
