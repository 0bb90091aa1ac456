package app.util

import java.util.function.Function
import java.util.function.Predicate

/** List helpers for the Java code. */
object ListUtils {
    /** [list]'s items turned by [transform], in order. */
    @JvmStatic
    fun <T, R> map(list: List<T>, transform: Function<T, R>): List<R> = list.map { transform.apply(it) }

    /** The position of the first item that [predicate] accepts, or -1. */
    @JvmStatic
    fun <T> indexOfFirst(list: List<T>, predicate: Predicate<T>): Int = list.indexOfFirst { predicate.test(it) }
}
