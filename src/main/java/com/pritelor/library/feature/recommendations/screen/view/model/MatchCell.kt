package com.pritelor.library.feature.recommendations.screen.view.model

import com.selbero.azimov.model.DataObject

/**
 * Match shown as a cell
 *
 * @param dataObject the matched object
 * @param phrase the phrase shown with the match
 */
open class MatchCell(
    dataObject: DataObject,
    val phrase: String?
) : AbsMatch(dataObject) {

    override fun getMatchType(): MatchViewModel.MatchType = MatchViewModel.MatchType.CELL

    /**
     * Every cell reports the same fixed weight of 2, whatever its object or phrase.
     */
    override fun getWeight(): Int {
        return 2
    }
}
