package com.prisaza.dm.android.routing;

/**
 * Stand-in for the indoor-map SDK's router types: a route point (x, y, floor) and a graph edge.
 */
public class Router {

    public static class Point {
        private final double x;
        private final double y;
        private final int floor;

        public Point(double x, double y, int floor) {
            this.x = x;
            this.y = y;
            this.floor = floor;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public int getFloor() {
            return floor;
        }
    }

    public static class Edge {
        public static final int EDGE_WALK = 0;
        public static final int EDGE_STAIR = 1;
        public static final int EDGE_LIFT = 2;

        private final double weight;
        private final int type;

        public Edge(double weight, int type) {
            this.weight = weight;
            this.type = type;
        }

        public double getWeight() {
            return weight;
        }

        public int getType() {
            return type;
        }
    }
}
