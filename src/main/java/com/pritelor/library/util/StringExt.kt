package com.pritelor.library.util

/**
 * A convenience extension function to enforce that strings written over multiple lines
 * maintain applicable indentation but render correctly as a coherent single string
 *
 * @return The single line string with extraneous indentation stripped
 */
fun String.trimIndentToSingleLine() =
    trimIndent().replace("\n", " ")
