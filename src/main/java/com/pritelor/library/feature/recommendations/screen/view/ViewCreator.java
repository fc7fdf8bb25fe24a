/*
 * Marker interface with no methods, implemented by row binders such as TagViewCreator.
 */
package com.pritelor.library.feature.recommendations.screen.view;

public interface ViewCreator {
}
