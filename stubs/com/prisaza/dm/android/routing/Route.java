package com.prisaza.dm.android.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the indoor-map SDK's route: the parts a route is split into, each a walk, stairs or
 * lift leg with its points, length (weight, metres), turn and floor/building changes.
 */
public class Route {

    private final List<RoutePart> parts;

    public Route(List<RoutePart> parts) {
        this.parts = parts;
    }

    public List<RoutePart> getParts() {
        return parts;
    }

    public static class RoutePart {
        public static final int TURN_NONE = 0;
        public static final int TURN_LEFT = 1;
        public static final int TURN_RIGHT = 2;

        private final List<Router.Point> routePoints = new ArrayList<>();
        private double weight;
        private int type = Router.Edge.EDGE_WALK;
        private int turnDirection = TURN_NONE;
        private Long roomId;
        private int enterFloorId;
        private int leaveFloorId;
        private Long enterBuildingId;
        private Long leaveBuildingId;

        public void addPoint(Router.Point point) {
            routePoints.add(point);
        }

        public List<Router.Point> getRoutePoints() {
            return routePoints;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTurnDirection() {
            return turnDirection;
        }

        public void setTurnDirection(int turnDirection) {
            this.turnDirection = turnDirection;
        }

        public void setRoomId(Long roomId) {
            this.roomId = roomId;
        }

        public int getEnterFloorId() {
            return enterFloorId;
        }

        public void setEnterFloorId(int enterFloorId) {
            this.enterFloorId = enterFloorId;
        }

        public void setLeaveFloorId(int leaveFloorId) {
            this.leaveFloorId = leaveFloorId;
        }

        public void setEnterBuildingId(Long enterBuildingId) {
            this.enterBuildingId = enterBuildingId;
        }

        public void setLeaveBuildingId(Long leaveBuildingId) {
            this.leaveBuildingId = leaveBuildingId;
        }

        public boolean IsGoingUp() {
            return enterFloorId > leaveFloorId;
        }

        public boolean IsGoinDown() {
            return enterFloorId < leaveFloorId;
        }

        public boolean IsEnteringBuilding() {
            return enterBuildingId != null && leaveBuildingId == null;
        }

        public boolean IsLeavingBuilding() {
            return leaveBuildingId != null && enterBuildingId == null;
        }
    }
}
