/*
 * Static helpers that build JTS polygons and line strings from point lists. They either project
 * lon/lat points with a Projection first or take projected points directly. The polygon variants
 * close the ring themselves, and the line variants keep the points as given.
 */
package de.zalrarix.mpmappane.core.util;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

public class GeoJTSUtils {
	
	public static Polygon toPolygon(Projection projection, List<GeoCoordinate> geoPoints, GeometryFactory gf) {
		List<Coordinate> coordinates = new ArrayList<>();
		for (GeoCoordinate geoPoint : geoPoints) {
			ProjectedCoordinate mp = projection.toProjectedCoordinate(geoPoint);
			coordinates.add(new Coordinate(mp.getX(), mp.getY()));
		}
		// An empty list throws IndexOutOfBoundsException here. If the first and last points differ
		// in x/y, the first is appended, so A,B,C becomes A,B,C,A. JTS needs at least four ring
		// points, so three distinct points are the minimum.
		if (!coordinates.get(0).equals(coordinates.get(coordinates.size()-1))) {
			coordinates.add(coordinates.get(0));
		}
		return gf.createPolygon(coordinates.toArray(new Coordinate[coordinates.size()]));
	}

	public static LineString toLineString(Projection projection, List<GeoCoordinate> geoPoints, GeometryFactory gf) {
		List<Coordinate> coordinates = new ArrayList<>();
		for (GeoCoordinate geoPoint : geoPoints) {
			ProjectedCoordinate mp = projection.toProjectedCoordinate(geoPoint);
			coordinates.add(new Coordinate(mp.getX(), mp.getY()));
		}
		return gf.createLineString(coordinates.toArray(new Coordinate[coordinates.size()]));
	}

	public static Polygon toPolygon(List<ProjectedCoordinate> projPoints, GeometryFactory gf) {
		List<Coordinate> coordinates = new ArrayList<>();
		for (ProjectedCoordinate projPoint : projPoints) {
			// Unlike toLineString, this puts the projected points themselves into the ring by cast
			// rather than as new Coordinates, so the appended closing point is the same object as
			// the first.
			coordinates.add((Coordinate)projPoint);
		}
		if (!coordinates.get(0).equals(coordinates.get(coordinates.size()-1))) {
			coordinates.add(coordinates.get(0));
		}
		return gf.createPolygon(coordinates.toArray(new Coordinate[coordinates.size()]));
	}

	public static LineString toLineString(List<ProjectedCoordinate> projPoints, GeometryFactory gf) {
		List<Coordinate> coordinates = new ArrayList<>();
		for (ProjectedCoordinate projPoint : projPoints) {
			coordinates.add(new Coordinate(projPoint.getX(), projPoint.getY()));
		}
		return gf.createLineString(coordinates.toArray(new Coordinate[coordinates.size()]));
	}

}
