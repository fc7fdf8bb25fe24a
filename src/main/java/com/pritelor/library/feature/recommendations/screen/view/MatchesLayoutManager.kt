package com.pritelor.library.feature.recommendations.screen.view

import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory

/** The layout manager.
 * Responsible for using the view model factory to group matches into a [MatchGroup]
 */
class MatchesLayoutManager(
    private val factory: MatchViewModelFactory,
    private val objectTypes: List<ObjectTypeDTO>,
    private val detailDisplayTypes: List<String>,
    private var landscape: Boolean) {

    /** Pad items to the group capacity if they exist */
    private fun padToGroupSize(list: List<MatchViewModel>) : List<MatchViewModel> {
        // ordered marks items already placed as pads, so they are not emitted again at their own
        // index.
        val padded = mutableListOf<MatchViewModel>()
        val ordered = BooleanArray(list.size)
        val capacity = MatchGroup(landscape).capacity

        for (i in list.indices) {
            if (ordered[i]) {
                continue
            }

            val match  = list[i]
            // Space left in the group after this match. With capacity 4 and weight 2, 2 remains
            // for another item of the same matchType.
            var weight = capacity - match.weight

            padded.add(match)
            ordered[i] = true

            // If the item isn't of a suitable capacity to fill the whole group, look for another item
            // That fits the same criteria
            var j = i+1
            while (j < list.size && weight > 0) {
                val pad = list[j]

                if (pad.matchType == match.matchType && !ordered[j]) {
                    padded.add(pad)
                    ordered[j] = true
                    weight -= match.weight
                }
                j++
            }

            // If remaining weight, pad with cells resolved by the factory
            while (weight > 0) {
                val lock = factory.resolveMatch(match)
                if (lock != null) {
                    padded.add(lock)
                }
                weight -= match.weight
            }
        }
        return padded
    }

    /** Sets the display landscape mode.
     * This controls how matches are grouped.
     */
    fun setLandscape(isLandscape: Boolean) {
        // Only groups built after this call use the new mode; existing MatchGroup instances keep
        // theirs.
        this.landscape = isLandscape
    }

    /**
     * Group the view models and pad the list if needed, ensuring that the matches
     * occupy the matching multiple of the capacity.
     */
    fun groupMatches(matchViewModels: List<MatchViewModel>) : List<MatchGroup> {
        // Padding runs before filtering, so items added as pads are also subject to the type
        // checks in splitIntoGroups.
        return splitIntoGroups(padToGroupSize(matchViewModels))
    }

    /** Breaks the recommendation list out into groups that fit the total capacity */
    private fun splitIntoGroups(list: Collection<MatchViewModel>) : List<MatchGroup> {
        // LinkedHashSet keeps groups in the order they were filled.
        val groups= LinkedHashSet<MatchGroup>()
        var group = MatchGroup(landscape)
        for (match in list) {
            // Only matches whose data object prefix is one of the configured object types are
            // kept.
            val found = match.dataObject != null
                    && objectTypes.any{it.type == match.dataObject?.prefix }

            // Match the display type if they exist
            val displayValid = (detailDisplayTypes.isEmpty() || match.dataObject?.detailsDisplayType in detailDisplayTypes )

            if (found && displayValid) {
                // A full group is closed, and the match that did not fit starts the next one.
                if (!group.tryAdd(match)) {
                    groups.add(group)
                    group = MatchGroup(landscape)
                    group.tryAdd(match)
                }
            }
        }

        // A trailing empty group is dropped, so empty input yields an empty list.
        if (group.count > 0) {
            groups.add(group)
        }

        return groups.toList()
    }
}
