package com.pritelor.library.feature.filters.domain

/**
 * Marker interface to show an object can be used in filters
 */
interface Filterable
