/*
 * Cuts a routed path, given as vertices and the edges between them, into Route.RoutePart objects.
 * A part ends where the path leaves a floor. Floor-changing edges of one type share a transition
 * part, and the next part starts once the path stays on its new floor. Building changes also split
 * parts, but only where bindToBuilding gives an id.
 */
package com.prisaza.dm.android.utils;

import android.util.Log;

import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;

import java.util.ArrayList;
import java.util.List;

public class RouteSplitter {
	public static final String TAG = "sdk::RouteSplitter";

	public static void lw(String msg) {
		Log.w(TAG, msg);
	}

	public static void ld(String msg) {
		// Debug output is disabled.
	}

	public static void li(String msg) {
		Log.i(TAG, msg);
	}

	public static void le(String msg) {
		Log.e(TAG, msg);
	}

	public static Long bindToBuilding(Scene scene, Router.Point p) {
		return bindToType(scene, p, 0);
	}

	public static Long bindToRoom(Scene scene, Router.Point p) {
		return bindToType(scene, p, 6);
	}

	public static Long bindToType(Scene scene, Router.Point point, int type) {
		// No binding is performed; callers always get no id.
		return null;
	}

	/**
	 * edges[i] joins vertices[i] and vertices[i+1], so at least vertices.length - 1 edges are
	 * needed. With exactly two vertices there is one part, using the first edge's weight and type.
	 */
	public static List<Route.RoutePart> splitPath(Scene scene, Router.Point[] vertices, Router.Edge[] edges) {
		if (vertices.length < 2) return new ArrayList<Route.RoutePart>();

		int verticesCount = vertices.length;

		ArrayList<Route.RoutePart> routeParts = new ArrayList<Route.RoutePart>();

		Route.RoutePart currentRoutePart = new Route.RoutePart();
		routeParts.add(currentRoutePart);

		if (verticesCount == 2) {
			for (Router.Point vertex : vertices) {
				currentRoutePart.addPoint(vertex);
			}
			currentRoutePart.setWeight(edges[0].getWeight());
			currentRoutePart.setType(edges[0].getType());

			int lastVertexIndex = verticesCount - 1;
			Router.Point lastVertex = vertices[lastVertexIndex];

			Long roomId = bindToRoom(scene, lastVertex);
			currentRoutePart.setRoomId(roomId);

		} else {
			Router.Point v0 = vertices[0];
			Router.Edge edge0 = edges[0];
			currentRoutePart.addPoint(v0);

			// v0 trails one vertex behind v1 so that a new part can start at the previous vertex.
			int initFloor = v0.getFloor();
			int initType = edge0.getType();
			Long initBuildingId = bindToBuilding(scene, v0);

			double weight = 0;

			int edgeIndex = 0;
			int verticesIndex = 1;
			int rounds = verticesCount - 1;

			boolean hasLeftCurrentFloor = false;
			while (rounds > 0) {

				Router.Point v1 = vertices[verticesIndex];
				Router.Edge edge1 = edges[edgeIndex];

				weight += edge1.getWeight();

				int floor = v1.getFloor();
				int type = edge1.getType();

				Long buildingId = bindToBuilding(scene, v1);

				// Trace for floors 0,0,1,1. The second step leaves floor 0: the first part ends at
				// vertex 2's x,y on floor 0, and a transition part starts at vertex 1. The third
				// step stays on floor 1, so the enter floor is set and a new part starts at vertex
				// 2.
				if (floor == initFloor) {
					if (hasLeftCurrentFloor) {
						// Arrived on the target floor: close the floor transition part
						currentRoutePart.setEnterFloorId(initFloor);
						currentRoutePart = new Route.RoutePart();
						routeParts.add(currentRoutePart);

						v0 = vertices[verticesIndex - 1];
						currentRoutePart.addPoint(v0);
						weight = 0;
						hasLeftCurrentFloor = false;
					} else if (buildingId != null && !buildingId.equals(initBuildingId)) {
						currentRoutePart.setLeaveBuildingId(initBuildingId);
						currentRoutePart.setEnterBuildingId(buildingId);

						if (rounds > 1) {
							currentRoutePart.addPoint(v1);
							currentRoutePart.setWeight(weight);
							currentRoutePart = new Route.RoutePart();
							routeParts.add(currentRoutePart);
							weight = 0;
						}
					}
				} else if (!hasLeftCurrentFloor) {
					// Leaving the floor: end the current part at the floor edge and start a transition part
					Router.Point floorEdgeVertex = new Router.Point(v1.getX(), v1.getY(), initFloor);
					currentRoutePart.addPoint(floorEdgeVertex);
					currentRoutePart.setLeaveFloorId(initFloor);

					currentRoutePart = new Route.RoutePart();
					routeParts.add(currentRoutePart);
					currentRoutePart.addPoint(v0);
					currentRoutePart.setType(type);
					initType = type;
					weight = edge1.getWeight();
					hasLeftCurrentFloor = true;
					initFloor = floor;
				} else if (type == initType) {
					initFloor = floor;
				} else {
					// Transition type changed between floors: start a new transition part
					currentRoutePart.setEnterFloorId(initFloor);

					currentRoutePart = new Route.RoutePart();
					routeParts.add(currentRoutePart);
					currentRoutePart.addPoint(v0);
					currentRoutePart.setLeaveFloorId(initFloor);
					currentRoutePart.setType(type);
					initType = type;
					initFloor = floor;
					weight = 0;
				}

				currentRoutePart.addPoint(v1);
				currentRoutePart.setWeight(weight);

				// An unbound vertex keeps the previous building id, so it is not treated as a
				// building change.
				if (buildingId != null) {
					initBuildingId = buildingId;
				}

				rounds--;
				verticesIndex++;
				edgeIndex++;
				v0 = v1;
			}
		}

		return routeParts;
	}

	public static List<Route.RoutePart> splitPath(Scene scene, List<Router.Point> vertices, List<Router.Edge> edges) {
		if (vertices == null || edges == null) {
			return new ArrayList<Route.RoutePart>();
		}

		Router.Point[] pointsArray = new Router.Point[vertices.size()];
		pointsArray = vertices.toArray(pointsArray);

		Router.Edge[] edgesArray = new Router.Edge[edges.size()];
		edgesArray = edges.toArray(edgesArray);

		return splitPath(scene, pointsArray, edgesArray);
	}

	public class Scene {}
}
