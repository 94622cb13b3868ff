package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.tiles.TileID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This base class provides the common methods for mapping a rectangular image tile.
 * Derived classes should be dedicated to graphic operations only.
 */
public abstract class AbstractRectangularImageTileTextureView implements TileTextureView {

  private static final Logger log = LoggerFactory.getLogger(AbstractRectangularImageTileTextureView.class.getName());

  private final TileID tileID;
  /**
   * Number of sampling intervals along x and y. setMapping() always sets both to 2, and the 3x3
   * assertion in setGridPoints() depends on that.
   */
  private int nix;
  private int niy;
  private Coordinate projectedSourceReferenceCoordinate = null;

  protected MappingInfo mappingInfo;

  /**
   * Creates a new instance.
   * 
   * @param tile
   *        The tile to be mapped by the new instance.
   */
  public AbstractRectangularImageTileTextureView(final TileID tile) {
    this.tileID = tile;
  }

  @Override
  public void setMapping(final MappingInfo mappingInfo) {
    // The old mapping is cleared first. A mapping with incompatible projections then leaves the
    // view unmapped rather than keeping the previous one.
    clearMapping();
    if (mappingInfo.hasCompatibleProjections()) {
      this.mappingInfo = mappingInfo;
      nix = 2;
      niy = 2;
      createTileTextureView();
    }
  }

  @Override
  public void clearMapping() {
    mappingInfo = null;
    projectedSourceReferenceCoordinate = null;
  }

  /**
   * @return Tile instance associated with this mapper.
   */
  @Override
  public TileID getTileID() {
    return tileID;
  }

  /**
   * Samples the tile border, maps it to the geographic target system, splits it there, and maps
   * each part back. Only clockwise parts that form a quadrangle are applied.
   */
  private void createTileTextureView() {

    final ProjectedBounds prjSrcTileBnds = mappingInfo.getProjectedSourceTileBounds(tileID);

    // Create a closed 2D-polyline in the geographic-target-system representing the boundary of the tile
    // given in the projected-source-system.
    final LinearRing geoTargetBounds = createGeoTargetBoundary(prjSrcTileBnds);

    // Now split the boundary in the geographic-target-system and transform the parts back
    // to the projected-source-system.
    final List<LinearRing> splittedPrjSrcTileBndsCoords = createSplittedPrjSrcTileBndsCoords(geoTargetBounds);

    // Only the clockwise rings are mapped, counter-clockwise ones are discarded.
    for (final LinearRing bndsCoords : splittedPrjSrcTileBndsCoords) {
      if (!Orientation.isCCW(bndsCoords.getCoordinates())) {
        addGeometry(bndsCoords, prjSrcTileBnds, mappingInfo);
      }
    }

  }

  /**
   * Splits the linear ring of the geographic-target-system which represents the projected-source-system rectangle of the tile
   * into a list of linear rings in the projected-source-system by transforming the coordinates. If
   * the linear ring is not split, a list with a single element will be returned.
   *
   * @param geoTargetBounds
   * @return the list of linear rings.
   */
  private List<LinearRing> createSplittedPrjSrcTileBndsCoords(final LinearRing geoTargetBounds) {
    // A LinearRing is taken directly, and a GeometryCollection contributes the exterior ring of
    // each of its polygons. Any other type is logged and skipped.
    final Geometry splittedGeoTargetBoundary = mappingInfo.getGeoTargetGeometrySplitter().split(geoTargetBounds);
    final List<LinearRing> splittedPrjSrcTileBndsCoords = new ArrayList<>();
    for (int n = 0; n < splittedGeoTargetBoundary.getNumGeometries(); n++) {
      final Geometry geom = splittedGeoTargetBoundary.getGeometryN(n);
      if (geom instanceof LinearRing) {
        splittedPrjSrcTileBndsCoords.add(toProjectedSourceCoordinateRing((LinearRing) geom));
      } else if (geom instanceof GeometryCollection) {
        for (int k = 0; k < geom.getNumGeometries(); k++) {
          final Geometry g = geom.getGeometryN(k);
          if (g instanceof Polygon) {
            splittedPrjSrcTileBndsCoords.add(toProjectedSourceCoordinateRing(((Polygon) g).getExteriorRing()));
          } else {
            log.warn("Unexpected geometry type: " + g.getClass().getName());
          }
        }
      } else {
        log.warn("Unexpected geometry type: " + geom.getClass().getName());
      }
    }
    return splittedPrjSrcTileBndsCoords;
  }

  /**
   * Transforms the given coordinate ring of the tile from the geographic-target-system to the projected-source-system.
   * A counter-clockwise result is reversed, so that the resulting coordinate ring is clockwise.
   *
   * @param geoCoordinateRing
   * @return the resulting coordinate ring.
   */
  private LinearRing toProjectedSourceCoordinateRing(final LinearRing geoCoordinateRing) {
    final int len = geoCoordinateRing.getNumPoints();
    final Coordinate[] prjSrcTileBndsCoords = new Coordinate[len];
    for (int i = 0; i < len; i++) {
      final Coordinate c = geoCoordinateRing.getCoordinateN(i);
      prjSrcTileBndsCoords[i] = mappingInfo.toProjectedSourceCoordinate(mappingInfo.createGeoTargetCoordinate(c.x, c.y));
    }
    // The array is reversed in place. Its first and last entries are the same closing point, so
    // the ring stays closed. Example: [A, B, C, D, A] has halfLength 2 and becomes [A, D, C, B,
    // A].
    if (Orientation.isCCW(prjSrcTileBndsCoords)) {
      final int halfLength = prjSrcTileBndsCoords.length / 2;
      final int last = prjSrcTileBndsCoords.length - 1;
      for (int i = 0; i < halfLength; i++) {
        // swap i-th and (last-i)-th coords
        final Coordinate c = prjSrcTileBndsCoords[i];
        final int k = last - i;
        prjSrcTileBndsCoords[i] = prjSrcTileBndsCoords[k];
        prjSrcTileBndsCoords[k] = c;
      }
    }
    return mappingInfo.getGeometryFactory().createLinearRing(prjSrcTileBndsCoords);
  }

  /**
   * Creates a closed 2D-polyline that represents the boundary of the tile mapped to the corresponding region in the
   * geographic-target-system. The transformation is performed from the projected-source-system, because the tile bounds
   * are given in this system.
   *
   * @param prjSrcTileBnds
   * @return the line string.
   */
  private LinearRing createGeoTargetBoundary(final ProjectedBounds prjSrcTileBnds) {

    // One start corner is followed by the samples of the west, north, east and south sides, in
    // that order. The last sample lands back on the start corner. With nix = niy = 2 this gives 1
    // + 2 + 2 + 2 + 2 = 9 coordinates.
    final int numCoords = 1 + niy + nix + niy + nix;
    final Coordinate[] geoTargetBoundsCoords = new Coordinate[numCoords];

    // prepare samplings
    final double xMin = prjSrcTileBnds.getMinX();
    final double yMin = prjSrcTileBnds.getMinY();
    final double xMax = prjSrcTileBnds.getMaxX();
    final double yMax = prjSrcTileBnds.getMaxY();
    final double dx = prjSrcTileBnds.getWidth() / nix;
    final double dy = prjSrcTileBnds.getHeight() / niy;

    double x, y;
    int k = 0;

    geoTargetBoundsCoords[k++] = mappingInfo.toGeoTargetCoordinate(mappingInfo.createProjectedSourceCoordinate(xMin, yMin));

    // west line of the projected-source-system tile
    x = prjSrcTileBnds.getMinX();
    for (int i = 1; i <= niy; i++) {
      y = yMin + i * dy;
      geoTargetBoundsCoords[k++] = mappingInfo.toGeoTargetCoordinate(mappingInfo.createProjectedSourceCoordinate(x, y));
    }

    // north line of the projected-source-system tile
    y = prjSrcTileBnds.getMaxY();
    for (int i = 1; i <= nix; i++) {
      x = xMin + i * dx;
      geoTargetBoundsCoords[k++] = mappingInfo.toGeoTargetCoordinate(mappingInfo.createProjectedSourceCoordinate(x, y));
    }

    // east line of the projected-source-system tile
    x = prjSrcTileBnds.getMaxX();
    for (int i = 1; i <= niy; i++) {
      y = yMax - i * dy;
      geoTargetBoundsCoords[k++] = mappingInfo.toGeoTargetCoordinate(mappingInfo.createProjectedSourceCoordinate(x, y));
    }

    // south line of the projected-source-system tile
    y = prjSrcTileBnds.getMinY();
    for (int i = 1; i <= nix; i++) {
      x = xMax - i * dx;
      geoTargetBoundsCoords[k++] = mappingInfo.toGeoTargetCoordinate(mappingInfo.createProjectedSourceCoordinate(x, y));
    }

    assert k == numCoords;

    // The final sample is the start corner transformed a second time, and rounding could make it
    // differ. Reusing the first coordinate makes the ring exactly closed, which createLinearRing
    // requires.
    geoTargetBoundsCoords[numCoords - 1] = geoTargetBoundsCoords[0];

    // On failure the coordinates are printed to stderr and the error is rethrown unchecked.
    try {
      return mappingInfo.getGeometryFactory().createLinearRing(geoTargetBoundsCoords);
    } catch (final Exception e) {
      System.err.println(Arrays.toString(geoTargetBoundsCoords));
      throw new RuntimeException("Cannot create linear ring.", e);
    }
  }

  /**
   * Maps the tile if the given source region forms a quadrangle matching the corners of the tile.
   *
   * @param projectedSourceCoordinateRing
   *        The source region in the projected-source-system coordinates.
   * @param prjSrcTileBnds
   * @param mappingInfo
   */
  private void addGeometry(final LinearRing projectedSourceCoordinateRing, //
      final ProjectedBounds prjSrcTileBnds, //
      final MappingInfo mappingInfo) { //

    if (projectedSourceCoordinateRing.isEmpty()) {
      return;
    }

    // This is set only from the first non-empty ring after the last clearMapping().
    if (projectedSourceReferenceCoordinate == null) {
      projectedSourceReferenceCoordinate = projectedSourceCoordinateRing.getCoordinateN(0);
    }

    final int[] corners = getFourCorners(projectedSourceCoordinateRing, prjSrcTileBnds);
    if (corners == null) {
      return;
    }

    final ProjectedCoordinate[][] projectedPoints = getPointGrid(prjSrcTileBnds, mappingInfo);
    if (projectedPoints == null) {
      return;
    }

    setGridPoints(mappingInfo, projectedPoints);

  }

  /**
   * Returns the angle at a1 between a0 and a2, using the law of cosines. The cosine is clamped to
   * [-1, 1] so rounding cannot make acos return NaN. Example: a0 = (1,0), a1 = (0,0), a2 = (0,1)
   * gives cosine 0, so 90 degrees. If a1 coincides with a neighbour the result is NaN, and that
   * vertex is never counted as a corner.
   */
  private double absAngleDeg(final Coordinate a0, final Coordinate a1, final Coordinate a2) {
    final double dx1 = a1.x - a0.x;
    final double dy1 = a1.y - a0.y;
    final double dx2 = a1.x - a2.x;
    final double dy2 = a1.y - a2.y;
    final double dx3 = a0.x - a2.x;
    final double dy3 = a0.y - a2.y;
    final double c2 = dx1 * dx1 + dy1 * dy1;
    final double a2_ = dx2 * dx2 + dy2 * dy2;
    final double b2 = dx3 * dx3 + dy3 * dy3;
    final double arg = Math.min(Math.max((c2 + a2_ - b2) / Math.sqrt(4 * c2 * a2_), -1.0), 1.0);
    return Math.toDegrees(Math.acos(arg));
  }

  /**
   * Determines the four corners of a quadrangle of the given source region in
   * the projected-source-system. If exactly four corners are found and the opposite
   * sides consist of the same number of segments, then the indices of these four
   * corners are returned; otherwise <code>null</code> is returned.
   *
   * @param projectedSourceCoordinateRing
   * @param prjSrcTileBnds
   * @return the four corners or <code>null</code>, if these have not been found.
   */
  private int[] getFourCorners(final LinearRing projectedSourceCoordinateRing, final ProjectedBounds prjSrcTileBnds) {
    final int[] corners = new int[4];
    // Only the distinct points are counted. The loop wraps by starting mid at the last distinct
    // point, so step i tests the vertex at index i - 1, starting with index 0.
    final int np = projectedSourceCoordinateRing.getNumPoints() - 1; // (-1) because LinearRing is closed
    Coordinate prev = null;
    Coordinate mid = projectedSourceCoordinateRing.getCoordinateN(np - 1);
    Coordinate next = projectedSourceCoordinateRing.getCoordinateN(0);
    int k = 0;
    for (int i = 1; i <= np; i++) {
      prev = mid;
      mid = next;
      next = projectedSourceCoordinateRing.getCoordinateN(i);
      final double angle = absAngleDeg(prev, mid, next);
      // Vertices sharper than 120 degrees are corners, and they are recorded in ring order.
      // Finding more or fewer than four rejects the ring.
      if (angle < 120) {
        if (k >= 4) {
          return null; // there shouldn't be more than 4 angles below 120 degrees on the grid rectangle
        }
        corners[k++] = i - 1;
      }
    }
    if (k != 4) {
      return null; // there should be exactly 4 angles on the grid rectangle which are below 120 degrees
    }
    // These count the segments between consecutive corners, with d4 wrapping past the ring start.
    // Example: np = 8 and corners 0, 2, 4, 6 give 2, 2, 2, 2, so the ring is accepted.
    final int d1 = corners[1] - corners[0];
    final int d2 = corners[2] - corners[1];
    final int d3 = corners[3] - corners[2];
    final int d4 = np + corners[0] - corners[3];
    if (d1 == d3 && d2 == d4) { // we have a rectangle
      return corners;
    } else {
      return null;
    }
  }

  /**
   * @param prjSrcTileBnds
   * @param mappingInfo
   * @return the grid points in the projected-target-system.
   */
  private ProjectedCoordinate[][] getPointGrid(final ProjectedBounds prjSrcTileBnds, final MappingInfo mappingInfo) {
    // Rows are indexed by y and columns by x. [0][0] maps the tile's minimum corner and [niy][nix]
    // maps its maximum corner.
    final ProjectedCoordinate[][] pointGrid = new ProjectedCoordinate[niy + 1][nix + 1];
    final double tbMinX = prjSrcTileBnds.getMinX();
    final double tbMinY = prjSrcTileBnds.getMinY();
    final double dx = (prjSrcTileBnds.getMaxX() - prjSrcTileBnds.getMinX()) / nix;
    final double dy = (prjSrcTileBnds.getMaxY() - prjSrcTileBnds.getMinY()) / niy;
    for (int iy = 0; iy <= niy; iy++) {
      for (int ix = 0; ix <= nix; ix++) {
        pointGrid[iy][ix] = mappingInfo.toProjectedTargetCoordinate(tbMinX + ix * dx, tbMinY + iy * dy);
      }
    }
    return pointGrid;
  }

  /**
   * @param mappingInfo
   * @param projectedPoints
   */
  private void setGridPoints(final MappingInfo mappingInfo, final ProjectedCoordinate[][] projectedPoints) {
    // Only the two opposite corners are used: [0][0] gives the origin, and [2][2] gives the signed
    // width and height in the projected target system.
    if (projectedPoints != null) {
      final int npx = projectedPoints[0].length;
      final int npy = projectedPoints.length;
      assert npx == 3 && npy == 3 : "Unexpected number of grid points: " + npx + " " + npy;
      final double x0 = projectedPoints[0][0].getX();
      final double y0 = projectedPoints[0][0].getY();
      final int ix = npx - 1;
      final int iy = npy - 1;
      final double prjWidth = projectedPoints[iy][ix].getX() - x0;
      final double prjHeight = projectedPoints[iy][ix].getY() - y0;
      apply(x0, y0, prjWidth, prjHeight);
    }
  }

  protected abstract void apply(double x0, double y0, double prjWidth, double prjHeight);

}
