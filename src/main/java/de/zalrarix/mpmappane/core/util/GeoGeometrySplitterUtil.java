/*
 * Turns a lon/lat ring into the list of rings left after GeoGeometrySplitter cuts it. An uncut
 * ring comes back as the single LinearRing. A cut ring arrives as nested collections, and their
 * polygon exterior rings are collected. Other types are logged at debug level and skipped.
 */
package de.zalrarix.mpmappane.core.util;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoGeometrySplitterUtil {
	
    private static final Logger log = LoggerFactory.getLogger(GeoGeometrySplitterUtil.class.getName());

	private GeoGeometrySplitter splitter;
	
	public GeoGeometrySplitterUtil(GeoGeometrySplitter splitter) {
		this.splitter = splitter;
	}

	public List<LinearRing> createSplittedGeoCoordinateRings(LinearRing geoCoordinateRing) {
		Geometry splittedGeoCoordinateGeom = splitter.split(geoCoordinateRing);
		List<LinearRing> splittedGeoCoordinateRings = new ArrayList<>();
		for (int n=0; n < splittedGeoCoordinateGeom.getNumGeometries(); ++n) {
			Geometry geom = splittedGeoCoordinateGeom.getGeometryN(n);
			if (geom instanceof LinearRing) {
				splittedGeoCoordinateRings.add((LinearRing)geom);
			} else if (geom instanceof GeometryCollection) {
				for (int k=0; k < geom.getNumGeometries(); ++k) {
					Geometry g = geom.getGeometryN(k);
					if (g instanceof Polygon) {
						splittedGeoCoordinateRings.add(((Polygon)g).getExteriorRing());
					} else {
						log.debug("Unexpected geometry type ignored: " + g.getClass().getName());
					}
				}
			} else {
				log.debug("Unexpected geometry type ignored: " + geom.getClass().getName());
			}
		}
		return splittedGeoCoordinateRings;
	}
	
}
