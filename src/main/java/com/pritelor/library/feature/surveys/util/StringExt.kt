package com.pritelor.library.feature.surveys.util

/** Trims indent and replaces new lines to return a single line */
fun String.trimIndentToSingleLine() = trimIndent()
  .replace("\n", " ")
