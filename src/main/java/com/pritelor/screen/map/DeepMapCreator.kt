package com.pritelor.screen.map

/**
 * A [MapCreator] that shows regions on a deep (indoor) map.
 */
interface DeepMapCreator : MapCreator
