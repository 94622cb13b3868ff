/*
 * Interface for the link between a tile source's projection and the display's target projection at
 * one zoom level. AbstractTileManager builds it with MappingInfoImpl from the target projection,
 * the source tile projection, the scheme settings, maxDist and a geometry factory. It is then
 * passed to the view manager, which hands it to each texture view through setMapping.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.util.GeoGeometrySplitter;

public interface MappingInfo {

    double getMaxDist();
    int getZoomLevel();
    boolean hasCompatibleProjections();
    GeometryFactoryExt getGeometryFactory();
    GeoGeometrySplitter getGeoTargetGeometrySplitter();
    GeoGeometrySplitter getGeoSourceGeometrySplitter();

    ProjectedBounds getProjectedSourceTileBounds(TileID tileID);
    ProjectedCoordinate createProjectedSourceCoordinate(double x, double y);
    ProjectedCoordinate createProjectedTargetCoordinate(double x, double y);
    GeoCoordinate createGeoTargetCoordinate(double x, double y);
    ProjectedCoordinate toProjectedSourceCoordinate(double x, double y);
    ProjectedCoordinate toProjectedTargetCoordinate(double x, double y);
    GeoCoordinate toGeoTargetCoordinate(ProjectedCoordinate coordinate);
    ProjectedCoordinate toProjectedSourceCoordinate(GeoCoordinate coordinate);

}
