/*
 * Gathers collection functions as static methods of one stateless object. Each method forwards its
 * arguments unchanged to the method of the same name in a CollectionsKt__ or CollectionsKt___
 * class and returns that result. The exceptions are the one that returns the caller's appendable,
 * and b() and c(), which throw. Names repeat across many overloads, so the static argument types
 * alone decide which delegate runs. @JvmStatic exposes every method as a static for Java callers.
 */
package kotlin.collections

import kotlin.sequences.Sequence

/**
 * Static entry points forwarding to the collection helper parts.
 */
object CollectionsKt {

    @JvmStatic
    fun <T> a(iterable: Iterable<T>, number: Int): Int = CollectionsKt__IterablesKt.a(iterable, number)

    @JvmStatic
    fun <T> a(list: List<T>): Int = CollectionsKt__CollectionsKt.a(list)

    /**
     * The Int result comes straight from the delegate; mask and marker are passed along without
     * being read here.
     */
    @JvmStatic
    fun a(list: List<*>, element: Comparable<*>, from: Int, to: Int, mask: Int, marker: Any?): Int =
        CollectionsKt__CollectionsKt.a(list, element, from, to, mask, marker)

    /** Appends into [appendable] and returns it */
    @JvmStatic
    fun a(
        iterable: Iterable<*>,
        appendable: Appendable,
        firstText: CharSequence,
        secondText: CharSequence,
        thirdText: CharSequence,
        count: Int,
        lastText: CharSequence,
        function: Function1<*, *>,
        mask: Int,
        marker: Any?
    ): Appendable {
        // The delegate's return value is discarded; returning the same appendable the caller
        // supplied lets the caller keep writing to it.
        CollectionsKt___CollectionsKt.a(
            iterable, appendable, firstText, secondText, thirdText, count, lastText, function,
            mask, marker
        )
        return appendable
    }

    @JvmStatic
    fun <T> a(list: List<T>, index: Int): T = CollectionsKt___CollectionsKt.a(list, index)

    /**
     * Takes the same text, count and function arguments as the appendable overload, minus the
     * appendable, and returns the delegate's String.
     */
    @JvmStatic
    fun a(
        iterable: Iterable<*>,
        firstText: CharSequence,
        secondText: CharSequence,
        thirdText: CharSequence,
        count: Int,
        lastText: CharSequence,
        function: Function1<*, *>,
        mask: Int,
        marker: Any?
    ): String = CollectionsKt___CollectionsKt.a(
        iterable, firstText, secondText, thirdText, count, lastText, function, mask, marker
    )

    /**
     * The spread operator re-expands the vararg array, so the delegate receives the elements
     * individually rather than one array; a call with no arguments passes an empty array.
     */
    @JvmStatic
    fun <T> a(vararg elements: T): ArrayList<T> = CollectionsKt__CollectionsKt.a(*elements)

    /**
     * With no parameters, T comes only from the caller's expected type, for example val xs:
     * List<String> = a().
     */
    @JvmStatic
    fun <T> a(): List<T> = CollectionsKt__CollectionsKt.a()

    @JvmStatic
    fun <T> a(iterable: Iterable<Iterable<T>>): List<T> = CollectionsKt__IterablesKt.a(iterable)

    @JvmStatic
    fun <T> a(iterable: Iterable<T>, comparator: Comparator<in T>): List<T> =
        CollectionsKt___CollectionsKt.a(iterable, comparator)

    @JvmStatic
    fun <T> a(element: T): List<T> = CollectionsKt__CollectionsJVMKt.a(element)

    @JvmStatic
    fun <T> a(iterable: Iterable<T>, element: T): Boolean = CollectionsKt___CollectionsKt.a(iterable, element)

    /**
     * Three a overloads take a mutable collection; the second argument's static type (Iterable,
     * Sequence or Array) decides which delegate runs.
     */
    @JvmStatic
    fun <T> a(collection: MutableCollection<in T>, iterable: Iterable<T>): Boolean =
        CollectionsKt__MutableCollectionsKt.a(collection, iterable)

    @JvmStatic
    fun <T> a(collection: MutableCollection<in T>, sequence: Sequence<T>): Boolean =
        CollectionsKt__MutableCollectionsKt.a(collection, sequence)

    @JvmStatic
    fun <T> a(collection: MutableCollection<in T>, elements: Array<out T>): Boolean =
        CollectionsKt__MutableCollectionsKt.a(collection, elements)

    @JvmStatic
    fun a(collection: Collection<Char>): CharArray = CollectionsKt___CollectionsKt.a(collection)

    @JvmStatic
    fun <T> b(iterable: Iterable<T>, element: T): Int = CollectionsKt___CollectionsKt.b(iterable, element)

    @JvmStatic
    fun <T> b(iterable: Iterable<T>, index: Int): T = CollectionsKt___CollectionsKt.b(iterable, index)

    @JvmStatic
    fun <T> b(collection: Collection<T>): List<T> = CollectionsKt___CollectionsKt.b(collection)

    @JvmStatic
    fun <T> b(list: List<T>): List<T> = CollectionsKt__CollectionsKt.b(list)

    @JvmStatic
    fun <T> b(iterable: Iterable<T>, other: Iterable<T>): Set<T> = CollectionsKt___CollectionsKt.b(iterable, other)

    @JvmStatic
    fun <T> b(iterable: Iterable<T>): Sequence<T> = CollectionsKt___CollectionsKt.b(iterable)

    /** Always fails */
    @JvmStatic
    fun b() {
        // The delegate runs first, so any exception it throws reaches the caller instead; only if
        // it returns does the NullPointerException follow.
        CollectionsKt__CollectionsKt.b()
        throw NullPointerException()
    }

    @JvmStatic
    fun <T> b(collection: MutableCollection<in T>, sequence: Sequence<T>): Boolean =
        CollectionsKt__MutableCollectionsKt.b(collection, sequence)

    @JvmStatic
    fun <T> c(iterable: Iterable<T>): Int = CollectionsKt___CollectionsKt.c(iterable)

    @JvmStatic
    fun <T> c(vararg elements: T): List<T> = CollectionsKt__CollectionsKt.c(*elements)

    @JvmStatic
    fun <T> c(iterable: Iterable<T>, other: Iterable<T>): Set<T> = CollectionsKt___CollectionsKt.c(iterable, other)

    /** Always fails */
    @JvmStatic
    fun c() {
        // As with b(), the delegate's own exception wins; otherwise the NullPointerException is
        // thrown, so the Unit result is never produced.
        CollectionsKt__CollectionsKt.c()
        throw NullPointerException()
    }

    /**
     * T must be Comparable and the result is Unit, so any effect is on the list passed in.
     */
    @JvmStatic
    fun <T : Comparable<T>> c(list: MutableList<T>) {
        CollectionsKt__MutableCollectionsJVMKt.c(list)
    }

    @JvmStatic
    fun <T> d(iterable: Iterable<T>): T = CollectionsKt___CollectionsKt.d(iterable)

    @JvmStatic
    fun <T> d(list: List<T>): T = CollectionsKt___CollectionsKt.d(list)

    @JvmStatic
    fun <T> d(collection: Collection<T>, iterable: Iterable<T>): List<T> =
        CollectionsKt___CollectionsKt.d(collection, iterable)

    @JvmStatic
    fun <T> d(vararg elements: T): List<T> = CollectionsKt__CollectionsKt.d(*elements)

    @JvmStatic
    fun <T> d(iterable: Iterable<T>, other: Iterable<T>): Set<T> = CollectionsKt___CollectionsKt.d(iterable, other)

    @JvmStatic
    fun <T : Comparable<T>> e(iterable: Iterable<T>): T = CollectionsKt___CollectionsKt.e(iterable)

    @JvmStatic
    fun <T> e(list: List<T>): T = CollectionsKt___CollectionsKt.e(list)

    /**
     * The result type pairs the element type of iterable with that of other, and the two may
     * differ.
     */
    @JvmStatic
    fun <T, R> e(iterable: Iterable<T>, other: Iterable<R>): List<Pair<T, R>> =
        CollectionsKt___CollectionsKt.e(iterable, other)

    @JvmStatic
    fun <T : Comparable<T>> f(iterable: Iterable<T>): T = CollectionsKt___CollectionsKt.f(iterable)

    @JvmStatic
    fun <T> g(iterable: Iterable<T>): T = CollectionsKt___CollectionsKt.g(iterable)

    @JvmStatic
    fun <T> i(iterable: Iterable<T>): List<T> = CollectionsKt___CollectionsKt.i(iterable)

    @JvmStatic
    fun <T> k(iterable: Iterable<T>): Set<T> = CollectionsKt___CollectionsKt.k(iterable)

    @JvmStatic
    fun <T> l(iterable: Iterable<T>): Set<T> = CollectionsKt___CollectionsKt.l(iterable)
}
