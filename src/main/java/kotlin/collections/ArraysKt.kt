/*
 * Gathers array functions as static methods of one stateless object. Each method passes its
 * arguments unchanged to the method of the same name in ArraysKt___ArraysKt or
 * ArraysKt___ArraysJvmKt, so calls need no setup or order. Several methods share a name and differ
 * only in parameter types, so the argument types pick the target. @JvmStatic lets Java callers
 * reach them on the class without going through INSTANCE.
 */
package kotlin.collections

/**
 * Static entry points forwarding to the array helper parts.
 */
object ArraysKt {

    @JvmStatic
    fun a(chars: CharArray): Char = ArraysKt___ArraysKt.a(chars)

    @JvmStatic
    fun <T> a(array: Array<out T>): List<T> = ArraysKt___ArraysJvmKt.a(array)

    /**
     * Returns Unit, so any effect is whatever the delegate does to ints; mask and marker go
     * through as given.
     */
    @JvmStatic
    fun a(ints: IntArray, value: Int, from: Int, to: Int, mask: Int, marker: Any?) {
        ArraysKt___ArraysJvmKt.a(ints, value, from, to, mask, marker)
    }

    @JvmStatic
    fun <T> a(array: Array<T>, element: T, from: Int, to: Int) {
        ArraysKt___ArraysJvmKt.a(array, element, from, to)
    }

    @JvmStatic
    fun a(array: Array<Any?>, element: Any?, from: Int, to: Int, mask: Int, marker: Any?) {
        ArraysKt___ArraysJvmKt.a(array, element, from, to, mask, marker)
    }

    @JvmStatic
    fun a(chars: CharArray, char: Char): Boolean = ArraysKt___ArraysKt.a(chars, char)

    @JvmStatic
    fun <T> a(array: Array<out T>, element: T): Boolean = ArraysKt___ArraysKt.a(array, element)

    /** Copies into [destination] and returns it */
    @JvmStatic
    fun a(
        array: Array<out Any?>,
        destination: Array<Any?>,
        offset: Int,
        from: Int,
        to: Int,
        mask: Int,
        marker: Any?
    ): Array<Any?> {
        // The delegate's return value is ignored and the caller's own destination array comes
        // back, so a call can be chained on it.
        ArraysKt___ArraysJvmKt.a(array, destination, offset, from, to, mask, marker)
        return destination
    }

    @JvmStatic
    fun <T> b(array: Array<out T>): Int = ArraysKt___ArraysKt.b(array)

    @JvmStatic
    fun <T> b(array: Array<out T>, element: T): Int = ArraysKt___ArraysKt.b(array, element)

    @JvmStatic
    fun <T> c(array: Array<out T>): T = ArraysKt___ArraysKt.c(array)

    @JvmStatic
    fun <T> c(array: Array<out T>, comparator: Comparator<in T>): List<T> = ArraysKt___ArraysKt.c(array, comparator)

    @JvmStatic
    fun <T> d(array: Array<out T>): List<T> = ArraysKt___ArraysKt.d(array)

    @JvmStatic
    fun <T> e(array: Array<out T>): List<T> = ArraysKt___ArraysKt.e(array)
}
