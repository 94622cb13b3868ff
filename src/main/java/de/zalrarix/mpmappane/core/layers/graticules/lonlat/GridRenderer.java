package de.zalrarix.mpmappane.core.layers.graticules.lonlat;

import de.zalrarix.mpcore.gis.geo.GeoBounds;
import de.zalrarix.mpcore.gis.grid.GridDefinition;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedLineGenerator;
import de.zalrarix.mpmappane.core.util.GeoJTSUtils;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.GeometryFactory;

/**
 *
 * This class is capable of rendering a grid defined by a given set of grid definitions.
 */
public class GridRenderer {

  /**
   * Ten ulps of 360 degrees; used only to pull the unclipped parallel ends just inside the west
   * and east bounds.
   */
  private static final double EPS = 10 * Math.ulp(360d);

  private final GeometryFactory gf;
  private final GridView gridView;
  private final int majorGridColorIndex;
  private final int minorGridColorIndex;

  public GridRenderer(final GeometryFactory gf, final GridView gridView, final int majorGridColorIndex,
      final int minorGridColorIndex) {
    this.gf = gf;
    this.gridView = gridView;
    this.majorGridColorIndex = majorGridColorIndex;
    this.minorGridColorIndex = minorGridColorIndex;
  }

  public void render(final GeoBounds gb, final GridDefinition lonGridDef, final GridDefinition latGridDef,
      final boolean clipToGrid, final ProjectedLineGenerator meridianLineGenerator,
      final ProjectedLineGenerator parallelLineGenerator, final double worldAcc, final double majorWorldGridStrokeWidth,
      final double minorWorldGridStrokeWidth) {

    // Create the bounds of the grid to be generated.
    final double minLonGridDeg = lonGridDef.getIntervalStart();
    final double maxLonGridDeg = lonGridDef.getIntervalEnd();
    final double minLatGridDeg = latGridDef.getIntervalStart();
    final double maxLatGridDeg = latGridDef.getIntervalEnd();

    // Create the bounds for the grid lines.
    final double minLonDeg = clipToGrid ? minLonGridDeg : gb.getWestBoundLongitude() + EPS;
    final double maxLonDeg = clipToGrid ? maxLonGridDeg : gb.getWestBoundLongitude() + gb.getWidthDeg() - EPS;
    final double minLatDeg = clipToGrid ? minLatGridDeg : gb.getSouthBoundLatitude();
    final double maxLatDeg = clipToGrid ? maxLatGridDeg : gb.getNorthBoundLatitude();

    // Reusable coordinate list for the projected grid lines.
    final List<ProjectedCoordinate> tmpProjCoordList = new ArrayList<>();

    double latDeg;
    final double deltaLonGridDeg = lonGridDef.getMinorIntervalDelta();
    final double deltaLatGridDeg = latGridDef.getMinorIntervalDelta();

    // ----------------------------------------------------------------------
    // create latitude grid
    // ----------------------------------------------------------------------
    // Both loops take a line up to 1% of a minor step past the end, as the sum of steps may
    // overshoot it by a rounding error (-0.5 + 8 * 0.1 is 0.30000000000000004).
    for (int i = 0; (latDeg = minLatGridDeg + i * deltaLatGridDeg) <= maxLatGridDeg + 0.01 * Math.abs(deltaLatGridDeg); i++) {

      // A line is major when it lies within 1% of a minor step of a multiple of the major step, on
      // either side. Example: with major 10 and minor 2, latitude -19.9999999 gives rem 9.9999999,
      // which is above 10 - 0.02, so it is major. abs() is needed because % keeps the sign of a
      // negative latitude.
      final double rem = Math.abs(latDeg % latGridDef.getMajorIntervalDelta());
      final double eps = 0.01 * Math.abs(latGridDef.getMinorIntervalDelta());
      final boolean isMajor = rem < eps || rem > latGridDef.getMajorIntervalDelta() - eps;
      final int gridColorIndex = isMajor ? majorGridColorIndex : minorGridColorIndex;
      final double gridStrokeWidth = isMajor ? majorWorldGridStrokeWidth : minorWorldGridStrokeWidth;

      // clear reusable coordinate list for new line
      tmpProjCoordList.clear();

      // add the parallel line
      parallelLineGenerator.addLineSegment(minLonDeg, latDeg, maxLonDeg, latDeg, worldAcc, 20, tmpProjCoordList, false);

      // add the generated line to the grid buffer
      gridView.addLineString(GeoJTSUtils.toLineString(tmpProjCoordList, gf), gridStrokeWidth, gridColorIndex);

    }

    // ----------------------------------------------------------------------
    // create longitude grid
    // ----------------------------------------------------------------------
    for (int i = 0; minLonGridDeg + i * deltaLonGridDeg <= maxLonGridDeg + 0.01 * Math.abs(deltaLonGridDeg); i++) {

      final double lonDeg = minLonGridDeg + i * deltaLonGridDeg;

      final double rem = Math.abs(lonDeg % lonGridDef.getMajorIntervalDelta());
      final double eps = 0.01 * Math.abs(lonGridDef.getMinorIntervalDelta());
      final boolean isMajor = rem < eps || rem > lonGridDef.getMajorIntervalDelta() - eps;
      final int gridColorIndex = isMajor ? majorGridColorIndex : minorGridColorIndex;
      final double gridStrokeWidth = isMajor ? majorWorldGridStrokeWidth : minorWorldGridStrokeWidth;

      // clear reusable coordinate list for new line
      tmpProjCoordList.clear();

      // add the meridian line
      meridianLineGenerator.addLineSegment(lonDeg, minLatDeg, lonDeg, maxLatDeg, worldAcc, 20, tmpProjCoordList, false);

      // add the generated line to the grid buffer
      gridView.addLineString(GeoJTSUtils.toLineString(tmpProjCoordList, gf), gridStrokeWidth, gridColorIndex);

    }

  }

}
