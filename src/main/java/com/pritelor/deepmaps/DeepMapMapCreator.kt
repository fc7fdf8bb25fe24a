/*
 * A map creator that also carries the deep map screen component.
 */
package com.pritelor.deepmaps

import com.pritelor.screen.map.DeepMapCreator

interface DeepMapMapCreator : DeepMapCreator {
    val deepMapScreenComponent: DeepMapScreenComponent
}
