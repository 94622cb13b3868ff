/*
 * Adds the projected points of a line between two lon/lat positions to a path of type P. A
 * ProjectedLineGenerator fills a list with projected points, and addToPath turns that list into
 * one moveTo followed by lineTo calls, or into lineTo calls only when noMoveTo asks to continue
 * the current subpath.
 */
package de.zalrarix.mpmappane.core.util;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedLineGenerator;
import de.zalrarix.mpcore.util.vgraphics.GenericPathRenderer;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

public abstract class GenericGeoPathRenderer<P> extends GenericPathRenderer<P> {

	@SuppressWarnings("unchecked")
	public void addLineSegment(ProjectedLineGenerator projectedLineGenerator, double fromLon, double fromLat, double toLon, double toLat, double maxDist, int maxDepth, P path, boolean noMoveTo) {
		List<ProjectedCoordinate> coordinateList = new ArrayList<ProjectedCoordinate>();
		projectedLineGenerator.addLineSegment(fromLon, fromLat, toLon, toLat, maxDist, maxDepth, coordinateList, noMoveTo);
		// The double cast through List<?> passes the list on unchecked; each element is cast to
		// Coordinate only when addToPath reads it.
		addToPath((List<Coordinate>)(List<?>)coordinateList, path, noMoveTo);
	}
	
	public void addLineSegment(ProjectedLineGenerator projectedLineGenerator, GeoCoordinate from, GeoCoordinate to, double maxDist, int maxDepth, P path, boolean noMoveTo) {
		addLineSegment(projectedLineGenerator, from.getLonDeg(), from.getLatDeg(), to.getLonDeg(), to.getLatDeg(), maxDist, maxDepth, path, noMoveTo);
	}
	
	private <C> void addToPath(List<C> projLine, P path, boolean noMoveTo) {
		// With noMoveTo false, the first point starts a new subpath and the rest extend it; an
		// empty list adds nothing to the path.
		boolean insertMoveTo = !noMoveTo;
		for (C pc : projLine) {
			if (insertMoveTo) {
				insertMoveTo = false;
				moveTo(((Coordinate)pc).x, ((Coordinate)pc).y, path);
			} else {
				lineTo(((Coordinate)pc).x, ((Coordinate)pc).y, path);
			}
		}
	}

}
