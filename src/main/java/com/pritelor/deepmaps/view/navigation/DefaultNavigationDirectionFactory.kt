/*
 * Turns a routing segment into a drawable resource id and an instruction string, and formats
 * distances in meters or feet. Both lookup methods test a segment in the same order: stair or lift
 * direction, left or right turn, straight with positive weight, building exit, building entry,
 * then zero weight as arrival, with straight as the fallback. Text templates from config get their
 * placeholders filled by applyLevelName or applyDistance.
 */
package com.pritelor.deepmaps.view.navigation

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.prisaza.dm.android.routing.Route
import com.prisaza.dm.android.routing.Router
import com.selbero.azimov.Controller
import kotlin.math.roundToInt

/**
 * Open, so a subclass can override applyLevelName or applyDistance to change how placeholders are
 * filled.
 */
public open class DefaultNavigationDirectionFactory(private val config: DeepMapConfig) : NavigationDirectionFactory {
    public override fun getDirectionIcon(routePart: Route.RoutePart): Int {
        return when {
            // Branch order decides overlaps: a stair or lift segment gets its vertical icon even
            // if it also has a turn direction, and a straight segment with positive weight gets
            // the forward icon before the exit or entry checks are reached.
            routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoingUp() -> {
                R.drawable.deepmaps_navigation_travel_up_stairs
            }
            routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoinDown() -> {
                R.drawable.deepmaps_navigation_travel_down_stairs
            }
            routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoinDown() -> {
                R.drawable.deepmaps_navigation_travel_down_elevator
            }
            routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoingUp() -> {
                R.drawable.deepmaps_navigation_travel_up_elevator
            }
            routePart.turnDirection == Route.RoutePart.TURN_LEFT -> {
                R.drawable.deepmaps_navigation_turn_left
            }
            routePart.turnDirection == Route.RoutePart.TURN_RIGHT -> {
                R.drawable.deepmaps_navigation_turn_right
            }
            routePart.turnDirection == Route.RoutePart.TURN_NONE && routePart.weight > 0 -> {
                R.drawable.deepmaps_navigation_travel_forward
            }
            routePart.IsLeavingBuilding() -> {
                R.drawable.deepmaps_navigation_exit_building
            }
            routePart.IsEnteringBuilding() -> {
                R.drawable.deepmaps_navigation_enter_building
            }
            // Reached only when no earlier branch matched, so a zero-weight segment that is also a
            // turn, exit or entry shows that icon instead.
            routePart.weight == 0.0 -> {
                R.drawable.deepmaps_navigation_destination_reached
            }
            else -> {
                // Covers what is left, such as a negative weight or a turn value other than the
                // three tested.
                R.drawable.deepmaps_navigation_travel_forward
            }
        }
    }

    /**
     * Stair and lift texts get the level label of enterFloorId, while turn and straight texts get
     * the segment weight as a formatted distance.
     */
    public override fun getDirectionText(routePart: Route.RoutePart): String {
        return when {
            routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoingUp() -> {
                applyLevelName(config.getStairsUpDirection(), routePart.enterFloorId)
            }
            routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoinDown() -> {
                applyLevelName(config.getElevatorUpDirection(), routePart.enterFloorId)
            }
            routePart.type == Router.Edge.EDGE_STAIR && routePart.IsGoinDown() -> {
                applyLevelName(config.getStairsDownDirection(), routePart.enterFloorId)
            }
            routePart.type == Router.Edge.EDGE_LIFT && routePart.IsGoingUp() -> {
                applyLevelName(config.getElevatorUpDirection(), routePart.enterFloorId)
            }
            routePart.turnDirection == Route.RoutePart.TURN_LEFT -> {
                applyDistance(config.getTurnLeftDirection(), routePart.weight)
            }
            routePart.turnDirection == Route.RoutePart.TURN_RIGHT -> {
                applyDistance(config.getTurnRightDirection(), routePart.weight)
            }
            routePart.turnDirection == Route.RoutePart.TURN_NONE && routePart.weight > 0 -> {
                applyDistance(config.getWalkStraightDirection(), routePart.weight)
            }
            routePart.IsLeavingBuilding() -> {
                config.getExitBuildingDirection()
            }
            routePart.IsEnteringBuilding() -> {
                config.getEnterBuildingDirection()
            }
            routePart.weight == 0.0 -> {
                config.getArrivedDirection()
            }
            else -> {
                applyDistance(config.getWalkStraightDirection(), routePart.weight)
            }
        }
    }

    /**
     * Rounds to the nearest whole unit. For example, 10.0 gives 10 in metric mode, or 10 × 3.28084
     * = 32.8, shown as 33, in feet.
     */
    public override fun formatDistance(distanceInMeters: Double): String {
        return if(config.isUseMetricSystem()) {
            Controller.getAppContext().getString(R.string.deepmaps_navigation_view_route_details_meters,
                distanceInMeters.roundToInt().toString())
        } else {
            // meters converted to feet
            Controller.getAppContext().getString(R.string.deepmaps_navigation_view_route_details_feet,
                (distanceInMeters * 3.28084).roundToInt().toString())
        }
    }

    /**
     * Replaces every case-sensitive occurrence of the level placeholder with config's label for
     * level. A template without the placeholder is returned unchanged.
     */
    public open fun applyLevelName(rawString: String, level: Int) : String {
        return rawString.replace("{:level-name:}",
            config.getLevelLabel(level), false)
    }

    /**
     * Works like applyLevelName but fills the distance placeholder through formatDistance, so the
     * unit follows the metric setting.
     */
    public open fun applyDistance(rawString: String, distance: Double) : String {
        return rawString.replace("{:distance:}",
            formatDistance(distance), false)
    }
}
